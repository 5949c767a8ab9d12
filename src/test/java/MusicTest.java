/*
 * Title music, players[0], plays on the title and stops once a level starts; after the music
 * switch is turned off and the game restarted, the title stays silent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    private static boolean titleMusicPlays() throws Exception {
        return GameCanvas.players[0].getState() == Player.STARTED;
    }

    @Test
    public void musicSwitchDecidesWhetherTheTitlePlays() throws Exception {
        GameDriver.launch();
        for (int i = 0; i < 4; i++)
            assertNotNull(GameCanvas.players[i]);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return titleMusicPlays();
            }
        }));
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.awaitState(2);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(9);
        assertFalse(titleMusicPlays());

        GameDriver.launch();
        for (int i = 0; i < 4; i++)
            GameDriver.press(GameDriver.KEY_4);
        GameDriver.awaitState(5);
        GameDriver.press(GameDriver.KEY_5);
        // The test expects sound off after KEY_5 on the music screen, so it needs sound on when it
        // begins, as the first half's playing title shows.
        assertEquals(false, GameCanvas.soundOn);
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.awaitState(4);
        GameDriver.launch();
        // Ten frames give the title time to start its music if it were going to.
        GameDriver.frames(10);
        assertFalse(titleMusicPlays());
    }
}
