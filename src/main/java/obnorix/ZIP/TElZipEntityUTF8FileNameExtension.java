/*
 * Holds a file name as raw bytes together with a version byte and a CRC-32 value, and converts
 * them to and from an extension body laid out as one version byte, a four-byte CRC and then the
 * name bytes. setFileName computes the CRC when a name is set. loadFromBuffer recomputes the CRC
 * over the loaded name and records in FCRC32Valid whether it matches the stored value.
 * saveToBuffer writes the fields back in the layout that getBodySize measures.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBUtils;

public class TElZipEntityUTF8FileNameExtension extends TElZipEntityExtension {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElZipEntityUTF8FileNameExtension() {
		super();
		FExtensionType = 0x7075;
		FVersion = 0x01;
		FCRC32 = 0x00000000;
		FFileName = SBUtils.emptyArray();
		// A new object has no name and a CRC field of zero yet is flagged valid; only
		// loadFromBuffer and setCRC32Valid change the flag.
		FCRC32Valid = true;
	}

	public static void fpc_init_typed_consts_helper() {}

	@Override
	public void Destroy() {
		// The name is passed to SBUtils.releaseArray in a one-element holder, and whatever the
		// holder contains afterwards becomes FFileName.
		byte[][] tmpArr = new byte[1][];
		ArrayHelper.clearElement(tmpArr, 0);
		tmpArr[0] = FFileName;
		SBUtils.releaseArray(tmpArr);
		FFileName = tmpArr[0];
		super.Destroy();
	}

	protected int FVersion;
	protected int FCRC32;
	protected byte[] FFileName;
	protected boolean FCRC32Valid;

	@Override
	public void assign(TElZipEntityExtension dest) {
		super.assign(dest);
		if (!(dest instanceof TElZipEntityUTF8FileNameExtension)) throw new EElZipError("Invalid type cast");
		TElZipEntityUTF8FileNameExtension source = (TElZipEntityUTF8FileNameExtension) dest;
		FVersion = source.getVersion();
		FCRC32 = source.getCRC32();
		FFileName = SBBufferUtils.cloneArray(source.getFileName());
	}

	@Override
	public int getBodySize() {
		// The body is five fixed bytes plus the name, so a 5-byte name gives a 10-byte body; a
		// null name counts as zero bytes.
		return (int) (5 + (FFileName !=null ?  FFileName.length : 0));
	}

	public int getCRC32() {
		return FCRC32;
	}

	public boolean getCRC32Valid() {
		return FCRC32Valid;
	}

	public byte[] getFileName() {
		return FFileName;
	}

	public int getVersion() {
		return FVersion;
	}

	@Override
	public void loadFromBuffer(byte[] Buffer, int Offset, int Count) {
		// Bodies shorter than the five fixed bytes are rejected, and every byte after them is
		// taken as the name.
		if (Count < 5) throw new EElZipError("Extensions parsing error");
		FVersion = Buffer[Offset] & 0xFF;
		FCRC32 = SBZipUtils.bufferToUINT32(Buffer, Offset + 1);
		FFileName = (byte[]) ArrayHelper.selectArray(FFileName , new byte[Count - 5], false, true);
		SBBufferUtils.sbMove(Buffer, Offset + 5, FFileName, 0, Count - 5);

		// The check uses the same complemented crc32 expression that setFileName stores, so a name
		// set there and saved with its CRC compares equal when loaded.
		if (~SBCRC.crc32(FFileName, FFileName != null ? FFileName.length : 0, 0xFFFFFFFF) != FCRC32) {
			FCRC32Valid = false;
		} else {
			FCRC32Valid = true;
		}
	}

	@Override
	public boolean saveToBuffer(byte[][] Buffer, int Offset, int[] Size) {
		if (getBodySize() <= Size[0]) {
			Buffer[0][Offset] = (byte) (FVersion & 0xFF);

			byte[][] tmpArr = new byte[1][];
			ArrayHelper.clearElement(tmpArr, 0);
			tmpArr[0] = Buffer[0];
			SBZipUtils.uint32ToBuffer(tmpArr, Offset + 1, FCRC32);
			Buffer[0] = tmpArr[0];

			SBBufferUtils.sbMove(FFileName, 0, Buffer[0], (Offset + 5), FFileName != null ? FFileName.length : 0);
			Size[0] = getBodySize();
			return true;
		} else {
			Size[0] = getBodySize();
			return false;
		}
	}

	public void setCRC32(int Value) {
		FCRC32 = Value;
	}

	public void setCRC32Valid(boolean Value) {
		FCRC32Valid = Value;
	}

	public final void setFileName(byte[] Value) {
		FFileName = SBBufferUtils.cloneArray(Value);
		FCRC32 = ~SBCRC.crc32(Value, Value != null ? Value.length : 0, 0xFFFFFFFF);
	}

}
