/*
 * Starts the MIDlet from scratch, answers the sound question with right soft, and checks the
 * stored setting and how the title cursor moves.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughLogosAndSoundQuestionToTitle() throws Exception {
        GameDriver d = GameDriver.start();
        d.waitState(38, 10000);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(1, 20000);
        RecordStore rs = RecordStore.openRecordStore("GameSet", false);
        // After right soft, the first byte of record 1 must be 0.
        assertEquals(0, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        assertEquals(0, d.screen.titleCursor);
        d.press(GameDriver.RIGHT);
        assertEquals(1, d.screen.titleCursor);
        // Two presses of 4 take the cursor from 1 to 0, and then wrap it to row 6.
        d.digit(4);
        d.digit(4);
        assertEquals(6, d.screen.titleCursor);
    }
}
