package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Sound and difficulty are a two-byte record in "settingsdb", as SaveData keeps progress in
 * "stagedb". No sound file is named anywhere, so soundOn is a kept setting only.
 */
public final class Settings {
	public static boolean soundOn = true;
	// 0 low, 1 high
	public static byte difficulty = 0;
	private static Settings instance;
	private RecordStore store;
	private int recordId;

	public static final void load() {
		instance = new Settings();
		try {
			instance.store = RecordStore.openRecordStore("settingsdb", true);
			if (instance.store.getNumRecords() == 0) {
				soundOn = true;
				difficulty = 0;
				byte[] data = instance.toBytes();
				instance.recordId = instance.store.addRecord(data, 0, data.length);
			} else {
				instance.recordId = instance.store.getNextRecordID() - 1;
				byte[] data = instance.store.getRecord(instance.recordId);
				soundOn = data[0] != 0;
				difficulty = data[1];
			}
		} catch (Exception exception) {
		}
	}

	public static final Settings current() {
		return instance;
	}

	public static final void apply() {
		try {
			byte[] data = instance.toBytes();
			instance.store.setRecord(instance.recordId, data, 0, data.length);
		} catch (Exception exception) {
		}
	}

	private byte[] toBytes() {
		byte[] data = new byte[2];
		data[0] = (byte) (soundOn ? 1 : 0);
		data[1] = difficulty;
		return data;
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception exception) {
		}
	}
}
