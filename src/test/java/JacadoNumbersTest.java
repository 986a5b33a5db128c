/*
 * Drives the JacadoNumbers MIDlet end to end inside MicroEmulator's headless device: each test
 * restarts the emulator, sends key, pointer and command events through the DisplayAccess, and then
 * waits on the display's event thread before asserting. The helpers share the midlet and phone
 * fields that start sets, so start must run before any of them. Boards are read through the live
 * array from getData, indexed [column][row], which lets tests both seed cells and check what fire
 * did to them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless phone and plays it with the key codes that the phone
 * sends.
 */
public class JacadoNumbersTest {
    /**
     * SOFT1 and SOFT2 equal the FullCanvas soft-key codes -6 and -7, so the splash and game
     * canvases get them as ordinary keys.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /**
     * As a char, '0' is 48, the MIDP key code of the digit 0 key.
     */
    private static final int NUM0 = '0';

    private JacadoNumbers midlet;
    private DisplayAccess phone;

    @Before
    public void start() throws Exception {
        // The splash test calls start again to get a fresh MIDlet, and with it a fresh splash and
        // timer.
        Headless.main(new String[] {"--appclassloader", "system", "JacadoNumbers"});
        midlet = (JacadoNumbers) MIDletBridge.getCurrentMIDlet();
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Without this, the first screen may not be current yet when a test looks at it.
        settle();
    }

    /** Waits until the event thread has carried out what was queued, and what that queued. */
    private void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The outer runnable runs after everything already queued and only then queues the inner
        // one, so the latch counts down after the events that the first batch queued in turn. The
        // 10-second limit fails the test instead of hanging it.
        midlet.display.callSerially(() -> midlet.display.callSerially(done::countDown));
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            phone.keyPressed(code);
            phone.keyReleased(code);
        }
        settle();
    }

    private void command(Command c) throws InterruptedException {
        phone.commandAction(c, phone.getCurrent());
        settle();
    }

    private boolean listHas(Command c) {
        // Only the settings list is expected to carry these commands, so any other screen fails
        // the test here. Commands are compared by identity, not by label.
        assertSame(midlet.settingsForm, phone.getCurrent());
        for (Iterator it = phone.getCurrentUI().getCommandsUI().iterator(); it.hasNext();) {
            if (((CommandUI) it.next()).getCommand() == c) {
                return true;
            }
        }
        return false;
    }

    /** Leaves the splash with a key, if it shows, and starts a new game on the board size at index. */
    private int[][] newGame(int index) throws InterruptedException {
        // Skips the key when the list is already up, for example after an earlier game or a SOFT2.
        if (phone.getCurrent() != midlet.settingsForm) {
            keys(FIRE);
        }
        midlet.settingsForm.setSelectedIndex(index, true);
        command(midlet.playCommand);
        assertTrue(phone.getCurrent() instanceof JacadoNumbersCanvas);
        // The array is the game's own, not a copy, so writes into it change the board being
        // played.
        return midlet.jacadoNumbersData.getData();
    }

    private static int[][] copy(int[][] board) {
        // Each column is cloned so that later moves on the live board leave the snapshot
        // unchanged.
        int[][] copy = new int[board.length][];
        for (int x = 0; x < board.length; x++) {
            copy[x] = board[x].clone();
        }
        return copy;
    }

    /** What fire on column selX and row selY must make of board: each of their cells once +1. */
    private static int[][] fired(int[][] board, int selX, int selY) {
        int[][] expected = copy(board);
        for (int x = 0; x < board.length; x++) {
            // Both loops run to board.length, so only square boards are handled.
            for (int y = 0; y < board.length; y++) {
                // The OR means the crossing cell gets +1 only once. For example, a 9 becomes
                // (9+1)%10 = 0.
                if (x == selX || y == selY) {
                    expected[x][y] = (board[x][y] + 1) % 10;
                }
            }
        }
        return expected;
    }

    @Test
    public void splashLeavesForTheListOnAKeyAPointerPressOrAfterFiveSeconds() throws Exception {
        assertTrue(phone.getCurrent() instanceof com.nokia.mid.ui.FullCanvas);
        keys(SOFT1);
        assertSame(midlet.settingsForm, phone.getCurrent());
        assertEquals("Board size", midlet.settingsForm.getTitle());

        start();
        phone.pointerPressed(10, 10);
        settle();
        assertSame(midlet.settingsForm, phone.getCurrent());

        start();
        // At 4 s the splash must still show. By 6 s, and once the timer's queued switch has run,
        // the list must be up.
        Thread.sleep(4000);
        assertTrue(phone.getCurrent() instanceof com.nokia.mid.ui.FullCanvas);
        Thread.sleep(2000);
        settle();
        assertSame(midlet.settingsForm, phone.getCurrent());
    }

    @Test
    public void selectingASizeStartsANewBoardAndACursorOutsideItGoesTopLeft() throws Exception {
        keys(FIRE);
        assertFalse(listHas(midlet.continueCommand));
        newGame(4);
        // Six moves each way take the cursor to the far corner of the index-4 board. SOFT2 leaves
        // a running game, so continue is offered.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SOFT2);
        assertTrue(listHas(midlet.continueCommand));

        // " 5x5" picked with the keys, as List.SELECT_COMMAND.
        midlet.settingsForm.setSelectedIndex(0, true);
        // From index 0, two DOWN keys reach index 2, and fire acts as the list's select command.
        keys(DOWN, DOWN, FIRE);
        assertTrue(phone.getCurrent() instanceof JacadoNumbersCanvas);
        int[][] board = midlet.jacadoNumbersData.getData();
        assertEquals(5, board.length);
        for (int[] column : board) {
            assertEquals(5, column.length);
            for (int number : column) {
                assertTrue(number >= 0 && number <= 9);
            }
        }

        int[][] before = copy(board);
        keys(FIRE);
        // Fire acts on column 0 and row 0, which shows the old cursor was reset to the top left.
        assertArrayEquals(fired(before, 0, 0), board);
    }

    @Test
    public void navigationStopsAtTheEdgesAndFireAddsOneToRowAndColumn() throws Exception {
        int[][] board = newGame(0);
        // Rows of this literal are columns of the board: column 0 holds 1, 2, 9.
        int[][] values = {{1, 2, 9}, {4, 9, 6}, {7, 8, 9}};
        for (int x = 0; x < 3; x++) {
            System.arraycopy(values[x], 0, board[x], 0, 3);
        }
        // LEFT and UP at 0,0 must not move the cursor. The third RIGHT and the third DOWN stop at
        // index 2, and UP brings the row back to 1.
        keys(LEFT, UP, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, UP);

        // Cursor on column 2, row 1: its crossing cell goes 8 to 9, then 9 to 0.
        int[][] expected = fired(board, 2, 1);
        keys(FIRE);
        assertArrayEquals(expected, board);
        // The expectation is rebuilt from the board after the first fire, so the second fire is
        // checked against the current state.
        expected = fired(board, 2, 1);
        keys(FIRE);
        assertArrayEquals(expected, board);
        assertEquals(0, board[2][1]);
        // Both fires count as steps.
        assertEquals(2, midlet.jacadoNumbersData.getSteps());
    }

    @Test
    public void aSolvedBoardIgnoresPlayAndEndsTheGame() throws Exception {
        int[][] board = newGame(1);
        for (int[] column : board) {
            Arrays.fill(column, 9);
        }
        // Fire on a solved board must leave every cell at 9.
        keys(RIGHT, DOWN, FIRE);
        for (int[] column : board) {
            assertArrayEquals(new int[] {9, 9, 9, 9}, column);
        }
        keys(SOFT1);
        assertSame(midlet.settingsForm, phone.getCurrent());
        // Continue is gone because the game ended, even though the board was left with SOFT1.
        assertFalse(listHas(midlet.continueCommand));
    }

    @Test
    public void continueShowsTheSameBoardAndCursorAgain() throws Exception {
        int[][] board = newGame(2);
        keys(RIGHT, FIRE);
        int[][] before = copy(board);
        Displayable canvas = phone.getCurrent();
        // SOFT2 leaves the game while keeping the canvas, the board and the cursor for continue.
        keys(SOFT2);
        assertSame(midlet.settingsForm, phone.getCurrent());

        command(midlet.continueCommand);
        assertSame(canvas, phone.getCurrent());
        assertSame(board, midlet.jacadoNumbersData.getData());
        assertArrayEquals(before, board);
        keys(FIRE);
        // The cursor is still on column 1, where the single RIGHT left it.
        assertArrayEquals(fired(before, 1, 0), board);
    }

    @Test
    public void fivePressesOfZeroSolveTheBoard() throws Exception {
        int[][] board = newGame(0);
        // The rest of the board is random, so only this cell is seeded. Four presses of 0, with a
        // fire among them, must leave the game unsolved, and the fifth press must solve it.
        board[0][0] = 5;
        keys(NUM0, NUM0, NUM0, FIRE, NUM0);
        assertFalse(midlet.jacadoNumbersData.checkIfGameOver());
        keys(NUM0);
        assertTrue(midlet.jacadoNumbersData.checkIfGameOver());
    }

    private void showsTextAndReturnsOnOk(Command c, String title, String text) throws Exception {
        command(c);
        // The command must show a Form whose first item is a StringItem.
        Form form = (Form) phone.getCurrent();
        assertEquals(title, form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().contains(text));
        command(midlet.okCommand);
        assertSame(midlet.settingsForm, phone.getCurrent());
    }

    @Test
    public void helpAndAboutShowTheirTextsAndOkReturns() throws Exception {
        keys(FIRE);
        showsTextAndReturnsOnOk(midlet.helpCommand, "Help", "The goal of the game is to get all of the numbers to be 9.");
        showsTextAndReturnsOnOk(midlet.aboutCommand, "About", "version 1.0.1");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        keys(FIRE);
        // The command is sent to the list directly rather than to phone.getCurrent, and settle is
        // skipped because exiting clears midlet.display.
        phone.commandAction(midlet.exitCommand, midlet.settingsForm);
        assertNull(midlet.display);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeShowsTheScreenThatWasShowing() throws Exception {
        // Pausing and resuming on the list must keep the list. The second pair does the same with
        // a running game, where the canvas must stay.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        settle();
        assertSame(midlet.settingsForm, phone.getCurrent());

        newGame(0);
        Displayable canvas = phone.getCurrent();
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        settle();
        assertSame(canvas, phone.getCurrent());
    }
}
