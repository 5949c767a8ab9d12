/*
 * Entry point on the MIDP platform: the constructor builds the GameCanvas, starts it on its own
 * thread and shows it; the lifecycle callbacks only log, and quit calls destroyApp before
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gnomes extends MIDlet {
    public Thread gameThread;
    public GameCanvas canvas;

    public Gnomes() {
        this.canvas = new GameCanvas(this);
        this.gameThread = new Thread(canvas);
        gameThread.start();
        Display display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void startApp() {
        System.out.println("MIDlet.startApp()");
    }

    public void pauseApp() {
        System.out.println("MIDlet.pauseApp()");
    }

    public void destroyApp(boolean unconditional) {
        System.out.println("MIDlet.destroyApp():" + unconditional);
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
