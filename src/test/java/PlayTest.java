/*
 * Plays the first level from the level select: walking, jumping, the ladder, the tunnel cell pair
 * and the board swing; knocking over and sending off a guard and its drop; the herb and slingshot
 * pickups; the hound the timer releases; the shop and pause screens and pausing on an
 * interruption.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

    private GameCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = GameDriver.launch();
        GameDriver.startLevel(0);
    }

    private static Hero hero() {
        return GameCanvas.hero;
    }

    /** Runs a jump and gives back the highest point (least y) the hero's feet reached. */
    private static int jump(int key) throws Exception {
        // The key stays down up to 300 ms, until the hero reaches state 18, 19 or 20, so the jump
        // has begun before it is let go.
        GameDriver.canvas().keyPressed(key);
        int top = hero().yPos;
        for (int i = 0; i < 30 && hero().state != 18 && hero().state != 19 && hero().state != 20; i++)
            Thread.sleep(10);
        GameDriver.canvas().keyReleased(key);
        // States 17 to 20 are treated as the airborne span; y grows downward, so the least y seen
        // in up to 2 s of 5-ms samples is the top of the jump.
        for (int i = 0; i < 400 && hero().state >= 17 && hero().state <= 20; i++) {
            top = Math.min(top, hero().yPos);
            Thread.sleep(5);
        }
        GameDriver.awaitStanding();
        return top;
    }

    @Test
    public void keysWalkJumpClimbTunnelAndSwing() throws Exception {
        int x = hero().xPos;
        GameDriver.hold(GameDriver.KEY_6, 2);
        assertTrue(hero().xPos > x);
        x = hero().xPos;
        GameDriver.hold(GameDriver.KEY_4, 2);
        assertTrue(hero().xPos < x);

        int y = hero().yPos;
        assertTrue(jump(GameDriver.KEY_2) <= y - 40);
        assertEquals(y, hero().yPos);
        x = hero().xPos;
        jump(GameDriver.KEY_1);
        assertTrue(hero().xPos < x);
        x = hero().xPos;
        jump(GameDriver.KEY_3);
        assertTrue(hero().xPos > x);

        // Type 63 is the ladder; cell index i lies in column i % 37, so index 80 would be column
        // 6, row 2.
        int ladder = GameDriver.cellOf(63);
        GameDriver.walkToColumn(ladder % 37);
        final int floor = hero().yPos;
        // Holding up climbs until the feet are 80 px, five 16-px rows, above the floor; after
        // release the hero must stay at that height rather than drop.
        GameDriver.canvas().keyPressed(GameDriver.KEY_2);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return hero().yPos == floor - 80;
            }
        }));
        GameDriver.canvas().keyReleased(GameDriver.KEY_2);
        GameDriver.frames(3);
        assertEquals(floor - 80, hero().yPos);
        GameDriver.canvas().keyPressed(GameDriver.KEY_8);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return hero().yPos == floor;
            }
        }));
        GameDriver.canvas().keyReleased(GameDriver.KEY_8);

        // Up at the lower tunnel cell puts the feet at the bottom of the upper cell: for index 80,
        // y = (2 + 1) * 16 = 48 and x = 6 * 16 = 96; a second up returns to the floor.
        int lower = GameDriver.cellOf(14), upper = GameDriver.cellOf(15);
        GameDriver.walkToColumn(lower % 37);
        GameDriver.press(GameDriver.KEY_2);
        assertEquals((upper / 37 + 1) * 16, hero().yPos);
        assertEquals(upper % 37 * 16, hero().xPos);
        GameDriver.press(GameDriver.KEY_2);
        assertEquals(floor, hero().yPos);

        // The swing shows as hero state 10, then -1 once it is over.
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.awaitHero(10);
        GameDriver.awaitHero(-1);
    }

    @Test
    public void guardIsKnockedOverFromBelowAndSentOffByTheBoard() throws Exception {
        hero().lives = 4;
        GameDriver.knockOverGuard();
        // the hero lands on the ledge among the sausages: a life each, five at most
        assertEquals(5, hero().lives);
        Enemy guard = GameCanvas.enemies[0];
        // Forces the guard's drop to type 1, which the test expects to add 10 points and reverse
        // the controls when taken.
        guard.drop.type = 1;
        int score = canvas.score;
        GameDriver.swingAtGuard();
        assertEquals(7, guard.state);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0].drop == null;
            }
        }));
        assertEquals(score + 10, canvas.score);
        assertTrue(hero().controlsReversed);
        int x = hero().xPos;
        // While reversed, KEY_4 moves right; the reversal must then wear off without input.
        GameDriver.press(GameDriver.KEY_4);
        assertTrue(hero().xPos > x);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return !hero().controlsReversed;
            }
        }));
    }

    @Test
    public void herbKnocksEveryGuardOverAndSlingshotShowsItsBanner() throws Exception {
        // Walking onto the herb cell must knock guard 0 over and show banner 6; the slingshot cell
        // shows banner 5 and leaves no item of type 3 or 5.
        int herb = GameDriver.cellOf(18), sling = GameDriver.cellOf(12);
        GameDriver.walkToColumn(herb % 37);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0].state == 21;
            }
        }));
        assertEquals(6, GameDriver.intField("bannerIndex"));
        GameDriver.walkToColumn(sling % 37);
        GameDriver.frames(2);
        assertEquals(5, GameDriver.intField("bannerIndex"));
        for (int i = 0; i < GameCanvas.items.length; i++)
            if (GameCanvas.items[i] != null)
                assertTrue(GameCanvas.items[i].type != 3 && GameCanvas.items[i].type != 5);
    }

    @Test
    public void timerReleasesTheHoundWhichCostsALifeFromBelow() throws Exception {
        final int start = canvas.timeLeft;
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.canvas().timeLeft < start;
            }
        }));
        // The clock runs but the hound waits; setting 92 lets it start on a following tick.
        assertFalse(canvas.hound.active);
        canvas.timeLeft = 92;
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.canvas().hound.active;
            }
        }));
        assertEquals(9, GameDriver.intField("bannerIndex"));
        int home = hero().xPos / 16;
        int lives = hero().lives;
        // Each try walks to the start column, first two columns off if on the hound's row, waits
        // until the hound is 8 to 12 px away heading at the hero, and jumps; d = 10 with the hound
        // moving left means it is 10 px to the right and closing.
        for (int tries = 0; tries < 12 && hero().lives == lives; tries++) {
            if (hero().yPos == canvas.hound.y) {
                GameDriver.walkToColumn(home + 2);
                GameDriver.awaitStanding();
            }
            GameDriver.walkToColumn(home);
            final Walker hound = canvas.hound;
            GameDriver.await(new GameDriver.Condition() {
                public boolean holds() {
                    int d = hound.x - hero().xPos;
                    return d >= 8 && d <= 12 && !hound.movingRight || d <= -8 && d >= -12 && hound.movingRight;
                }
            });
            jump(GameDriver.KEY_2);
        }
        assertEquals(lives - 1, hero().lives);
    }

    @Test
    public void softKeyOpensTheShopAndItsBackThePauseMenu() throws Exception {
        // Left soft key opens the shop, screen 2; pressed again it gives the pause menu, 1, whose
        // cursor KEY_6 moves and whose text scrolls 18 px; the right soft key on a later entry
        // leads to the title.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(2, GameDriver.intField("screenState"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1, GameDriver.intField("screenState"));
        GameDriver.press(GameDriver.KEY_6);
        assertEquals(1, GameDriver.intField("menuCursor"));
        GameDriver.frames(2);
        assertTrue(GameCanvas.scrollDownAvailable);
        GameDriver.press(GameDriver.KEY_8);
        assertEquals(-18, GameCanvas.dialogScroll);
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.awaitState(1);
    }

    @Test
    public void interruptionOpensThePauseMenuWhoseContinueResumes() throws Exception {
        // Called as on an interruption: the pause menu opens and timeLeft holds for 20 frames; the
        // right soft key resumes play, screen 0, and the clock runs again.
        canvas.hideNotify();
        assertEquals(1, GameDriver.intField("screenState"));
        final int time = canvas.timeLeft;
        GameDriver.frames(20);
        assertEquals(time, canvas.timeLeft);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.intField("screenState"));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.canvas().timeLeft < time;
            }
        }));
    }
}
