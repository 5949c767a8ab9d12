/*
 * Walks the title menus: the splash before the title, the ring of menu states that KEY_6 and KEY_4
 * move through, the music switch kept across a restart, scrolling on two text screens, the exit
 * confirmation and the confirmation asked before records are cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    private GameCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = GameDriver.launch();
    }

    @Test
    public void splashThenTitle() throws Exception {
        // A second start shows splash state 0 before the title, which launch() only waits past.
        GameDriver.start();
        GameDriver.awaitState(0);
        GameDriver.awaitState(1);
        assertNotNull(GameDriver.canvas().titleImage);
        assertEquals("确定", GameDriver.canvas().rightLabel);
    }

    @Test
    public void rightAndLeftWalkTheMenuRing() throws Exception {
        // From the title, KEY_6 visits these states in order and comes back to 1; the loops go
        // round forward, then back with KEY_4.
        int[] ring = {2, 3, 5, 4, 6, 8, 1};
        for (int i = 0; i < ring.length; i++) {
            GameDriver.press(GameDriver.KEY_6);
            GameDriver.awaitState(ring[i]);
        }
        for (int i = ring.length - 2; i >= 0; i--) {
            GameDriver.press(GameDriver.KEY_4);
            GameDriver.awaitState(ring[i]);
        }
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.awaitState(1);
    }

    @Test
    public void musicChoiceIsSavedAcrossARestart() throws Exception {
        boolean before = GameCanvas.soundOn;
        // Four left presses from the title go through 8, 6 and 4 to the music screen 5.
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.awaitState(5);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(!before, GameCanvas.soundOn);
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.awaitState(4);
        // Putting the in-memory value back means the relaunch can only show the flipped value if
        // it was read back from storage.
        GameCanvas.soundOn = before;
        GameDriver.launch();
        assertEquals(!before, GameCanvas.soundOn);
    }

    @Test
    public void helpAndAboutScroll() throws Exception {
        // Left twice from the title reaches state 6; one more left reaches 4.
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.awaitState(6);
        assertScrolls();
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.awaitState(4);
        assertScrolls();
    }

    private void assertScrolls() throws Exception {
        // The flags are read after two frames so the loop has updated them; one KEY_8 moves the
        // text 18 up and KEY_2 moves it back to 0.
        GameDriver.frames(2);
        assertTrue(GameCanvas.scrollDownAvailable);
        GameDriver.press(GameDriver.KEY_8);
        assertEquals(-18, GameCanvas.dialogScroll);
        GameDriver.frames(2);
        assertTrue(GameCanvas.scrollUpAvailable);
        GameDriver.press(GameDriver.KEY_2);
        assertEquals(0, GameCanvas.dialogScroll);
    }

    @Test
    public void exitConfirmEndsTheMidlet() throws Exception {
        GameDriver.press(GameDriver.KEY_4);
        // One left from the title is the exit state 8; the right soft key confirms, and the game
        // thread must end within the 5-s join.
        GameDriver.awaitState(8);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameCanvas.midlet.gameThread.join(5000);
        assertFalse(GameCanvas.midlet.gameThread.isAlive());
        assertFalse(GameCanvas.running);
    }

    @Test
    public void titleConfirmAsksBeforeClearingRecords() throws Exception {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.awaitState(7);
        assertTrue(GameCanvas.dialogText.indexOf("记录") >= 0);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.awaitState(1);
    }
}
