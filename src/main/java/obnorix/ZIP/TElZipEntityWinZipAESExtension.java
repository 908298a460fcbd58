/*
 * Holds a version, a vendor code, a key-strength byte and a compression method, and converts them
 * to and from a fixed seven-byte body. The body holds a two-byte version, a two-byte vendor, one
 * key-strength byte and a two-byte compression method. loadFromBuffer checks the version, vendor
 * and key strength as it reads them. The setters and saveToBuffer accept any value.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

public class TElZipEntityWinZipAESExtension extends TElZipEntityExtension {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElZipEntityWinZipAESExtension() {
		super();
		FExtensionType = 0x9901;
		FVersion = 0x0002;
		FVendor = 0x4541;
		FKeyStrength = 0x01;
		// A new object describes version 2 with key strength 1 and compression method 0, and
		// loadFromBuffer would accept these values.
		FActualCompressionMethod = 0x0000;
	}

	public static void fpc_init_typed_consts_helper() {}

	protected int FVersion;
	protected int FVendor;
	protected byte FKeyStrength;
	protected int FActualCompressionMethod;

	@Override
	public void assign(TElZipEntityExtension dest) {
		super.assign(dest);
		if (!(dest instanceof TElZipEntityWinZipAESExtension))
			throw new EElZipError("Invalid type cast");
		TElZipEntityWinZipAESExtension source = (TElZipEntityWinZipAESExtension) dest;
		FVersion = source.FVersion;
		FVendor = source.FVendor;
		FKeyStrength = (byte) (source.FKeyStrength & 0xFF);
		FActualCompressionMethod = source.FActualCompressionMethod;
	}

	public int getActualCompressionMethod() {
		return FActualCompressionMethod;
	}

	@Override
	public int getBodySize() {
		return 7;
	}

	public byte getKeyStrength() {
		return (byte) (FKeyStrength & 0xFF);
	}

	public int getVendor() {
		return FVendor;
	}

	public int getVersion() {
		return FVersion;
	}

	@Override
	public void loadFromBuffer(byte[] Buffer, int Offset, int Count) {
		// Bodies longer than seven bytes are accepted, and the extra bytes are ignored.
		if (Count < 7)
			throw new EElZipError("Extensions parsing error");
		FVersion = SBZipUtils.bufferToUINT16(Buffer, Offset);
		if ((FVersion != 0x0001) && (FVersion != 0x0002))
			throw new EElZipError("Extensions parsing error");
		FVendor = SBZipUtils.bufferToUINT16(Buffer, Offset + 2);
		if (FVendor != 0x4541)
			throw new EElZipError("Extensions parsing error");
		FKeyStrength = (byte) (Buffer[Offset + 4] & 0xFF);
		// The byte is masked before the comparison because Java bytes are signed. Unmasked, 0x80
		// would be -128 and pass a plain check; masked, it is 128 and is rejected, so only 0 to 3
		// get through.
		if ((FKeyStrength & 0xFF) > 0x03)
			throw new EElZipError("Extensions parsing error");
		FActualCompressionMethod = SBZipUtils.bufferToUINT16(Buffer, Offset + 5);
	}

	@Override
	public boolean saveToBuffer(byte[][] Buffer, int Offset, int[] Size) {
		if (getBodySize() <= Size[0]) {

			byte[][] tmpArr = new byte[1][];
			ArrayHelper.clearElement(tmpArr, 0);
			tmpArr[0] = Buffer[0];
			SBZipUtils.uint16ToBuffer(tmpArr, Offset, FVersion);
			Buffer[0] = tmpArr[0];

			tmpArr = new byte[1][];
			ArrayHelper.clearElement(tmpArr, 0);
			tmpArr[0] = Buffer[0];
			SBZipUtils.uint16ToBuffer(tmpArr, (Offset + 2), FVendor);
			Buffer[0] = tmpArr[0];
			Buffer[0][Offset + 4] = (byte) (FKeyStrength & 0xFF);

			tmpArr = new byte[1][];
			ArrayHelper.clearElement(tmpArr, 0);
			tmpArr[0] = Buffer[0];
			SBZipUtils.uint16ToBuffer(tmpArr, (Offset + 5), FActualCompressionMethod);
			Buffer[0] = tmpArr[0];
			// A successful save always reports seven bytes, matching getBodySize.
			Size[0] = 7;
			return true;
		} else {
			Size[0] = getBodySize();
			return false;
		}
	}

	public void setActualCompressionMethod(int Value) {
		FActualCompressionMethod = Value;
	}

	public void setKeyStrength(byte Value) {
		FKeyStrength = (byte) (Value & 0xFF);
	}

	public void setVendor(int Value) {
		FVendor = Value;
	}

	public void setVersion(int Value) {
		FVersion = Value;
	}

}
