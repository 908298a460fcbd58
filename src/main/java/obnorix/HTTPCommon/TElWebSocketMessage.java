/*
 * Represents one WebSocket frame: the final and reserved bits, the 4-bit opcode, the mask flag and
 * 4-byte key, and the payload. loadFromBuffer parses a frame from raw bytes, unmasks the payload
 * and records in FFullSize how many bytes the frame took. saveToBuffer writes the frame into a
 * caller buffer and masks only the written copy. performMasking serves both, since XOR with the
 * same key both masks and unmasks. clear, run by the constructor, leaves both arrays empty rather
 * than null.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElWebSocketMessage extends EventSender
{
    static 
	{
        fpc_init_typed_consts_helper();
    }

    protected boolean FFinal;
    protected boolean FRSV3;
    protected boolean FRSV2;
    protected boolean FRSV1;

    protected byte FOpCode;

    protected boolean FMask;


    /**
     * Read four bytes at a time by performMasking; when FMask is set it must hold at least four
     * bytes, or the index i % 4 runs past its end.
     */
    protected byte[] FMaskKey;

    protected byte[] FPayloadData;

    /**
     * Header plus payload byte count of the last frame accepted by loadFromBuffer, so a caller can
     * step past it; zero after clear.
     */
    protected int FFullSize;

    public final long getPayloadLen()
    {
        return (FPayloadData != null? FPayloadData.length : 0);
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

    public final boolean getFragmented()
    {
        // True for a frame that is not final, a continuation frame (opcode 0), or any payload
        // above 125 bytes, the largest that the one-byte length code can carry.
        return !FFinal || ((FPayloadData != null? FPayloadData.length : 0) > 125) || (FOpCode == 0);
    }

    public final void performMasking(byte[][] /* ref */ Buffer, int Offset, int Size)
    {
        if (FMask)
		{
            int cnt = Size - 1;
			int i;
            if (cnt >= 0)
            {
                for (i = 0; i <= cnt; ++i)
                {
                    // The key index counts from Offset, so it restarts at 0 at the payload start;
                    // byte 0x41 with key byte 0x0F becomes 0x4E, and a second pass restores 0x41.
                    Buffer[0][Offset + i] = (byte)((short)(Buffer[0][Offset + i] ^ FMaskKey[i % 4]) & 0xFF);
                }
            }
		}
    }

    public void Destroy()
    {
    	byte[][] tmp0a;
    	byte[][] tmp0b;
        tmp0a = new byte[][]{FMaskKey};
        tmp0b = new byte[][]{FPayloadData};
        SBUtils.releaseArrays(tmp0a, tmp0b);
        FMaskKey = tmp0a[0];
        FPayloadData = tmp0b[0];
        super.Destroy();
    }

    public TElWebSocketMessage()
    {
    	super();
        clear();
    }

    /**
     * Used by the extension chains so they work on a separate message object; every header field,
     * the key, the payload and FFullSize are carried over.
     */
    public TElWebSocketMessage clone_2()
    {
        TElWebSocketMessage result;
        result = null;
        result = new TElWebSocketMessage();
        result.FFinal = FFinal;
        result.FRSV1 = FRSV1;
        result.FRSV2 = FRSV2;
        result.FRSV3 = FRSV3;
        result.FOpCode = FOpCode;
        result.FMask = FMask;
        result.FMaskKey = SBStrUtils.sbCopy(FMaskKey, 0, (FMaskKey != null? FMaskKey.length : 0));
        result.FPayloadData = SBStrUtils.sbCopy(FPayloadData, 0, (FPayloadData != null? FPayloadData.length : 0));
        result.FFullSize = FFullSize;
        return result;
    }

    public boolean loadFromBuffer(byte[] Buffer, int Offset, int Size)
    {
        boolean result = false;
        long Length;
        int HeaderSize;
        byte[] TempArray = new byte[0];
        int CurByte;
        int Tmp8U;
    	byte[][] tmp0a;
        HeaderSize = 2;
        result = false;
        // With fewer than two bytes it returns false and leaves every field untouched; a later
        // false return leaves the flags, opcode and mask flag already overwritten.
        if (Size >= 2)
		{
            CurByte = Buffer[Offset] & 0xFF;
            FFinal = ((CurByte & 0x80) != 0);
            FRSV1 = ((CurByte & 0x40) != 0);
            FRSV2 = ((CurByte & 0x20) != 0);
            FRSV3 = ((CurByte & 0x10) != 0);
            FOpCode = (byte)(CurByte & 0x0F);
            CurByte = Buffer[Offset + 1] & 0xFF;
            FMask = ((CurByte & 0x80) != 0);
            Tmp8U = CurByte & 0x7F;
            // The 7-bit length code selects the layout: up to 125 is the length itself, 126 means
            // a 16-bit big-endian length follows, and 127 means a 64-bit one follows.
            if (Tmp8U <= 125)
			{
                Length = Tmp8U;
            }
            else
            if (Tmp8U == 126)
			{
                HeaderSize += 2;
                // Needs more than HeaderSize bytes, that is, at least one byte past the extended
                // length field.
                if (HeaderSize < Size)
				{
                    Length = SBUtils.swapUInt16(Buffer, Offset + 2) & 0xFFFF;
                }
				else
                    return result;
            }
            else
            if (Tmp8U == 0x7F)
			{
                HeaderSize += 8;
                if (HeaderSize < Size)
				{
                    TempArray = (byte[])ArrayHelper.resizeArray(TempArray, new byte[8], false, true);
                    SBUtils.sbMove(Buffer, Offset + 2, TempArray, 0, 8);
                    Length = SBUtils.swapInt64(SBUtils.getInt64(TempArray, 0));
                    // Lengths that are negative as a signed 64-bit value or too large for a Java
                    // array are refused.
                    if ((Length < 0) || (Length > Integer.MAX_VALUE))
                        return result;
                }
				else
                    return result;
            }
			else
                return result;
            if (FMask)
			{
                if (HeaderSize + 4 <= Size)
				{
                    FMaskKey = (byte[])ArrayHelper.resizeArray(FMaskKey, new byte[4], false, true);
                    SBUtils.sbMove(Buffer, Offset + HeaderSize, FMaskKey, 0, (FMaskKey != null? FMaskKey.length : 0));
                    HeaderSize = HeaderSize + (FMaskKey != null? FMaskKey.length : 0);
                }
				else
                    return result;
            }
            // Example: 0x81 0x85, four key bytes and five payload bytes give HeaderSize 6 and
            // FFullSize 11; any further bytes in Size are not consumed.
            if (Size >= (HeaderSize + Length))
			{
                FPayloadData = (byte[])ArrayHelper.resizeArray(FPayloadData, new byte[(int)Length], false, true);
                SBUtils.sbMove(Buffer, Offset + HeaderSize, FPayloadData, 0, (int)Length);
                tmp0a = new byte[][]{FPayloadData};
                // The payload is unmasked in place after the copy, so after a load FPayloadData
                // holds the unmasked bytes.
                performMasking(tmp0a, 0, (int)Length);
                FPayloadData = tmp0a[0];
                FFullSize = (int)(HeaderSize + Length);
                result = true;
            }
			else
                return result;
        }

        return result;
    }

    public boolean saveToBuffer(byte[][] /* ref */ Buffer, int[] /* ref */ BufSize)
    {
        boolean result = false;
        int SizeNeeded;
        int Pos;
        byte Tmp8U;
        byte Tmp8L;
        int Tmp16U = 0;
        long Tmp64U = 0;
        byte[] tmpBytes;
        // The size is tallied as the header fields are chosen: 2 header bytes plus the payload,
        // then 4 for a mask key and 2 or 8 for an extended length.
        SizeNeeded = 2 + (FPayloadData != null? FPayloadData.length : 0);

        Tmp8U = 0;
        if (FFinal)
		{
            Tmp8U = (byte)(Tmp8U | 0x80);
        }

        if (FRSV1)
		{
            Tmp8U = (byte)(Tmp8U | 0x40);
        }

        if (FRSV2)
		{
            Tmp8U = (byte)(Tmp8U | 0x20);
        }

        if (FRSV3)
		{
            Tmp8U = (byte)(Tmp8U | 0x10);
        }

        Tmp8U = (byte)(Tmp8U | (FOpCode & 0xFF));

        // second header byte: mask bit plus length code
        Tmp8L = 0;
        if (FMask)
		{
            Tmp8L = (byte)0x80;
            SizeNeeded += 4;
        }

        // For example, a 200-byte unmasked payload takes code 126 with length bytes 0x00 0xC8, so
        // 204 bytes are needed.
        if ((FPayloadData != null? FPayloadData.length : 0) <= 125)
		{
            Tmp8L = (byte)(Tmp8L | (FPayloadData != null? FPayloadData.length : 0));
        }
        else
        if (((FPayloadData != null? FPayloadData.length : 0) > 125) && ((FPayloadData != null? FPayloadData.length : 0) <= 65535))
		{
            SizeNeeded += 2;
            Tmp8L = (byte)(Tmp8L | 126);
            Tmp16U = (FPayloadData != null? FPayloadData.length : 0) & 0xFFFF;
        }
		else
		{
            SizeNeeded += 8;
            Tmp8L = (byte)(Tmp8L | 127);
            Tmp64U = (FPayloadData != null? FPayloadData.length : 0);
        }
        // BufSize always receives the needed size, so on false the caller can grow the buffer to
        // that size and retry; on true it is the count written.
        result = BufSize[0] >= SizeNeeded;
        BufSize[0] = SizeNeeded;
        if (result)
		{
            Pos = 2;
            if (FMask)
			{
                // A missing key is filled with four random bytes only once the buffer is known to
                // be large enough; an existing key is reused as is.
                if ((FMaskKey != null? FMaskKey.length : 0) == 0)
				{
                    FMaskKey = (byte[])ArrayHelper.resizeArray(FMaskKey, new byte[4], false, true);
                    SBRandom.sbRndGenerate(FMaskKey, (FMaskKey != null? FMaskKey.length : 0));
                }

            }

            Buffer[0][0] = Tmp8U;
            Buffer[0][1] = Tmp8L;
            if ((Tmp8L & 0x7F) == 126)
			{
                SBUtils.swapUInt16((short)Tmp16U, Buffer, new int[]{Pos});
                Pos += 2;
            }
            else
            if ((Tmp8L & 0x7F) == 127)
			{
                tmpBytes = SBUtils.getByteArrayFromInt64LE(SBUtils.swapInt64(Tmp64U));
                SBUtils.sbMove(tmpBytes, 0, Buffer[0], Pos, (tmpBytes != null? tmpBytes.length : 0));
                Pos += 8;
            }

            if (FMask)
			{
                SBUtils.sbMove(FMaskKey, 0, Buffer[0], Pos, (FMaskKey != null? FMaskKey.length : 0));
                Pos = Pos + (FMaskKey != null? FMaskKey.length : 0);
            }

            SBUtils.sbMove(FPayloadData, 0, Buffer[0], Pos, (FPayloadData != null? FPayloadData.length : 0));
            // Masking runs over the copy in the output buffer, leaving FPayloadData unmasked.
            performMasking(Buffer, Pos, (FPayloadData != null? FPayloadData.length : 0));
        }


        return result;
    }




    public boolean getIsFinal() { return this.FFinal; }
	
    public void setIsFinal(boolean value) {	this.FFinal = value; }
	
    public boolean getRSV3() { return this.FRSV3; }
	
    public void setRSV3(boolean value) {	this.FRSV3 = value; }
	
    public boolean getRSV2() { return this.FRSV2; }
	
    public void setRSV2(boolean value) {	this.FRSV2 = value; }
	
    public boolean getRSV1() { return this.FRSV1; }
	
    public void setRSV1(boolean value) {	this.FRSV1 = value; }
	
    public byte getOpCode() { return this.FOpCode; }
	
    public void setOpCode(byte value) { 
    	this.FOpCode = (byte)(value & 0xFF); 
    }
	
    public boolean getMask() { return this.FMask; }
	
    public void setMask(boolean value) {	this.FMask = value; }
	
    public byte[] getMaskKey() { return this.FMaskKey; }
	
    public void setMaskKey(byte[] value) {	this.FMaskKey = value; }
	
    public byte[] getPayloadData() { return this.FPayloadData; }
	
    public void setPayloadData(byte[] value) {	this.FPayloadData = value; }
	
    public int getFullSize() { return this.FFullSize; }
	
    public static void fpc_init_typed_consts_helper() 
	{
	}


}
