import javax.microedition.lcdui.Graphics;

/**
 * Player movement driven by state and jumpPhase. One frameIndex counter is shared by every
 * animation, so each method must bound it against the current sprite before use.
 */
public final class Hero extends Actor {

    public Animation            walkLeft;
    public Animation            walkRight;
    public Animation            standStill;
    public Animation            jumpLeft;
    public Animation            jumpRight;
    public Animation            duck;
    public Animation            fallLeft;
    public Animation            fallRight;
    public Animation            dangle;
    public Animation            climb;
    public Animation            attackLeft;
    public Animation            attackRight;
    public Animation            dashRight;
    public Animation            dashLeft;
    public Animation            crouchLeft;
    public Animation            crouchRight;
    public Animation            hurtLeft;
    public Animation            hurtRight;
    /**
     * Horizontal step per move call, in pixels.
     */
    public int                  speed        = 4;
    public byte                 lives        = 5;
    public byte                 restTimer;
    public boolean              facingRight      = false;
    /**
     * -1 idle, 0 rising, 1 falling, 2 landed (the jump is finished on the following call).
     */
    public byte                 jumpPhase        = -1;
    public byte                 reverseTimer        = 50;
    public boolean              controlsReversed       = false;
    /**
     * Number of animated hurt calls before recovery. It is set back to 40 when it runs out.
     */
    public byte                 stunTimer        = 40;
    public int                  state      = -1;
    /**
     * The state that an attack started from.
     */
    public int                  pendingState;
    public int                  frameIndex       = 0;

    public int                  xPos;
    public int                  yPos;
    public boolean              landed;
    public int                  fallDistance;
    public boolean              leftPressed;
    public boolean              rightPressed;

    /**
     * x and y are screen-relative. The camera offset is added to store world coordinates, which
     * place turns back into screen positions.
     */
    public Hero(int x, int y) {
        // Frame ids run consecutively: frame i uses firstFrame + i * groupCount + j. So walkLeft
        // covers ids 0..39 and attackLeft 40..51. duck (216) and dangle (220) lie inside
        // fallRight's range 216..231.
        this.attackLeft = new Animation(40, 3, 4, 3);
        this.attackRight = new Animation(200, 3, 4, 3);
        this.walkRight = new Animation(160, 10, 4, 3);
        this.walkLeft = new Animation(0, 10, 4, 3);
        this.standStill = new Animation(800, 1, 4, 3);
        this.jumpLeft = new Animation(320, 8, 4, 3);
        this.jumpRight = new Animation(352, 8, 4, 3);
        this.duck = new Animation(216, 1, 1, 3);
        this.dangle = new Animation(220, 1, 1, 3);
        this.hurtRight = new Animation(232, 4, 4, -1);
        this.hurtLeft = new Animation(72, 4, 4, -1);
        this.fallLeft = new Animation(56, 4, 4, -1);
        this.fallRight = new Animation(216, 4, 4, -1);
        this.climb = new Animation(100, 3, 4, 3);
        this.dashLeft = new Animation(112, 4, 4, 3);
        this.dashRight = new Animation(272, 4, 4, 3);
        this.crouchLeft = new Animation(128, 4, 4, 3);
        this.crouchRight = new Animation(288, 4, 4, 3);
        this.xPos = GameCanvas.cameraX + x;
        this.yPos = GameCanvas.cameraY + y;
        this.sprite = this.standStill;
        this.sprite.place(this.xPos, this.yPos);
    }

    /**
     * Moves the player left or right and stops on the screen boundaries.
     * 
     * @param direction 2 for left, 3 for right
     */
    public final int move(int direction) {
        // 13 while walking. A missing foothold then overrides it with 8 (left) or 9 (right), the
        // same codes jumpMove takes as directions.
        this.state = 13;
        switch (direction) {
            case 2:
                this.facingRight = false;
                this.sprite = this.walkLeft;
                // Needed because the shared counter may have been left past this animation's end
                // by a longer one. For example, frame 9 of walkLeft would overrun the 3-frame
                // attack.
                if (this.frameIndex >= this.sprite.frameCount)
                    this.frameIndex = 0;
                this.sprite.frameIndex = this.frameIndex;
                this.frameIndex++;
                // Moves left only while screen x is above 8. With speed 4, screen x 10 steps
                // to 6 and then stops.
                if (this.xPos - GameCanvas.cameraX - 8 > 0)
                    this.xPos = this.xPos - this.speed;
                // Checked after the move, so stepping off an edge starts a fall from rest
                // (fallDistance 0).
                if (!GameCanvas.isWalkable(this.xPos, this.yPos)) {
                    this.fallDistance = 0;
                    this.state = 8;
                }
                break;
            case 3:
                this.facingRight = true;
                this.sprite = this.walkRight;
                if (this.frameIndex >= this.sprite.frameCount)
                    this.frameIndex = 0;
                this.sprite.frameIndex = this.frameIndex;
                this.frameIndex++;
                if (this.xPos - GameCanvas.cameraX + 8 < GameCanvas.screenWidth)
                    this.xPos = this.xPos + this.speed;
                if (!GameCanvas.isWalkable(this.xPos, this.yPos)) {
                    this.fallDistance = 0;
                    this.state = 9;
                }
                break;
            case 0:
                break;
            case 1:
                break;
        }
        // World x, not screen x.
        return this.xPos;
    }

    /**
     * Show the stand still sprite.
     * 
     */
    public final void stand() {
        this.sprite = this.standStill;
    }

    /**
     * Changes the sprite to that of a standard jumping one.
     * 
     */
    public final void animateJump() {
        // Get sprite based on player's direction.
        if (!this.facingRight)
            this.sprite = this.jumpLeft;
        else
            this.sprite = this.jumpRight;

        // Change the image.
        if (this.frameIndex >= this.sprite.frameCount)
            this.frameIndex = 0;
        this.sprite.frameIndex = this.frameIndex;
        this.frameIndex++;
    }

    /**
     * Advances the jump by one step: the player rises until the jump height
     * is reached and then falls until landing. Returns true when the jump
     * has ended.
     * 
     * @param direction 18 for left, 19 for right, 20 for a short move in the pressed direction
     * @param jumpHeight
     *            height of the jump in pixels
     */
    public final boolean jump(int direction, int jumpHeight) {

        // 18 and 19 steer 4px; 20 steers 2px by whichever of leftPressed or rightPressed is set. A
        // tile of type 64 at the target x blocks only the horizontal step, not the vertical one.
        int dx = 0, dy;

        // Change sprite and increment coordinates based on camera.
        if (direction == 18) {
            this.sprite = this.dashLeft;
            this.facingRight = false;
            if (this.xPos - GameCanvas.cameraX - 8 > 0
                    && GameCanvas.getTile(this.xPos - 4, this.yPos) != 64) {
                dx = -4;
            } else {
                dx = 0;
            }
        } else if (direction == 19) {
            this.facingRight = true;
            if (this.xPos - GameCanvas.cameraX + 8 < GameCanvas.screenWidth
                    && GameCanvas.getTile(this.xPos + 4, this.yPos) != 64) {
                dx = 4;
            } else {
                dx = 0;
            }
            this.sprite = this.dashRight;
        } else if (direction == 20) {

            if (leftPressed) {
                this.sprite = this.crouchLeft;
                if (this.xPos - GameCanvas.cameraX - 8 > 0
                        && GameCanvas.getTile(xPos - 2, yPos) != 64) {
                    dx = -2;
                } else {
                    dx = 0;
                }
            } else if (rightPressed) {
                this.sprite = this.crouchRight;
                if (this.xPos - GameCanvas.cameraX + 8 < GameCanvas.screenWidth
                        && GameCanvas.getTile(xPos + 2, yPos) != 64) {
                    dx = 2;
                } else {
                    dx = 0;
                }
            } else
                dx = 0;
        }

        System.out.println("xPos=" + xPos + " yPos=" + yPos);
        System.out.println("tile=" + GameCanvas.getTile(xPos, yPos));
        // A jump only starts here. With landed false and jumpPhase -1, the call moves nothing and
        // returns false.
        if (landed) {
            jumpPhase = 0;
            landed = false;
            fallDistance = 0;

        }

        // Set gravity, then adjust player and camera coordinates.
        if ((dy = (jumpHeight - fallDistance >> 3) + 3) > 16) {
            // Subtraction binds before >>, so dy = ((jumpHeight - fallDistance) >> 3) + 3, capped
            // here. With jumpHeight 64, dy is 11 at take-off and 3 at the top. It reaches 16 once
            // fallDistance is -40 or less.
            dy = 16;
        }

        // Leaves landed true, so the next call starts a fresh jump at phase 0.
        if (jumpPhase == 2) { // Jump has ended.
            this.state = -1;
            jumpPhase = -1;
            this.sprite = this.standStill;
            landed = true;
            return true;
        } else if (jumpPhase == 0) {
            // Rising stops at jumpHeight or within 16px of the world top. The last step can
            // overshoot: with jumpHeight 64, 63 + 3 gives 66, which is then clamped to 64.
            if (fallDistance < jumpHeight && this.yPos - 16 >= 0) {

                this.xPos += dx;
                this.yPos -= dy;
                fallDistance += dy;
                GameCanvas.scrollCamera(dx, -dy);
            } else {
                fallDistance = jumpHeight;
                jumpPhase = 1;
            }
        } else if (jumpPhase == 1) {

            // Type 13 ends the fall wherever it is met. yPos is snapped up to its 16px row, so 37
            // becomes 32. state 17 lies inside isInAir's range.
            if (GameCanvas.getTile(this.xPos, this.yPos) == 13) {
                // Snap to the tile grid.
                if (this.yPos % 16 != 0) {
                    this.yPos = this.yPos - this.yPos % 16;
                }
                jumpPhase = 2;
                landed = true;
                state = 17;
            } else if (dy <= GameCanvas.tileHeight
                    && GameCanvas.isWalkable(this.xPos + dx, this.yPos + dy)
                    && (this.yPos + dy) % GameCanvas.tileHeight != 0) {

                // Shortens the step so it ends on a 16px line. yPos 30 with dy 8 gives 38, and 38
                // % 16 = 6, so dy becomes 2 and yPos 32. Because 16 is written directly, this
                // matches tileHeight only while tileHeight is 16.
                dy = dy - (this.yPos + dy) % 16;
                this.xPos += dx;
                this.yPos += dy;
                fallDistance -= dy;
                GameCanvas.scrollCamera(dx, dy);
                jumpPhase = 2;
            } else {
                // Probes each tileHeight row inside a step longer than one tile, so a platform is not
                // passed through. dy never exceeds 16, so this runs only when tileHeight is below 16.
                if (dy > GameCanvas.tileHeight) {
                    System.out.println("dy=" + dy);

                    for (int i = GameCanvas.tileHeight; i < dy; i += GameCanvas.tileHeight) {
                        System.out.println("tiletype="
                                + GameCanvas.getTile(this.xPos + dx, this.yPos + i));
                        if (GameCanvas.isWalkable(this.xPos + dx, this.yPos + i)
                                || GameCanvas.getTile(this.xPos + dx, this.yPos + i) == 13) {

                            System.out.println("dyTemp=" + i);
                            dy = i - (this.yPos + i) % 16;
                            this.xPos += dx;
                            this.yPos += dy;
                            fallDistance -= dy;
                            GameCanvas.scrollCamera(dx, dy);

                            // The probed row counts as a landing only if the new spot is walkable.
                            // Otherwise the fall goes on next call.
                            if (GameCanvas.isWalkable(this.xPos + dx, this.yPos))
                                jumpPhase = 2;

                            return false;
                        }

                    }
                }

                this.xPos += dx;
                this.yPos += dy;
                fallDistance -= dy;
                GameCanvas.scrollCamera(dx, dy);
            }
        }

        // Cleared only on this path; the returns above leave both flags as they were.
        leftPressed = false;
        rightPressed = false;
        return false;
    }

    /**
     * state 17 to 20 inclusive count as airborne.
     */
    public final boolean isInAir() {
        if (this.state >= 17 && this.state <= 20)
            return true;
        else
            return false;
    }

    /**
     * Direction 8 steers left and 9 right by 1px; any other value drops straight down. Fall speed
     * grows by 1 per call up to 12, so the first 12 calls drop 1+2+...+12 = 78px.
     */
    public final void jumpMove(int direction) {

        int dx = 0;


        if (direction == 8) {
            this.sprite = this.crouchLeft;
            if (this.xPos - GameCanvas.cameraX - 8 > 0
                    && GameCanvas.getTile(this.xPos - 1, this.yPos) != 64) {
                dx = -1;
            } else {
                dx = 0;
            }
        } else if (direction == 9) {
            if (this.xPos - GameCanvas.cameraX + 8 < GameCanvas.screenWidth
                    && GameCanvas.getTile(this.xPos + 1, this.yPos) != 64) {
                dx = 1;
            } else {
                dx = 0;
            }
            this.sprite = this.crouchRight;
        }
        
        // Ground is tested before moving, so landing is seen on the call after the player enters a
        // walkable tile. yPos is then snapped up to the 16px row.
        if (!GameCanvas.isWalkable(this.xPos, this.yPos)) {
            this.fallDistance++;
            if (this.fallDistance > 12) {
                this.fallDistance = 12;
            }
            this.xPos += dx;
            this.yPos += this.fallDistance;
            GameCanvas.scrollCamera(dx, this.fallDistance);
        } else {
            //adjust player coordinates to prev. tile coordinates
            if (this.yPos % 16 != 0) {
                this.yPos = this.yPos - this.yPos % 16;
            }
            this.sprite = this.standStill;
            this.state = -1;
        }
    }

    /**
     * Drops straight down and stands on landing.
     */
    public final void fall() {
        jumpMove(0);
    }

    /**
     * Manipulates the animation and Y coordinate based on the direction
     * (up or down) of climbing.
     * 
     * @param direction 0 for up, 1 for down
     */
    public final void climbVertical(int direction) {

        // Only 0 and 1 move. Any other value still advances the current sprite's animation.
        switch (direction) {
            case 0: // Going up.
                this.state = 6;
                this.sprite = this.climb;
                this.yPos -= 4;
                break;
            case 1: // Going down.
                this.state = 7;
                this.sprite = this.climb;
                this.yPos += 4;
                break;
            case 8:
                break;
            case 9:
                break;
        }

        // Change Animation.
        if (this.frameIndex >= this.sprite.frameCount)
            this.frameIndex = 0;
        this.sprite.frameIndex = this.frameIndex;
        this.frameIndex++;
    }

    /**
     * Changes the sprite to an attack based on the player's direction
     * (left/right). Returns true when the attack is complete.
     * 
     */
    public final boolean attack() {
        // Unlike the other methods, this does not wrap the counter: reaching frameCount ends the
        // attack. If frameIndex is already 3 or more on the first call, it ends at once with
        // state 11.
        this.state = 10; //Attack State
        // Get sprite based on player's direction.
        if (!this.facingRight)
            this.sprite = this.attackLeft;
        else
            this.sprite = this.attackRight;

        // Change the image.
        if (this.frameIndex >= this.sprite.frameCount) { //Attack sequence has ended.
            this.state = 11;
            return true;
        }

        this.sprite.frameIndex = this.frameIndex; // Increment animation.
        this.frameIndex++;
        return false;
    }

    public final void dead() {
        this.sprite = this.dangle;
    }

    public final void knockDown() {
        this.sprite = this.duck;

    }

    public final void gravityFall() {

        int dx = 0;

        //Determine the sprite according to its direction and shifting the coordinate to the appropriate place
        if (this.facingRight) {
            // Facing right drifts 2px left, and facing left drifts 2px right. Each bound check
            // matches the direction actually moved.
            this.sprite = this.fallRight;
            if (this.xPos - GameCanvas.cameraX - 8 > 0)
                dx = -2;
            else
                dx = 0;
        } else {
            this.sprite = this.fallLeft;
            if (this.xPos - GameCanvas.cameraX + 8 < GameCanvas.screenWidth)
                dx = 2;
            else
                dx = 0;
        }

        //Move the sprite if not end of the fall
        System.out.println("hero.state = " + GameCanvas.getTile(this.xPos, this.yPos));
        if (GameCanvas.isWalkable(this.xPos, this.yPos)) {
            System.out.println("yPos = " + this.yPos);
            //adjust player coordinates to prev. tile coordinates
            if (this.yPos % 16 != 0) {
                this.yPos = this.yPos - this.yPos % 16;
            }
            this.state = 16; //Reach ground
        } else {//Player in the air, using gravity
            this.fallDistance++;
            if (this.fallDistance > 12) {
                this.fallDistance = 12;
            }
            this.xPos += dx;
            this.yPos += this.fallDistance;
            GameCanvas.scrollCamera(dx, this.fallDistance);
        }

        //Animation counter implementation
        if (this.frameIndex >= this.sprite.frameCount)
            this.frameIndex = 0;
        this.sprite.frameIndex = this.frameIndex;
        this.frameIndex++;
    }

    /**
     * Place the player in a stunned state until the stun timer runs out.
     * 
     */
    public final void rest() {

        // Runs 40 animated calls; one further call ends the stun with state 11,
        // restTimer 50 and the timer back at 40.
        if (this.stunTimer <= 0) {
            System.out.println("Player.STAND_1");
            this.restTimer = 50;
            this.state = 11;
            this.stunTimer = 40;
            return;
        }

        // Choose proper animation.
        if (this.facingRight)
            this.sprite = this.hurtRight;
        else
            this.sprite = this.hurtLeft;

        //Animation counter implementation, since hurt is continuous loop. Reset when hit the maximum cycle
        if (this.frameIndex >= this.sprite.frameCount)
            this.frameIndex = 0;
        this.sprite.frameIndex = this.frameIndex;
        this.frameIndex++; //Increment animation counter
        this.stunTimer--; //One cycle of hurt is done, timer is shortened
    }

    /**
     * Checks whether the current frame of this player overlaps the current
     * frame of another actor.
     * 
     * @param other
     *            the actor to test against
     */
    public final boolean intersectsActor(Actor other) {

        // Uses the bounds set by the last place or draw, so both actors must have been positioned
        // with the same camera.
        if (other == null)
            return false;

        // Hero animation by dimension
        int x1r = this.sprite.frames[this.sprite.frameIndex].right;
        int y1b = this.sprite.frames[this.sprite.frameIndex].bottom;
        int x2r = other.sprite.frames[other.sprite.frameIndex].right;
        int y2b = other.sprite.frames[other.sprite.frameIndex].bottom;
        int x1l = this.sprite.frames[this.sprite.frameIndex].left;
        int y1t = this.sprite.frames[this.sprite.frameIndex].top;
        int x2l = other.sprite.frames[other.sprite.frameIndex].left;
        int y2t = other.sprite.frames[other.sprite.frameIndex].top;

        // Frames with zero or negative width or height never collide.
        if ((x2r - x2l > 0 && y2b - y2t > 0) && (x1r - x1l > 0 && y1b - y1t > 0)) {
            // The x2r >= x2l style terms always hold after the size check. What decides is one box
            // ending at or before the other starts, so edges that only touch do not count.
            boolean overlap = !(x2r >= x2l && x2r <= x1l || y2b >= y2t && y2b <= y1t || x1r >= x1l
                    && x1r <= x2l || y1b >= y1t && y1b <= y2t);
            
            return overlap;
        }

        return false;
    }

    public final boolean meetsFromBelow(Actor other) {

        if (other == null)
            return false;

        // Requires this top to equal the other's bottom exactly. The horizontal test uses strict
        // inequalities, so frames with identical left and right edges report false.
        int x1 = this.sprite.frames[this.sprite.frameIndex].left;
        int y1 = this.sprite.frames[this.sprite.frameIndex].top;
        int x2 = other.sprite.frames[other.sprite.frameIndex].left;
        int x1r = this.sprite.frames[this.sprite.frameIndex].right;
        int x2r = other.sprite.frames[other.sprite.frameIndex].right;

        // If the player's top meets the enemy's bottom and both overlap horizontally.
        if (y1 == other.sprite.frames[other.sprite.frameIndex].bottom
                && ((x1 > x2 && x1 < x2r) || (x1r > x2 && x1r < x2r) || (x1 < x2 && x1r > x2r)))
            return true;
        else
            return false;
    }

    /**
     * Calling place first keeps posX and posY current; draw then recomputes the screen position
     * from them.
     */
    public final void render(LevelData level, Graphics g)
    {
        // Position sprite.
        this.sprite.place(this.xPos, this.yPos);

        this.sprite.draw(level, g);

    }

}
