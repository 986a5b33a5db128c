/*
 * Runs the app as a MIDlet: the first startApp builds the commands, the shared board data, the
 * board-size list and a splash canvas that shows itself, and a later startApp puts the saved
 * screen back. commandAction routes each command between the size list, the help and about forms
 * and the play canvas. Starting a game sets the board size to the list index plus 3, rebuilds the
 * board and re-syncs the single play canvas. The canvas reads and writes the package-private
 * display, currentDisplayable, settingsForm and continueCommand fields directly, so those fields
 * are shared state between the two classes.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * <p> Number grid puzzle. The board is filled with numbers from 0 to 9.
 * Pressing fire on a cell increments every number in its row and column by 1,
 * wrapping from 9 to 0. The aim of the game is to get all the numbers to 9.</p>
 */
public class JacadoNumbers extends MIDlet implements CommandListener {

    /**
     * Null until initMidlet runs and again after destroyApp; startApp uses that null to tell a
     * first start from a resume.
     */
    Display display;
    /**
     * The screen that startApp restores and that the splash dismisses to; pauseApp sets it, and
     * the play canvas sets it to the size list when leaving a game.
     */
    Displayable currentDisplayable;
    Displayable lastDisplayable;

    //Define commands
    Command exitCommand;
    Command backCommand;
    Command aboutCommand;
    Command helpCommand;
    Command playCommand;
    /**
     * Added to the size list once a game has started; the canvas removes it again when the board
     * is solved.
     */
    Command continueCommand;
    Command newCommand;
    Command settingsCommand;
    Command okCommand;

    //Define displayables
    private SplashCanvas splashCanvas;
    //form
    List settingsForm;
    private ChoiceGroup cgAmount;
    private FullCanvas playCanvas;
    private Form helpForm;
    private StringItem siHelp;
    private Form aboutForm;
    private StringItem siAbout;

    /**
     * The one board instance for the whole app, handed to the play canvas; each new game rebuilds
     * its array in place through initData.
     */
    JacadoNumbersData jacadoNumbersData;

    /**
     * Board side length, 3 to 7, taken from the selected list index plus 3.
     */
    private int dimension;
    private int steps;

    final String GAME_TITLE = "JacadoNumbers";
    private final String APP_VERSION = "version 1.0.1";
    final String APP_SPLASH = "/JacadoNumbersSplash.png";
    final String APP_VENDOR_URL = "Numberworks\nwww.numberworks.example";

    final String ABOUT_TEXT = "JacadoNumbers\n" +
                              APP_VERSION + "\n" +
                              "Copyright 2003 Example Games, Ltd. All rights reserved. Developed by " +
			      APP_VENDOR_URL + "\n" +
                              "Software is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.";

    private static final String HELP_TEXT = "On the Settings screen select the amount of numbers to appear in the grid on the Play screen. On the Play screen press the navigation keys to select different numbers, and press the fire key to increase all of the numbers that are on the same x or y axis as the selected number." + "\n" +
    "The goal of the game is to get all of the numbers to be 9.";

    public JacadoNumbers() {
    }

    /**
     * Order matters: the commands must exist before getSettingsForm adds them to the list, and
     * display must be set before the SplashCanvas constructor calls display.setCurrent.
     */
    private void initMidlet() {

        //Create commands
        exitCommand = new Command("Exit", Command.SCREEN, 1);
        aboutCommand = new Command("About", Command.SCREEN, 1);
        helpCommand = new Command("Help", Command.SCREEN, 1);
        newCommand = new Command("New", Command.SCREEN, 1);
        playCommand = new Command("New game", Command.SCREEN, 1);
        continueCommand = new Command("Continue", Command.SCREEN, 1);
	settingsCommand = new Command("Setting", Command.SCREEN, 1);
        okCommand = new Command("OK", Command.SCREEN, 1);
        backCommand = new Command("Back", Command.SCREEN, 1);

	jacadoNumbersData = new JacadoNumbersData();
	// Matches the 3x3 board that the JacadoNumbersData constructor builds.
	dimension = 3;
	//create a display
        display = Display.getDisplay(this);
        // settingsForm is still null here, so this call builds the list.
        settingsForm = getSettingsForm();
        // The splash screen dismisses to this screen.
        currentDisplayable = settingsForm;
	//set splash
        splashCanvas = new SplashCanvas(this);

    }

    /**
     * Initializes the MIDlet on first start, otherwise restores the last screen.
     */
    public void startApp() {
	// Also null after destroyApp, so a restart after that rebuilds everything.
	if (display == null) {
	    initMidlet();
        } else {
	    display.setCurrent(currentDisplayable);
        }
    }

    /**
     * This method should exit the MIDlet.
     */
    public void exit() {
	// After the framework is told the MIDlet is gone, destroyApp clears the references; any
	// exception it throws is ignored.
	notifyDestroyed();

	try {
	    destroyApp(true);
	} catch (Exception e) {}
    }

    /**
     * Help and About both lead back to the size list, because their OK command shares the branch
     * with Back.
     */
    public void commandAction(Command c, Displayable d) {

        if (c == exitCommand) {
            exit();
        } else if (c == helpCommand) {
            lastDisplayable = settingsForm;
	    helpForm = getHelpForm();
            display.setCurrent(helpForm);
        } else if (c == aboutCommand) {
            lastDisplayable = settingsForm;
	    aboutForm = getAboutForm();
            display.setCurrent(aboutForm);
        } else if (c == okCommand || c == backCommand) {
	    // getSettingsForm returns the cached list, so its current selection is kept.
	    settingsForm = getSettingsForm();
            display.setCurrent(settingsForm);
        } else if (c == settingsCommand) {
	    settingsForm = getSettingsForm();
            display.setCurrent(settingsForm);
        } else if (c == playCommand || c == List.SELECT_COMMAND) {
            // For example, index 2 (" 5x5") gives dimension 5.
            dimension = settingsForm.getSelectedIndex() + 3;
            jacadoNumbersData.initData(dimension);
            jacadoNumbersData.showData();
	    // The canvas keeps its own reference to the board array, which initData has just replaced,
	    // so it must be re-synced here before it is shown.
	    playCanvas = getPlayCanvas();
            display.setCurrent(playCanvas);
	    //add continue command
	    settingsForm.addCommand(continueCommand);
        } else if (c == continueCommand) {
	    // Re-syncs the canvas with the same board, so the cursor and the digits stay as they were.
	    playCanvas = getPlayCanvas();
            display.setCurrent(playCanvas);
        }
    }

    /**
     * Remembers the screen to restore on resume; the splash screen resumes
     * to the settings list.
     */
    public void pauseApp() {
	// Resuming onto the splash would restart its timer, so the size list is saved instead.
	if (display.getCurrent().equals(splashCanvas)) {
	    currentDisplayable = settingsForm;
	} else {
	    currentDisplayable = display.getCurrent();
	}
    }

    /**
     * Releases references to the display, commands and screens.
     */
    public void destroyApp(boolean arg) {
	// With display back to null, the next startApp runs initMidlet again.
	display = null;
	currentDisplayable = null;
        lastDisplayable = null;

        //Define commands
        exitCommand = null;
        aboutCommand = null;
        helpCommand = null;
        playCommand = null;
        newCommand = null;
	settingsCommand = null;
	okCommand = null;

        //Define displayables
        splashCanvas = null;
	//form
	settingsForm = null;
	cgAmount = null;
	playCanvas = null;
	helpForm = null;
	siHelp = null;
	aboutForm = null;
	siAbout = null;
    }

    /**
     * Built once and then cached; entry i stands for an (i+3)x(i+3) board. The commands must
     * already exist when this first runs.
     */
    private javax.microedition.lcdui.List getSettingsForm() {
	if (settingsForm == null) {
	    String[] boardSizes = new String[5];
	    boardSizes[0] = " 3x3";
	    boardSizes[1] = " 4x4";
	    boardSizes[2] = " 5x5";
	    boardSizes[3] = " 6x6";
	    boardSizes[4] = " 7x7";

            // The null image array gives text-only entries.
            settingsForm = new javax.microedition.lcdui.List("Board size", javax.microedition.lcdui.Choice.IMPLICIT, boardSizes, null);

	    settingsForm.setCommandListener(this);
	    settingsForm.addCommand(playCommand);
	    settingsForm.addCommand(exitCommand);
	    settingsForm.addCommand(helpCommand);
	    settingsForm.addCommand(aboutCommand);
	}

        return settingsForm;
    }

    /**
     * The first call creates the canvas, which reads the board itself; later calls only re-point
     * it at the current board and font.
     */
    private FullCanvas getPlayCanvas() {
	if (playCanvas == null) {
	    playCanvas = new JacadoNumbersCanvas(this);
	} else {
	    ((JacadoNumbersCanvas) playCanvas).initJacadoNumbersData(jacadoNumbersData);
	}

        return playCanvas;
    }

    /**
     * Built once; its OK command returns to the size list through commandAction.
     */
    private Form getHelpForm() {
	if (helpForm == null) {
	    helpForm = new Form("Help");

	    helpForm.append(HELP_TEXT);
	    helpForm.setCommandListener(this);
	    helpForm.addCommand(okCommand);
	}

        return helpForm;
    }

    /**
     * Built once; its OK command returns to the size list through commandAction.
     */
    private Form getAboutForm() {
	if (aboutForm == null) {
	    aboutForm = new Form("About");

	    aboutForm.append(ABOUT_TEXT);
	    aboutForm.setCommandListener(this);
	    aboutForm.addCommand(okCommand);
	}

        return aboutForm;
    }

    /**
     * Full-screen splash that shows the image until a key press, a pointer press or a five-second
     * timer, whichever comes first, calls dismiss.
     */
    private static class SplashCanvas extends FullCanvas {
        private Timer timer;
        private Image splashImg;
        private final JacadoNumbers midlet;

        private SplashCanvas(JacadoNumbers midlet) {
            this.midlet = midlet;
            this.timer = new Timer();
            try {
                // If the image fails to load, the exception is printed and splashImg stays null.
                splashImg = Image.createImage(midlet.APP_SPLASH);
            } catch (IOException e){
                e.printStackTrace();
            }
            System.out.println("before diplay");
            // Shows itself at once, so midlet.display must already be set.
            midlet.display.setCurrent(this);
        }

        protected void showNotify() {
            // showNotify runs when the canvas becomes visible, so the countdown starts only once
            // the splash is actually on screen.
            timer.schedule(new CountDown(this), 5 * 1000L);
        }

        protected void keyPressed(int keyCode) {
            dismiss();
        }

        protected void pointerPressed(int x, int y) {
            dismiss();
        }

        protected void paint(Graphics g) {
	    g.drawImage(splashImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        private void dismiss() {
            // Cancelling the pending countdown keeps it from switching screens a second time after
            // a key press.
            timer.cancel();
            // This is the size list set by initMidlet, or the screen saved by pauseApp.
            midlet.display.setCurrent(midlet.currentDisplayable);
        }

        /**
         * Runs on the Timer thread and dismisses the splash when the delay ends.
         */
        private static class CountDown extends TimerTask {
            private final SplashCanvas canvas;

            private CountDown(SplashCanvas canvas) {
                this.canvas = canvas;
            }

            public void run() {
                canvas.dismiss();
            }
        }
    }

}
