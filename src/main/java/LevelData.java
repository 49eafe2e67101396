/**
 * Holder of short and byte arrays in rows and grids, with no behaviour.
 */
public final class LevelData
{
    short[] shortRow;
    short[][] shortGrid;
    short[][] auxShortGrid;
    byte[] byteRow;
    byte[][] byteGrid;
    byte[][] auxByteGrid;
    byte[][] thirdByteGrid;
    byte[][] fourthByteGrid;
}
