/*
 * Keeps a modification time, an access time and optional 16-bit user and group IDs, and reads or
 * writes them as an extension body of 8 bytes, or 12 when the IDs are present. FUIDAndGIDAvailable
 * decides both the size getBodySize reports and whether saveToBuffer writes the IDs.
 * loadFromBuffer sets the flag from the body length. New objects start with both times set to the
 * current time and no IDs.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDateUtils;

public class TElZipEntityUnix1Extension extends TElZipEntityExtension {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElZipEntityUnix1Extension() {
		super();
		FExtensionType = 0x5855;
		// The SBArcBase setting at construction decides whether the starting times come from local
		// or UTC clock time, and the converted Unix time is narrowed to int.
		if (!SBArcBase.getUseUTCTimeInNewEntries()) {
			FModifyTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
			FAccessTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
		} else {
			FModifyTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
			FAccessTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
		}

		FUID = 0;
		FGID = 0;
		FUIDAndGIDAvailable = false;
	}

	public static void fpc_init_typed_consts_helper() {}

	protected int FModifyTime;
	protected int FAccessTime;
	protected int FUID;
	protected int FGID;
	protected boolean FUIDAndGIDAvailable;

	@Override
	public void assign(TElZipEntityExtension dest) {
		super.assign(dest);
		if (!(dest instanceof TElZipEntityUnix1Extension))
			throw new EElZipError("Invalid type cast");
		TElZipEntityUnix1Extension source = (TElZipEntityUnix1Extension) dest;
		FModifyTime = source.FModifyTime;
		FAccessTime = source.FAccessTime;
		FUID = source.FUID;
		FGID = source.FGID;
		FUIDAndGIDAvailable = source.FUIDAndGIDAvailable;
	}

	public int getAccessTime() {
		return FAccessTime;
	}

	@Override
	public int getBodySize() {
		return !FUIDAndGIDAvailable ? 8 : 12;
	}

	public int getGID() {
		return FGID;
	}

	public int getModifyTime() {
		return FModifyTime;
	}

	public int getUID() {
		return FUID;
	}

	public boolean getUIDAndGIDAvailable() {
		return FUIDAndGIDAvailable;
	}

	@Override
	public void loadFromBuffer(byte[] Buffer, int Offset, int Count) {
		// Only 8- and 12-byte bodies are accepted, so a body of any other length, including one
		// with extra trailing bytes, raises EElZipError.
		if ((Count != 8) && (Count != 12))
			throw new EElZipError("Extensions parsing error");
		FModifyTime = SBZipUtils.bufferToUINT32(Buffer, Offset);
		FAccessTime = SBZipUtils.bufferToUINT32(Buffer, Offset + 4);
		// With an 8-byte body the IDs are not read, so FUID and FGID keep whatever values they
		// held before.
		FUIDAndGIDAvailable = Count > 8;
		if (FUIDAndGIDAvailable) {
			FUID = SBZipUtils.bufferToUINT16(Buffer, Offset + 8);
			FGID = SBZipUtils.bufferToUINT16(Buffer, Offset + 10);
		}
	}

	@Override
	public boolean saveToBuffer(byte[][] Buffer, int Offset, int[] Size) {
		// Size[0] holds the space available on entry and the body size on return. When space is
		// short, nothing is written and false is returned, so the caller learns the needed size
		// from Size[0].
		if (getBodySize() <= Size[0]) {

			byte[][] tmpArr = new byte[1][];
			ArrayHelper.clearElement(tmpArr, 0);
			tmpArr[0] = Buffer[0];
			// Each helper call works on a one-element holder, and copying the holder back keeps
			// Buffer[0] pointing at whichever array the helper leaves there.
			SBZipUtils.uint32ToBuffer(tmpArr, Offset, FModifyTime);
			Buffer[0] = tmpArr[0];

			tmpArr = new byte[1][];
			ArrayHelper.clearElement(tmpArr, 0);
			tmpArr[0] = Buffer[0];
			SBZipUtils.uint32ToBuffer(tmpArr, (Offset + 4), FAccessTime);
			Buffer[0] = tmpArr[0];
			if (FUIDAndGIDAvailable) {

				tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint16ToBuffer(tmpArr, (Offset + 8), FUID);
				Buffer[0] = tmpArr[0];

				tmpArr = new byte[1][];
				ArrayHelper.clearElement(tmpArr, 0);
				tmpArr[0] = Buffer[0];
				SBZipUtils.uint16ToBuffer(tmpArr, (Offset + 10), FGID);
				Buffer[0] = tmpArr[0];
			}
			Size[0] = getBodySize();
			return true;
		} else {
			Size[0] = getBodySize();
			return false;
		}
	}

	public void setAccessTime(int Value) {
		FAccessTime = Value;
	}

	public void setGID(int Value) {
		FGID = Value;
	}

	public void setModifyTime(int Value) {
		FModifyTime = Value;
	}

	public void setUID(int Value) {
		FUID = Value;
	}

	public void setUIDAndGIDAvailable(boolean Value) {
		FUIDAndGIDAvailable = Value;
	}

}
