import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing, key and random helpers shared by the canvas, the world and the player.
 */
public final class Fonts
{
    private static final Random random = new Random(System.currentTimeMillis());
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Fills a translucent rectangle. MIDP 2 has no alpha fill, so each row goes through drawRGB
     * with processAlpha.
     */
    public static void drawBackground(Graphics g, int argb, int x, int y, int w, int h)
    {
        int[] row = new int[w];
        for (int i = 0; i < w; ++i)
        {
            row[i] = argb;
        }
        for (int j = 0; j < h; ++j)
        {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    /**
     * mapKeyCode leaves the soft keys as -6 and -7; keyToMask switches on 6 and 7.
     */
    public static int mapSoftKey(int keyCode)
    {
        switch (keyCode)
        {
            case -6:
                return 6;
            case -7:
                return 7;
            default:
                return keyCode;
        }
    }

    /**
     * Returns a value from a to b, both included.
     */
    public static int randomRange(int a, int b)
    {
        return a + random.nextInt(b - a + 1);
    }

    /**
     * Returns a value from 0 to n - 1.
     */
    public static int randomBelow(int n)
    {
        return random.nextInt(n);
    }

    /**
     * Returns a value from 0 to n - 1, as randomBelow does.
     */
    public static int randomUpTo(int n)
    {
        return randomBelow(n);
    }

    public static int charWidth(int c)
    {
        return smallFont.charWidth((char) c);
    }
}
