/*
 * From the title, two right soft key presses pass the clear-records prompt, state 7, into the
 * story, state 10; left alone the story ends at step 18 and loads the first level, and KEY_5 skips
 * it early.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StoryTest {

    @Before
    public void start() throws Exception {
        GameDriver.launch();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.awaitState(7);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.awaitState(10);
    }

    @Test
    public void storyPlaysThroughAndHandsOverToLevelOne() throws Exception {
        // Up to 90 s for the story to run through on its own.
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.state() == 9;
            }
        }, 90));
        assertEquals(18, GameDriver.intField("stepIndex"));
        assertEquals(0, GameDriver.canvas().selectedLevel);
        GameDriver.awaitState(9);
        // The level counts as loaded once loadStep is 7 and a hero exists; selected level 0 maps
        // to the file ending in 01.
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameCanvas.hero != null && GameDriver.intField("loadStep") == 7;
            }
        }));
        assertEquals("lvnm01", GameDriver.canvas().loadedLevel);
    }

    @Test
    public void fiveSkipsTheStory() throws Exception {
        GameDriver.frames(10);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitState(9);
        assertTrue(GameDriver.intField("stepIndex") < 5);
    }
}
