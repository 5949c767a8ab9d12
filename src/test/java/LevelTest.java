import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelTest {

    @Test
    public void threeGuardsFinishTheLevel() throws Exception {
        GameDriver.launch();
        GameDriver.startLevel(0);
        GameDriver.finishLevel();
        GameDriver.awaitState(12);
        assertTrue(GameCanvas.dialogText.indexOf("时间奖励") >= 0);
        GameCanvas c = GameDriver.canvas();
        assertEquals(1, c.currentLevel);
        RecordStore rs = RecordStore.openRecordStore("Gnomes", false);
        assertEquals(1, rs.getRecord(1)[2]);
        rs.closeRecordStore();
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(9);
        assertEquals(1, c.selectedLevel);
    }
}
