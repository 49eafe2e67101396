import javax.microedition.lcdui.Image;

/**
 * Random and image helpers for the sprites.
 */
public final class Tools
{
    /**
     * Returns a value from 0 to n - 1.
     */
    public static int randomInt(int n)
    {
        return Fonts.randomBelow(n);
    }

    /**
     * Returns a value from a to b, both included.
     */
    public static int randomBetween(int a, int b)
    {
        return Fonts.randomRange(a, b);
    }

    /**
     * Returns the image at path, or null when it cannot be read.
     */
    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
