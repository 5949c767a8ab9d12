/*
 * Two ways a started level ends in the game-over state 11, losing the last life to a guard and
 * letting the time run out; each test then confirms with KEY_5 back to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class GameOverTest {

    @Before
    public void start() throws Exception {
        GameDriver.launch();
        GameDriver.startLevel(0);
    }

    @Test
    public void touchingALiveGuardWithTheLastLifeEndsTheGame() throws Exception {
        GameDriver.knockOverGuard();
        GameDriver.swingAtGuard();
        final Hero hero = GameCanvas.hero;
        // One life left, so the next touch by the replacement guard on the ledge ends the game;
        // the 40-s wait covers its arrival.
        hero.lives = 1;
        GameDriver.await(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.state() == 11;
            }
        }, 40);
        GameDriver.awaitState(11);
        assertEquals(0, hero.lives);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(1);
    }

    @Test
    public void runningOutOfTimeEndsTheGame() throws Exception {
        GameDriver.canvas().timeLeft = 3;
        GameDriver.awaitState(11);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(1);
    }
}
