/*
 * Keeps an ordered list of transform reference strings and reads or writes it as one binary
 * record. The record holds a 32-bit header length that must be 8, a 32-bit entry count, then one
 * Unicode string per entry. The add, insert, delete and clear methods edit the in-memory list.
 * loadFromStream appends to that list without clearing it first, and saveToStream writes out
 * whatever it currently holds.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

public class TElOfficeDataSpaceDefinition extends TElOfficeBinaryObject {

	TElStringList FTransformReferences = new TElStringList();

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Empties the list before freeing it, then hands off to the base class.
	 */
	public void Destroy() {
		clear();
		Object[] states28 = { FTransformReferences };
		SBUtils.freeAndNil(states28);
		FTransformReferences = (TElStringList) states28[0];
		super.Destroy();
	}

	public final int add(String transformRef) {
		return FTransformReferences.add(transformRef);
	}

	public final void clear() {
		FTransformReferences.clear();
	}

	public final void delete(int index) {
		FTransformReferences.removeAt(index);
	}

	public final int getCount() {
		return FTransformReferences.getCount();
	}

	public final String getTransformReference(int index) {
		return FTransformReferences.getString(index);
	}

	public final void insert(int index, String transformRef) {
		FTransformReferences.insert(index, transformRef);
	}

	public void loadFromStream(TElStream stream)  {
		int l = 0;
		int i = 0;

		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");

		l = readUInt32(stream);
		// After this check, l is reused for the entry count. The loop flips the sign bit on both
		// sides so the count compares as unsigned: a count of 0xFFFFFFFF becomes 0x7FFFFFFF and
		// still loops, while i=0 becomes the smallest value.
		if (l != 8)
			throw new EElOfficeReadError(733962, "Invalid DataSpacesDefinition header length");

		// the entry count is an unsigned 32-bit value
		for (i = 0, l = readUInt32(stream); (i ^ 0x80000000) < (l ^ 0x80000000); ++i)
			add(readUnicodeString(stream));
	}

	public void saveToStream(TElStream stream)  {
		int i = 0;

		if (stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");
		
		// The fixed 8 and the count are written in the same order loadFromStream reads and checks
		// them.
		getBytes32(stream, 8); // header
		getBytes32(stream, FTransformReferences.getCount());

		for (i = 0; i < FTransformReferences.getCount(); ++i) {
			writeUnicodeString(stream, getTransformReference(i));
		}
	}
}
