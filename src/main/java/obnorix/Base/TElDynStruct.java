/*
 * Packs and unpacks a binary record laid out like a native struct, using FMemStrm as both buffer
 * and cursor. A subclass overrides doSerialize and doDeserialize to call the write and read
 * methods in the same field order. serialize clears the stream, runs doSerialize, and returns the
 * whole stream as bytes. deserialize loads bytes into the stream, rewinds it and runs
 * doDeserialize. Padding follows one of two schemes: without FAnsiCPaddingMode every scalar
 * occupies max(FMaxFieldLength, size) bytes when alignment is not 1; with it, slop bytes first
 * move the stream position to a multiple of the field's own size. getPointer places the serialized
 * bytes behind a native pointer in FPtr, which deserialize() reads back and freeNativeObjects
 * releases.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElDynStruct extends DestructibleObject {
	protected byte[] FBuf;
	
	protected int FMaxFieldLength;
	
	protected TElMemoryStream FMemStrm;
	
	protected int FAlignment;
	
	protected int FPointerSize;
	
	protected int FLongIntSize;
	
	protected boolean FAnsiCPaddingMode;
	
	protected int FSize;
	
	protected JNI.Pointer FPtr;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElDynStruct(int $Alignment, int $PointerSize, int $LongIntSize, boolean $AnsiCPaddingMode) {
		super();
		
		FMemStrm = new TElMemoryStream();
		FAlignment = $Alignment;
		FPointerSize = $PointerSize;
		FLongIntSize = $LongIntSize;
		FAnsiCPaddingMode = $AnsiCPaddingMode;
		// -1 marks the size as not yet measured for getSize. The no-argument constructor leaves
		// FSize at 0 and FMemStrm null, so it needs further setup before use.
		FSize = -1;
		FPtr = null;
	}
	
	/**
	 * Only valid after getPointer has set FPtr. It copies the pointer's current contents into FBuf
	 * and then parses them.
	 */
	public final void deserialize() {
		if (FPtr == null) throw new EObnoRixError("No internal data to deserialize");
		byte[] $tmp = null;
		$tmp = SBUtils.jByteArrayToByteArray(FPtr.getContent());
		FBuf = $tmp;
		deserialize(FBuf);
	}
	
	public final void readBuf(byte[] $Buf, int $Len) {
		FMemStrm.read($Buf, 0, $Len);
	}
	
	public final JNI.Pointer readPtr() {
		return readPtr(null);
	}
	
	/**
	 * Order matters: clear, write, then rewind to 0, so doDeserialize reads from the first byte
	 * and not from the end of the data just written.
	 */
	public final void deserialize(byte[] $Buf) {
		FMemStrm.clear();
		writeBuf($Buf);
		FMemStrm.setPosition(0);
		doDeserialize();
	}
	
	public final byte[] readBuf(int $Len) {
		byte[] s = null;
		// Allocates a Len-byte target before reading. Later bytes may stay as allocated if the
		// stream holds fewer than Len bytes.
		s = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[$Len], false, true);
		FMemStrm.read(s, 0, $Len);
		return s;
	}
	
	/**
	 * A 4-byte pointer is zero-extended, so readInt returning -1 becomes 4294967295. The caller's
	 * pointer object is reused when it already holds that value; otherwise a new instance is made.
	 * Any width other than 4 or 8 throws.
	 */
	public final JNI.Pointer readPtr(JNI.Pointer $APtr) {
		JNI.Pointer result = null;
		long $tmp = 0;
		switch (FPointerSize) {
			case 4: 
				$tmp = (long)(0xFFFFFFFFL & readInt());
				break;
			case 8: 
				$tmp = readInt64();
				break;
			default: 
				throw new EObnoRixError("Unknown bitness");
			}
		if ($APtr == null || $APtr.getValue() != $tmp) result = JNI.Pointer.getInstance($tmp);
		else result = $APtr;
		return result;
	}
	
	public TElDynStruct() {
		super();
		
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Frees the stream through a one-element array so the field can be set from the slot
	 * afterwards. It then releases any native pointer.
	 */
	@Override
	public void Destroy() {
		Object[] $tmp = new Object[] {
				FMemStrm};
		SBUtils.freeAndNil($tmp);
		FMemStrm = (TElMemoryStream)($tmp[0]);
		freeNativeObjects();
		
		super.Destroy();
	}
	
	public void doDeserialize() {
	}
	
	public void doSerialize() {
	}
	
	public final void freeNativeObjects() {
		if (FPtr != null) {
			FPtr.free();
			FPtr = null;
		}
	}
	
	public int getAlignment() {
		return FAlignment;
	}
	
	public boolean getAnsiCPaddingMode() {
		return FAnsiCPaddingMode;
	}
	
	public byte[] getBuffer() {
		return FBuf;
	}
	
	public int getLongIntSize() {
		return FLongIntSize;
	}
	
	public int getMaxFieldLength() {
		return FMaxFieldLength;
	}
	
	/**
	 * Any earlier pointer is freed first, so a pointer returned by a previous call becomes
	 * invalid. Each call serializes afresh and caches the bytes in FBuf.
	 */
	public final JNI.Pointer getPointer() {
		byte[] $tmp = null;
		if (FPtr != null) freeNativeObjects();
		$tmp = serialize();
		FBuf = $tmp;
		FPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FBuf));
		return FPtr;
	}
	
	public int getPointerSize() {
		return FPointerSize;
	}
	
	/**
	 * For example, with FAlignment 4 and FMaxFieldLength 8, an int takes 8 bytes and a byte takes
	 * 8. With FAlignment 1 the natural size is used.
	 */
	public final int getReadLen(int $Len) {
		return (FAlignment != 1) ? (int)SBUtils.max(FMaxFieldLength, $Len) : $Len;
	}
	
	/**
	 * The size is measured by one full serialization and then cached. Later layout changes do not
	 * update it while FSize stays non-negative.
	 */
	public final int getSize() {
		byte[] $tmp = null;
		if (FSize < 0) {
			$tmp = serialize();
			FSize = ($tmp != null) ? $tmp.length : 0;
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		return FSize;
	}
	
	/**
	 * Without padding mode, the read length is FMaxFieldLength, or Len plus Len mod FAlignment
	 * when Len is larger, and only the first Len bytes are kept. For example, FAlignment 4, max 8,
	 * Len 10 reads 12 bytes and keeps 10; Len 5 reads 8. FAlignment must be nonzero here.
	 */
	public final byte[] readArray(int $Len) {
		byte[] result = null;
		byte[] $tmp = null;
		int $tmp2 = 0;
		if (!FAnsiCPaddingMode) {
			$tmp2 = $Len;
			// aligned fields take at least FMaxFieldLength bytes
			if (FAlignment != 1) {
				$tmp2 = FMaxFieldLength;
				if ($tmp2 < $Len) $tmp2 = $Len % FAlignment + $Len;
			}
			$tmp = readBuf($tmp2);
			result = SBStrUtils.sbCopy($tmp, 0, $Len);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else result = readBuf($Len);
		return result;
	}
	
	public final byte readByte() {
		byte result = 0;
		byte[] $tmp = null;
		if (!FAnsiCPaddingMode) {
			$tmp = readBuf(getReadLen(1));
			result = (byte)($tmp[0] & 0xff);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else {
			$tmp = readBuf(1);
			result = (byte)($tmp[0] & 0xff);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		return result;
	}
	
	public final int readInt() {
		int result = 0;
		byte[] $tmp = null;
		if (!FAnsiCPaddingMode) {
			$tmp = readBuf(getReadLen(4));
			// Little-endian: byte 0 is the lowest. With padding, only the first 4 of the
			// getReadLen bytes count.
			result = ($tmp[0] & 0xff) | (($tmp[1] & 0xff) << 8) | (($tmp[2] & 0xff) << 16) | (($tmp[3] & 0xff) << 24);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else {
			readSlop(4);
			$tmp = readBuf(4);
			result = ($tmp[0] & 0xff) | (($tmp[1] & 0xff) << 8) | (($tmp[2] & 0xff) << 16) | (($tmp[3] & 0xff) << 24);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		return result;
	}
	
	public final long readInt64() {
		long result = 0;
		byte[] $tmp = null;
		if (!FAnsiCPaddingMode) {
			$tmp = readBuf(getReadLen(8));
			result = ((long)(($tmp[0] & 0xff) | (($tmp[1] & 0xff) << 8) | (($tmp[2] & 0xff) << 16) | (($tmp[3] & 0xff) << 24)) & 4294967295L)
				| (((long)(($tmp[4] & 0xff) | (($tmp[5] & 0xff) << 8) | (($tmp[6] & 0xff) << 16) | (($tmp[7] & 0xff) << 24)) & 4294967295L) << 32);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else {
			readSlop(8);
			$tmp = readBuf(8);
			result = ((long)(($tmp[0] & 0xff) | (($tmp[1] & 0xff) << 8) | (($tmp[2] & 0xff) << 16) | (($tmp[3] & 0xff) << 24)) & 4294967295L)
				| (((long)(($tmp[4] & 0xff) | (($tmp[5] & 0xff) << 8) | (($tmp[6] & 0xff) << 16) | (($tmp[7] & 0xff) << 24)) & 4294967295L) << 32);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		return result;
	}
	
	/**
	 * Unlike readInt64, a 4-byte value is sign-extended, so -1 stays -1. Widths other than 4 or 8
	 * return 0 without consuming any bytes.
	 */
	public final long readLongInt() {
		long result = 0;
		switch (FLongIntSize) {
			case 4: 
				result = readInt();
				break;
			case 8: 
				result = readInt64();
				break;
			default: 
				result = 0;
			}
		return result;
	}
	
	/**
	 * Skips bytes until the position is a multiple of $Alignment. For example, position 5 with
	 * alignment 4 skips 3 bytes to reach 8. Values below 2 do nothing.
	 */
	public final void readSlop(int $Alignment) {
		int $tmp = 0;
		if ($Alignment >= 2) {
			$tmp = (int)(FMemStrm.getPosition() % $Alignment);
			if ($tmp != 0) readBuf($Alignment - $tmp);
		}
	}
	
	/**
	 * Layout settings are copied before getSize, so a first-time size measurement of $Data uses
	 * this struct's layout. In padding mode the stream is first aligned to the nested struct's max
	 * field length, matching writeStruct.
	 */
	public final void readStruct(TElDynStruct $Data) {
		$Data.setAlignment(getAlignment());
		$Data.setPointerSize(getPointerSize());
		$Data.setLongIntSize(getLongIntSize());
		byte[] $tmp = null;
		if (FAnsiCPaddingMode) readSlop($Data.getMaxFieldLength());
		$tmp = readArray($Data.getSize());
		$Data.deserialize($tmp);
		SBUtils.releaseArray(new byte[][] { $tmp });
	}
	
	/**
	 * serialize reads the stream back through readBuf and rewinds twice. The stream still holds
	 * the serialized bytes afterwards, positioned at 0.
	 */
	public final byte[] serialize() {
		byte[] result = null;
		SBUtils.emptyArray();
		FMemStrm.clear();
		doSerialize();
		FMemStrm.setPosition(0);
		result = readBuf((int)SBStreams.streamSize(FMemStrm));
		FMemStrm.setPosition(0);
		return result;
	}
	
	public void setAlignment(int value) {
		FAlignment = value;
	}
	
	public void setAnsiCPaddingMode(boolean value) {
		FAnsiCPaddingMode = value;
	}
	
	public void setLongIntSize(int value) {
		FLongIntSize = value;
	}
	
	public void setPointerSize(int value) {
		FPointerSize = value;
	}
	
	/**
	 * Mirrors readArray's length rule so a field written here reads back at the same width. With
	 * FAlignment 1, max is treated as 0 and exactly the data length is written. A null array
	 * writes FMaxFieldLength filler bytes when alignment is not 1.
	 */
	public final void writeArray(byte[] $Data) {
		byte[] $tmp = null;
		int $tmp2 = 0;
		if (!FAnsiCPaddingMode) {
			$tmp2 = (FAlignment != 1) ? FMaxFieldLength : 0;
			if ((($Data != null) ? $Data.length : 0) > $tmp2) $tmp2 = (($Data != null) ? $Data.length : 0) + (($Data != null) ? $Data.length : 0) % FAlignment;
			$tmp = SBBufferUtils.newByteArray($tmp2);
			SBBufferUtils.sbMove($Data, 0, $tmp, 0, ($Data != null) ? $Data.length : 0);
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else writeBuf($Data);
	}
	
	public final void writeBuf(byte[] $Buf) {
		FMemStrm.write($Buf, 0, ($Buf != null) ? $Buf.length : 0);
	}
	
	public final void writeByte(byte $A) {
		byte[] $tmp = null;
		$tmp = new byte[0];
		if (!FAnsiCPaddingMode) {
			$tmp = (byte[]) ArrayHelper.resizeArray($tmp, new byte[getReadLen(1)], false, true);
			$tmp[0] = (byte)($A & 255);
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else {
			$tmp = (byte[]) ArrayHelper.resizeArray($tmp, new byte[1], false, true);
			$tmp[0] = (byte)($A & 255);
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
	}
	
	/**
	 * Writes little-endian. Without padding mode the value fills the first 4 of getReadLen(4)
	 * bytes; with it, slop comes first.
	 */
	public final void writeInt(int $A) {
		byte[] $tmp = null;
		if (!FAnsiCPaddingMode) {
			$tmp = SBBufferUtils.newByteArray(getReadLen(4));
			$tmp[3] = (byte)((byte)(($A >>> 24) & 255));
			$tmp[2] = (byte)((byte)(($A >>> 16) & 255));
			$tmp[1] = (byte)((byte)(($A >>> 8) & 255));
			$tmp[0] = (byte)((byte)($A & 255));
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else {
			writeSlop(4);
			$tmp = SBBufferUtils.newByteArray(4);
			$tmp[3] = (byte)((byte)(($A >>> 24) & 255));
			$tmp[2] = (byte)((byte)(($A >>> 16) & 255));
			$tmp[1] = (byte)((byte)(($A >>> 8) & 255));
			$tmp[0] = (byte)((byte)($A & 255));
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
	}
	
	public final void writeInt64(long $A) {
		byte[] $tmp = null;
		if (!FAnsiCPaddingMode) {
			$tmp = SBBufferUtils.newByteArray(getReadLen(8));
			$tmp[7] = (byte)((byte)(($A >>> 56) & 255));
			$tmp[6] = (byte)((byte)(($A >>> 48) & 255));
			$tmp[5] = (byte)((byte)(($A >>> 40) & 255));
			$tmp[4] = (byte)((byte)(($A >>> 32) & 255));
			$tmp[3] = (byte)((byte)(($A >>> 24) & 255));
			$tmp[2] = (byte)((byte)(($A >>> 16) & 255));
			$tmp[1] = (byte)((byte)(($A >>> 8) & 255));
			$tmp[0] = (byte)((byte)($A & 255));
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
		else {
			writeSlop(8);
			$tmp = SBBufferUtils.newByteArray(8);
			$tmp[7] = (byte)((byte)(($A >>> 56) & 255));
			$tmp[6] = (byte)((byte)(($A >>> 48) & 255));
			$tmp[5] = (byte)((byte)(($A >>> 40) & 255));
			$tmp[4] = (byte)((byte)(($A >>> 32) & 255));
			$tmp[3] = (byte)((byte)(($A >>> 24) & 255));
			$tmp[2] = (byte)((byte)(($A >>> 16) & 255));
			$tmp[1] = (byte)((byte)(($A >>> 8) & 255));
			$tmp[0] = (byte)((byte)($A & 255));
			writeBuf($tmp);
			SBUtils.releaseArray(new byte[][] { $tmp });
		}
	}
	
	/**
	 * Widths other than 4 or 8 write nothing, which keeps it symmetric with readLongInt consuming
	 * nothing.
	 */
	public final void writeLongInt(long $A) {
		switch (FLongIntSize) {
			case 4: 
				writeInt((int)$A);
				break;
			case 8: 
				writeInt64($A);
				break;
			}
	}
	
	public final void writePtr(JNI.Pointer $APtr) {
		switch (FPointerSize) {
			case 4: 
				// The & -1 keeps the whole long, and the int cast keeps its low 32 bits.
				writeInt((int)($APtr.getValue() & -1));
				break;
			case 8: 
				writeInt64($APtr.getValue());
				break;
			}
	}
	
	/**
	 * Writes the filler that readSlop skips, so both sides see the same offsets when their call
	 * order matches.
	 */
	public final void writeSlop(int $Alignment) {
		int $tmp = 0;
		if ($Alignment >= 2) {
			$tmp = (int)(FMemStrm.getPosition() % $Alignment);
			if ($tmp != 0) writeBuf(SBBufferUtils.newByteArray($Alignment - $tmp));
		}
	}
	
	/**
	 * The nested struct serializes into its own stream, so doing so before writeSlop does not move
	 * this stream's position.
	 */
	public final void writeStruct(TElDynStruct $Data) {
		$Data.setAlignment(getAlignment());
		$Data.setPointerSize(getPointerSize());
		$Data.setLongIntSize(getLongIntSize());
		byte[] $tmp = null;
		$tmp = $Data.serialize();
		if (FAnsiCPaddingMode) writeSlop($Data.getMaxFieldLength());
		writeArray($tmp);
		SBUtils.releaseArray(new byte[][] { $tmp });
	}
}
