import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the best score and the name typed for it in record 1 of the record store "record".
 */
public final class Rules {

    private static final String STORE = "record";
    public static String bestName = "";
    public static int bestScore;

    /**
     * Reads the kept record. With no record kept, the best score stays 0.
     */
    public static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            bestName = in.readUTF();
            bestScore = in.readInt();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * True when the score beats the kept best score.
     */
    public static boolean check(int score) {
        load();
        return score > bestScore;
    }

    public static void save(String name, int score) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(name);
            out.writeInt(score);
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeRecord(STORE, bytes.toByteArray());
        bestName = name;
        bestScore = score;
    }

    /**
     * Writes data as record 1 of the named store, creating the store and the record when absent.
     */
    public static void writeRecord(String storeName, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
