/*
 * Holds a 4-byte record header: the record type followed by the record size, each a 16-bit value
 * read from or written to a stream in that order.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeWorkbookRecordInfo extends TElOfficeBinaryObject {
	short FRecordSize;
	short FRecordType;

	public short getRecordSize() {
		return (short) (FRecordSize & 0xFFFF);
	}

	public short getRecordType() {
		return (short) (FRecordType & 0xFFFF);
	}

	@Override
	public void loadFromStream(TElStream stream) {
		if (stream == null) {
			throw new EElOfficeReadError(733956, "No Stream Available");
		}
		// The type is read before the size, and saveToStream keeps the same order, so a load
		// followed by a save reproduces the header. A size of 0x8000 or more comes back from
		// getRecordSize as a negative short.
		FRecordType = (short) (this.readUInt16(stream) & 0xFFFF);
		FRecordSize = (short) (this.readUInt16(stream) & 0xFFFF);

	}

	@Override
	public void saveToStream(TElStream stream) {
		if (stream == null) {
			throw new EElOfficeWriteError(733956, "No Stream Available");
		}
		this.getBytes16(stream, (short) (FRecordType & 0xFFFF));
		this.getBytes16(stream, (short) (FRecordSize & 0xFFFF));
	}

	public void setRecordSize(short value) {
		FRecordSize = (short) (value & 0xFFFF);
	}

	public void setRecordType(short value) {
		FRecordType = (short) (value & 0xFFFF);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
