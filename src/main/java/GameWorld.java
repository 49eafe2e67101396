/*
 * Holds one run of a vertical jumping game: the player, three sprite lists (platforms, enemies
 * together with items attached to platforms, and bullets), the camera height distance and the
 * score, plus images kept in statics. The constructor loads images and builds a first screen of
 * platforms. Each frame, update advances the platforms, enemies and bullets, then the player, and
 * render draws the background, a looping meteor, the sprites and the score. World y grows upward:
 * Player2.move raises distance as the player climbs, copies it into score and calls
 * spawnPlatforms, which adds rows until lastY reaches distance + screenHeight + 50. Player2 also
 * changes bgScrollA, bgScrollB and canSpawnBonus through these statics.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
    /**
     * Player2.move adds this to the player's speedY each frame while the player is visible, so
     * upward speed shrinks by 2 per frame and then turns into a fall.
     */
    public static int gravity = -2;
    public static Image[] boardImages = new Image[5];
    public static Image[] itemImages = new Image[5];
    public static Image[] enemyImages = new Image[4];
    private static Image[] meteorImages = new Image[3];
    public boolean paused;
    public boolean ended;
    public static Image[] board3Images = new Image[5];

    public static Image platformImage;
    public static Image springImage;
    public static Image bulletImage;

    /**
     * Set by Player2.move to the new distance each time the camera rises, so the score is the
     * highest camera height reached.
     */
    public int score = 0;
    /**
     * World y of the camera; the player dies on dropping below it, and it is kept half a screen
     * below the player while the player climbs.
     */
    public int distance = 0;
    /**
     * World y of the most recently placed platform; new rows are stacked above it.
     */
    private int lastY = 0;
    /**
     * World y of the last platform whose type is not 1; spawnPlatforms measures and caps gaps from
     * here, so type-1 platforms never count as a resting step.
     */
    private int lastPlatformY = 0;
    public Player2 player;
    private Player2 bullet;
    private Sprite currentSprite;
    public ObjectList platforms = new ObjectList();
    public ObjectList enemies = new ObjectList();
    public ObjectList bullets = new ObjectList();
    /**
     * Seeded from the clock; the code shown here uses it only to pick the meteor's restart height.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private int cloudOffset = 0;
    /**
     * Raised by one per frame by Player2.move while the camera climbs, and wrapped to 0 in render
     * after passing 4 (A) or 5 (B) screen heights.
     */
    public static int bgScrollA = 0;
    public static int bgScrollB = 0;
    /**
     * Horizontal offset from the right screen edge; render moves it 3 pixels left per frame.
     */
    private int meteorX;
    private int meteorY;
    /**
     * Counts 0 to 11 and wraps; it decides how many meteor images are stacked.
     */
    private int meteorFrame = 0;
    /**
     * Each of the following fields records the score at which a given enemy or item was last
     * spawned, so the same kind is kept a minimum score distance apart.
     */
    private int lastRoll;
    private int lastBoardSpawn;
    private int lastMonsterSpawn;
    private int lastRocketSpawn;
    private int lastLargeSpawn;
    private int lastCloudSpawn;
    private int lastBigSpawn;
    private int lastItemBonus;
    private int lastItemBonus2;
    private int lastSmallBonus;
    private int lastBigBonus;
    /**
     * Gate that allows one spawned enemy at a time: it goes false when spawnPlatforms adds an
     * enemy, and Player2 sets it true again when a bullet removes an enemy whose variant is 1.
     */
    static boolean canSpawnBonus = true;

    public GameWorld()
    {
        // With musicMode at 0, update returns early while sound is on until three presses of key
        // bit 32 or 64 have raised it to 3.
        GameMenu.musicMode = 0;

        // An IOException is printed and construction goes on, so the level is still generated with
        // whichever images loaded before the failure.
        try
        {
            platformImage = Image.createImage("/2.png");
            springImage = Image.createImage("/spring.png");
            bulletImage = Image.createImage("/zidan.png");

            for (int i = 0; i < 5; ++i)
            {
                boardImages[i] = Image.createImage("/board" + i + ".png");
                board3Images[i] = Image.createImage("/board3_" + i + ".png");
            }

            for (int i = 0; i < 4; ++i)
            {
                itemImages[i] = Image.createImage("/item" + i + ".png");
            }

            for (int i = 0; i < 4; ++i)
            {
                enemyImages[i] = Image.createImage("/enemy" + i + ".png");
            }

            for (int i = 0; i < 3; ++i)
            {
                meteorImages[i] = Image.createImage("/liuxing" + i + ".png");
            }

            Sprite.loadResources(Sprite.frameSetA);
            Sprite.loadResources(Sprite.frameSetB);
            Sprite.loadResources(Sprite.frameSetC);

        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }

        this.generateLevel();
    }

    private void generateLevel()
    {
        // The player starts horizontally centred at world y 0.
        this.player = new Player2(GameCanvas.screenWidth >> 1, 0, (byte) 0);
        this.lastY = 0;

        // One row per 14 pixels of screen height, e.g. 22 rows for a 320-pixel screen; with steps
        // of 14 or 28 per row the first screen is filled and often overshot.
        int rows = GameCanvas.screenHeight / 14;

        for (int row = 0; row < rows; ++row)
        {
            // x is chosen from 0 to screenWidth - 48, keeping every platform at least 48 pixels
            // from the right edge.
            int x = Fonts.randomRange(0, GameCanvas.screenWidth - 48);
            int y = this.lastY + 14 * Fonts.randomRange(1, 2);
            this.lastY = y;

            int type = 0;

            // Type 1 is chosen when Fonts.randomBelow(3) returns 1; type-1 platforms do not move
            // lastPlatformY.
            if (Fonts.randomBelow(3) == 1)
            {
                type = 1;
            }

            if (type == 0)
            {
                this.lastPlatformY = this.lastY;
            }

            Sprite platform = new Sprite((byte) type, x, y, (byte) 0);
            Fonts.randomBelow(6);
            this.platforms.add(platform);

            // A partner created by the Sprite constructor goes into enemies, so it is updated and
            // drawn with them.
            if (platform.partner != null)
            {
                this.enemies.add(platform.partner);
            }
        }
    }

    public final void update()
    {
        // While sound is on and musicMode is below 3, frames only wait for key bit 32 or 64; each
        // press raises musicMode by one and clears all pressed keys, and gameplay is not advanced.
        if (GameMenu.soundOn)
        {
            if (GameMenu.musicMode < 3)
            {
                if ((GameCanvas.pressedKeys & 32) != 0 || (GameCanvas.pressedKeys & 64) != 0)
                {
                    if (GameMenu.soundOn && GameMenu.musicMode < 3)
                    {
                        ++GameMenu.musicMode;
                    }

                    GameCanvas.pressedKeys = 0;
                }

                return;
            }
        }

        if (this.paused)
        {
            return;
        }

        int i;

        // Platforms, enemies and bullets are advanced before the player, so the player's collision
        // checks in Player2.move see this frame's sprite positions.
        for (i = 0; i < this.platforms.size(); ++i)
        {
            this.currentSprite = (Sprite) this.platforms.get(i);
            this.currentSprite.update();
        }

        for (i = 0; i < this.enemies.size(); ++i)
        {
            this.currentSprite = (Sprite) this.enemies.get(i);
            this.currentSprite.update();
        }

        for (i = 0; i < this.bullets.size(); ++i)
        {
            this.bullet = (Player2) this.bullets.get(i);
            this.bullet.update();
        }

        this.player.update();
    }

    public final void render(Graphics graphics)
    {
        int i;

        // A live player sees the scrolling star strips and the meteor; a dead one sees only the
        // plain background.
        if (!this.player.dead)
        {
            	
            if(GameMenu.bgImage != null)
		graphics.drawImage(GameMenu.bgImage, 0, 0, 0);
				
            // The scroll counters wrap after passing 4 and 5 screen heights, so the strips restart
            // from the top.
            if (bgScrollA > 4 * GameCanvas.screenHeight)
            {
                bgScrollA = 0;
            }

            if (bgScrollB > 5 * GameCanvas.screenHeight)
            {
                bgScrollB = 0;
            }

            // Strip k appears once bgScrollA passes k screen heights and is drawn at y = bgScrollA
            // - k*H - its height, sliding down one pixel per scroll step; e.g. H = 320 and
            // bgScrollA = 400 put strip 0 at 400 - h0 and strip 1 at 80 - h1.
            if (GameMenu.leftStarImages != null)
            {
                if (bgScrollA > 0)
                {
                    graphics.drawImage(GameMenu.leftStarImages[0], 0, 0 - GameMenu.leftStarImages[0].getHeight() + bgScrollA, 0);
                }

                if (bgScrollA > GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.leftStarImages[1], 0, 0 - GameCanvas.screenHeight - GameMenu.leftStarImages[1].getHeight() + bgScrollA, 0);
                }

                if (bgScrollA > 2 * GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.leftStarImages[2], 0, 0 - 2 * GameCanvas.screenHeight - GameMenu.leftStarImages[2].getHeight() + bgScrollA, 0);
                }

                if (bgScrollA > 3 * GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.leftStarImages[3], 0, 0 - 3 * GameCanvas.screenHeight - GameMenu.leftStarImages[3].getHeight() + bgScrollA, 0);
                }
            }

            // The right strips use bgScrollB in the same way, aligned to the right edge, with a
            // fifth strip because B wraps one screen height later.
            if (GameMenu.rightStarImages != null)
            {
                if (bgScrollB > 0)
                {
                    graphics.drawImage(GameMenu.rightStarImages[0], GameCanvas.screenWidth - GameMenu.rightStarImages[0].getWidth(), 0 - GameMenu.rightStarImages[0].getHeight() + bgScrollB, 0);
                }

                if (bgScrollB > GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.rightStarImages[1], GameCanvas.screenWidth - GameMenu.rightStarImages[1].getWidth(), 0 - GameCanvas.screenHeight - GameMenu.rightStarImages[1].getHeight() + bgScrollB, 0);
                }

                if (bgScrollB > 2 * GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.rightStarImages[2], GameCanvas.screenWidth - GameMenu.rightStarImages[2].getWidth(), 0 - 2 * GameCanvas.screenHeight - GameMenu.rightStarImages[2].getHeight() + bgScrollB, 0);
                }

                if (bgScrollB > 3 * GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.rightStarImages[3], GameCanvas.screenWidth - GameMenu.rightStarImages[3].getWidth(), 0 - 3 * GameCanvas.screenHeight - GameMenu.rightStarImages[3].getHeight() + bgScrollB, 0);
                }

                if (bgScrollB > 4 * GameCanvas.screenHeight)
                {
                    graphics.drawImage(GameMenu.rightStarImages[4], GameCanvas.screenWidth - GameMenu.rightStarImages[4].getWidth(), 0 - 4 * GameCanvas.screenHeight - GameMenu.rightStarImages[4].getHeight() + bgScrollB, 0);
                }
            }

            // The meteor moves diagonally, 3 pixels left and 3 down per frame, and is drawn at
            // screenWidth + meteorX.
            this.meteorX -= 3;
	    meteorY += 3;
            
	    // Once the meteor has gone 40 pixels past a full screen width to the left, it restarts at
	    // the right edge.
	    if (this.meteorX <= -GameCanvas.screenWidth - 40 || meteorY <= -GameCanvas.screenHeight - 50)
            {
                this.meteorX = 0;

                int newMeteorY = GameCanvas.screenHeight >> 1;

		// 0 & n is always 0, so case 0 runs: a height of 0 or less gives y 0, and otherwise
		// control falls into default, which takes the absolute remainder of a random int by n. For
		// H = 320, n = 160, so y lands in 0 to 159, the top half of the screen.
		switch (0 & newMeteorY) {
		case 0:
			if (newMeteorY <= 0) {
				newMeteorY = 0;
				break;
			}			

		default:
			random.nextInt();
			int rand = random.nextInt();
			newMeteorY = rand % newMeteorY;
			if (newMeteorY < 0){
				newMeteorY = -newMeteorY;
			}	
		}

		meteorY = newMeteorY;
            }

            // Frame 0 draws nothing, frames 1 to 3 draw one image, 4 to 9 add the second and 10 to
            // 11 add the third, layered at the same spot.
            ++this.meteorFrame;

            if (this.meteorFrame == 12)
            {
                this.meteorFrame = 0;
            }

            if (this.meteorFrame > 0)
            {
                graphics.drawImage(meteorImages[0], GameCanvas.screenWidth + this.meteorX, this.meteorY, 0);
            }

            if (this.meteorFrame > 3)
            {
                graphics.drawImage(meteorImages[1], GameCanvas.screenWidth + this.meteorX, this.meteorY, 0);
            }

            if (this.meteorFrame > 9)
            {
                graphics.drawImage(meteorImages[2], GameCanvas.screenWidth + this.meteorX, this.meteorY, 0);
            }
        }
        else
        {
            // cloudOffset follows the player's vertical speed until cloudOffset + 621 is no longer
            // above the screen height, then snaps to screenHeight - 690.
            if (cloudOffset + 621 > GameCanvas.screenHeight)
            {
                this.cloudOffset += this.player.speedY;
            }
            else
            {
                this.cloudOffset = GameCanvas.screenHeight - 690;
            }

            graphics.drawImage(GameMenu.bgImage, 0, 0, 0);
        }

        // Draw order matches update order, so enemies and items cover platforms, and the player
        // and the score are drawn on top.
        for (i = 0; i < this.platforms.size(); ++i)
        {
            this.currentSprite = (Sprite) this.platforms.get(i);
            this.currentSprite.paint(graphics);
        }

        for (i = 0; i < this.enemies.size(); ++i)
        {
            this.currentSprite = (Sprite) this.enemies.get(i);
            this.currentSprite.paint(graphics);
        }

        for (i = 0; i < this.bullets.size(); ++i)
        {
            this.bullet = (Player2) this.bullets.get(i);
            this.bullet.paint(graphics);
        }

        this.player.paint(graphics);
        GameCanvas.drawOutlinedString(graphics, "" + this.score, 10, 10, 0, -1, 0);

        // In multiplayer, the clip is first reset to the full screen, then a fixed label and the
        // current player's number are drawn at three quarters of the width, less 10.
        if (!GameCanvas.gameState.singlePlayer)
        {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.drawOutlinedString(graphics, "\u73a9\u5bb6\uff1a" + GameCanvas.gameState.currentPlayer, 3 * (GameCanvas.gameState.screenWidth >> 2) - 10, 10, 0, -1, 0);
        }
    }

    /**
     * Called from Player2.move each time the camera rises; it keeps stacking platforms until lastY
     * is at least distance + screenHeight + 50, and may attach an enemy or an item to each new
     * platform.
     */
    public final void spawnPlatforms()
    {
        // Between distances 5000 and 25000, when rows are needed and a 1-in-randomBelow(10) roll
        // hits, a burst of 10 to 15 plain type-0 platforms is laid first, with gaps of 1 to 4 rows
        // of 14 pixels.
        if (this.distance < 25000 && this.distance > 5000 && this.lastY < this.distance + GameCanvas.screenHeight + 50 &&
        		Fonts.randomBelow(10) == 1) {
            for (int i1 = Fonts.randomRange(10, 15), i = 0; i < i1; ++i) {
                int j = Fonts.randomRange(0, GameCanvas.screenWidth - 48);

                int newY = this.lastY + 14 * Fonts.randomRange(1, 4);
                this.lastY = newY;

                Sprite platform = new Sprite((byte) 0, j, newY, (byte) 0);
                this.platforms.add(platform);
            }

            // A burst contains only type 0, so its last platform becomes the resting reference.
            this.lastPlatformY = this.lastY;
        }

        // Gaps widen with height: 1 to 2 rows below 2000, 1 to 3 below 5000, 2 to 5 below 25000
        // with type 2 on a hit, and 3 to 6 above that with a random type. Above 25000 the type is
        // reset to 0 when the gap from the last resting platform exceeds 56.
        while (this.lastY < this.distance + GameCanvas.screenHeight + 50) {
    		int x = Fonts.randomRange(0, GameCanvas.screenWidth - 48);
    		int type = 0, y;
    		if(this.distance < 2000)
    			y = this.lastY + 14 * Fonts.randomRange(1, 2);
    		else if(this.distance < 5000)
    			y = this.lastY + 14 * Fonts.randomRange(1, 3);
    		else if(this.distance < 25000) {
    			y = this.lastY + 14 * Fonts.randomRange(2, 5);
    			type = Fonts.randomBelow(3) == 1 ? 2 : 0;
    		}
    		else {
    			y = this.lastY + 14 * Fonts.randomRange(3, 6);
    			type = Fonts.randomUpTo(5);
    			if (y - this.lastPlatformY > 56) {
    			type = 0;
    			}
    		}
    		// Once the gap from the last resting platform exceeds 84, y is set to exactly 98 above
    		// it and the type to 0. E.g. lastPlatformY 1000 and a computed y of 1090 give y =
    		// 1098; that gap of 98 skips the next check, so the platform stays type 0.
    		if (y - this.lastPlatformY > 84) {
    			y = this.lastPlatformY + 98;
    			type = 0;
    		}
    		// Gaps under 98 may turn into type 1 on a 1-in-randomBelow(3) hit, replacing any type
    		// chosen above.
    		if (y - this.lastPlatformY < 98){
    			type = Fonts.randomBelow(3) == 1 ? 1 : type;
    			}
    		this.lastY = y;
    		if (type != 1){
    			this.lastPlatformY = this.lastY;
    		}
    			
    		Sprite platform = new Sprite((byte)type, x, y, (byte)0);
        	
        	this.platforms.add(platform);

	    // Each enemy kind needs a score threshold, a random roll of 1, enough score since that
	    // kind last spawned and an open canSpawnBonus gate. The first kind to pass closes the
	    // gate, so each new platform gets at most one enemy, placed at its height.
	    if (Sprite.world.score > 2000 && Fonts.randomUpTo(7) == 1 && Sprite.world.score - this.lastBoardSpawn >= 1000 && canSpawnBonus) {
		this.lastBoardSpawn = Sprite.world.score;
                this.enemies.add(new Sprite((byte) 0, Fonts.randomRange(0, GameCanvas.screenWidth - 50), this.lastY));
                canSpawnBonus = false;
	    }
            if (Sprite.world.score > 4000 && Fonts.randomUpTo(9) == 1 && Sprite.world.score - this.lastMonsterSpawn >= 2000 && canSpawnBonus) {
		this.lastMonsterSpawn = Sprite.world.score;
                this.enemies.add(new Sprite((byte) 4, Fonts.randomRange(0, GameCanvas.screenWidth - 50), this.lastY));
                canSpawnBonus = false;
	    }
            if (Sprite.world.score > 5000 && Fonts.randomUpTo(10) == 1 && Sprite.world.score - this.lastRocketSpawn >= 2000 && canSpawnBonus) {
		this.lastRocketSpawn = Sprite.world.score;
                this.enemies.add(new Sprite((byte) 1, Fonts.randomRange(0, GameCanvas.screenWidth - 50), this.lastY));
                canSpawnBonus = false;
	    }
            if (Sprite.world.score > 6000 && Fonts.randomUpTo(10) == 1 && Sprite.world.score - this.lastLargeSpawn >= 2000 && canSpawnBonus) {
		this.lastLargeSpawn = Sprite.world.score;
                this.enemies.add(new Sprite((byte) 2, Fonts.randomRange(0, GameCanvas.screenWidth - 50), this.lastY));
                canSpawnBonus = false;
	    }
            if (Sprite.world.score > 8000 && Fonts.randomUpTo(10) == 1 && Sprite.world.score - this.lastCloudSpawn >= 2000 && canSpawnBonus) {
		this.lastCloudSpawn = Sprite.world.score;
                this.enemies.add(new Sprite((byte) 5, Fonts.randomRange(0, GameCanvas.screenWidth - 50), this.lastY));
                canSpawnBonus = false;
	    }
            if (Sprite.world.score > 10000 && Fonts.randomUpTo(10) == 1 && Sprite.world.score - this.lastBigSpawn >= 1000 && canSpawnBonus) {
		this.lastBigSpawn = Sprite.world.score;
                this.enemies.add(new Sprite((byte) 3, Fonts.randomRange(0, GameCanvas.screenWidth - 50), this.lastY));
                canSpawnBonus = false;
	    }
            // Items go only on type 0 or 2 platforms, and the else-if chain tries just one branch.
            // After 2500 points, a roll of 1 to 4 adds a kind-2 item and any other roll adds
            // nothing. Otherwise, after 500 points a kind-0 item is always added, after 1000 a
            // roll of 5 to 8 adds kind 1, and after 1500 kind 3 is added. E.g. score 3000 with
            // lastItemBonus 0 and a roll of 7 leaves the platform bare.
            if (platform.kind == 0 || platform.kind == 2) {
		if (Sprite.world.score - this.lastItemBonus >= 2500) {
                    this.lastRoll = Fonts.randomUpTo(10);

                    if(this.lastRoll == 1)
                    {
			this.lastItemBonus = Sprite.world.score;
			platform.partner = new Sprite((byte) 2, platform, platform.speedX, platform.speedY);
		    }

		    if (this.lastRoll == 2) {
			this.lastItemBonus = Sprite.world.score;
			platform.partner = new Sprite((byte) 2, platform, platform.speedX, platform.speedY);
		    }

		    if (this.lastRoll == 3) {
			this.lastItemBonus = Sprite.world.score;
			platform.partner = new Sprite((byte) 2, platform, platform.speedX, platform.speedY);
		    }

		    if (this.lastRoll == 4) {
			this.lastItemBonus = Sprite.world.score;
			platform.partner = new Sprite((byte) 2, platform, platform.speedX, platform.speedY);
		    }
		} else if (Sprite.world.score - this.lastSmallBonus >= 500) {
		    this.lastSmallBonus = Sprite.world.score;
		    platform.partner = new Sprite((byte) 0, platform, platform.speedX, platform.speedY);
		} else if (Sprite.world.score - this.lastItemBonus2 >= 1000) {
                    this.lastRoll = Fonts.randomUpTo(10);

                    if (this.lastRoll == 5) {
                        this.lastItemBonus2 = Sprite.world.score;
                	platform.partner = new Sprite((byte) 1, platform, platform.speedX, platform.speedY);
		    }

		    if (this.lastRoll == 6) {
                        this.lastItemBonus2 = Sprite.world.score;
                	platform.partner = new Sprite((byte) 1, platform, platform.speedX, platform.speedY);
		    }

		    if (this.lastRoll == 7) {
                        this.lastItemBonus2 = Sprite.world.score;
		    	platform.partner = new Sprite((byte) 1, platform, platform.speedX, platform.speedY);
		    }

		    if (this.lastRoll == 8) {
                        this.lastItemBonus2 = Sprite.world.score;
                	platform.partner = new Sprite((byte) 1, platform, platform.speedX, platform.speedY);
		    }
                } else if (Sprite.world.score - this.lastBigBonus >= 1500){
		    this.lastBigBonus = Sprite.world.score;
		    platform.partner = new Sprite((byte) 3, platform, platform.speedX, platform.speedY);
		}
	    }

	    // The item goes into enemies so it is updated, drawn and tested for collision with the
	    // player.
	    if (platform.partner != null) {
		this.enemies.add(platform.partner);
	    }
        }
    }
}
