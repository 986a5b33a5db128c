/*
 * Draws the shared board full screen as a centred grid of digits over a background image, with a
 * yellow highlight on the cursor cell, and turns key presses into cursor moves and board moves. It
 * keeps its own reference to the board array and its size, so initJacadoNumbersData must run again
 * after every new board. The soft keys return to the size list and remove the Continue command
 * once the board is solved. While the board is unsolved, FIRE counts a step and applies updateData
 * at the cursor.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JacadoNumbersCanvas extends FullCanvas {
    private static int BLACK = 0x000000;
    private static int YELLOW = 0xffff00;

    /**
     * Counts presses of 0 over the canvas lifetime and is reset after the fifth press.
     */
    private int eecounter;

    private static String GAME_TITLE = "";
    private int width;
    private int height;
    private int dimension;
    /**
     * Indexed [column][row] as drawn: the first index moves left to right.
     */
    private int [][] data;
    /**
     * Index 0 is the cursor column, index 1 the cursor row; these are passed to updateData as selX
     * and selY.
     */
    private int [] selectedNumber;
    private JacadoNumbersData jacadoNumbersData;

    private JacadoNumbers midlet;

    private Image backImg;

    private Font myFont;
    private Font fontSmall;
    private Font fontLarge;

    public JacadoNumbersCanvas(JacadoNumbers jacadoMidlet) {
	selectedNumber = new int[] {0, 0};

    	try {
    	    backImg = Image.createImage("/JacadoNumbersBack.png");
    	} catch (IOException e) {
    	    e.printStackTrace();
    	}
	midlet = jacadoMidlet;
	GAME_TITLE = midlet.GAME_TITLE;
	// Read once here; paint centres the grid with these values.
	width = getWidth();
	height = getHeight();

        fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	// The fonts must be set before this call, because it picks one of them.
	initJacadoNumbersData(midlet.jacadoNumbersData);
    }

    /**
     * Must be called after every initData, because the canvas keeps the board array itself. Boards
     * of 3x3 and 4x4 use the large font, larger boards the medium one.
     * A cursor that lies outside a smaller new board goes back to the top-left cell.
     */
    public void initJacadoNumbersData(JacadoNumbersData jND) {
	jacadoNumbersData = jND;
	dimension = jacadoNumbersData.getDimension();
	if (selectedNumber[0] >= dimension || selectedNumber[1] >= dimension) {
	    selectedNumber = new int[] {0, 0};
	}
	data = jacadoNumbersData.getData();
	if (dimension < 5) {
	    myFont = fontLarge;
	} else {
	    myFont = fontSmall;
	}
    }

    public void paint(Graphics myGraphics) {
	if (backImg == null) {
    	    myGraphics.setColor(BLACK);
    	    myGraphics.fillRect(0, 0, getWidth(), getHeight());
	} else {
	    myGraphics.drawImage(backImg, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	myGraphics.setFont(myFont);
	int fontHeight = myFont.getHeight();
	int charWidth = myFont.stringWidth("9");

	//calculate width of grid to be displayed in the center
	int leftIndent = (width - (charWidth * dimension * 2 - charWidth))/2;
	// Digits are drawn at their baseline, so fontHeight is added to move the first row down. With
	// fontHeight 16, height 128 and dimension 3: 16 + (64 - 54/2) = 53.
	int topIndent = fontHeight + (height / 2 - (dimension * (fontHeight + 2) / 2));
	
	for (int j = 0; j < dimension; j++) {
	    int drawY = topIndent;
	    for (int i = 0; i < dimension; i++) {
	        String stringNumb = data[j][i] + "";
	        if (j == selectedNumber[0] && i == selectedNumber[1]) {
		    myGraphics.setColor(YELLOW);
		    // Spans from just above the digit's top down to one pixel below the baseline, with 2
		    // pixels of padding on the left.
		    myGraphics.fillRect(leftIndent - 2, drawY - fontHeight - 1, charWidth + 3, fontHeight + 2);
		    // The selected digit is drawn black on yellow; all the others are drawn yellow on the
		    // background.
		    myGraphics.setColor(BLACK);
		} else {
		    myGraphics.setColor(YELLOW);
		}
		myGraphics.drawString(stringNumb, leftIndent, drawY, Graphics.LEFT | Graphics.BASELINE);
		drawY += fontHeight + 2;
	    }
	    leftIndent += charWidth * 2;
	}
    }

    protected void keyPressed(int keyCode) {
	// Returns to the size list from either soft key; the Continue command is removed only when the
	// board is solved.
	if (FullCanvas.KEY_SOFTKEY1 == keyCode || FullCanvas.KEY_SOFTKEY2 == keyCode) {
	    //if game over
            if (jacadoNumbersData.checkIfGameOver()) {
		//disable continue command
		midlet.settingsForm.removeCommand(midlet.continueCommand);
	    }
	    
	    //go back to the menu
	    midlet.currentDisplayable = midlet.settingsForm;
	    midlet.display.setCurrent(midlet.currentDisplayable);
	}

	//easter egg: pressing 0 five times fills the board with 9s
	if (Canvas.KEY_NUM0 == keyCode) {
	    eecounter++;
	    if (eecounter > 4) {
		eecounter = 0;
		// Sets every cell to 9; the repaint is forced at once because the game-over check below
		// then skips the usual repaint.
		jacadoNumbersData.setGameOver();
    		repaint();
    		serviceRepaints();
	    }
	}

	// Once every cell is 9, moves and FIRE are ignored until a new game rebuilds the board.
	if (!jacadoNumbersData.checkIfGameOver()) {
            switch (getGameAction(keyCode)) {
		case Canvas.UP:
                    // The cursor stops at the edges of the board and does not wrap.
                    if (selectedNumber[1] > 0) {
			selectedNumber[1]--;
		    }
                    break;
                case Canvas.DOWN:
                    if (selectedNumber[1] < dimension - 1) {
			selectedNumber[1]++;
		    }
                    break;
                case Canvas.LEFT:
                    if (selectedNumber[0] > 0) {
			selectedNumber[0]--;
		    }
                    break;
                case Canvas.RIGHT:
                    if (selectedNumber[0] < dimension - 1) {
			selectedNumber[0]++;
		    }
                    break;
                case Canvas.FIRE:
		    //increment steps
		    jacadoNumbersData.addStep();
		    // Passes (column, row), which matches the data[column][row] layout used in paint.
		    jacadoNumbersData.updateData(selectedNumber[0], selectedNumber[1]);
                    break;
                default:
                    break;
            }
	    //repaint
	    repaint();
	}
    }

}
