/*
 * Checks how finishing a level updates the saved progress and the score table, which levels the
 * level select offers and how it wraps, and where a new high score lands in the table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelTest {

    /**
     * Reads scoreTable as five big-endian two-byte entries; masking with 0xFF keeps a byte at or
     * above 0x80 from turning negative, so bytes 0x01 and 0x02 give 258.
     */
    private static int[] scores() {
        int[] table = new int[5];
        for (int i = 0; i < 5; i++)
            table[i] = (GameCanvas.scoreTable[2 * i] & 0xFF) << 8 | GameCanvas.scoreTable[2 * i + 1] & 0xFF;
        return table;
    }

    @Test
    public void threeGuardsFinishTheLevelAndItsScoreIsKept() throws Exception {
        // Score 9000 with level 0 reached; the level's points must leave the total between the
        // third and last entries of the table checked at the end.
        GameDriver.startWithSave(9000, 0);
        GameDriver.startLevel(0);
        GameDriver.finishLevel();
        GameDriver.awaitState(12);
        GameCanvas c = GameDriver.canvas();
        int bonus = c.timeLeft * 10;
        assertTrue(GameCanvas.dialogText.indexOf("时间奖励  " + bonus) >= 0);
        assertTrue(GameCanvas.dialogText.indexOf("总分  " + c.score) >= 0);
        assertEquals(1, c.currentLevel);
        RecordStore rs = RecordStore.openRecordStore("Gnomes", false);
        // Byte 2 of the save record is the reached level, in the layout startWithSave writes.
        assertEquals(1, rs.getRecord(1)[2]);
        rs.closeRecordStore();
        int score = c.score;
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(9);
        assertEquals(1, c.selectedLevel);

        GameDriver.launch();
        // Two right presses from the title reach state 3, the second stop of the menu ring.
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.awaitState(3);
        assertArrayEquals(new int[] {50000, 30000, 15000, score, 8000}, scores());
    }

    @Test
    public void levelSelectOffersExactlyTheLevelsReached() throws Exception {
        GameDriver.startWithSave(0, 2);
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.awaitState(2);
        GameCanvas c = GameDriver.canvas();
        assertEquals(2, c.selectedLevel);
        // With level 2 reached the list holds levels 0 to 2: down from 2 wraps to 0, then 1, 2,
        // and 0 again.
        int[] down = {0, 1, 2, 0};
        for (int i = 0; i < down.length; i++) {
            GameDriver.press(GameDriver.KEY_8);
            assertEquals(down[i], c.selectedLevel);
        }
        // Up from 0 wraps to 2; the second up leaves 1 selected, which loads the file ending in 02
        // because file names count from 1.
        GameDriver.press(GameDriver.KEY_2);
        assertEquals(2, c.selectedLevel);
        GameDriver.press(GameDriver.KEY_2);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(9);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.intField("loadStep") == 7;
            }
        }));
        assertEquals("lvnm02", c.loadedLevel);
    }

    @Test
    public void highScoreGoesAboveTheFirstLowerEntry() throws Exception {
        Method insert = GameCanvas.class.getDeclaredMethod("insertHighScore", new Class[] {int.class});
        insert.setAccessible(true);
        // Five descending two-byte entries in the layout scores() reads.
        byte[] table = {(byte) 0xC3, 0x50, 0x75, 0x30, 0x3A, (byte) 0x98, 0x1F, 0x40, 0x13, (byte) 0x88};
        GameCanvas.scoreTable = table;
        insert.invoke(null, new Object[] {Integer.valueOf(20000)});
        assertArrayEquals(new int[] {50000, 30000, 20000, 15000, 8000}, scores());
        // An equal score is not lower than any entry, so 8000 leaves the table as it is; 60000
        // then goes first and the last entry drops out.
        insert.invoke(null, new Object[] {Integer.valueOf(8000)});
        assertArrayEquals(new int[] {50000, 30000, 20000, 15000, 8000}, scores());
        insert.invoke(null, new Object[] {Integer.valueOf(60000)});
        assertArrayEquals(new int[] {60000, 50000, 30000, 20000, 15000}, scores());
    }
}
