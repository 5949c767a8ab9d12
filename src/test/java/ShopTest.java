/*
 * Buys shop items over the emulated SMS connection, which refuses messages unless a test sets it
 * accepting: a refused buy grants nothing, while paid buys add time, freeze the guard, refill
 * lives and finish the level. Also covers the unlock prompt when the fifth level is finished,
 * refused and paid, the paid count kept in the GnomesSms store, and the congratulations after the
 * twentieth level. Each test starts from emptied stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ShopTest {

    @Before
    public void forgetTheSaves() {
        GameDriver.clearStores();
    }

    @After
    public void refuseAgain() {
        Connection.setAccepting(false);
    }

    private static int screen() throws Exception {
        return GameDriver.intField("screenState");
    }

    /** Waits for the gateway's answer to the message being sent: 1 sent, 2 failed. */
    private static int awaitAnswer() throws Exception {
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.intField("smsState") != 0;
            }
        }));
        return GameDriver.intField("smsState");
    }

    /** In the shop list: picks an item with its number key, confirms it and waits for the answer. */
    private static void buy(int item) throws Exception {
        // Keys 1 to 4 pick items 1 to 4 directly, opening confirm screen 3; KEY_5 there sends the
        // message.
        GameDriver.press(GameDriver.KEY_1 + item - 1);
        assertEquals(3, screen());
        GameDriver.press(GameDriver.KEY_5);
        awaitAnswer();
    }

    @Test
    public void refusedPurchaseGrantsNothing() throws Exception {
        GameDriver.launch();
        GameDriver.startLevel(0);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(2, screen());
        // Two downs select index 2, the third item; its confirm screen must show its description
        // wrapped to the screen width less 8.
        GameDriver.press(GameDriver.KEY_8);
        GameDriver.press(GameDriver.KEY_8);
        assertEquals(2, GameDriver.intField("menuSelection"));
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(3, screen());
        assertEquals(GameCanvas.wrapText(GameText.itemDescriptions[2], GameText.font, GameCanvas.screenWidth - 8),
                GameCanvas.dialogText);
        GameDriver.press(GameDriver.KEY_5);
        // Sending is flagged at once; the refusal shows as smsState 2, and guard state 1 with 5
        // lives shows nothing was granted.
        assertTrue(SmsSender.isSending());
        assertEquals(2, awaitAnswer());
        assertTrue(SmsSender.isError());
        GameDriver.press(GameDriver.KEY_6);
        assertEquals(2, screen());
        assertEquals(1, GameCanvas.enemies[0].state);
        assertEquals(5, GameCanvas.hero.lives);
    }

    @Test
    public void paidItemsGiveTimeFreezeLivesAndTheLevel() throws Exception {
        GameDriver.launch();
        GameDriver.startLevel(0);
        Connection.setAccepting(true);
        GameCanvas c = GameDriver.canvas();
        GameDriver.press(GameDriver.SOFT_LEFT);
        int time = c.timeLeft;
        // Each KEY_5 after a buy dismisses the answer; item 1 must add at least 59 to timeLeft,
        // item 2 put the guard in state 5, item 3 refill lives to 5 and item 4 end the level.
        buy(1);
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(2, screen());
        assertTrue(c.timeLeft >= time + 59);
        buy(2);
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(5, GameCanvas.enemies[0].state);
        GameCanvas.hero.lives = 2;
        buy(3);
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(5, GameCanvas.hero.lives);
        buy(4);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(12);
        assertEquals(1, c.currentLevel);
    }

    @Test
    public void fifthLevelAsksForTheUnlockAndARefusalReturnsToTheTitle() throws Exception {
        // Level 4 reached makes the select start there, so startLevel(0) plays it; finishing it
        // opens screen 3 with prompt 5 instead of the level end.
        GameDriver.startWithSave(0, 4);
        GameDriver.startLevel(0);
        GameDriver.finishLevel();
        assertEquals(3, screen());
        assertEquals(5, GameDriver.intField("promptIndex"));
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(2, awaitAnswer());
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(1);
        assertEquals(0, GameCanvas.paidLevels);
    }

    @Test
    public void paidUnlockIsKeptAndTheGameGoesOnToTheLevelEnd() throws Exception {
        GameDriver.startWithSave(0, 4);
        GameDriver.startLevel(0);
        GameDriver.finishLevel();
        Connection.setAccepting(true);
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(1, awaitAnswer());
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(12);
        assertEquals(1, GameCanvas.paidLevels);
        // Clearing it in memory shows the relaunch reads the unlock back from the store.
        GameCanvas.paidLevels = 0;
        GameDriver.launch();
        assertEquals(1, GameCanvas.paidLevels);
    }

    @Test
    public void finishingTheTwentiethLevelShowsTheCongratulations() throws Exception {
        GameDriver.launch();
        // The paid count is one big-endian int as the first record of the emptied GnomesSms store;
        // startWithSave launches again so it is loaded, with level 19, the twentieth, to play.
        ByteArrayOutputStream paid = new ByteArrayOutputStream();
        new DataOutputStream(paid).writeInt(4);
        RecordStore rs = RecordStore.openRecordStore("GnomesSms", true);
        rs.addRecord(paid.toByteArray(), 0, paid.size());
        rs.closeRecordStore();
        GameDriver.startWithSave(0, 19);
        assertEquals(4, GameCanvas.paidLevels);
        GameDriver.startLevel(0);
        GameDriver.finishLevel();
        GameDriver.awaitState(12);
        GameDriver.press(GameDriver.KEY_5);
        // State 13 is the congratulations; the right soft key leaves it for the title.
        GameDriver.awaitState(13);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.awaitState(1);
    }
}
