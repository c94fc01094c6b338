/*
 * Checks the title's help and about pages and the quit path. Each page scrolls by itself before
 * keys take over, and its line count is kept so help can be compared with about. Quitting must end
 * the game thread and set exitReady.
 */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import org.junit.Test;

public class TitleMenuTest {
    /** Title rows 4 (帮助) and 5 (关于) show their own scrolling text; up/down scroll it, right soft goes back. */
    @Test
    public void helpAndAboutScrollAndReturn() throws Exception {
        GameDriver d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        int[] lines = new int[2];
        for (int row = 4; row <= 5; row++) {
            while (d.screen.titleCursor != row) d.press(GameDriver.RIGHT);
            d.press(GameDriver.OK);
            d.waitState(3, 2000);
            // The line counts are kept so that the two texts can be compared after the loop.
            lines[row - 4] = d.screen.textLines.length;
            long end = System.currentTimeMillis() + 20000;
            while (!d.screen.autoScrollDone && System.currentTimeMillis() < end) Thread.sleep(50);
            assertTrue("the text scrolls by itself, then waits for keys", d.screen.autoScrollDone);
            int bottom = d.screen.textScrollY;
            d.screen.keyPressed(GameDriver.UP);
            Thread.sleep(400);
            d.screen.keyReleased(GameDriver.UP);
            // Only the help text is checked for scrolling back; the about page's offset is left
            // unchecked.
            if (row == 4) assertTrue("up scrolls the long help text back", d.screen.textScrollY > bottom);
            d.press(GameDriver.RIGHT_SOFT);
            d.waitState(1, 2000);
        }
        assertTrue("help is longer than about", lines[0] > lines[1]);
    }

    /** 退出 → 确认退出: 否 returns to the title; 是 → the 确定/退出 page → 退出 ends the MIDlet and its game thread. */
    @Test
    public void quitAsksThenEndsTheApplication() throws Exception {
        GameDriver d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        // Left from row 0 wraps to row 6, the quit row.
        d.press(GameDriver.LEFT);
        assertEquals(6, d.screen.titleCursor);
        d.press(GameDriver.OK);
        d.waitState(34, 2000);
        d.press(GameDriver.LEFT_SOFT);
        d.waitState(1, 2000);
        d.press(GameDriver.OK);
        d.waitState(34, 2000);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(35, 2000);
        d.press(GameDriver.RIGHT_SOFT);
        // A join with a timeout makes a thread that never ends fail the assertion instead of
        // hanging the test.
        d.screen.gameThread.join(5000);
        assertFalse(d.screen.gameThread.isAlive());
        assertTrue(d.screen.exitReady);
    }
}
