/*
 * Holds the fields of a workbook beginning-of-file record and fills them from a stream in one
 * fixed order: four 16-bit values, one 32-bit value, two 8-bit values and a final 16-bit value
 * that is skipped. The getters and setters expose each field with no range checks.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

class TElOfficeWorkbookBOF extends TElOfficeBinaryObject {
	/**
	 * The fields are package-private, so other classes in obnorix.Office can set them without the
	 * setters.
	 */
	short FDT;
	int FFlags;
	short FRupBuild;
	short FRupYear;
	short FVers;
	byte FVerLastXLSaved;
	byte FVerLowestBiff;

	public TElOfficeWorkbookBOF() {
		super();
	}

	public short getDocumentType() {
		// A stored value of 0x8000 or more comes back as a negative short; for example, 0x8005
		// gives -32763.
		return (short) (FDT & 0xFFFF);
	}

	public int getFlags() {
		return FFlags;
	}

	public short getRupBuild() {
		return (short) (FRupBuild & 0xFFFF);
	}

	public short getRupYear() {
		return (short) (FRupYear & 0xFFFF);
	}

	public short getVersion() {
		return (short) (FVers & 0xFFFF);
	}

	public byte getVersionLastXLSaved() {
		return (byte) (FVerLastXLSaved & 0xFF);
	}

	public byte getVersionLowestBiff() {
		return (byte) (FVerLowestBiff & 0xFF);
	}

	@Override
	public void loadFromStream(TElStream stream) {
		if (stream == null) {
			throw new EElOfficeReadError(733956, "No Stream Available");
		}
		// The read order is FVers, FDT, FRupBuild, FRupYear, FFlags, FVerLowestBiff,
		// FVerLastXLSaved, then two ignored bytes: 2+2+2+2+4+1+1+2 = 16 bytes in all.
		FVers = (short) (this.readUInt16(stream) & 0xFFFF);
		FDT = (short) (this.readUInt16(stream) & 0xFFFF);
		FRupBuild = (short) (this.readUInt16(stream) & 0xFFFF);
		FRupYear = (short) (this.readUInt16(stream) & 0xFFFF);
		FFlags = this.readUInt32(stream);
		FVerLowestBiff = (byte) (this.readUInt8(stream) & 0xFF);
		FVerLastXLSaved = (byte) (this.readUInt8(stream) & 0xFF);
		// trailing two bytes are read and discarded
		this.readUInt16(stream);
	}

	@Override
	public void saveToStream(TElStream stream) {
		throw new EElOfficeWriteError(733186, "Not implemented");
	}

	public void setDocumentType(short value) {
		FDT = (short) (value & 0xFFFF);
	}

	public void setFlags(int value) {
		FFlags = value;
	}

	public void setRupBuild(short value) {
		FRupBuild = (short) (value & 0xFFFF);
	}

	public void setRupYear(short value) {
		FRupYear = (short) (value & 0xFFFF);
	}

	public void setVersion(short value) {
		FVers = (short) (value & 0xFFFF);
	}

	public void setVersionLastXLSaved(byte value) {
		FVerLastXLSaved = (byte) (value & 0xFF);
	}

	public void setVersionLowestBiff(byte value) {
		FVerLowestBiff = (byte) (value & 0xFF);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
