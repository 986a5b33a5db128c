/*
 * Holds a square board of digits together with its size and a step counter. initData rolls a new
 * random board and resets the steps, updateData applies one move, and checkIfGameOver tests
 * whether every cell is 9. The canvas reads the live array through getData, so changes from a move
 * show up without a new fetch, but each initData replaces the array.
 */
import java.util.Random;

class JacadoNumbersData {
    private int [][] data;
    private int dimension;
    private int steps;

    public JacadoNumbersData() {
	steps = 0;
	initData(3);
    }

    public void initData(int dim) {
	dimension = dim;
	if (data != null) {
	    data = null;
	}

	// A new array is allocated, so anyone holding the old one must fetch it again.
	data = new int[dimension][dimension];
	Random random = new Random();
	for (int j = 0; j < dimension; j++) {
	    for (int i = 0; i < dimension; i++) {
		data[j][i] = Math.abs(random.nextInt())%10;
	    }
	}
	steps = 0;
    }

    /**
     * Adds 1, wrapping 9 to 0, to every cell in column selX and row selY, and the selected cell
     * exactly once. Example: a cell at 8 goes to 9 in the first loop, to 0 in the second, and the
     * correction below sets it back to 9, a net +1.
     */
    public void updateData(int selX, int selY) {
	for (int i = 0; i < dimension; i++) {
	    if (data [selX][i] < 9) {
		data [selX][i] += 1;
	    } else {
		data [selX][i] = 0;
	    }
	}

	for (int i = 0; i < dimension; i++) {
	    if (data [i][selY] < 9) {
		data [i][selY] += 1;
	    } else {
		data [i][selY] = 0;
	    }
	}

	// the selected cell was incremented twice above, undo one of them
	if (data [selX][selY] == 0) {
	    // A 0 here means the second pass wrapped the cell from 9, so undoing that pass gives 9.
	    data [selX][selY] = 9;
	} else {
	    data [selX][selY] -= 1;
	}

    }
    
    public void setGameOver() {
        for (int j = 0; j < dimension; j++) {
            for (int i = 0; i < dimension; i++) {
                data[j][i] = 9;
            }
        }
    }

    /**
     * Every cell is scanned even after a mismatch is found; the result is true only if all cells
     * are 9.
     */
    public boolean checkIfGameOver() {
        boolean isGameOver = true;
        for (int j = 0; j < dimension; j++) {
            for (int i = 0; i < dimension; i++) {
                if (data[j][i] != 9) {
                    isGameOver = false;
                }
            }
        }
	return isGameOver;
    }

    public int [][] getData() {
        return data;
    }

    public void addStep() {
	steps += 1;
    }

    public int getSteps() {
	return steps;
    }

    public int getDimension() {
	return dimension;
    }

    public void showData() {
	for (int j = 0; j < dimension; j++) {
	    for (int i = 0; i < dimension; i++) {
	    }
	}
    }
}
