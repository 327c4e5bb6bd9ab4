import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

/** Reads the game's save record (world, then level) from the running emulator's record store. */
final class SaveRecord
{
    static int level() throws Exception
    {
        RecordStoreManager manager = MIDletBridge.getRecordStoreManager();
        javax.microedition.rms.RecordStore store = manager.openRecordStore("triballs", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        in.readInt();
        return in.readInt();
    }
}
