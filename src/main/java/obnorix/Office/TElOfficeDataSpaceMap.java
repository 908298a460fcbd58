/*
 * Owns a list of data space map entries and serializes it as a header length of 8, an unsigned
 * 32-bit entry count, then each entry in order. Each entry reads and writes its own bytes. The map
 * owns its entries: clear and delete free them, and Destroy calls clear before freeing the list
 * itself. loadFromStream appends to any entries already present.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceMap extends TElOfficeBinaryObject {

	ArrayList FMapEntries = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		clear();
		Object[] states2 = { FMapEntries };
		SBUtils.freeAndNil(states2);
		FMapEntries = (ArrayList) states2[0];
		super.Destroy();
	}

	/**
	 * Null is refused with -1 rather than stored, so every stored item can later be cast and freed
	 * by clear and delete.
	 */
	public final int add(TElOfficeDataSpaceMapEntry dataSpaceMapEntry) {
		if (dataSpaceMapEntry == null)
			return -1;
		else
			return FMapEntries.add_2(dataSpaceMapEntry);
	}

	/**
	 * Frees each entry and nulls its slot before emptying the list. On an empty list lastIndex is
	 * -1 and the loop is skipped.
	 */
	public final void clear() {
		int i = 0;
		int lastIndex = 0;

		lastIndex = FMapEntries.getCount() - 1;
		if (lastIndex >= 0) {
			i = 0;
			do {
				((TElOfficeDataSpaceMapEntry) FMapEntries.getItem(i)).Free();
				FMapEntries.setItem(i, null);
				if (i == lastIndex)
					break;
				++i;
			} while (true);
		}
		FMapEntries.clear();
	}

	/**
	 * The entry is freed before its slot is removed. An out-of-range index raises before the list
	 * is touched.
	 */
	public final void delete(int index) {
		if (index < 0 || getCount() <= index)
			throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
		((TElOfficeDataSpaceMapEntry) FMapEntries.getItem(index)).Free();
		FMapEntries.removeAt(index);
	}

	public final int getCount() {
		return FMapEntries.getCount();
	}

	public final TElOfficeDataSpaceMapEntry getMapEntry(int index) {
		if (index < 0 || getCount() <= index)
			throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
		return (TElOfficeDataSpaceMapEntry) FMapEntries.getItem(index);
	}

	/**
	 * Null is ignored without notice. The index is passed to the list unchecked.
	 */
	public final void insert(int index, TElOfficeDataSpaceMapEntry dataSpaceMapEntry) {
		if (dataSpaceMapEntry != null)
			FMapEntries.insert(index, dataSpaceMapEntry);
	}

	public void loadFromStream(TElStream stream)  {
		int l = 0;
		int i = 0;
		Object tmpObj;
		Object[] states8;
		int count = 0;

		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");

		l = readUInt32(stream);
		if (l != 8)
			throw new EElOfficeReadError(733960, "Invalid DataSpacesMap header length");

		count = readUInt32(stream);
		i = 0;
		// The count is treated as unsigned. A count of 0 gives 0x80000000 <= 0x80000000, so the
		// method returns at once. A count at or above 2^31 still loads.
		if ((count ^ 0x80000000) <= (i ^ 0x80000000))
			return;
		do {
			tmpObj = new TElOfficeDataSpaceMapEntry();
			// If an entry fails to load, it is freed and the error rethrown. Entries loaded before
			// it stay in the map.
			try {
				((TElOfficeDataSpaceMapEntry) tmpObj).loadFromStream(stream);
				add((TElOfficeDataSpaceMapEntry) tmpObj);
			} catch (Throwable e) {
				states8 = new Object[] { tmpObj };
				SBUtils.freeAndNil(states8);
				tmpObj = states8[0];
				throw e;
			}
			// The loop stops after i reaches count-1, so a count of 3 loads i=0, 1 and 2.
			if (i == count - 1)
				break;
			++i;
		} while (true);
	}

	public void saveToStream(TElStream stream)  {
		int i = 0;
		int lastIndex = 0;

		if (stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");
		
		getBytes32(stream, 8); // header
		getBytes32(stream, FMapEntries.getCount());

		lastIndex = FMapEntries.getCount() - 1;
		if (lastIndex >= 0) {
			i = 0;
			do {
				((TElOfficeDataSpaceMapEntry) FMapEntries.getItem(i)).saveToStream(stream);
				if (i == lastIndex)
					break;
				++i;
			} while (true);
		}
	}
}
