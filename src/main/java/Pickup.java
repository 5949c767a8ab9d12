/*
 * Holds one collectible at fixed world coordinates, with the constructor picking an animation by
 * type and draw re-placing it each frame before drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Actor {

    /**
     * x and y are world coordinates. Types 1 and 2 share one animation.
     */
    public Pickup(int type, int x, int y) {
        this.x = x;
        this.y = y;
        this.type = type;
        switch (type) {
            case 1:
            case 2:
                sprite = new Animation(642, 11, 3, 3);
                break;

            case 3:
                sprite = new Animation(726, 1, 1, 3);
                break;

            case 4:
                sprite = new Animation(744, 1, 1, 3);
                break;

            case 5:
                sprite = new Animation(724, 1, 1, 3);
                break;

            case 8:
                sprite = new Animation(752, 1, 3, 3);
                break;
        }
        // Placed once here so the animation has a position before the first draw.
        sprite.place(x, y);
    }

    /**
     * Position is set again on every draw, so later changes to x or y show on the next frame.
     */
    public final void draw(LevelData levelData, Graphics g) {
        switch (type) {
            case 3:
                // Type 3 bobs by 0, 2 or 4 pixels, following frameStartMillis mod 3.
                sprite.place(x, y + 2 * (int) (GameCanvas.frameStartMillis % 3L));
                break;

            default:
                sprite.place(x, y);
                break;
        }
        sprite.draw(levelData, g);
    }
    public int x;
    public int y;
    public int type;
}
