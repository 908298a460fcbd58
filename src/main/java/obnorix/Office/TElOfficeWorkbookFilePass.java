/*
 * Reads and writes a single 16-bit value, kept as the encryption type, with nothing before or
 * after it in the stream.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

class TElOfficeWorkbookFilePass extends TElOfficeBinaryObject {
	short FEncryptionType;

	public TElOfficeWorkbookFilePass() {
		super();
		FEncryptionType = 0;
	}

	public short getEncryptionType() {
		return (short) (FEncryptionType & 0xFFFF);
	}

	@Override
	public void loadFromStream(TElStream stream) {
		if (stream == null) {
			throw new EElOfficeReadError(733956, "No Stream Available");
		}
		// The value is replaced only after the null check passes, so a null stream leaves the
		// previous value in place.
		FEncryptionType = (short) (this.readUInt16(stream) & 0xFFFF);
	}

	@Override
	public void saveToStream(TElStream stream) {
		if (stream == null) {
			throw new EElOfficeWriteError(733956, "No Stream Available");
		}
		this.getBytes16(stream, (short) (FEncryptionType & 0xFFFF));
	}

	public void setEncryptionType(short value) {
		FEncryptionType = (short) (value & 0xFFFF);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
