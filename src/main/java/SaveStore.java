/*
 * Buffers data written through out and stores it as one record of a named MIDP record store, and
 * reads such a record back through in. save first tries to replace record 1 of an existing store.
 * If that throws for any reason, save creates the store if needed and adds the bytes as a new
 * record, ignoring a second failure. out and buffer are closed after every save, so all data must
 * be written before it is called.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {
    private ByteArrayOutputStream buffer;
    public DataOutputStream out;
    public DataInputStream in;
    private String recordName;

    public SaveStore(String name) {
        super();
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
        in = null;
        recordName = name;
    }

    public final void save() {
        try {
            byte[] data = buffer.toByteArray();
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            try {
                store.setRecord(1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch(Exception e) {
            // Reached when the store is missing or record 1 cannot be set. A failure here is
            // swallowed, so save reports nothing to its caller.
            try {
                byte[] data = buffer.toByteArray();
                RecordStore store = RecordStore.openRecordStore(recordName, true);
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch(Exception inner) {
            }
        } finally {
            try {
                out.close();
                buffer.close();
            } catch(Exception ignored) {
            }
        }
    }

    /**
     * Reads the first enumerated record of an existing store into in and closes the store. Any
     * failure returns false and leaves in null.
     */
    public final boolean load() {
        RecordStore store = null;
        RecordEnumeration recordEnum = null;
        in = null;
        try {
            store = RecordStore.openRecordStore(recordName, false);
            // nextRecord returns the first record in enumeration order, which the record store
            // does not promise to be record 1. An empty store throws, and load then returns false.
            recordEnum = store.enumerateRecords(null, null, false);
            byte[] data = recordEnum.nextRecord();
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            in = new DataInputStream(stream);
            return true;
        } catch(Exception e) {
            return false;
        } finally {
            try {
                if(recordEnum != null) {
                    recordEnum.destroy();
                }
                if(store != null) {
                    store.closeRecordStore();
                }
            } catch(Exception ignored) {
            }
        }
    }
}
