/*
 * Runs the full-screen MIDP canvas for the game. The constructor reads configuration, one stored
 * byte and the packed logo images, then starts a thread that calls the GameMenu update, repaints,
 * and pads each frame to at least 50 ms. Key and pointer events are normalised by mapKeyCode and
 * kept as bits in pressedKeys, which keyReleased and resetInput clear. In GameMenu state 11, digit
 * keys also edit a name. Static helpers wrap text to a pixel width and draw panels, menu screens,
 * outlined strings and the intro logos, using the screen size, fonts and overlay colour set in the
 * static initializer.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

    private Display display;
    
    /**
     * Starts at 240x320 from the static initializer; every layout helper below reads these fields
     * rather than the canvas size.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static GameMenu gameState;

    /**
     * Bitmask of keys held down: keyPressed ORs in the bit from keyToMask, keyReleased clears it,
     * and resetInput zeroes it.
     */
    public static int pressedKeys;
    
    private static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Number of lines produced by the most recent wrapText call, counting blank lines.
     */
    private static int lineCount;
    
    static int initFlag;
    private static byte progress;
    private static byte startMode;
    private static boolean soundEnabled;
    private static boolean skipIntro;
    private static String pageText;
    public static String nameText;
    public static String versionText;
    private static byte levelCount;
    private static byte maxValue;
    public static MenuItem openItem;

    // ARGB components of the panel background colour
    private static int overlayAlpha;
    private static int overlayRed;
    private static int overlayGreen;
    private static int overlayBlue;
    /**
     * Packed as (alpha << 24) + (red << 16) + (green << 8) + blue; with 117, 24, 24, 100 that
     * gives 0x75181864, which stays positive because the alpha is below 0x80.
     */
    public static int overlayColor;

    static Font menuFont;
    
    private static int frameCounter;

    /**
     * Selects the intro image in drawLogo: 0-19 is the first logo, 20-39 the second, 40-59 the
     * third, and exactly 60 ends the intro.
     */
    public static byte logoPhase;
    /**
     * Parallel arrays filled from the logo.pak index; entry i's name, offset and size share the
     * index i.
     */
    private static String[] resourceNames;
    private static Image[] logoImages;
    private static int[] resourceOffsets;
    private static int[] resourceSizes;

    /**
     * Splits text into lines no wider than maxW pixels, breaking at each delim character. For
     * example, "ab|c" with delim '|' and enough width gives ["ab", "c"], and an empty string gives
     * an empty array.
     */
    static String[] wrapText(String text, int maxW, Font font, char delim) {
        lineCount = 0;
        Vector lines = new Vector();
        int pos = 0;
        int len = text.length();
        int lineLen;

        // Each pass emits exactly one line, so lineCount matches the number of entries added.
        while (pos < len) {
            lineCount++;
            
            // A delimiter at the start of a line yields an empty line, so two delimiters in a row
            // produce a blank line between the texts.
            if (text.charAt(pos) == delim) {
                lines.addElement("");
                pos++;
                continue;
            }
            
            boolean found = false;

            // lineLen starts at 1, so a single character is always emitted even when it alone is
            // wider than maxW.
            for (lineLen = 1; pos + lineLen < len; lineLen++) {
                if (text.charAt(pos + lineLen) == delim) {
                    lines.addElement(text.substring(pos, pos + lineLen));
                    pos += lineLen + 1;
                    found = true;
                    break;
                }
                
                char[] chars = text.toCharArray();
                // Measures the candidate line including the next character; if that would
                // overflow, the line stops before it, and pos moves without skipping anything
                // because no delimiter was consumed.
                int w = font.charsWidth(chars, pos, lineLen + 1);
                if (w > maxW) {
                    lines.addElement(text.substring(pos, pos + lineLen));
                    pos += lineLen;
                    found = true;
                    break;
                }
            }

            // The loop ran to the end of the text without a break, so the rest becomes the last
            // line. A trailing delimiter therefore adds no empty line after it.
            if (!found) {
                lines.addElement(text.substring(pos));
                break;
            }
        }

        int cnt = lines.size();
        String[] result = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Fills the panel area with the overlay colour, draws the lines centred and stacked from y =
     * 10, and separates a 30-pixel footer band with a horizontal line. It also advances
     * frameCounter once per call.
     */
    public static void drawTextPanel(Graphics g, int topMargin, int side, int panelW,
            int panelH, Image bg, int bgX, int bgY, String[] lines) {
        
        frameCounter++;
        
        int sw = screenWidth;
        int sh = screenHeight;
        
        g.setClip(0, 0, sw, sh);
        
        Fonts.drawBackground(g, overlayColor, 0, 0, panelW, panelH);

        // Text is clipped to stay above the 30-pixel footer, so long line lists are cut off rather
        // than drawn over it.
        g.setClip(0, 0, sw, sh - 30);
        g.setColor(0xFFFFFF);

        int fontH = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], sw >> 1, 10 + i * fontH, Graphics.TOP | Graphics.HCENTER);
        }

        // Restores the full-screen clip so the separator and any later drawing are not cut.
        g.setClip(0, 0, sw, sh);
        g.drawLine(0, sh - 30, sw, sh - 30);
    }
    
    /**
     * Draws the lines centred starting at mid-screen, then the two soft-key labels anchored to the
     * right and bottom values passed in.
     */
    public static void drawMenuScreen(Graphics g, int right, int bottom, String[] lines) {
        g.setColor(0xFFFFFF);
        int sw = screenWidth;
        int sh = screenHeight;
        // Keeps the text out of a bottom band one menu-font line plus 5 pixels high, where the
        // soft-key labels go.
        g.setClip(0, 0, sw, sh - menuFont.getHeight() - 5);

        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], sw >> 1, (sh >> 1) + i * menuFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, sw, sh);
        // The two soft-key labels sit in the bottom corners.
        g.drawString("访问", 2, bottom - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("退出", right - 2, bottom - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws the string eight times in outlineColor, shifted one pixel in every direction, then
     * once in color on top, giving a one-pixel border. The Graphics colour is left set to color.
     */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor) {
        g.setColor(outlineColor);
        
        g.drawString(s, x + 1, y + 1, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Clears both the menu's key state and this canvas's held-key bits, so a key held across a
     * screen change does not carry over.
     */
    public static void resetInput() {
        GameMenu.keyState = 0;
        pressedKeys = 0;
    }

    /**
     * Reads the logo.pak index, then decodes logo0.png to logo2.png into logoImages. Any failure
     * is printed and leaves the affected entry null, which drawLogo checks before drawing.
     */
    private void loadResources() {
        try {
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/logo.pak"));
            // Index layout: a short base offset, a short entry count, then per entry a UTF name,
            // an int offset that is stored relative to the base, and a short size.
            int baseOffset = dis.readShort();
            int count = dis.readShort();
            resourceNames = new String[count];
            resourceOffsets = new int[count];
            resourceSizes = new int[count];

            for (int i = 0; i < count; i++) {
                resourceNames[i] = dis.readUTF();
                resourceOffsets[i] = dis.readInt() + baseOffset;
                resourceSizes[i] = dis.readShort();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the index failed to load, readResource throws here, and the per-image catch leaves
        // that slot null.
        logoImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            try {
                byte[] data = readResource("logo" + i + ".png");
                logoImages[i] = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the name up in the index and reads exactly resourceSizes[i] bytes from the resource
     * "/_" followed by the entry's index. It returns null when the name is absent, and readFully
     * throws EOFException if the resource is shorter.
     */
    private static byte[] readResource(String name) throws IOException {
        for (int i = 0; i < resourceNames.length; i++) {
            if (name.equals(resourceNames[i])) {
                DataInputStream dis = new DataInputStream(
                        name.getClass().getResourceAsStream("/_" + i));
                byte[] buf = new byte[resourceSizes[i]];
                dis.readFully(buf);
                dis.close();
                // The first byte is stored 8 higher than the value returned, so it is reduced here
                // before the bytes reach Image.createImage.
                buf[0] = (byte) (buf[0] - 8);
                return buf;
            }
        }
        return null;
    }
    
    /**
     * Draws one centred logo on a white, white or black background depending on the logoPhase
     * range; at exactly 60 it drops the images and sets GameMenu.state to 0. Phases above 60 draw
     * nothing.
     */
    public static void drawLogo(Graphics g) {
        int sw = screenWidth;
        int sh = screenHeight;
        
        if (logoPhase < 20) {
            if (logoImages != null) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, sw, sh);
                if (logoImages[0] != null) {
                    g.drawImage(logoImages[0],
                            (sw >> 1) - (logoImages[0].getWidth() >> 1),
                            (sh >> 1) - (logoImages[0].getHeight() >> 1), 0);
                }
            }
        } else if (logoPhase >= 20 && logoPhase < 40) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, sw, sh);
            if (logoImages[1] != null) {
                g.drawImage(logoImages[1],
                        (sw >> 1) - (logoImages[1].getWidth() >> 1),
                        (sh >> 1) - (logoImages[1].getHeight() >> 1), 0);
            }
        } else if (logoPhase >= 40 && logoPhase < 60) {
            g.setColor(0);
            g.fillRect(0, 0, sw, sh);
            if (logoImages[2] != null) {
                g.drawImage(logoImages[2],
                        (sw >> 1) - (logoImages[2].getWidth() >> 1),
                        (sh >> 1) - (logoImages[2].getHeight() >> 1), 0);
            }
        } else if (logoPhase == 60) {
            // Releasing the images lets them be garbage-collected once the intro is over.
            logoImages = null;
            GameMenu.state = 0;
        }
    }

    /**
     * Order matters: configuration sets progress and the page text before openItem is built, and
     * the stored byte is read before skipIntro may override it. gameState must exist before the
     * thread starts so the loop has something to update.
     */
    public GameCanvas(Main midlet) {
        super.setFullScreenMode(true);
        this.display = Display.getDisplay(midlet);
        this.display.setCurrent(this);
        
        // Load config
        ConfigReader cfg = new ConfigReader("/qy", "n73");
        levelCount = (byte) cfg.readLevelCount();
        maxValue = (byte) cfg.readMaxValue();
        startMode = (byte) cfg.readStartMode();
        GameMenu.soundOn = cfg.readSoundEnabled();
        skipIntro = cfg.readSkipIntro();
        // Integer division, so 100 / 4 gives 25 and 10 / 4 gives 2; a levelCount of zero throws
        // ArithmeticException.
        progress = (byte) (maxValue / levelCount);
        pageText = cfg.readPageText(0);
        cfg.readPageText(1);
        nameText = cfg.readNameText();
        versionText = cfg.readVersionText();
        
        // Wraps to the default 240-pixel width minus a 20-pixel margin using menuFont, both of
        // which the static initializer sets before this runs.
        openItem = new MenuItem("open", progress, (byte) 36, 
                GameCanvas.wrapText(pageText, screenWidth - 20, menuFont, 'n'));

        RecordStore rs = null;
        try {
            // Opening with createIfNecessary false makes a missing store throw, which is handled
            // below by falling back to 0; only the first byte of record 1 is used.
            rs = RecordStore.openRecordStore(openItem.storeName, false);
            byte[] rec = rs.getRecord(1);
            openItem.value = rec[0];
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            openItem.value = 0;
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException ignored) {
            }
        }

        // startMode picks how much of the intro to show: 0 skips straight to the end, 1 shows only
        // the third logo, 2 starts at the second, and 3 shows all three. Any other value keeps the
        // default of 0.
        if (startMode == 0) {
            logoPhase = 60;
        } else if (startMode == 1) {
            logoPhase = 40;
        } else if (startMode == 2) {
            logoPhase = 20;
        } else if (startMode == 3) {
            logoPhase = 0;
        }

        loadResources();
        
        // Overrides the stored value read above.
        if (skipIntro) {
            progress = 0;
            openItem.value = 100;
        }

        gameState = new GameMenu();
        new Thread(this).start();
    }

    /**
     * Normalises a raw key code in three passes. The first pass turns game actions into -1 to -4.
     * The second turns absolute codes 5, 8 and 20 into -5, 6 and 21 into -6, and 7 and 22 into -7.
     * The third maps each pair of absolute codes to a digit code, and it wins over both earlier
     * passes, so 50 reported as UP still returns 50. Example: 109 returns 48.
     */
    private int mapKeyCode(int keyCode) {
        mappedKey = Math.abs(keyCode);
        int baseKey = mappedKey;
        
        try {
            // getGameAction may throw for codes the device does not know; the empty catch keeps
            // the absolute value in that case.
            int gameAction = getGameAction(keyCode);
            switch (gameAction) {
                case Canvas.UP:
                    mappedKey = -1;
                    break;
                case Canvas.LEFT:
                    mappedKey = -3;
                    break;
                case Canvas.RIGHT:
                    mappedKey = -4;
                    break;
                case Canvas.DOWN:
                    mappedKey = -2;
            }
        } catch (Exception e) {
        }
        
        switch (mappedKey) {
            case 20:
            case 5:
            case 8:
                mappedKey = -5;
                break;
            case 21:
            case 6:
                mappedKey = -6;
                break;
            case 22:
            case 7:
                mappedKey = -7;
                break;
        }
        
        switch (baseKey) {
            case 48:
            case 109:
                mappedKey = 48;
                break;
            case 49:
            case 114:
                mappedKey = 49;
                break;
            case 50:
            case 116:
                mappedKey = 50;
                break;
            case 51:
            case 121:
                mappedKey = 51;
                break;
            case 52:
            case 102:
                mappedKey = 52;
                break;
            case 53:
            case 103:
                mappedKey = 53;
                break;
            case 54:
            case 104:
                mappedKey = 54;
                break;
            case 55:
            case 118:
                mappedKey = 55;
                break;
            case 56:
            case 98:
                mappedKey = 56;
                break;
            case 57:
            case 110:
                mappedKey = 57;
                break;
            case 35:
            case 106:
                mappedKey = 35;
                break;
            case 42:
            case 117:
                mappedKey = 42;
        }
        
        return mappedKey;
    }

    protected final void keyPressed(int keyCode) {
        int mapped = mapKeyCode(keyCode);
        // The bit comes from the mapped code, so a press and its release always clear the same
        // bit.
        pressedKeys |= keyToMask(mapped);

        // In state 11, keys edit the name instead of only setting bits.
        if (GameMenu.state == 11) {
            switch (mapped) {
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    boolean isRepeat;

                    // Pressing the same digit twice in a row counts as a repeat for keyToChar. The
                    // 10-character limit applies only to a new key, so repeats still work on a
                    // full name.
                    if (GameMenu.lastKey == mapped) {
                        isRepeat = true;
                    } else {
                        if (GameMenu.nameLength >= 10) {
                            return;
                        }
                        isRepeat = false;
                    }

                    char ch = GameMenu.keyToChar(mapped, isRepeat);
                    GameMenu.insertChar(ch, !isRepeat);
                    break;

                case -22:
                case -7:
                case 22:
                    GameMenu.deleteChar();
                    break;

                case -4:
                    GameMenu.moveCursorRight();
                    break;

                case -3:
                    GameMenu.moveCursorLeft();
                    break;

                default:
                    break;
            }

            // Updated for every key in this state, so pressing any other key between two presses
            // of one digit breaks the repeat.
            GameMenu.lastKey = mapped;
        }
    }

    protected final void keyReleased(int keyCode) {
        int mapped = mapKeyCode(keyCode);
        pressedKeys &= ~keyToMask(mapped);
    }

    /**
     * True only strictly inside the 40x40 square whose corner is (rx, ry); points on the edges
     * miss.
     */
    private static boolean hitTest(int px, int py, int rx, int ry, int w, int h) {
        return px > rx && px < rx + 40 && py > ry && py < ry + 40;
    }

    /**
     * Taps in the bottom-left or bottom-right 40-pixel squares act as presses of the -6 or -7
     * soft-key codes, which then go through mapKeyCode like real keys.
     */
    protected final void pointerPressed(int x, int y) {
        int sw = screenWidth;
        int sh = screenHeight;

        if (hitTest(x, y, 0, sh - 40, 40, 40)) {
            keyPressed(-6);
        } else if (hitTest(x, y, sw - 40, sh - 40, 40, 40)) {
            keyPressed(-7);
        }
    }

    protected final void pointerReleased(int x, int y) {
        int sw = screenWidth;
        int sh = screenHeight;

        if (hitTest(x, y, 0, sh - 40, 40, 40)) {
            keyReleased(-6);
        } else if (hitTest(x, y, sw - 40, sh - 40, 40, 40)) {
            keyReleased(-7);
        }
    }

    /**
     * Gives each mapped code its pressedKeys bit. Digits 2, 4, 6, 8 and 5 share bits with UP,
     * LEFT, RIGHT, DOWN and FIRE (0x02, 0x08, 0x10, 0x04, 0x20), so either input sets the same
     * bit. Anything unmatched sets 0x8000.
     */
    private int keyToMask(int keyCode) {
        // The two soft-key groups take the 0x80 and 0x40 bits and are checked before the digit and
        // game-action tables.
        switch (Fonts.mapSoftKey(keyCode)) {
            case -22:
            case 7:
            case 22:
                return 0x80;
            case -21:
            case 6:
            case 21:
                return 0x40;
            default:
                switch (keyCode) {
                    case 48:
                        return 0x2000;
                    case 49:
                        return 0x100;
                    case 50:
                        return 0x02;
                    case 51:
                        return 0x200;
                    case 52:
                        return 0x08;
                    case 53:
                        return 0x20;
                    case 54:
                        return 0x10;
                    case 55:
                        return 0x400;
                    case 56:
                        return 0x04;
                    case 57:
                        return 0x800;
                }
                int action = getGameAction(keyCode);
                switch (action) {
                    case Canvas.UP:
                        return 0x02;
                    case Canvas.LEFT:
                        return 0x08;
                    case Canvas.DOWN:
                        return 0x04;
                    case Canvas.RIGHT:
                        return 0x10;
                    case Canvas.FIRE:
                        return 0x20;
                    default:
                        return 0x8000;
                }
        }
    }

    /**
     * Saves the music index and the current state, closes the player, pauses the world if in state
     * 3, and parks the menu in state 99. Returning early in state 99 keeps a second hide from
     * overwriting savedState with 99.
     */
    protected final void hideNotify() {
        int state = GameMenu.state;
        if (state == 99 || state == 36 || state == 33 || state == 33 || state == 21) {
            return;
        }
        
        GameMenu.savedMusic = GameMenu.musicIndex;
        SoundPlayer.closePlayer();
        GameMenu.savedState = GameMenu.state;
        
        if (GameMenu.state == 3) {
            gameState.world.paused = true;
        }
        
        GameMenu.state = 99;
    }

    /**
     * gameState is null until the constructor finishes, so an early paint draws nothing.
     */
    protected final void paint(Graphics g) {
        if (gameState != null) {
            gameState.paint(g);
        }
    }

    /**
     * Never exits. Each frame updates, then waits for the repaint to finish, then sleeps the rest
     * of frameDelay; a frame taking 12 ms sleeps 38 ms, and one over 50 ms does not sleep at all.
     */
    public final void run() {
        while (true) {
            long now = System.currentTimeMillis();
            
            if (gameState != null) {
                gameState.update();
            }
            
            repaint();
            // Blocks until paint has run, so the next update never races the drawing of this
            // frame.
            serviceRepaints();
            
            long elapsed = System.currentTimeMillis() - now;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scratch value written by mapKeyCode; it is valid only during that call.
     */
    private int mappedKey;
    /**
     * Target frame time in milliseconds, about 20 frames per second at most.
     */
    private int frameDelay = 50;

    static {
        smallFont.charWidth('\u56fd');
        smallFont.getHeight();
        GameCanvas.screenWidth = 240;
        GameCanvas.screenHeight = 320;
        GameCanvas.initFlag = 0;
        overlayAlpha = 117;
        overlayRed = 24;
        overlayGreen = 24;
        overlayBlue = 100;
        // 0x75 << 24 + 0x18 << 16 + 0x18 << 8 + 0x64 = 0x75181864.
        GameCanvas.overlayColor = (overlayAlpha << 24) + (overlayRed << 16) + (overlayGreen << 8) + overlayBlue;
        GameCanvas.menuFont = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameCanvas.logoPhase = 0;
    }
}
