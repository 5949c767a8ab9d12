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

    /** Forgets the saved progress, scores, sound and paid levels. */
    public static void clearStores() {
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
        return staticByte("gameState");
    }

    public static int staticByte(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(null)).intValue();
    }

    public static Object field(Object owner, String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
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
        for (int i = 0; i < 400; i++) {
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
}
