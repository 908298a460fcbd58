/*
 * Stores an optional pair of 16-bit user and group IDs whose extension body is either empty or
 * four bytes, UID first and GID second. FUIDAndGIDAvailable chooses between the two sizes for
 * getBodySize and saveToBuffer.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

public class TElZipEntityUnix2Extension extends TElZipEntityExtension {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElZipEntityUnix2Extension() {
		super();
		FExtensionType = 0x7855;

		FUID = 0;
		FGID = 0;
		FUIDAndGIDAvailable = false;
	}

	public static void fpc_init_typed_consts_helper() {}

	protected int FUID;
	protected int FGID;
	protected boolean FUIDAndGIDAvailable;

	@Override
	public void assign(TElZipEntityExtension dest) {
		super.assign(dest);
		if (!(dest instanceof TElZipEntityUnix2Extension))
			throw new EElZipError("Invalid type cast");
		TElZipEntityUnix2Extension source = (TElZipEntityUnix2Extension) dest;
		FUID = source.FUID;
		FGID = source.FGID;
		FUIDAndGIDAvailable = source.FUIDAndGIDAvailable;
	}

	@Override
	public int getBodySize() {
		// No IDs means an empty body, so saveToBuffer then succeeds and writes nothing even when
		// Size[0] is zero.
		return !FUIDAndGIDAvailable ? 0 : 4;
	}

	public int getGID() {
		return FGID;
	}

	public int getUID() {
		return FUID;
	}

	public boolean getUIDAndGIDAvailable() {
		return FUIDAndGIDAvailable;
	}

	@Override
	public void loadFromBuffer(byte[] Buffer, int Offset, int Count) {
		if ((Count != 0) && (Count != 4))
			throw new EElZipError("Extensions parsing error");
		// An empty body leaves the flag and both IDs as they were, so reading an empty body into
		// an object that already has IDs keeps them.
		if (Count > 0) {
			FUIDAndGIDAvailable = true;
			FUID = SBZipUtils.bufferToUINT16(Buffer, Offset);
			FGID = SBZipUtils.bufferToUINT16(Buffer, Offset + 2);
		}
	}

	@Override
	public boolean saveToBuffer(byte[][] Buffer, int Offset, int[] Size) {
		// Size[0] carries the available space in and the required size out; false means nothing
		// was written.
		if (getBodySize() <= Size[0]) {
			if (FUIDAndGIDAvailable) {

				byte[][] tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint16ToBuffer(tmpArr, Offset, FUID);
				Buffer[0] = tmpArr[0];

				tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint16ToBuffer(tmpArr, (Offset + 2), FGID);
				Buffer[0] = tmpArr[0];
			}
			Size[0] = getBodySize();
			return true;
		} else {
			Size[0] = getBodySize();
			return false;
		}
	}

	public void setGID(int Value) {
		FGID = Value;
	}

	public void setUID(int Value) {
		FUID = Value;
	}

	public void setUIDAndGIDAvailable(boolean Value) {
		FUIDAndGIDAvailable = Value;
	}

}
