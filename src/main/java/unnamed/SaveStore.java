package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import mtime.game.GameConfig;

/**
 * The RMS store of game.saveData, the one saved int array (GameConfig.saveSize entries),
 * kept as record 1 of its record store.
 */
public final class SaveStore {
    private static final String STORE_NAME = "ddz_save";

    /**
     * The saved array; on the first start a zeroed one that is saved at once. null when the store
     * cannot be used.
     */
    public int[] loadOrInit() {
        try {
            // Only a missing store is created; an existing one is read as it is, and any failure
            // there gives null rather than a fresh array.
            if (!exists(STORE_NAME)) {
                int[] values = new int[GameConfig.saveSize];
                write(values);
                return values;
            }
            return read();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The saved array, or a zeroed one kept in memory when it cannot be read.
     */
    public static int[] loadInts() {
        try {
            return read();
        } catch (Exception e) {
            e.printStackTrace();
            // The zeroed array is not written back, so the store keeps whatever it held.
            return new int[GameConfig.saveSize];
        }
    }

    public static void saveInts(int[] values) {
        try {
            write(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean exists(String storeName) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no record stores yet.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(storeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The UTF string in record 1 of the store, "" when there is none.
     */
    public static String loadString(String storeName) {
        if (!exists(storeName)) {
            return "";
        }
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            String value = in.readUTF();
            in.close();
            store.closeRecordStore();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static int[] read() throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int[] values = new int[GameConfig.saveSize];
        // Exactly saveSize ints are read: extra bytes in a longer record are ignored, and a
        // shorter one throws EOFException.
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        in.close();
        store.closeRecordStore();
        return values;
    }

    private static void write(int[] values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        out.close();
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        // The first record added to a new store gets ID 1, the one read back; every later save
        // overwrites it.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }
}
