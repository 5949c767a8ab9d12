import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the Gnomes MIDlet in-process under MicroEmulator's Headless launcher and drives its
 * GameCanvas through the key handlers, waiting with bounded polls.
 */
public final class GameDriver {

    public static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53,
            KEY_6 = 54, KEY_8 = 56, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    private GameDriver() {
    }

    /** Starts the MIDlet, or starts it again after stopping the running one. */
    public static void start() throws Exception {
        if (GameCanvas.midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Gnomes"});
        } else {
            GameCanvas.running = false;
            GameCanvas.midlet.gameThread.join(5000);
            // a new run starts from the states the class starts with
            Field f = GameCanvas.class.getDeclaredField("gameState");
            f.setAccessible(true);
            f.setByte(null, (byte) -1);
            GameCanvas.setNextState((byte) 0);
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
    }

    /** Starts the MIDlet and waits for its title screen. */
    public static GameCanvas launch() throws Exception {
        start();
        await(new Condition() {
            public boolean holds() {
                return GameCanvas.midlet.canvas.isShown();
            }
        });
        awaitState(1);
        frames(2);
        return canvas();
    }

    /** Forgets the saved progress, scores, sound and paid levels, in the stores and in memory. */
    public static void clearStores() {
        GameCanvas.saveData = new byte[4];
        String[] names = {"Gnomes", "GnomesSms"};
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
            }
        }
    }

    public static GameCanvas canvas() {
        return GameCanvas.midlet.canvas;
    }

    public static int state() throws Exception {
        return intField("gameState");
    }

    /** A GameCanvas field that the game keeps to itself: a static one, or the canvas's own. */
    public static Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : canvas());
    }

    public static int intField(String name) throws Exception {
        return ((Number) field(name)).intValue();
    }

    /** Waits until the game loop has run n more frames. */
    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            long start = GameCanvas.frameStartMillis;
            for (int t = 0; t < 400 && GameCanvas.frameStartMillis == start; t++)
                Thread.sleep(5);
        }
    }

    /** Presses and releases a key, giving the loop time to read it. */
    public static void press(int key) throws Exception {
        canvas().keyPressed(key);
        frames(2);
        canvas().keyReleased(key);
        frames(1);
    }

    /** Holds a key down for n frames. */
    public static void hold(int key, int n) throws Exception {
        canvas().keyPressed(key);
        frames(n);
        canvas().keyReleased(key);
        frames(1);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls the condition for up to 20 seconds and tells whether it came to hold. */
    public static boolean await(Condition c) throws Exception {
        return await(c, 20);
    }

    public static boolean await(Condition c, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (c.holds())
                return true;
            Thread.sleep(50);
        }
        return c.holds();
    }

    /** Waits for the game state and for the frame that entered it to end. */
    public static void awaitState(final int s) throws Exception {
        if (!await(new Condition() {
            public boolean holds() throws Exception {
                return state() == s;
            }
        }))
            throw new AssertionError("game state " + state() + ", expected " + s);
        frames(1);
    }

    /** From the title: level select, then the level shown there; waits until it has loaded. */
    public static void startLevel(int downPresses) throws Exception {
        press(KEY_6);
        awaitState(2);
        for (int i = 0; i < downPresses; i++)
            press(KEY_8);
        press(KEY_5);
        awaitState(9);
        await(new Condition() {
            public boolean holds() throws Exception {
                return intField("loadStep") >= 7 && GameCanvas.hero != null;
            }
        });
        frames(3);
    }

    public static void awaitHero(final int heroState) throws Exception {
        if (!await(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.state == heroState;
            }
        }))
            throw new AssertionError("hero state " + GameCanvas.hero.state + ", expected " + heroState);
    }

    /** Waits until the hero stands: not walking, jumping, falling or stunned. */
    public static void awaitStanding() throws Exception {
        await(new Condition() {
            public boolean holds() {
                if (GameCanvas.hero == null)
                    return true;
                int s = GameCanvas.hero.state;
                return s == -1 || s == 13 || s == 6 || s == 7;
            }
        });
    }

    /** Walks until the hero's x lies in [lo, hi], at least 12 px wide: a tap moves one to three 4-px steps. */
    public static void walkTo(int lo, int hi) throws Exception {
        for (int i = 0; i < 200; i++) {
            awaitStanding();
            int x = GameCanvas.hero.xPos;
            if (x >= lo && x <= hi)
                return;
            int key = x < lo ? KEY_6 : KEY_4;
            if (GameCanvas.hero.controlsReversed)
                key = key == KEY_6 ? KEY_4 : KEY_6;
            if (Math.abs(x - (lo + hi) / 2) > 24)
                hold(key, 3);
            else
                press(key);
        }
        throw new AssertionError("hero at " + GameCanvas.hero.xPos + ", wanted " + lo + ".." + hi);
    }

    /** The left column of the two-tile ledge the guards start on. */
    public static int ledgeColumn() throws Exception {
        return ((int[]) field("enemyStartX"))[0] / 16;
    }

    /** Jumps from below into the guard on the ledge until it is knocked over; the hero lands on the ledge. */
    public static void knockOverGuard() throws Exception {
        final int g = ledgeColumn();
        for (int tries = 0; tries < 5; tries++) {
            if (GameCanvas.hero.xPos > g * 16 + 16)
                walkTo(g * 16 + 17, g * 16 + 29);
            else
                walkTo(g * 16 + 1, g * 16 + 13);
            await(new Condition() {
                public boolean holds() {
                    Enemy e = GameCanvas.enemies[0];
                    return e != null && e.state == 1 && e.x - g * 16 >= 14 && e.x - g * 16 <= 16;
                }
            });
            press(KEY_2);
            awaitStanding();
            if (GameCanvas.enemies[0].state == 21)
                return;
            stepOffLedge();
        }
        throw new AssertionError("guard not knocked over");
    }

    /** Swings the board at the knocked-over guard next to the hero. */
    public static void swingAtGuard() throws Exception {
        press(KEY_5);
        if (!await(new Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0] == null || GameCanvas.enemies[0].state == 7;
            }
        }))
            throw new AssertionError("guard not sent off");
        awaitStanding();
    }

    /** Walks off the guards' ledge, away from the ledge's far end, down to the floor. */
    public static void stepOffLedge() throws Exception {
        int g = ledgeColumn();
        if (GameCanvas.hero.xPos >= g * 16 + 16)
            walkTo(g * 16 + 34, g * 16 + 46);
        else
            walkTo(g * 16 - 14, g * 16 - 2);
        awaitStanding();
    }

    /** Waits for the guard that ran off to be replaced by a new one on the ledge. */
    public static void awaitNextGuard() throws Exception {
        if (!await(new Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0] != null && GameCanvas.enemies[0].state == 1;
            }
        }, 40))
            throw new AssertionError("no new guard");
        frames(10);
    }

    /** Knocks over and sends off three guards, which finishes the level. */
    public static void finishLevel() throws Exception {
        for (int i = 0; i < 3; i++) {
            if (i > 0)
                awaitNextGuard();
            knockOverGuard();
            swingAtGuard();
            if (i < 2)
                stepOffLedge();
        }
    }

    /** The index of the first map cell of the given type: column index % 37, row index / 37. */
    public static int cellOf(int type) {
        for (int i = 0; i < GameCanvas.tileTypes.length; i++)
            if (GameCanvas.tileTypes[i] == type)
                return i;
        throw new AssertionError("no cell of type " + type);
    }

    /** Walks the hero into the given map column. */
    public static void walkToColumn(int column) throws Exception {
        walkTo(column * 16 + 1, column * 16 + 14);
    }

    /** Writes saved progress (score, reached level) the way the game keeps it, then restarts. */
    public static void startWithSave(int score, int level) throws Exception {
        launch();
        RecordStore rs = RecordStore.openRecordStore("Gnomes", false);
        byte[] save = {(byte) (score >> 8), (byte) score, (byte) level, 0};
        rs.setRecord(1, save, 0, save.length);
        rs.closeRecordStore();
        launch();
    }
}
