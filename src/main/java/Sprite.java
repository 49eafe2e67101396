/*
 * Loads sprite sheets and binary animation data into a shared static cache, then moves, culls and
 * draws the three kinds of game objects: boards (mode 0), items (mode 1) and enemies (mode 2).
 * Each object is built against the static world, and its update() advances any per-kind behaviour
 * and then calls move(), which bounces it off the screen sides and removes it from the world's
 * platform or enemy list once it falls below the view. World y grows upward, and paint() maps it
 * to screen rows through world.distance. Animated enemies read frame, part and timing tables from
 * the cache through their animData array, so loadResources must have loaded those indices before
 * such an enemy is built or painted.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    /**
     * Selects the image row in the world's image table, and the behaviour branches in update, move
     * and the constructors.
     */
    public byte kind;
    /**
     * Set to 0 by the board constructor, 1 by the item constructor and 2 by the enemy constructor;
     * it decides which list move() removes the sprite from.
     */
    public byte mode;
    /**
     * Counts move() calls for mode 2 enemies; speedY flips when it passes 2, which is every fourth
     * call.
     */
    private int bounceCount = 0;
    /**
     * Shared counter: crumbling boards use it to pace their break-up frames, and mode 2 enemies
     * other than kind 2 use it to flip speedX every fifth move.
     */
    private int frameTick = 0;
    /**
     * Becomes true once the player climbs above a kind 3 board, and stays true; from then on the
     * board plays its break-up frames.
     */
    private boolean triggered;
    private int frameIndex = 0;
    public int speedX;
    public int speedY;
    public int width;
    public int height;
    public int x;
    public int y;
    public Image image;
    public Image altImage;
    public boolean visible = true;
    /**
     * When this sprite bounces off a screen side, its new speedX is copied here so both move in
     * the same direction.
     */
    public Sprite partner;
    /**
     * 2 draws animations mirrored and takes frame boxes from auxByteGrid; any other value draws
     * unmirrored and uses fourthByteGrid.
     */
    public int drawMode = 2;
    public boolean active;
    public boolean stationary;
    public boolean flying;
    public boolean animated;
    /**
     * Must be assigned before any constructor runs, since the board and item constructors read
     * their images from it.
     */
    public static GameWorld world;
    /**
     * The enemy constructor sets it to 1, which makes the enemy allow a bonus spawn when it leaves
     * the bottom of the view.
     */
    public byte variant = 0;
    /**
     * Per-frame 4-byte boxes chosen by setDrawMode; getFrameValue indexes it by the current frame
     * id.
     */
    private byte[][] frames;

    public byte[] animData;
    /**
     * Animation cursor: [0] frame id being drawn, [1] animation id, [2] step within that
     * animation, [3] paints spent on the current step.
     */
    private int[] animCursor = new int[4];
    /**
     * Step a looping animation restarts at; setAnimation leaves it at -1, which paint treats as
     * step 0.
     */
    private int defaultFrame = animCursor[0];
    /**
     * A value other than -1 overrides the cursor's frame id when drawing.
     */
    private int forcedFrame = -1;
    /**
     * Set by each paint of an animated sprite; true only on a paint where the animation wrapped or
     * hit its last step again.
     */
    public boolean animFinished;
    private boolean loops = true;
    /**
     * Index-aligned with resourceCache: entry i is loaded from this file and cached at slot i.
     */
    private static String[] resourceNames;
    private static Object[] resourceCache;

    /**
     * Each frame set lists resource indices: the final entry is the animation data file, and the
     * entries before it are the sheets that part records select by position.
     */
    public static final byte[] frameSetA;
    public static final byte[] frameSetB;
    public static final byte[] frameSetC;
    public static final byte[] frameSetD;

    static {
        // Names ending in png load as images and names ending in bin load as animation data; the
        // order fixes every index used by the frame sets.
        resourceNames = new String[]{"zhujiao.png", "daoju.png", "xg.png", "zhujiao.bin", "enemy5.png", "xiaoguai2.bin", "enemy4.png", "xiaoguai4.bin", "candan1.png", "caidan.bin"};
        resourceCache = new Object[resourceNames.length];

        frameSetA = new byte[]{0, 1, 2, 3};
        frameSetB = new byte[]{4, 5};
        frameSetC = new byte[]{6, 7};
        frameSetD = new byte[]{8, 9};

    }

    /**
     * Builds a board of the given kind at world position (x, y), sized from its image; kind 1
     * stands still, kind 2 gets a random horizontal speed, kind 4 is marked flying.
     */
    public Sprite(byte kind, int x, int y, byte extra) {
        this.image = world.boardImages[kind];
        this.mode = 0;
        this.kind = kind;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.active = true;
        this.x = x;
        this.y = y;
        switch (this.kind) {
            case 1:
                this.stationary = true;
                this.altImage = world.platformImage;
                break;
            case 2:
                this.speedX = Tools.randomInt(6);
                break;
            case 3:
                break;
            case 4:
                this.flying = true;
                break;
        }
    }

    public Sprite() {
    }

    /**
     * Builds an item dropped from the player with velocity (vx, vy); only kind 0 is marked active.
     */
    public Sprite(byte kind, Sprite player, int vx, int vy) {
        this.image = world.itemImages[kind];
        this.mode = 1;
        this.kind = kind;
        if (this.kind == 0) {
            this.active = true;
        }
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        // Random x keeps the item inside the player's horizontal span, e.g. player.x 40, width 30
        // and item width 10 give x in 40..60.
        this.x = Tools.randomBetween(player.x, player.x + player.width - this.width);
        // With y growing upward, the item starts at the player's top edge.
        this.y = player.y + player.height;
        this.speedX = vx;
        this.speedY = vy;
    }

    /**
     * Builds an enemy: kinds below 4 use a static image, 4 and 5 are animated, and the kind then
     * sets its starting speed.
     */
    public Sprite(byte kind, int x, int y) {
        variant = (byte) 1;
        // Kinds 4 and 5 need their frame set's resources in the cache before this call, because
        // setAnimation reads them.
        if (kind < 4) {
            image = GameWorld.enemyImages[kind];
        } else {
            animated = true;
            switch (kind) {
                case 4:
                    animData = frameSetB;
                    break;
                case 5:
                    animData = frameSetC;
                    break;
            }
            // Starts animation 0 looping with the default mirrored draw mode.
            setAnimation(0, drawMode, true, true);
        }
        mode = (byte) 2;
        this.kind = kind;
        // Animated enemies have no image, so their width and height stay 0 and their y is used as
        // the draw anchor.
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
        this.x = x;
        this.y = y;
        // Kind 2 moves fast and diagonally; kind 3 keeps zero speed; every other kind drifts left
        // and down.
        switch (this.kind) {
            case 2:
                this.speedX = -6;
                this.speedY = 2;
                break;
            case 3:
                break;
            default:
                this.speedX = -3;
                this.speedY = -1;
                break;
        }
    }

    /**
     * Runs a kind 3 board's break-up once the player is above it, then applies one step of the
     * sprite's own velocity.
     */
    public void update() {
        if (this.mode == (byte) 0 && this.kind == (byte) 3) {
            if (!this.triggered) {
                if (world.player.y > this.y) {
                    this.triggered = true;
                }
            } else {
                // Each break-up image is shown for eight updates; after the last one the board is
                // dropped from the platform list.
                if (this.frameIndex < GameWorld.board3Images.length) {
                    this.image = GameWorld.board3Images[this.frameIndex];
                } else {
                    Sprite.world.platforms.remove(this);
                }
                // Pre-increment means the first image lasts calls 1 to 8, with frameIndex moving
                // to 1 on the eighth call.
                if (++this.frameTick % 8 == 0) {
                    this.frameIndex++;
                }
            }
        }
        move(this.speedX, this.speedY);
    }

    /**
     * Moves by (dx, dy) with side bouncing for boards of kind 1 or 2 and enemies of kind 2,
     * changes the direction timers of other enemies, then culls the sprite once it drops out of
     * view.
     */
    public void move(int dx, int dy) {
        int newX = this.x + dx;
        boolean bounced;
        switch (this.mode) {
            case 0:
                switch (this.kind) {
                    case 1:
                    case 2:
                        // A board with no horizontal speed skips clamping, so only sideways movers
                        // can bounce.
                        if (dx == 0) {
                            break;
                        }
                        bounced = false;
                        // Clamps x to 0..screenWidth-width and flags a bounce; e.g. screenWidth
                        // 240, width 40 and newX 210 gives 200 and reverses speedX.
                        if (newX < 0) {
                            newX = 0;
                            bounced = true;
                        } else if (newX > GameCanvas.screenWidth - this.width) {
                            newX = GameCanvas.screenWidth - this.width;
                            bounced = true;
                        }
                        if (bounced) {
                            this.speedX = -this.speedX;
                            if (this.partner != null) {
                                this.partner.speedX = this.speedX;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            // Mode 0 falls through to here and leaves the switch, so boards never reach the enemy
            // timers below.
            case 1:
                break;
            case 2:
                switch (this.kind) {
                    case 2:
                        bounced = false;
                        if (newX < 0) {
                            newX = 0;
                            bounced = true;
                        } else if (newX > GameCanvas.screenWidth - this.width) {
                            newX = GameCanvas.screenWidth - this.width;
                            bounced = true;
                        }
                        if (bounced) {
                            this.speedX = -this.speedX;
                            if (this.partner != null) {
                                this.partner.speedX = this.speedX;
                            }
                        }
                        // After a side bounce, speedY flips on every fourth call, giving kind 2
                        // enemies a zigzag path.
                        if (this.bounceCount > 2) {
                            this.speedY = -this.speedY;
                            this.bounceCount = 0;
                        } else {
                            this.bounceCount++;
                            break;
                        }
                        break;
                    default:
                        // Enemies other than kind 2 do no clamping; they reverse speedX every
                        // fifth call and speedY every fourth.
                        if (this.frameTick > 3) {
                            this.speedX = -this.speedX;
                            this.frameTick = 0;
                        } else {
                            this.frameTick++;
                        }
                        if (this.bounceCount > 2) {
                            this.speedY = -this.speedY;
                            this.bounceCount = 0;
                        } else {
                            this.bounceCount++;
                        }
                        break;
                }
        }
        this.x = newX;
        this.y += dy;
        // y+height is the top edge and world.distance is the world height at the screen's bottom
        // row, so the sprite is removed once it lies wholly below the view.
        if (this.y + this.height < Sprite.world.distance) {
            switch (this.mode) {
                case 0:
                    Sprite.world.platforms.remove(this);
                    return;
                case 1:
                    Sprite.world.enemies.remove(this);
                    return;
                case 2:
                    // An enemy built as variant 1 allows the world to spawn a bonus once it leaves
                    // the view.
                    if (this.variant == 1) {
                        GameWorld.canSpawnBonus = true;
                    }
                    Sprite.world.enemies.remove(this);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws the sprite and, for animated sprites, advances the animation cursor by one paint tick.
     */
    public final void paint(Graphics g) {
        int drawX;
        int drawY;
        boolean mirrored;
        if (this.animated) {
            drawX = this.x;
            // Animated sprites anchor at y itself, since their height is 0.
            drawY = GameCanvas.screenHeight - (this.y - world.distance);
            if (this.drawMode == 2) {
                mirrored = true;
            } else {
                mirrored = false;
            }
            // drawImage returns false, so loopEnded only turns true when the step sequence runs
            // past its end below.
            boolean loopEnded = drawImage(g, drawX, drawY, mirrored, 0, this.animData,
                    this.forcedFrame != -1 ? this.forcedFrame : this.animCursor[0]);
            LevelData curAnim = getAnimDataFor(this.animData);
            this.animCursor[3]++;
            // The odd entry of the step pair is its duration in paints; e.g. a duration of 3 moves
            // to the next step on the third paint and restarts the tick count.
            if (this.animCursor[3] >= curAnim.auxShortGrid[this.animCursor[1]][(this.animCursor[2] << 1) + 1]) {
                this.animCursor[2]++;
                // Past the last step a looping animation restarts, while a non-looping one stays
                // on its last step and reports finished again each time that step's duration
                // elapses.
                if (this.animCursor[2] > curAnim.byteRow[this.animCursor[1]] - 1) {
                    if (this.loops) {
                        this.animCursor[2] = this.defaultFrame != -1 ? this.defaultFrame : 0;
                    } else {
                        this.animCursor[2]--;
                    }
                    loopEnded = true;
                }
                // The frame id is refreshed only when the step changes.
                this.animCursor[0] = getValue(curAnim, this.animCursor[1], this.animCursor[2]);
                this.animCursor[3] = 0;
            }
            this.animFinished = loopEnded;
            return;
        }
        drawX = this.x;
        // The image's top-left goes at the screen row of the sprite's top edge; e.g. screenHeight
        // 320, y 500, height 20 and distance 400 give row 200.
        drawY = GameCanvas.screenHeight - ((this.y + this.height) - world.distance);
        g.drawImage(this.image, drawX, drawY, 0);
    }

    public final int getAnimId() {
        return this.animCursor[1];
    }

    /**
     * Reads one of the four box values of the current frame from the grid picked by setDrawMode.
     */
    public final int getFrameValue(int index) {
        return this.frames[this.animCursor[0]][index];
    }

    /**
     * Restarts animation animId from its first step, sets whether it loops and picks the draw
     * mode; negative ids are ignored and animData's data file must already be loaded.
     */
    public final void setAnimation(int animId, int drawMode, boolean update, boolean loops) {
        if (animId > -1) {
            LevelData curAnim = getAnimDataFor(this.animData);
            // always restarts the animation, even when it is already the current one
            if ((animId != this.animCursor[1]) | true) {
                this.animCursor[1] = animId;
                this.animCursor[2] = 0;
                this.animCursor[3] = 0;
                this.animCursor[0] = getValue(curAnim, this.animCursor[1], this.animCursor[2]);
                this.animFinished = false;
                this.loops = loops;
                this.forcedFrame = -1;
                // defaultFrame ends at -1, so a looping animation restarts from step 0.
                this.defaultFrame = this.animCursor[1];
                setDrawMode(drawMode);
                this.defaultFrame = -1;
            }
        }
    }

    /**
     * Mirrored mode uses the box grid whose left and right values were negated and swapped at load
     * time.
     */
    public final void setDrawMode(int drawMode) {
        LevelData curAnim = getAnimDataFor(this.animData);
        this.drawMode = drawMode;
        if (curAnim != null) {
            if (this.drawMode == 2) {
                this.frames = curAnim.auxByteGrid;
            } else {
                this.frames = curAnim.fourthByteGrid;
            }
        }
    }

    /**
     * The even entry of a step pair holds the frame id in its low 8 bits.
     */
    private static int getValue(LevelData curAnim, int animId, int frameId) {
        return curAnim.auxShortGrid[animId][frameId << 1] & 255;
    }

    /**
     * Draws the sub-rectangle (srcX, srcY, width, height) of image at (centerX, centerY), shifted
     * back by the anchor's offset; transform codes are 0 none, 1 flip x, 2 flip y, 3 both.
     */
    private static void drawPart(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int centerX, int centerY, int anchor) {
        int offsetX = 0;
        int offsetY = 0;
        // 0 and unlisted anchors leave the offset at zero, and the calls here always pass 0.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                offsetX = width >> 1;
                offsetY = height >> 1;
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                offsetY = height >> 1;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                offsetX = width;
                offsetY = height >> 1;
                break;
            case Graphics.TOP | Graphics.HCENTER:
                offsetX = width >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                offsetX = width;
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                offsetX = width >> 1;
                offsetY = height;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                offsetY = height;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                offsetX = width;
                offsetY = height;
                break;
        }
        int[] res = new int[]{-offsetX, -offsetY};
        // Without a transform, clipping to the target rectangle and drawing the whole image offset
        // by the source corner shows only that region.
        if (transform == 0) {
            g.setClip(centerX + res[0], centerY + res[1], width, height);
            g.drawImage(image, (centerX - srcX) + res[0], (centerY - srcY) + res[1], 0);
            // Resets the clip 20 pixels beyond the screen so later drawing is not cut off by this
            // part.
            g.setClip(0, 0, GameCanvas.screenWidth + 20, GameCanvas.screenHeight + 20);
        } else {
            // swap the two single-flip codes into the MIDP transform constants
            if (transform == 2) {
                transform = 1;
            } else if (transform == 1) {
                transform = 2;
            }
            // Code 3 reaches drawRegion unchanged as a 180 degree rotation, which equals flipping
            // both axes; any exception there skips just this part.
            try {
                g.drawRegion(image, srcX, srcY, width, height, transform, centerX, centerY, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws every part of one frame at (x, y), mirroring horizontally when mirror is set and
     * vertically when flipY is nonzero.
     */
    private static boolean drawImage(Graphics g, int x, int y, boolean mirror, int flipY, byte[] anim, int frame) {
        LevelData data = getAnimDataFor(anim);
        // The frame's list holds four values per part: part record index, flip flags, x offset and
        // y offset.
        short[] frameData = data.shortGrid[frame];
        short[] bodyData = data.shortRow;
        int bodyLength = frameData.length;
        for (int i = 0; i < bodyLength; i += 4) {
            // Part records span five shorts: position within the anim array of the source sheet,
            // then source x, y, width and height.
            int imgInd = (frameData[i] & 65535) * 5;
            int state = frameData[i + 1] & 255;
            Image sImg = (Image) resourceCache[anim[bodyData[imgInd]]];
            int sx = bodyData[imgInd + 1];
            int sy = bodyData[imgInd + 2];
            int sw = bodyData[imgInd + 3];
            int sh = bodyData[imgInd + 4];
            // A part's own flip bits are XORed with the whole-sprite flip, so a part already
            // flipped is drawn unflipped when the sprite is mirrored.
            boolean fx = ((state & 1) != 0) ^ mirror;
            boolean fy = ((state & 2) != 0) ^ (flipY != 0);

            // Mirroring negates the offset and then subtracts the part width; e.g. x 100, offset
            // 10, width 20 covers 110..130 unmirrored and 70..90 mirrored.
            int dx = mirror ? x - frameData[i + 2] : x + frameData[i + 2];
            int dy = flipY != 0 ? y - frameData[i + 3] : y + frameData[i + 3];

            dx -= fx ? sw : 0;
            dy -= fy ? sh : 0;

            // Maps the two flip flags onto drawPart's codes 1, 2 and 3.
            int transform = 0;

            if (fx || fy) {
                if (fx && !fy) {
                    transform = 1;
                } else if (!fx && fy) {
                    transform = 2;
                } else {
                    transform = 3;
                }
            }

            drawPart(g, sImg, sx, sy, sw, sh, transform, dx, dy, 0);
        }

        return false;
    }

    /**
     * Parses an animation file into a LevelData, returning null if the resource is absent or any
     * read fails.
     */
    private static LevelData loadAnimData(String path) {
        try {
            LevelData res = new LevelData();
            // The path is resolved as a classpath resource; a missing one yields a null stream and
            // the first read fails into the null return.
            InputStream in = "".getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            // The type byte decides which box grids the file carries; the byte after it is
            // skipped.
            int type = dis.readByte();
            dis.readByte();
            int count = dis.readUnsignedShort();
            // Each part record takes three unsigned shorts then two unsigned bytes, stored five
            // per part.
            res.shortRow = new short[(count * 5)];

            int i;
            int imgInd;
            for (i = 0; i < count; i++) {
                res.shortRow[(i * 5)] = (short) dis.readUnsignedShort();
                res.shortRow[(i * 5) + 1] = (short) dis.readUnsignedShort();
                res.shortRow[(i * 5) + 2] = (short) dis.readUnsignedShort();
                res.shortRow[(i * 5) + 3] = (short) (dis.readUnsignedByte() & 255);
                res.shortRow[(i * 5) + 4] = (short) (dis.readUnsignedByte() & 255);
            }
            // Frame count: each frame may carry 4-byte boxes, then a byte part count followed by
            // four values per part.
            count = dis.readUnsignedShort();
            res.shortGrid = new short[count][];

            // Type 1 carries one box per frame, type 2 the other box, and type 3 both, each
            // alongside a mirrored copy.
            switch (type) {
                case 1:
                    res.thirdByteGrid = new byte[count][];
                    res.byteGrid = new byte[count][];
                    break;
                case 2:
                    res.fourthByteGrid = new byte[count][];
                    res.auxByteGrid = new byte[count][];
                    break;
                case 3:
                    res.thirdByteGrid = new byte[count][];
                    res.fourthByteGrid = new byte[count][];
                    res.byteGrid = new byte[count][];
                    res.auxByteGrid = new byte[count][];
                    break;
            }

            for (imgInd = 0; imgInd < count; imgInd++) {
                switch (type) {
                    case 1:
                        res.thirdByteGrid[imgInd] = new byte[4];
                        res.byteGrid[imgInd] = new byte[4];
                        dis.readFully(res.thirdByteGrid[imgInd], 0, 4);
                        // Once the last frame's box is read, the mirrored grid is filled for all
                        // frames: entries 0 and 2 are negated and swapped, 1 and 3 copied.
                        if (imgInd == count - 1) {
                            for (int j = 0; j < res.thirdByteGrid.length; j++) {
                                res.byteGrid[j][0] = (byte) -res.thirdByteGrid[j][2];
                                res.byteGrid[j][2] = (byte) -res.thirdByteGrid[j][0];
                                res.byteGrid[j][1] = res.thirdByteGrid[j][1];
                                res.byteGrid[j][3] = res.thirdByteGrid[j][3];
                            }
                            break;
                        }
                        break;
                    case 2:
                        res.fourthByteGrid[imgInd] = new byte[4];
                        res.auxByteGrid[imgInd] = new byte[4];
                        dis.readFully(res.fourthByteGrid[imgInd], 0, 4);
                        if (imgInd == count - 1) {
                            for (int j = 0; j < res.fourthByteGrid.length; j++) {
                                res.auxByteGrid[j][0] = (byte) -res.fourthByteGrid[j][2];
                                res.auxByteGrid[j][2] = (byte) -res.fourthByteGrid[j][0];
                                res.auxByteGrid[j][1] = res.fourthByteGrid[j][1];
                                res.auxByteGrid[j][3] = res.fourthByteGrid[j][3];
                            }
                            break;
                        }
                        break;
                    case 3:
                        res.thirdByteGrid[imgInd] = new byte[4];
                        res.byteGrid[imgInd] = new byte[4];
                        dis.readFully(res.thirdByteGrid[imgInd], 0, 4);

                        res.fourthByteGrid[imgInd] = new byte[4];
                        res.auxByteGrid[imgInd] = new byte[4];

                        dis.readFully(res.fourthByteGrid[imgInd], 0, 4);
                        if (imgInd == count - 1) {
                            for (int j = 0; j < res.thirdByteGrid.length; j++) {
                                res.byteGrid[j][0] = (byte) -res.thirdByteGrid[j][2];
                                res.byteGrid[j][2] = (byte) -res.thirdByteGrid[j][0];
                                res.byteGrid[j][1] = res.thirdByteGrid[j][1];
                                res.byteGrid[j][3] = res.thirdByteGrid[j][3];

                                res.auxByteGrid[j][0] = (byte) -res.fourthByteGrid[j][2];
                                res.auxByteGrid[j][2] = (byte) -res.fourthByteGrid[j][0];
                                res.auxByteGrid[j][1] = res.fourthByteGrid[j][1];
                                res.auxByteGrid[j][3] = res.fourthByteGrid[j][3];
                            }
                            break;
                        }
                        break;
                }

                // Each part adds four values: a short part index, then three signed bytes for
                // flags and offsets.
                int auxIndB = dis.readUnsignedByte();
                res.shortGrid[imgInd] = new short[(auxIndB << 2)];

                for (int j = 0; j < (auxIndB << 2); j++) {
                    if (j % 4 == 0) {
                        res.shortGrid[imgInd][j] = dis.readShort();
                    } else {
                        res.shortGrid[imgInd][j] = dis.readByte();
                    }
                }
            }

            // Animation table: per animation a byte step count, then pairs of a short frame id and
            // a byte duration.
            int cnt = dis.readUnsignedShort();
            res.byteRow = new byte[cnt];
            res.auxShortGrid = new short[cnt][];

            for (int i2 = 0; i2 < cnt; i2++) {
                int auxIndC = dis.readUnsignedByte();
                res.byteRow[i2] = (byte) auxIndC;
                res.auxShortGrid[i2] = new short[(auxIndC << 1)];

                for (int j = 0; j < (auxIndC << 1); j++) {
                    if (j % 2 == 0) {
                        res.auxShortGrid[i2][j] = dis.readShort();
                    } else {
                        res.auxShortGrid[i2][j] = dis.readByte();
                    }
                }
            }

            // Close failures are ignored because the data has already been parsed.
            try {
                dis.close();
                System.gc();
            } catch (Exception ignored) {
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The last entry of a frame set is the cache index of its animation data.
     */
    private static LevelData getAnimDataFor(byte[] anim) {
        return (LevelData) resourceCache[anim[anim.length - 1]];
    }

    /**
     * Loads each listed resource index into the cache once, by file extension; indices already
     * cached are skipped, and a failed load stays null and is retried on the next call.
     */
    public static void loadResources(byte[] r) {
        int i;
        for (i = 0; i < r.length; i++) {
            int file = r[i];
            String s = resourceNames[file];
            if (resourceCache[file] == null) {
                if (s.toLowerCase().endsWith("png")) {
                    resourceCache[file] = Tools.loadImage("/" + s);
                } else if (s.toLowerCase().endsWith("bin")) {
                    resourceCache[file] = loadAnimData("/" + s);
                }
            }
        }
    }
}
