/*
 * Checks that a board made by initData(4) counts as over after setGameOver, and not once a single
 * cell is lowered to 8.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JacadoNumbersDataTest {

    @Test
    public void theGameIsOverOnlyWhenEveryCellIsNine() {
        JacadoNumbersData data = new JacadoNumbersData();
        data.initData(4);
        data.setGameOver();
        assertTrue(data.checkIfGameOver());
        data.getData()[3][3] = 8;
        assertFalse(data.checkIfGameOver());
    }
}
