/**
 * One class serves both the player (kind 0, public constructor) and its bullets (kind 1, private
 * constructor placed at the player). For the player, update turns pressed keys into horizontal
 * speed and shots and steps the stomping and springing timers along with their animations, then
 * calls move. move handles enemy contact through handleHit, applies gravity, lands on platforms
 * found by findPlatform, and raises the world's distance and score, calling spawnPlatforms as the
 * player climbs. It also marks death on falling below the camera and wraps the player across the
 * screen edges. Bullets fly straight, hit enemies through handleHit, and remove themselves once
 * out of range. All state is shared through Sprite.world, GameWorld statics and
 * GameCanvas.pressedKeys.
 */
public final class Player2 extends Sprite
{
    /**
     * Set by falling below the camera or by touching a mode-2 sprite while not springing; from
     * then on, move steers the camera down and finally sets world.ended.
     */
    public boolean dead;
    /**
     * Counts frames after death; only the first 19 move the camera.
     */
    private int boostTicks;
    /**
     * Frames left in the stomping state; counted down in update.
     */
    private int bounceTimer = 0;
    /**
     * Frames left in the springing state; below 0 springing ends.
     */
    private int airTime = 150;
    /**
     * While true, the player is invisible, gets no gravity and cannot fire or take another kind-1
     * or kind-2 pickup.
     */
    private boolean stomping;
    private boolean springing;
    /**
     * Receives world.score each move; move compares it with world.distance to decide whether the
     * background scrolls.
     */
    private int lastDistance;

    /**
     * The second argument is ignored: the player always starts at y 0 with an upward speed of 23.
     */
    public Player2(int x, int unused, byte type)
    {
	this.animData = frameSetA;
        this.animated = true;
        this.setAnimation(0, 2, true, true);
        this.width = 20;
        this.height = 32;
        this.x = x;
        this.y = 0;
        this.speedY = 23;
    }

    /**
     * A bullet starts at the player's x, 50 above the player, with the given speeds.
     */
    private Player2(int speedX, int speedY)
    {
        this.image = GameWorld.bulletImage;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.kind = 1;
	this.x = world.player.x;
        this.y = world.player.y + 50;
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public final void update()
    {
        switch (this.kind)
        {
            case 0:
                if (!this.dead)
                {
                    // Bit 8 (left, speed -6) is checked before bit 16 (right, speed 6), so left
                    // wins when both are held; no bit means no horizontal motion.
                    if ((GameCanvas.pressedKeys & 8) != 0)
                    {
                        this.speedX = -6;
                        this.setDrawMode(2);
                    }
                    else if ((GameCanvas.pressedKeys & 16) != 0)
                    {
                        this.speedX = 6;
                        this.setDrawMode(1);
                    }
                    else
                    {
                        this.speedX = 0;
                    }

                    // When the stomping countdown reaches 0, the player becomes visible again and
                    // returns to the plain (0) or springing (17) loop.
                    if (this.stomping)
                    {
                        bounceTimer--;
                        if (bounceTimer == 0)
                        {
                            stomping = false;
                            this.visible = true;

                            if (!this.springing)
                            {
                                this.setAnimation(0, this.drawMode, true, true);
                            }
                            else
                            {
                                this.setAnimation(17, this.drawMode, true, true);
                            }
                        }
                    }

                    // Bit 32 fires one bullet per press, with a random speedX from
                    // Fonts.randomBelow(35) and speedY 40 minus Fonts.charWidth of that value. The
                    // bit is cleared even while stomping, so a press made during a stomp is
                    // dropped.
                    if ((GameCanvas.pressedKeys & 32) != 0)
                    {
                        if (!this.stomping)
                        {
                            if (!this.springing)
                            {
                                this.setAnimation(2, this.drawMode, true, false);
                            }
                            else
                            {
                                this.setAnimation(3, this.drawMode, true, false);
                            }

                            int randomValue = Fonts.randomBelow(35);

                            Sprite.world.bullets.add(new Player2(randomValue, 40 - Fonts.charWidth(randomValue)));
                        }

                        GameCanvas.pressedKeys &= ~32;
                    }
                }

                // Shooting animations 2 and 3 play once; when they end, the matching loop (0 or
                // 17) resumes.
                if (this.animFinished)
                {
                    if (this.getAnimId() == 2)
                    {
                        this.setAnimation(0, this.drawMode, true, true);
                    }
                    else if (this.getAnimId() == 3)
                    {
                        this.setAnimation(17, this.drawMode, true, true);
                    }
                }

                // On animation 14 without springing, leftover stomp frames become springing time:
                // airTime takes bounceTimer, and springing starts if any frames remain.
                if (this.getAnimId() == 14 && !this.springing)
                {
                    if (this.airTime <= 0)
                    {
                        this.springing = false;
                    }

                    this.airTime = this.bounceTimer;

                    if (this.bounceTimer > 0)
                    {
                        this.springing = true;
                    }
                }

                // Springing counts airTime down, swaps animation 15 for 14 under 30 frames, and at
                // below 0 ends and picks the next animation from stomping and the current
                // animation id.
                if (this.springing)
                {
                    this.airTime--;

                    if (this.airTime < 30 && this.getAnimId() == 15)
                    {
                        this.setAnimation(14, this.drawMode, true, true);
                    }

                    if (this.airTime < 0)
                    {
                        this.springing = false;

                        if (!this.stomping)
                        {
                            this.setAnimation(0, this.drawMode, true, true);
                        }
                        else
                        {
                            if (this.getAnimId() == 11)
                            {
                                this.setAnimation(14, this.drawMode, true, true);
                            }
                            else if (this.getAnimId() == 9)
                            {
                                this.setAnimation(11, this.drawMode, true, true);
                            }
                            else if (this.getAnimId() == 13)
                            {
                                this.setAnimation(14, this.drawMode, true, true);
                            }
                        }
                    }

                    break;
                }
        }

        // Bullets skip the key handling and go straight to move with their fixed speeds.
        this.move(this.speedX, this.speedY);
    }

    /**
     * moveX and moveY serve only the handleHit test. The actual step uses speedX and speedY read
     * after gravity, so the enemy check sees the speed from before gravity.
     */
    public final void move(int moveX, int moveY)
    {
        switch (this.kind)
        {
            case 0:
                if (!this.dead)
                {
                    this.handleHit(moveX, moveY, Sprite.world.enemies);

                    if (this.visible)
                    {
                        this.speedY += GameWorld.gravity;
                    }
                }

                break;

            case 1:
                this.handleHit(moveX, moveY, Sprite.world.enemies);
        }

	int dx  = speedX, dy = speedY;

    	// The star strips scroll one step per frame while moving up and while distance is above
    	// the previous score.
    	if (Sprite.world.distance > this.lastDistance && dy > 0) {
    		GameWorld.bgScrollA++;
    		GameWorld.bgScrollB++;
    	}
    	this.lastDistance = Sprite.world.score;
    	int newX = this.x + dx;
    	int newY = this.y + dy;
    	Sprite spriteOn = null;
    	switch (this.kind) {
    	case 0:
    		// When falling alive, the player lands if a platform is found at the next position: y
    		// snaps to the platform's top, speed resets to 23 for the next jump, and flying
    		// platforms are removed.
    		if(dy<0 && !this.dead) {
    				if ((spriteOn = this.findPlatform(Sprite.world.platforms, newX, newY)) == null) // down with no spriteOn
    					this.y += dy;
    			else {
    				this.y = spriteOn.y + spriteOn.height;
    				this.speedY = 23;
    				if (spriteOn.flying){
    					Sprite.world.platforms.remove(spriteOn);
    				}
    				
    			}
    		} else {//up or dead
    			this.y += dy;
    			// A dead player gets no gravity and keeps speedY -10. For 19 frames the camera
    			// moves with it, twice as fast while the player is in the lowest quarter of the
    			// view. After that the player drops below distance and ended is set.
    			if (this.dead) {
    				this.boostTicks++;
    				if (this.boostTicks < 20) {
    					if (this.y < Sprite.world.distance + (GameCanvas.screenHeight >> 2))
    					Sprite.world.distance += dy * 2;
    					else
    					Sprite.world.distance += dy;
    				}
    				if (Sprite.world.distance - this.y > 0)
    				Sprite.world.ended = true;
    			}
    			}
    			// Climbing more than half a screen above the camera pulls the camera up to keep
    			// the player at mid-screen, sets the score and adds platforms. Dropping below the
    			// camera kills the player and pins distance to the player's y.
    			if (this.dead == false) {
    			if(this.y - Sprite.world.distance > GameCanvas.screenHeight >> 1) {
    			Sprite.world.distance =(this.y - (GameCanvas.screenHeight >> 1));
    			Sprite.world.score = Sprite.world.distance;
    			Sprite.world.spawnPlatforms();
    			} else if(this.y < Sprite.world.distance) {
    				this.dead = true;
    				this.speedX = 0;
    				Sprite.world.distance = this.y;
    				}
    			}

    			this.x += dx;

    		// Horizontal wrap: fully past the left edge reappears on the right, past the right
    		// edge reappears on the left. E.g. width 240, x -25 and player width 20 give -5 < 0,
    		// so x becomes 215.
    		if (this.x + this.width < 0) {
    			this.x = GameCanvas.screenWidth + this.x;
    		} else if (this.x > GameCanvas.screenWidth){
    			
    			this.x -= GameCanvas.screenWidth;
    		}
    		break;
    	case 1:
    		// A bullet is dropped once it leaves 0 to screenWidth horizontally or rises more than
    		// 30 above distance + screenHeight.
    		this.x += dx;
    		this.y += dy;
    		if (!(this.x >= 0 && this.x <= GameCanvas.screenWidth && this.y <=
    		Sprite.world.distance + GameCanvas.screenHeight + 30))
    				Sprite.world.bullets.remove(this);
    		break;
    	}

    }

    /**
     * Tests the next position, dx and dy away, against objects.
     */
    private void handleHit(int dx, int dy, ObjectList objects)
    {
        Sprite sprite;

        // Only the one sprite returned by findPlatform is handled per call.
        if ((sprite = this.findPlatform(objects, this.x + dx, this.y + dy)) != null){

            switch (this.kind)
            {
                case 0:
                    switch (sprite.mode)
                    {
                        // For the player, mode-1 sprites act by kind. Kind 0 swaps to the spring
                        // image and launches at speed 40, and stays in place. Kinds 1 and 2 hide
                        // the player, so no gravity applies, and keep a fixed speed (15 for 50
                        // frames, or 25 for 70 frames plus 90 frames of springing). Kind 3 gives
                        // 150 springing frames. Kinds 1 to 3 remove the sprite.
                        case 1:
                            switch (sprite.kind)
                            {
                                case 0:
                                    sprite.image = GameWorld.springImage;
                                    sprite.height = GameWorld.springImage.getHeight();
                                    this.speedY = 40;
                                    break;
                                case 1:
                                    if (!this.stomping)
                                    {
                                        this.visible = false;
                                        this.speedY = 15;
                                        this.setAnimation(14, this.drawMode, true, true);
                                        this.stomping = true;
                                        this.bounceTimer = 50;
                                        objects.remove(sprite);
                                    }
                                    break;
                                case 2:
                                    if (!this.stomping)
                                    {
                                        this.visible = false;
                                        this.springing = true;
                                        this.airTime = 90;
                                        this.speedY = 25;
                                        this.stomping = true;
                                        this.bounceTimer = 70;
                                        this.setAnimation(11, this.drawMode, true, true);
                                        objects.remove(sprite);
                                    }
                                    break;
                                case 3:
                                    this.springing = true;
                                    this.airTime = 150;
                                    switch (this.getAnimId())
                                    {
                                        case 0:
                                            this.setAnimation(17, this.drawMode, true, true);
                                            break;
                                        case 6:
                                            this.setAnimation(11, this.drawMode, true, true);
                                            break;
                                        case 8:
                                            this.setAnimation(14, this.drawMode, true, true);
                                            break;
                                        case 10:
                                            this.setAnimation(11, this.drawMode, true, true);
                                    }
                                    objects.remove(sprite);
                                    break;
				}
                            
                            break;

                        // A mode-2 sprite kills the player unless springing: speed becomes -10,
                        // any stomp is cancelled and the player is shown with animation 15.
                        case 2:
                            if (!this.springing)
                            {
                                this.dead = true;
                                this.speedX = 0;
                                this.speedY = -10;
                                this.stomping = false;
                                this.visible = true;
                                this.setAnimation(15, this.drawMode, true, true);
                            }

                            
			    break;
			}

                    return;

                case 1:
                    switch (sprite.mode)
                    {
                        // A bullet removes itself and any mode-2 sprite except kinds 3 and 6;
                        // removing one whose variant is 1 lets the world spawn another enemy.
                        case 2:
                            if (sprite.kind != 3 && sprite.kind != 6)
                            {
                                if (sprite.variant == 1)
                                {
                                    GameWorld.canSpawnBonus = true;
                                }

                                Sprite.world.enemies.remove(sprite);
                                Sprite.world.bullets.remove(this);
                            }

                            
			    break;
			}

                    
		    break;
            }
        }
    }

    /**
     * Returns the sprite the mover would touch at newX, newY, or null if there is none.
     */
    private Sprite findPlatform(ObjectList platforms, int newX, int newY)
    {
        if (platforms.size() == 0)
        {
            return null;
        }

        Sprite found = null;

        for (int i = 0; i < platforms.size(); ++i)
        {
            Sprite platform = (Sprite)platforms.get(i);
            // The box defaults to the image size from x and y; animated sprites take their left,
            // right and top from the current frame's values 0, 2 and the negated value 1.
            int platformLeft = 0;
            int platformRight = platform.width;
            int platformTop = platform.height;

            int playerLeft = 0;
            int playerRight = this.width;
            int playerTop = this.height;

            if (platform.animated)
            {
                platformLeft = platform.getFrameValue(0);
                platformRight = platform.getFrameValue(2);
                platformTop = -platform.getFrameValue(1);
            }

            if (this.animated)
            {
                playerLeft = this.getFrameValue(0);
                playerRight = this.getFrameValue(2);
                playerTop = -this.getFrameValue(1);
            }


            // Horizontal overlap includes touching edges.
            boolean overlapX =  (newX + playerRight >= platform.x + platformLeft) && (newX + playerLeft <= platform.x + platformRight);
            boolean overlapY = false;

            if (overlapX)
            {
                // Active sprites use a crossing test: the next y is at or below their top while
                // the current y is above it, so a fast fall cannot skip through a platform. Others
                // need the current y inside their vertical span, allowing for the mover's height.
                if (platform.active)
                {
                    overlapY = newY <= platform.y + platformTop && this.y > platform.y + platformTop;
                }
                else
                {
                    overlapY = this.y <= platform.y + platformTop && this.y + playerTop >= platform.y;
                }

                if (overlapY)
                {
                    // Among mode-0 sprites, a moving one replaces the result only if nothing is
                    // held yet or it sits higher. A stationary one is never returned: it switches
                    // to altImage and starts falling at speed 5. A mode-1 or mode-2 sprite always
                    // replaces the result, so a later match in list order can override an earlier
                    // one.
                    switch (platform.mode)
                    {
                        case 0:
                            if (!platform.stationary)
                            {
                                if (found == null || found.y < platform.y)
                                {
                                    found = platform;
                                }
                            }
                            else
                            {
                                platform.image = platform.altImage;
                                platform.speedY = -5;
                            }

                            break;

                        case 1:
                        case 2:

                            found = platform;
                    }
                }
            }
        }

        return found;
    }
}
