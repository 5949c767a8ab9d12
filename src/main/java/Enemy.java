/*
 * Drives one enemy in world coordinates and switches the current sprite among eight prebuilt
 * animations. The step methods update x, y, a frame counter shared by every animation and the
 * sprite's frameIndex. climb, updateState, fallOver and stayFrozen set the integer state that
 * isAlive and updateState read. GameCanvas supplies the camera position, the fps counter and tile
 * lookups.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {

    /**
     * Position is converted from camera-relative to world. The drop starts at -500,-500, away
     * from the view, as type 1 or 2 depending on the parity of fps.
     */
    public Enemy(int x, int y) {
        // timer counts the stayFrozen calls left before state returns to 1.
        mode = 0;
        runningOff = false;
        timer = 200;
        frame = 0;
        speed = 2;
        walkLeftSprite = new Animation(394, 8, 3, 3);
        idleSprite = new Animation(439, 1, 1, 3);
        turnSprite = new Animation(442, 1, 1, 3);
        walkRightSprite = new Animation(499, 8, 3, 3);
        ladderSprite = new Animation(445, 6, 4, 3);
        fallOverSprite = new Animation(560, 6, 4, 3);
        runLeftSprite = new Animation(463, 6, 4, 3);
        runRightSprite = new Animation(568, 6, 4, 3);
        resetAnimation();
        this.x = GameCanvas.cameraX + x;
        this.y = GameCanvas.cameraY + y;
        sprite.place(this.x, this.y);
        drop = new Pickup(1 + GameCanvas.fps % 2, -500, -500);
    }

    public final void setPosition(int x, int y) {
        this.x = GameCanvas.cameraX + x;
        this.y = GameCanvas.cameraY + y;
    }

    /**
     * States 5, 7 and 21 count as inactive. fallOver sets 21 when its animation ends.
     */
    public final boolean isAlive() {
        return state != 5 && state != 7 && state != 21;
    }

    public final void resetAnimation() {
        sprite = walkLeftSprite;
        sprite.frameIndex = 2;
    }

    /**
     * Direction 0 climbs up and 1 climbs down, 2 pixels per call, as state 8 or 9, or sets -1 when
     * the climb stops; frame restarts at 0 either way.
     */
    public final void climb(int direction) {
        switch (direction) {
            case 0:
                // Stops when the tile 2 pixels above isn't 63 and isLadderTop holds; at y 100 the
                // tile at y 98 is checked.
                if (GameCanvas.getTile(x, y - 2) != 63 && GameCanvas.isLadderTop(x, y)) {
                    state = -1;
                } else {
                    state = 8;
                    y -= 2;
                }
                break;

            case 1:
                // && binds tighter than ||, so this reads: tile 63 one tileHeight below, or tile
                // 63 here with 64 below while already in state 9.
                if (GameCanvas.getTile(x, y + GameCanvas.tileHeight) == 63 || GameCanvas.getTile(x, y) == 63 && GameCanvas.getTile(x, y + GameCanvas.tileHeight) == 64 && state == 9) {
                    state = 9;
                    y += 2;
                } else {
                    state = -1;
                }
                break;
        }
        frame = 0;
        if (GameCanvas.fps % 2 == 0) {
            sprite = idleSprite;
        } else {
            sprite = turnSprite;
        }
    }

    /**
     * 2 moves left with walkLeftSprite, 3 moves right with walkRightSprite, each by speed.
     * Returns the new x.
     */
    public final int move(int direction) {
        switch (direction) {
            case 2:
                sprite = walkLeftSprite;
                // Wrapping before use keeps the shared counter inside this animation; with a
                // frameCount of 8 the frames run 0 to 7 and restart.
                if (frame >= sprite.frameCount) {
                    frame = 0;
                }
                sprite.frameIndex = frame;
                frame++;
                x -= speed;
                break;

            case 3:
                sprite = walkRightSprite;
                if (frame >= sprite.frameCount) {
                    frame = 0;
                }
                sprite.frameIndex = frame;
                frame++;
                x += speed;
                break;
        }
        return x;
    }

    public final void patrol() {
        // Turns when the tile 16 pixels ahead is 0 or x leaves 24 to 560; e.g. facing right at x
        // 560 with speed 2 it turns and steps to 558.
        if (facingRight && (GameCanvas.getTile(x + 16, y) == 0 || x >= 560) || !facingRight && (GameCanvas.getTile(x - 16, y) == 0 || x <= 24)) {
            facingRight = !facingRight;
        }
        if (facingRight) {
            move(3);
        } else {
            move(2);
        }
    }

    /**
     * States 5, 7, 21, 8 and 9 are kept; any other becomes 1, and in mode 0 every eighth fps value
     * checks tile 63 below (climb down) before tile 63 above (climb up).
     */
    public final void updateState() {
        if (state == 5 || state == 7 || state == 21) {
            return;
        }
        if (state == 9 || state == 8) {
            return;
        }
        state = 1;
        switch (mode) {
            case 0:
                if (GameCanvas.fps % 8 == 0) {
                    if (GameCanvas.getTile(x, y + GameCanvas.tileHeight) == 63) {
                        state = 9;
                        frame = 0;
                        return;
                    }
                    if (GameCanvas.getTile(x, y - GameCanvas.tileHeight) == 63) {
                        state = 8;
                        frame = 0;
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Starting from frame 0 with frameCount 6, calls display frames 1 to 5 and the sixth call sets
     * state 21, which isAlive reports as inactive, keeping frame at 5.
     */
    public final void fallOver() {
        sprite = fallOverSprite;
        if (frame != -1) {
            sprite.frameIndex = frame;
            frame++;
        }
        if (frame >= sprite.frameCount) {
            state = 21;
            frame = sprite.frameCount - 1;
        } else {
            sprite.frameIndex = frame;
        }
    }

    /**
     * Holds fallOverSprite on frame 2; from a full timer, the 200th call returns state to 1 and
     * refills timer.
     */
    public final void stayFrozen() {
        sprite = fallOverSprite;
        frame = 2;
        sprite.frameIndex = frame;
        timer--;
        if (timer == 0) {
            state = 1;
            timer = 200;
        }
        for (; !GameCanvas.isWalkable(x, y); y += 16) {
        }
        // Java's remainder keeps the sign, so y 37 snaps to 32 but y -37 snaps to -32.
        y -= y % 16;
    }

    /**
     * Moves by speed in the facing direction and marks runningOff.
     */
    public final void runOff() {
        runningOff = true;
        if (facingRight) {
            sprite = runRightSprite;
            x += speed;
        } else {
            sprite = runLeftSprite;
            x -= speed;
        }
        if (frame >= sprite.frameCount) {
            frame = 0;
        }
        sprite.frameIndex = frame;
        frame++;
    }

    public final void draw(LevelData levelData, Graphics g) {
        // The ladder animation is drawn 16 pixels below y, every other sprite at y.
        if (sprite == ladderSprite) {
            sprite.place(x, y + 16);
        } else {
            sprite.place(x, y);
        }
        sprite.draw(levelData, g);
    }
    public int state;
    public int x;
    public int y;
    public byte speed;
    public boolean facingRight;
    public Animation walkLeftSprite;
    public Animation idleSprite;
    public Animation turnSprite;
    public Animation walkRightSprite;
    public Animation ladderSprite;
    public Animation fallOverSprite;
    public Animation runLeftSprite;
    public Animation runRightSprite;
    public byte mode;
    public boolean runningOff;
    public Pickup drop;
    public short timer;
    public int frame;
}
