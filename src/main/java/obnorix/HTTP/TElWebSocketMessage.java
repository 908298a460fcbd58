/*
 * Models one WebSocket frame: header bits, opcode, an optional 4-byte mask key and the payload.
 * loadFromBuffer parses the wire layout into the fields and unmasks the payload. saveToBuffer
 * writes the fields back out in the same layout and masks the bytes in the output buffer.
 * performMasking is the XOR step both of them share, and FFullSize records the header-plus-payload
 * size of the last frame parsed successfully.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElWebSocketMessage extends DestructibleObject
{
	protected boolean FFinal;
	protected boolean FRSV1;
	protected boolean FRSV2;
	protected boolean FRSV3;
	protected byte FOpCode;
	protected boolean FMask;
	protected byte[] FMaskKey;
	protected byte[] FPayloadData;
	/**
	 * Header plus payload bytes of the frame last read by loadFromBuffer; saveToBuffer does not
	 * update it.
	 */
	protected int FFullSize;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebSocketMessage()
	{
		super();
		// Starts from empty arrays rather than null.
		clear();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy() 
	{
		byte[][] tempRefFMaskKey = new byte[1][];
		ArrayHelper.initByteArrays(tempRefFMaskKey, 0);
		tempRefFMaskKey[0] = FMaskKey;
		byte[][] tempRefFPayloadData = new byte[1][];
		ArrayHelper.initByteArrays(tempRefFPayloadData, 0);
		tempRefFPayloadData[0] = FPayloadData;
		SBUtils.releaseArrays(tempRefFMaskKey, tempRefFPayloadData);
		FMaskKey = tempRefFMaskKey[0];
		FPayloadData = tempRefFPayloadData[0];
		super.Destroy();
	}
	public final void clear()
	{
		FFinal = false;
		FRSV1 = false;
		FRSV2 = false;
		FRSV3 = false;
		FOpCode = 0;
		FMask = false;
		FFullSize = 0;
		FMaskKey = new byte[0];
		FPayloadData = new byte[0];
	}

	public TElWebSocketMessage clone_2()
	{
		TElWebSocketMessage result = new TElWebSocketMessage();
		result.FFinal = this.FFinal;
		result.FRSV1 = this.FRSV1;
		result.FRSV2 = this.FRSV2;
		result.FRSV3 = this.FRSV3;
		result.FOpCode = this.FOpCode;
		result.FMask = this.FMask;
		// Both arrays go through SBStrUtils.sbCopy over their full length; a null array is passed
		// with length 0.
		result.FMaskKey = SBStrUtils.sbCopy(this.FMaskKey, 0, (this.FMaskKey != null) ? this.FMaskKey.length : 0);
		result.FPayloadData = SBStrUtils.sbCopy(this.FPayloadData, 0, (this.FPayloadData != null) ? this.FPayloadData.length : 0);
		result.FFullSize = this.FFullSize;
		return result;
	}

	public final boolean getFragmented()
	{
		boolean result;
		// True for a non-final frame, for opcode 0 (a continuation frame) or for a payload over
		// 125 bytes, which no longer fits the 7-bit length. For example, a final 200-byte frame
		// with opcode 1 counts as fragmented.
		result = (!(FFinal) || ((FPayloadData != null) && (FPayloadData.length > 125)) || (FOpCode == 0));
		return result;
	}

	public int getFullSize()
	{
		return FFullSize;
	}

	public boolean getIsFinal()
	{
		return FFinal;
	}

	public boolean getMask()
	{
		return FMask;
	}

	public byte[] getMaskKey()
	{
		return FMaskKey;
	}

	public byte getOpCode()
	{
		return FOpCode;
	}

	public byte[] getPayloadData()
	{
		return FPayloadData;
	}

	public final long getPayloadLen()
	{
		return (FPayloadData != null) ? FPayloadData.length : 0;
	}

	public boolean getRSV1()
	{
		return FRSV1;
	}

	public boolean getRSV2()
	{
		return FRSV2;
	}

	public boolean getRSV3()
	{
		return FRSV3;
	}

	/**
	 * buffSize counts the bytes available from pointerPosition, and all offsets below are relative
	 * to pointerPosition. Returns false when the frame is not yet complete; fields already set
	 * from the first two bytes keep their new values.
	 */
	public boolean loadFromBuffer(byte[] inputRef, int pointerPosition, int buffSize)
	{
		boolean result;
		long dataLen;
		long fullHeadLen;
		long totalLen;
		int pos;
		result = false;
		if (buffSize >= 2)
		{
			// Byte 0: bit 0x80 is the final flag, bits 0x40, 0x20 and 0x10 are the three reserved
			// bits, and the low nibble is the opcode.
			if ((short)((short)(inputRef[pointerPosition] & 0xff) & 0x80) == 0)
			{
				FFinal = false;
			}
			else
			{
				FFinal = true;
			}
			if ((short)((short)(inputRef[pointerPosition] & 0xff) & 0x40) == 0)
				FRSV1 = false;
			else
				FRSV1 = true;
			if ((short)((short)(inputRef[pointerPosition] & 0xff) & 0x20) == 0)
				FRSV2 = false;
			else
				FRSV2 = true;
			if ((short)((short)(inputRef[pointerPosition] & 0xff) & 0x10) == 0)
				FRSV3 = false;
			else
				FRSV3 = true;
			FOpCode = (byte)((short)((short)(inputRef[pointerPosition] & 0xff) & 0x0f) & 0xff);
			if ((short)((short)(inputRef[pointerPosition + 1] & 0xff) & 0x80) == 0)
			{
				FMask = false;
			}
			else
			{
				FMask = true;
			}
			// Byte 1: bit 0x80 is the mask flag and the low 7 bits are the length, where 126 and
			// 127 select a 16-bit or 64-bit length that follows.
			dataLen = ((short)((short)(inputRef[pointerPosition + 1] & 0xff) & 0x7f) & 0xff);
			pos = 2;
			if (dataLen > 125)
			{
				if (dataLen == 126)
				{
					// The 16-bit length occupies bytes 2 and 3, so the header is 4 bytes; this
					// test asks for at least 5 bytes.
					if (4 < buffSize)
					{
						pos = 4;
						dataLen = SBUtils.swapUInt16(inputRef, pointerPosition + 2) & 0xffff;
					}
					else
						return result;
				}
				else
				{
					if (dataLen == 127)
					{
						if (10 < buffSize)
						{
							// Example: a length field of 127 is followed by 8 length bytes at
							// offsets 2 to 9, which are byte-swapped into dataLen, giving a
							// 10-byte header.
							pos = 10;
							byte[] tempVar = {};
							tempVar = (byte[])ArrayHelper.resizeArray(tempVar, new byte[8], false, true);
							SBBufferUtils.sbMove(inputRef, pointerPosition + 2, tempVar, 0, 8);
							long tempInt64Var = SBUtils.getInt64(tempVar, 0);
							dataLen = SBUtils.swapInt64(tempInt64Var);
						}
						else
							return result;
					}
					else
						return result;
				}
			}
			if (FMask)
			{
				// The 4-byte key follows the length fields; for example, bytes 0x81 0x85 give a
				// 6-byte header before a 5-byte payload.
				if ((pos + 4) <= buffSize)
				{
					FMaskKey = (byte[])ArrayHelper.resizeArray(FMaskKey, new byte[4], false, true);
					SBBufferUtils.sbMove(inputRef, pointerPosition + pos, FMaskKey, 0, (FMaskKey != null) ? FMaskKey.length : 0);
					pos = pos + ((FMaskKey != null) ? FMaskKey.length : 0);
				}
				else
					return result;
			}
			fullHeadLen = pos;
			// A swapped 64-bit length with its top bit set comes out negative. Any length beyond
			// the remaining bytes means the payload has not fully arrived.
			if ((dataLen < 0) || (dataLen > buffSize - fullHeadLen))
				return result;
			totalLen = fullHeadLen + dataLen;
			if (buffSize >= totalLen)
			{
				FPayloadData = (byte[])ArrayHelper.resizeArray(FPayloadData, new byte[(int)(dataLen)], false, true);
				SBBufferUtils.sbMove(inputRef, pointerPosition + pos, FPayloadData, 0, (int)dataLen);
				byte[][] tempRefFPayloadData = new byte[1][];
				ArrayHelper.initByteArrays(tempRefFPayloadData, 0);
				tempRefFPayloadData[0] = FPayloadData;
				// Unmasking happens in place, so the stored payload is the plain data.
				performMasking(tempRefFPayloadData, 0, (int)dataLen);
				FPayloadData = tempRefFPayloadData[0];
				// Example: 0x81 0x05 followed by 5 payload bytes gives a final frame, opcode 1, no
				// mask and FFullSize 7.
				FFullSize = (int)(totalLen);
				result = true;
			}
		}
		return result;
	}

	// XORs len bytes of data[0] starting at start with the 4-byte mask key, if masking is on
	public final void performMasking(byte[][] data, int start, int len)
	{
		int i = 0;
		if (FMask)
		{
			for(i = 0; i <= len - 1; i++)
			{
				// The key index restarts at start, so byte start+i uses key byte i mod 4. Applying
				// the same call twice restores the data, and with FMask set the key must hold at
				// least 4 bytes.
				data[0][start + i] = (byte)((FMaskKey[i % 4] & 0xff ^ data[0][start + i] & 0xff) & 0xff);
			}
		}
	}

	// On success and on a too small buffer, buffLen[0] receives the full frame size
	public boolean saveToBuffer(byte[][] buff, int[] buffLen)
	{
		boolean result;
		int bytePayload;
		int byte0;
		int byte1;
		int extLenField;
		long extLen64;
		int head_len;
		byte[] tempArray;
		result = false;
		bytePayload = ((FPayloadData != null) ? FPayloadData.length : 0);
		// head_len first holds the whole frame size, header plus payload, for the capacity check.
		// Later it is reused for the header length alone.
		head_len = 2 + bytePayload;
		byte0 = 0;
		if (!FFinal)
			byte0 = byte0 | 0x00;
		else
			byte0 = byte0 | 0x80;
		if (FRSV1)
			byte0 = byte0 | 0x40;
		if (FRSV2)
			byte0 = byte0 | 0x20;
		if (FRSV3)
			byte0 = byte0 | 0x10;
		byte0 = byte0 | (FOpCode & 0xff);
		byte1 = 0;
		if (!FMask)
			byte0 = byte0 | 0x00;
		else
		{
			byte1 = byte1 | 0x80;
			head_len += 4;
		}
		extLenField = 0;
		extLen64 = 0;
		// Lengths up to 125 fit in byte 1, lengths up to 65535 take 126 plus a 16-bit field, and
		// larger ones take 127 plus a 64-bit field. For example, a masked 200-byte payload needs
		// 2+2+4+200 = 208 bytes.
		if (bytePayload <= 125)
			byte1 = byte1 | bytePayload;
		else
		{
			if ((bytePayload > 125) && (bytePayload <= 65535))
			{
				byte1 |= 126;
				head_len += 2;
				extLenField = 65535 & bytePayload;
			}
			else
			{
				byte1 |= 127;
				head_len += 8;
				extLen64 = bytePayload;
			}
		}
		// This works as a size query: a too-small buffLen[0] receives the needed size and nothing
		// is written.
		if (buffLen[0] < head_len)
		{
			buffLen[0] = head_len;
			return result;
		}
		byte1 = byte1 & 0xff;
		byte0 = byte0 & 0xff;
		if (FMask)
		{
			// A random key is made only after the capacity check passes, and it stays in FMaskKey
			// for later calls.
			if ((FMaskKey == null) || (FMaskKey.length == 0))
			{
				FMaskKey = (byte[])ArrayHelper.resizeArray(FMaskKey, new byte[4], false, true);
				SBRandom.sbRndGenerate(FMaskKey, (FMaskKey != null) ? FMaskKey.length : 0);
			}
		}
		buff[0][0] = (byte)byte0;
		buff[0][1] = (byte)byte1;
		switch (byte1 & 127)
		{
			case 126 :
				byte[][] tempRefBuff = new byte[1][];
				ArrayHelper.initByteArrays(tempRefBuff, 0);
				tempRefBuff[0] = buff[0];
				// Writes the 16-bit length at offset 2 in swapped byte order.
				SBUtils.swapUInt16((short)extLenField, tempRefBuff, new int[]{2});
				buff[0] = tempRefBuff[0];
				head_len = 4;
				break;
			case 127 :
				// The 64-bit length is swapped and then laid out little-endian, placing its 8
				// bytes at offsets 2 to 9.
				tempArray = SBBufferUtils.getByteArrayFromInt64LE(SBUtils.swapInt64(extLen64));
				SBBufferUtils.sbMove(tempArray, 0, buff[0], 2, (tempArray != null) ? tempArray.length : 0);
				head_len = 10;
				break;
			default :
				head_len = 2;
				break;
		}
		if (FMask)
		{
			SBBufferUtils.sbMove(FMaskKey, 0, buff[0], head_len, (FMaskKey != null) ? FMaskKey.length : 0);
			head_len = head_len + ((FMaskKey != null) ? FMaskKey.length : 0);
		}
		SBBufferUtils.sbMove(FPayloadData, 0, buff[0], head_len, bytePayload);
		byte[][] tempRefBuff1 = new byte[1][];
		ArrayHelper.initByteArrays(tempRefBuff1, 0);
		tempRefBuff1[0] = buff[0];
		// Masking runs over the copy in buff, so FPayloadData stays unmasked.
		performMasking(tempRefBuff1, head_len, bytePayload);
		buff[0] = tempRefBuff1[0];
		// On success buffLen[0] becomes the number of bytes written, which equals the size the
		// capacity check required.
		buffLen[0] = head_len + bytePayload;
		result = true;
		return result;
	}

	public void setIsFinal(boolean value)
	{
		FFinal = value;
	}

	public void setMask(boolean value)
	{
		FMask = value;
	}

	public void setMaskKey(byte[] value)
	{
		FMaskKey = value;
	}

	public void setOpCode(byte value)
	{
		FOpCode = value;
	}

	public void setPayloadData(byte[] value)
	{
		FPayloadData = value;
	}

	public void setRSV1(boolean value)
	{
		FRSV1 = value;
	}

	public void setRSV2(boolean value)
	{
		FRSV2 = value;
	}

	public void setRSV3(boolean value)
	{
		FRSV3 = value;
	}
}
