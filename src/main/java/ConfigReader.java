/*
 * Loads one settings resource at construction and keeps, for one handset model, each key and its
 * raw value text. The stream is read one char at a time. Each newline, or the end of the stream,
 * closes a line, which is trimmed and kept only if it starts with the model prefix and has a
 * non-empty key before its first '='. The typed readers then look keys up in that table and fall
 * back to 0, false or empty text.
 */
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Reads the settings resource: UTF-8 lines of model.key=value. Only the lines of the given handset
 * model are kept. A missing key reads as 0 or as empty text.
 */
public final class ConfigReader {

    /**
     * Key without the model prefix, mapped to the untrimmed text after the first '='; a later line
     * with the same key replaces an earlier one.
     */
    private final Hashtable values = new Hashtable();

    public ConfigReader(String path, String model) {
        String prefix = model + ".";
        try {
            // A resource that cannot be opened or read ends in the catch below, keeping only the
            // lines stored before the failure.
            Reader in = new InputStreamReader(this.getClass().getResourceAsStream(path), "UTF-8");
            StringBuffer line = new StringBuffer();
            while (true) {
                int c = in.read();
                // The end of the stream also closes a line, so a last line with no newline is
                // still stored.
                if (c != -1 && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                // Trimming also drops the carriage return of CRLF lines.
                String s = line.toString().trim();
                int eq = s.indexOf('=');
                // With model "n70" the prefix is "n70." (length 4); "n70.sound=1" has eq 9, giving
                // key "sound" and value "1". "n70.=5" (eq 4) and lines with no '=' (eq -1) are
                // skipped.
                if (eq > prefix.length() && s.startsWith(prefix)) {
                    values.put(s.substring(prefix.length(), eq), s.substring(eq + 1));
                }
                // Tested after the store step, so the final line is handled before the loop ends.
                if (c == -1) {
                    break;
                }
                line.setLength(0);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readText(String key) {
        String value = (String) values.get(key);
        return value == null ? "" : value;
    }

    private int readNumber(String key) {
        try {
            // A missing key gives "", which parseInt rejects, so it reads as 0, as any non-numeric
            // text does.
            return Integer.parseInt(readText(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int readLevelCount() {
        return readNumber("levelCount");
    }

    public int readMaxValue() {
        return readNumber("maxValue");
    }

    public int readStartMode() {
        return readNumber("startMode");
    }

    public boolean readSoundEnabled() {
        // Only the exact value 1 turns the flag on.
        return readNumber("sound") == 1;
    }

    public boolean readSkipIntro() {
        return readNumber("skip") == 1;
    }

    public String readPageText(int page) {
        return readText("page" + page);
    }

    public String readNameText() {
        return readText("name");
    }

    public String readVersionText() {
        return readText("version");
    }
}
