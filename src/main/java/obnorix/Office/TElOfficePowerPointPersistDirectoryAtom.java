/*
 * Keeps a list of persist-directory entries, each a starting persist id followed by a run of
 * offsets for consecutive ids, and maps ids to offsets. addPersistId overwrites a slot already
 * covered, extends a run that touches the id at either end, or else appends a new one-offset
 * entry. getOffsetById scans the runs. Reading splits a caller-given byte budget into entries
 * until the budget is used, and writing emits the entries back to back in list order. The atom
 * owns its entries and frees them in clear, delete and Destroy.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficePowerPointPersistDirectoryAtom extends TElOfficeBinaryObject {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public  TElOfficePowerPointPersistDirectoryAtom() {
		FEntries = new ArrayList();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Disposes the object
	 */
	@Override
	public void Destroy() {
		clear();
		Object[] tempObject0 = new Object[] {FEntries};
		SBUtils.freeAndNil(tempObject0);
		FEntries = (ArrayList) tempObject0[0];
		
		super.Destroy();
	}
	
	/**
	 * A null entry returns -1 and is not stored; otherwise the result of the list's add_2 is
	 * returned.
	 */
	public final int add(TElOfficePowerPointPersistDirectoryEntry entry) {
		if (entry == null) {
			return -1;
		}
		
		return FEntries.add_2(entry);
	}
	
	public final void addPersistId(int persistId, int offset) {
		int[] arr = new int[0];
		
		// First pass: if a run already covers the id, its slot is overwritten. XOR with 0x80000000
		// makes the comparisons unsigned, so an entry with id 10 and 3 offsets covers ids 10 to
		// 12, and addPersistId(11, x) writes slot 1.
		for (int i = 0; i <= FEntries.getCount() - 1; i++) {
			TElOfficePowerPointPersistDirectoryEntry entry = (TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i));
			// FEntries[i].PersistId <= PersistId && FEntries[i].PersistId + Length(FEntries[i].PersistOffsets) > PersistId:
			if (((int)(entry.getPersistId()) ^ 0x80000000) <= ((int)(persistId) ^ 0x80000000) && ((int)(entry.getPersistId() + (entry.getPersistOffsets() != null ? entry.getPersistOffsets().length : 0)) ^ 0x80000000) > ((int)(persistId) ^ 0x80000000)) {
				entry.getPersistOffsets()[persistId - entry.getPersistId()] = offset;
				return;
			}
			
		}
		
		// Second pass: each entry is checked for a run starting one above the id (prepend) and
		// then for a run ending just below it (append), and the first match wins. For example, id
		// 10 with [a, b] becomes id 9 with [o, a, b] for addPersistId(9, o), or id 10 with [a, b,
		// o] for addPersistId(12, o).
		for (int i = 0; i <= FEntries.getCount() - 1; i++) {
			TElOfficePowerPointPersistDirectoryEntry entry = (TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i));
			// FEntries[i].PersistId == PersistId + 1:
			if (((((int)(persistId) ^ 0x80000000) + 1)) == ((int)(entry.getPersistId()) ^ 0x80000000)) {
				int[] tempObject0 = entry.getPersistOffsets();
				int tempLength0 = (tempObject0 != null ? tempObject0.length : 0);
				int[] tempVarObject0 = new int[tempLength0 + 1];
				
				int[] grown = (int[]) ArrayHelper.resizeArray(tempObject0, tempVarObject0, false, true);
				// shift the existing offsets one slot to the right
				SBBufferUtils.sbMove(grown, 0, grown, 4, tempLength0 << 2);
				// The new offset takes the freed slot 0, and the id drops by one so the existing
				// offsets keep matching their ids.
				grown[0] = offset;
				entry.setPersistOffsets(grown);
				entry.setPersistId(persistId);
				return;
			}
			
			// FEntries[i].PersistId + Length(FEntries[i].PersistOffsets) == PersistId:
			if (((entry.getPersistId() + (entry.getPersistOffsets() != null ? entry.getPersistOffsets().length : 0)) == persistId)) {
				int[] tempObject1 = entry.getPersistOffsets();
				int[] tempVarObject1 = new int[(tempObject1 != null ? tempObject1.length : 0) + 1];
				
				entry.setPersistOffsets((int[]) ArrayHelper.resizeArray(tempObject1, tempVarObject1, false, true));
				entry.getPersistOffsets()[(entry.getPersistOffsets() != null ? entry.getPersistOffsets().length : 0) - 1] = offset;
				return;
			}
			
		}
		
		// No run touches the id, so a new one-offset entry is appended at the end, and the list is
		// not kept sorted.
		TElOfficePowerPointPersistDirectoryEntry en = new TElOfficePowerPointPersistDirectoryEntry();
		en.setPersistId(persistId);
		int[] tempObject2 = arr;
		int[] tempVarObject2 = new int[1];
		
		en.setPersistOffsets((int[]) ArrayHelper.resizeArray(tempObject2, tempVarObject2, false, true));
		en.getPersistOffsets()[0] = offset;
		add(en);
	}
	
	public final void clear() {
		int i = 0;
		
		// Each entry is freed before the list is emptied, so the removed entries must not be used
		// afterwards.
		for (i = 0; i <= FEntries.getCount() - 1; i++) {
			((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).Free();
			FEntries.setItem(i, null);
		}
		
		FEntries.clear();
	}
	
	public final void delete(int index) {
		if ((index < 0) || (getCount() <= index)) { throw new EElOfficeError(733187, "Index out of bounds (%d)", index);}
		
		((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(index))).Free();
		FEntries.removeAt(index);
	}
	
	public final int getCount() {
		return FEntries.getCount();
	}
	
	public final TElOfficePowerPointPersistDirectoryEntry getEntry(int index) {
		// Valid indexes run from 0 to getCount() - 1.
		if ((index < 0) || (getCount() <= index)) { throw new EElOfficeError(733187, "Index out of bounds (%d)", index);}
		
		return (TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(index));
	}
	
	public final int getOffsetById(int persistId) {
		int i = 0;
		int result = 0;
		// -1 means that no run covers the id.
		result = -1;
		
		// the last matching entry wins
		for (i = 0; i <= FEntries.getCount() - 1; i++) {
			TElOfficePowerPointPersistDirectoryEntry entry = (TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i));
			// FEntries[i].PersistId <= PersistId && FEntries[i].PersistId + Length(FEntries[i].PersistOffsets) > PersistId:
			if (((int)(entry.getPersistId()) ^ 0x80000000) <= ((int)(persistId) ^ 0x80000000) && ((int)(entry.getPersistId() + (entry.getPersistOffsets() != null ? entry.getPersistOffsets().length : 0)) ^ 0x80000000) > ((int)(persistId) ^ 0x80000000)) {
				// With entries (1: [100, 200]) and (2: [300]), id 2 matches both, and the later
				// one gives 300.
				result = entry.getPersistOffsets()[persistId - entry.getPersistId()];
			}
			
		}
		
		return result;
	}
	
	public final void insert(int index, TElOfficePowerPointPersistDirectoryEntry entry) {
		// A null entry is ignored silently, and the index is passed to the list without a check
		// here.
		if (entry == null) {
			return;
		}
		
		FEntries.insert(index, entry);
	}
	
	/**
	 * Save the object to the Stream
	 */
	@Override
	public void saveToStream(TElStream outStream) {
		int i = 0;
		// Writes no count or length of its own, so a reader must know the total byte size from
		// elsewhere.
		if (outStream == null) { throw new EElOfficeWriteError(733956, "No Stream Available");}
		for (i = 0; i <= FEntries.getCount() - 1; i++) {
			((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).saveToStream(outStream);
		}
		
	}
	
	@Override
	public void loadFromStream(TElStream inStream) {
		// With a size of 0 the loop never runs, so this overload reads no entries.
		loadFromStream(inStream, 0);
	}
	
	public final void loadFromStream(TElStream inStream, int size) {
		long LSize = 0;
		TElOfficePowerPointPersistDirectoryEntry entry = null;
		long startPosition = 0;
		if (inStream == null) { throw new EElOfficeReadError(733956, "No Stream Available");}
		
		// The size is widened as unsigned 32-bit, so -1 becomes 4294967295 bytes.
		LSize = (size & 0xFFFFFFFFL);
		while (LSize > 0) {
			entry = new TElOfficePowerPointPersistDirectoryEntry();
			try {
				startPosition = inStream.getPosition();
				entry.loadFromStream(inStream);
				// The budget drops by the bytes each entry consumes. For example, a size of 12
				// with one entry holding 2 offsets (a 4-byte header plus 8 bytes) leaves 0 and
				// ends the loop, while a larger entry goes negative and is rejected.
				LSize -= (inStream.getPosition() - startPosition);
				if (LSize < 0) { throw new EElOfficeReadError(733975, "Invalid PersistDirectoryEntry");}
				// An entry is added only after it passes the budget check, so a failed entry is
				// never left in the list.
				FEntries.add(entry);
			} catch (Exception __ex) {
				// Unless the handler asks to rethrow, the failed entry is freed and not added,
				// and EElOfficeReadError is raised.
				if (SBBaseClasses.defaultExceptionHandler(__ex, "")) {
					throw __ex;
				} else {
					Object[] tempObject1 = new Object[] {entry};
					SBUtils.freeAndNil(tempObject1);
					entry = (TElOfficePowerPointPersistDirectoryEntry) tempObject1[0];
					throw new EElOfficeReadError(733975, "Invalid PersistDirectoryEntry");
				}
			}
			
		}
		
	}
	
	ArrayList FEntries;
}
