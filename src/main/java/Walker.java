/*
 * Paces one walker back and forth in world coordinates, turning when the tile ahead is 0 or it
 * reaches an edge, with update choosing the direction, step moving it 4 pixels and advancing the
 * walk animation, and draw placing the sprite at x, y.
 */
import javax.microedition.lcdui.Graphics;

public final class Walker extends Actor {

    /**
     * x and y are relative to the camera and are stored as world coordinates.
     */
    public Walker(int x, int y) {
        walkLeftSprite = new Animation(604, 4, 1, 3);
        walkRightSprite = new Animation(623, 4, 1, 3);
        frame = 0;
        active = false;
        this.x = GameCanvas.cameraX + x;
        this.y = GameCanvas.cameraY + y;
        // walkLeftSprite comes first since movingRight starts false, and place needs a sprite.
        sprite = walkLeftSprite;
        sprite.place(this.x, this.y);
    }

    /**
     * Direction 2 moves 4 px left with walkLeftSprite and 3 moves 4 px right with
     * walkRightSprite. The shared frame counter wraps at the current animation's frameCount.
     */
    private void step(int direction) {
        switch (direction) {
            case 2:
                sprite = walkLeftSprite;
                if (frame >= sprite.frameCount) {
                    frame = 0;
                }
                sprite.frameIndex = frame;
                frame++;
                x -= 4;
                break;

            case 3:
                sprite = walkRightSprite;
                if (frame >= sprite.frameCount) {
                    frame = 0;
                }
                sprite.frameIndex = frame;
                frame++;
                x += 4;
                break;
        }
    }

    public final void update() {
        // Right-moving walkers turn at screenWidth past the camera, left-moving ones at world x 0;
        // with cameraX 100 and screenWidth 176 the right turn comes at x 276.
        if (movingRight && (GameCanvas.getTile(x + 16, y) == 0 || x - GameCanvas.cameraX >= GameCanvas.screenWidth) || !movingRight && (GameCanvas.getTile(x - 16, y) == 0 || x <= 0)) {
            movingRight = !movingRight;
        }
        if (movingRight) {
            step(3);
        } else {
            step(2);
        }
    }

    public final void draw(LevelData levelData, Graphics g) {
        // Placed on each draw since update changes x without moving the sprite.
        sprite.place(x, y);
        sprite.draw(levelData, g);
    }
    public int x;
    public int y;
    public Animation walkLeftSprite;
    public Animation walkRightSprite;
    public boolean movingRight;
    public boolean active;
    public int frame;
}
