/**
 * Holds a record-store name, a kind byte, a value byte that starts at zero, and text lines.
 */
public final class MenuItem {
    byte kind;
    byte value;
    String storeName;
    String[] lines;

    public MenuItem(String store, byte kind, byte maxVal, String[] lines) {
        this.lines = lines;
        this.kind = kind;
        this.value = 0;
        this.storeName = store;
    }
}
