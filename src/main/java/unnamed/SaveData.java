/*
 * Level progress kept in the record store "stagedb" as a two-byte record holding minLevel then
 * unlocked; cursor, the level being pointed at, is not written to it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SaveData {
	public static byte cursor = 0;
	public static byte minLevel = 0;
	public static byte unlocked = 0;
	public static int recordId = 0;
	public static RecordStore store;

	public SaveData() {
	}

	public static final void deleteStore() {
		try {
			RecordStore.deleteRecordStore("stagedb");
		} catch (Exception exception) {
		}
	}

	public static final void saveProgress() {
		// Deleting the store first means the reopened store normally has no records, so the add
		// branch writes a fresh record and updates recordId.
		deleteStore();
		RecordStore stageStore = null;
		try {
			byte[] data = new byte[2];
			data[0] = minLevel;
			data[1] = unlocked;
			stageStore = RecordStore.openRecordStore("stagedb", true);
			if (stageStore.getNumRecords() == 0) {
				recordId = stageStore.addRecord(data, 0, data.length);
			} else {
				stageStore.setRecord(recordId, data, 0, data.length);
			}
			stageStore.closeRecordStore();
		} catch (Exception exception) {
			try {
				stageStore.closeRecordStore();
			} catch (Exception exception1) {
			}
		}
	}

	public static final void loadProgress() {
		try {
			byte[] state = null;
			store = RecordStore.openRecordStore("stagedb", true);
			// The last record is taken to be the one with the highest id: one record with id 1
			// gives a next id of 2, so recordId becomes 1.
			recordId = store.getNextRecordID();
			if (recordId > 0) {
				recordId--;
			}
			if (store.getNumRecords() == 0) {
				state = new byte[2];
				state[0] = minLevel;
				state[1] = unlocked;
				recordId = store.addRecord(state, 0, state.length);
			} else {
				state = store.getRecord(recordId);
				minLevel = state[0];
				unlocked = state[1];
			}
			store.closeRecordStore();
		} catch (Exception exception) {
			try {
				store.closeRecordStore();
			} catch (Exception exception1) {
			}
		}
		// The cursor starts on the highest unlocked level, also when loading failed.
		cursor = unlocked;
	}

	public static final void advance() {
		// Clearing the newest level unlocks the next one, capped at 2, and saves. The cursor then
		// moves on and wraps past unlocked, so with unlocked 2 and cursor 2 it returns to 0.
		if (cursor == unlocked && unlocked < 2) {
			unlocked++;
			saveProgress();
		}
		cursor++;
		if (cursor > unlocked) {
			cursor = 0;
		}
	}

}
