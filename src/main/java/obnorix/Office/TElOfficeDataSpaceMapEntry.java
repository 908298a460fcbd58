/*
 * Represents one map entry: an owned list of reference components plus a data space name. On disk
 * it is a record whose first 32-bit field gives the record's total byte length, counted from the
 * start of that field. The length is followed by the component count, each component, and the
 * Unicode name. loadFromStream uses the length to check that it consumed exactly the record.
 * saveToStream writes a placeholder first and patches it once the real size is known. Components
 * are owned: clear and delete free them.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceMapEntry extends TElOfficeBinaryObject {

	ArrayList FReferenceComponents = new ArrayList();
	String FDataSpaceName = "";

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		clear();
		Object[] states12 = { FReferenceComponents };
		SBUtils.freeAndNil(states12);
		FReferenceComponents = (ArrayList) states12[0];
		String[] states1 = new String[1];
		ArrayHelper.initStrings(states1, 0);
		states1[0] = FDataSpaceName;
		SBUtils.releaseString(states1);
		FDataSpaceName = states1[0];
		super.Destroy();
	}

	/**
	 * Null is refused with -1, so clear and delete never cast or free a null item.
	 */
	public final int add(TElOfficeDataSpaceReferenceComponent referenceComponent) {
		if (referenceComponent == null)
			return -1;
		else
			return FReferenceComponents.add_2(referenceComponent);
	}

	/**
	 * Frees each component and nulls its slot, then empties the list. Nothing runs on an empty
	 * list.
	 */
	public final void clear() {
		int i = 0;
		int lastIndex = 0;

		lastIndex = FReferenceComponents.getCount() - 1;
		if (lastIndex >= 0) {
			i = 0;
			do {
				((TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(i)).Free();
				FReferenceComponents.setItem(i, null);
				if (i == lastIndex)
					break;
				++i;
			} while (true);
		}
		FReferenceComponents.clear();
	}

	/**
	 * Frees the component before removing it. Out-of-range indexes raise first.
	 */
	public final void delete(int index) {
		if (index < 0 || getCount() <= index)
			throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
		((TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(index)).Free();
		FReferenceComponents.removeAt(index);
	}

	public final int getCount() {
		return FReferenceComponents.getCount();
	}

	public String getDataSpaceName() {
		return FDataSpaceName;
	}

	public final TElOfficeDataSpaceReferenceComponent getReferenceComponent(int index) {
		if (index < 0 || getCount() <= index)
			throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
		return (TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(index);
	}

	/**
	 * Null is ignored, and the index goes to the list unchecked.
	 */
	public final void insert(int index, TElOfficeDataSpaceReferenceComponent referenceComponent) {
		if (referenceComponent != null)
			FReferenceComponents.insert(index, referenceComponent);
	}

	public void loadFromStream(TElStream stream) {
		int l = 0;
		int i = 0;
		long RecordStartPos = 0L;
		Object tmpObj;
		Object[] states17;
		int count = 0;

		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");

		// The start is taken before the length is read because the length covers its own field.
		// For example, a record at position 100 with length 40 must end at 140.
		RecordStartPos = stream.getPosition();
		l = readUInt32(stream);
		// Masking widens the length as unsigned, so a value above 2^31-1 does not become a
		// negative offset.
		RecordStartPos += (long) (l) & 0xFFFFFFFFL; // length is unsigned

		count = readUInt32(stream);
		i = 0;
		// Signed comparison with the sign bit flipped acts as an unsigned count > 0 test. A count
		// of 0 skips straight to the name.
		if ((count ^ 0x80000000) > (i ^ 0x80000000)) {
			do {
				tmpObj = new TElOfficeDataSpaceReferenceComponent();
				// A component that fails to load is freed and the error rethrown. Components read
				// before it stay in the list.
				try {
					((TElOfficeDataSpaceReferenceComponent) tmpObj).loadFromStream(stream);
					add((TElOfficeDataSpaceReferenceComponent) tmpObj);
				} catch (Throwable e) {
					states17 = new Object[] { tmpObj };
					SBUtils.freeAndNil(states17);
					tmpObj = states17[0];
					throw e;
				}
				if (i == count - 1)
					break;
				++i;
			} while (true);
		}
		// The name follows all components, matching the order saveToStream writes.
		FDataSpaceName = readUnicodeString(stream);

		// A record that is shorter or longer than its stated length raises here. By then the
		// components and name have already been stored.
		if (stream.getPosition() != RecordStartPos)
			throw new EElOfficeReadError(733961, "Invalid DataSpacesMapEntry length");
	}

	public void saveToStream(TElStream stream) {
		long RecordStartPos = 0L;
		long RecordEndPos = 0L;
		int l = 0;
		int i = 0;
		int lastIndex = 0;

		if (stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");

		// The start is remembered so the length field can be rewritten once the record's end is
		// known.
		RecordStartPos = stream.getPosition();
		
		getBytes32(stream, 0); // Placeholder

		getBytes32(stream, FReferenceComponents.getCount());

		lastIndex = FReferenceComponents.getCount() - 1;
		if (lastIndex >= 0) {
			i = 0;
			do {
				((TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(i)).saveToStream(stream);
				if (i == lastIndex)
					break;
				++i;
			} while (true);
		}

		writeUnicodeString(stream, FDataSpaceName);

		RecordEndPos = stream.getPosition();

		// The length runs from the placeholder's own start to the end of the name, matching what
		// loadFromStream expects.
		l = (int) (RecordEndPos - RecordStartPos);

		// Seeks back to overwrite the zero placeholder with the real length.
		stream.setPosition(RecordStartPos);
		getBytes32(stream, l);

		// Moves to the end of the record so the caller's next write lands after it. l is masked so
		// it is added as unsigned.
		stream.setPosition(RecordStartPos + ((long) l & 0xFFFFFFFFL));
	}

	public void setDataSpaceName(String value) {
		FDataSpaceName = value;
	}
}
