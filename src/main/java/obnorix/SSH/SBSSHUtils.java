/*
 * Static helpers that read and write SSH wire values in byte arrays. They cover big-endian 16-,
 * 32- and 64-bit integers, booleans, length-prefixed strings and buffers, SSH1 and SSH2
 * multiple-precision integers, and conversions to and from Date. Each reader takes a start offset
 * Pos and an end bound Size and returns only the value; the caller works out the next offset
 * itself. A reader throws EElSSHError with SInvalidSize when its length bytes, or the field they
 * describe, would run past Size. Writers return new arrays, and nothing is shared between calls.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;

public final class SBSSHUtils
{	
	/**
	 * Message used for every EElSSHError thrown by the length checks below.
	 */
	static final String SInvalidSize = "Invalid size";
	static final short MAX_STRING_SIZE = (short)32768;

	/**
	 * 86,400,000, which still fits in an int.
	 */
	public static final int MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final int SECONDS_PER_DAY = 24 * 60 * 60;

	/**
	 * True when the first byte is non-zero; a Size of zero or less yields false instead of reading
	 * the array.
	 */
	public static final boolean readBoolean(byte[] Data, int Size)
	{
		if (Size > 0)
		{
			return (int)(Data[0] & 0xff) != 0;
		}
		return false;
	}

	/**
	 * Same as the form above, but reads at Pos and treats Pos at or past DataSize as false.
	 */
	public static final boolean readBoolean(byte[] Data, int Pos, int DataSize)
	{
		if (Pos < DataSize)
		{
			return (int)(Data[Pos] & 0xff) != 0;
		}
		return false;
	}  

	/**
	 * Results come back through the first element of each one-element array; the hour, minute and
	 * second getters are the deprecated local-time Date accessors.
	 */
	public static final void decodeTime(Date dt, short[] h, short[] m, short[] s, short[] i)
	{
		h[0] = (short)(dt.getHours() & 0xFFFF);
		m[0] = (short)(dt.getMinutes() & 0xFFFF);
		s[0] = (short)(dt.getSeconds()  & 0xFFFF);

		// The double modulo keeps the millisecond part in 0..999 for times before 1970; for
		// example getTime() of -1 gives (-1 + 1000) % 1000 = 999.
		i[0] = (short)(int)((((dt.getTime() % 1000) + 1000) % 1000)& 0xFFFF);
	}

	public static final Date encodeDate(short y, short m, short d)
	{
		// The deprecated constructor counts years from 1900 and months from 0, so y and m are
		// shifted to match; the time of day is midnight.
		Date result = new Date((y & 0xFFFF) - 1900, (m & 0xFFFF) - 1, d & 0xFFFF, 0, 0, 0);
		return result;
	}  

	/**
	 * Each unsigned part is clamped to its largest legal value, so an hour of 30 becomes 23 and a
	 * millisecond value of 1500 becomes 999, rather than rolling over.
	 */
	public static final Date encodeTime(short h, short m, short s, short i)
	{
		int tempHour = (h & 0xFFFF);
		int tempMin = (m & 0xFFFF);
		int tempSec = (s & 0xFFFF);
		int tempMillis = (i & 0xFFFF);

		if (tempHour > 23) 
			tempHour = 23;

		if (tempMin > 59) 
			tempMin = 59;

		if (tempSec > 59)
			tempSec = 59;

		if (tempMillis > 999)
			tempMillis = 999;

		// The fixed base date is read by the deprecated constructor as 1 February 1901; only the
		// time of day carries meaning.
		Date dTime =  new Date(1, 1, 1, tempHour, tempMin, tempSec);

		Date result = SBDateUtils.addMilliseconds(dTime, tempMillis);

		return result;  
	}  



	/**
	 * Returns the Len bytes that follow a 4-byte big-endian length at Pos.
	 */
	public static final byte[] readBuffer(byte[] Buffer, int Pos, int Size)
	{
		int Len;
		byte[] Result = new byte[0];

		if (Pos + 4 > Size)
			throw new EElSSHError(SInvalidSize);

		Len = ((int)((int)(Buffer[Pos] & 0xff) << 24) | (int)((int)(Buffer[Pos + 1] & 0xff) << 16)|
				(int)((int)(Buffer[Pos + 2] & 0xff) << 8) | (int)(Buffer[Pos + 3] & 0xff));

		// Len must not be negative, must fit between Pos + 4 and Size, and may not exceed 32768;
		// for example Size 10, Pos 0 and Len 7 fails, because only 6 bytes follow the prefix.
		if (((Len < 0) || (Len > Size - Pos - 4)) || (Len > 32768))
			throw new EElSSHError(SInvalidSize);

		Result = (byte[])ArrayHelper.resize(Result, new byte[Len], false, true);
		SBBufferUtils.sbMove(Buffer, Pos + 4, Result, 0, Len);
		return Result;   
	}

	/**
	 * Returns the raw big-endian 32-bit value without checking it against Size; it is negative
	 * when the first byte is 0x80 or higher.
	 */
	public static final int readLength(byte[] Buffer, int Pos, int Size)
	{
		int Result = 0;

		if (Pos + 4 > Size)
			throw new EElSSHError(SInvalidSize);

		Result = ((int)((int)(Buffer[Pos] & 0xFF) << 24) | (int)((int)(Buffer[Pos + 1] & 0xFF) << 16)|
				(int)((int)(Buffer[Pos + 2] & 0xFF) << 8) | (int)(Buffer[Pos + 3] & 0xFF));

		return Result;
	}

	/**
	 * Same result as readLength.
	 */
	public static final int readLengthInt32(byte[] Buffer, int Pos, int Size)
	{
		int Result = 0;


		if (Pos + 4 > Size)
			throw new EElSSHError(SInvalidSize);

		Result = ((int)((int)(Buffer[Pos] & 0xFF) << 24) | (int)((int)(Buffer[Pos + 1] & 0xFF) << 16)|
				  (int)((int)(Buffer[Pos + 2] & 0xFF) << 8) | 
				  (int)(Buffer[Pos + 3] & 0xFF));

		return (int)Result;
	}

	/**
	 * The SSH1 form is a 2-byte bit count followed by the bytes it needs, rounded up; for example
	 * a count of 9 gives (9 + 7) >>> 3 = 2 bytes.
	 */
	public static final byte[] readSSH1MPInt(byte[] Buffer, int Pos, int Size)
	{
		int Len;
		byte[] Result = new byte[0];

		Len = (int)((int)((int)(Buffer[Pos] & 0xFF) << 8) | (int)((int)(Buffer[Pos + 1] & 0xFF))) & 0xFFFF;
		Len = ((Len + 7) >>> 3);

		if (Pos + 2 + Len > Size)
			throw new EElSSHError(SInvalidSize);

		Result = (byte[])ArrayHelper.resize(Result, new byte[Len], false, true);
        SBBufferUtils.sbMove(Buffer, Pos + 2, Result, 0, Result != null ? Result.length : 0);
		return Result;   
	}

	/**
	 * Reads an SSH2 mpint: a 4-byte length, then the bytes. Type[0] is set to the offset from Pos
	 * at which the returned bytes begin.
	 */
	public static final byte[] readSSH2MPInt(byte[] Buffer, int Pos, int Size, int[] Type)
	{
		int Len = 0;
		byte[] Result = new byte[0];

		// Needs at least one byte after the length prefix, because the first data byte is examined
		// below.
		if (Pos + 5 > Size)
			throw new EElSSHError(SInvalidSize);

		Len = (int)(((int)((int)(Buffer[Pos] & 0xFF) << 24) | (int)((int)(Buffer[Pos + 1] & 0xFF) << 16)|
		    (int)((int)(Buffer[Pos + 2] & 0xFF) << 8) | (int)(Buffer[Pos + 3] & 0xFF)));

		if ((Len < 0) || (Len > 32768) || (Len > Size - Pos - 4))
			throw new EElSSHError(SInvalidSize);

		Result = (byte[])ArrayHelper.resize(Result, new byte[Len], false, true);

		// A zero-length value returns an empty array and leaves Type untouched.
		if ((Result == null) || (Result.length == 0))
			return Result;

        // a leading zero byte is stripped from the returned value
        if ((int)(Buffer[Pos + 4] & 0xFF) != 0)
        {
        	SBBufferUtils.sbMove(Buffer, Pos + 4, Result, 0, Result != null ? Result.length : 0);
        	Type[0] = 4;
        }
        else
        {
        	 // Example: 00 00 00 03 00 FF 01 has Len 3 and a leading zero, so the result is FF 01
        	 // (one byte shorter) and Type[0] is 5.
        	 Result = (byte[])ArrayHelper.resize(Result, new byte[(Result != null ? Result.length : 0) - 1], false, true);
             SBBufferUtils.sbMove(Buffer, Pos + 5, Result, 0, Result != null ? Result.length : 0);
             Type[0] = 5;
        }

        return Result;
	}

	/**
	 * Same length rules as readBuffer; the Len bytes after the prefix are turned into a String by
	 * SBUtils.stringOfBytes.
	 */
	public static final String readString(byte[] Buffer, int Pos, int Size)
	{
		int Len = 0;
		String Result = "";

		//  transfer a single string
		if (Pos + 4 > Size)
			throw new EElSSHError(SInvalidSize);

		Len = (int)(((int)((int)(Buffer[Pos] & 0xFF) << 24)) | ((int)((int)(Buffer[Pos + 1] & 0xFF) << 16))|
			 	    (int)((int)(Buffer[Pos + 2] & 0xFF) << 8) | (int)(Buffer[Pos + 3] & 0xFF));

		if ((Len < 0) || (Len > Size - 4 - Pos) || (Len > 32768))
			throw new EElSSHError(SInvalidSize);

		Result = SBUtils.stringOfBytes(Buffer, Pos + 4, Len);
		
		return Result;
	}

	public static final short readUINT16(byte[] Buffer, int Pos, int Size)
	{
		short Result = 0;

		if (Pos + 2 > Size)
			throw new EElSSHError(SInvalidSize);

		// The byte at Pos is the high byte (big-endian).
		Result = (short)(((int)(Buffer[Pos + 1] & 0xFF)) | (int)((int)(Buffer[Pos] & 0xFF) << 8) & 0xFFFF);

		return Result;
	}

	public static final long readUINT64(byte[] Buffer, int Pos, int Size)
	{  
		long Result = 0;

		if (Pos + 8 > Size)
			throw new EElSSHError(SInvalidSize);

		// Eight bytes in big-endian order; a first byte of 0x80 or more makes the long negative.
		Result = ((long)((long)(Buffer[Pos] & 0xFF) << 56) | (long)((long)(Buffer[Pos + 1] & 0xFF) << 48)
				| (long)((long)(Buffer[Pos + 2] & 0xFF) << 40) | (long)((long)(Buffer[Pos + 3] & 0xFF) << 32)
				| (long)((long)(Buffer[Pos + 4] & 0xFF) << 24) | (long)((long)(Buffer[Pos + 5] & 0xFF) << 16)
				| (long)((long)(Buffer[Pos + 6] & 0xFF) << 8) | (long)((long)(Buffer[Pos + 7] & 0xFF)));

		return Result;
	}

	/**
	 * Builds the 2-byte big-endian bit count that readSSH1MPInt expects: leading zero bytes are
	 * skipped, the bits of the first non-zero byte are counted, and 8 is added for each byte after
	 * it. For example 00 01 FF with Size 3 gives 1 + 8 = 9, written as 00 09. An all-zero value
	 * gives 00 00.
	 */
	public static final byte[] writeBitCount(byte[] Buffer, int Size)
	{
		int t;
		int Pos;
		int Len;

		byte[] Result = new byte[0];
		Pos = 0;
		while ((Pos < Size) && ((int)(Buffer[Pos] & 0xFF) == 0))
			Pos++;

		Len = 0;
		if (Size > Pos)        
		{
			t = (int)(Buffer[Pos]& 0xFF);
			while (t != 0)
			{
				t = (int)((t >>> 1) & 0xFF);
				Len++;
			}
			Len += ((Size - Pos - 1) << 3);
		}
		Result = (byte[])ArrayHelper.resize(Result, new byte[2], false, true);
		Result[0] = (byte)(((Len >>> 8) & (0xff)));
		Result[1] = (byte)(Len & (0xff));

		return Result;
	}

	/**
	 * One byte, 1 for true and 0 for false, which readBoolean reads back as non-zero.
	 */
	public static final byte[] writeBoolean(boolean Value)
	{
		byte[] Result = new byte[0];
		Result = (byte[])ArrayHelper.resize(Result, new byte[1], false, true);
		if (!Value)
			Result[0] = 0;
		else
			Result[0] = 1;
		return Result;
	}

	/**
	 * Encodes Size bytes of Buffer as an SSH2 mpint: leading zero bytes are dropped, a 4-byte
	 * big-endian length is written, and a 00 byte is added when the top bit is set.
	 */
	public static final byte[] writeSSH2MPInt(byte[] Buffer, int Size)
	{
		int Pos;
		byte[] Result = new byte[0];
		byte[] TempS = new byte[0];
		

		if (Size == 0)
		{
			Result = (byte[])ArrayHelper.resize(Result, new byte[2], false, true);
			Result[0] = 0;
			Result[1] = 0;
		}
		
		Pos = 0;
		while ((Size > 0) && ((int)(Buffer[Pos] & 0xFF) == 0))
		{
			Pos++;
			Size--;
		}

		// a value with the high bit set gets an extra leading zero byte
		if ((Size == 0) || (((int)(Buffer[Pos] & 0xFF) >>> 7) != 1))
		{
			TempS = SBBufferUtils.getByteArrayFromDWordBE(Size);	              
		}
		else
		{
			// Example: 00 80 leaves one byte, 80, with its top bit set, so the length written is 2
			// and a 00 byte is placed after it, ahead of the 80.
			TempS = SBBufferUtils.getByteArrayFromDWordBE(Size + 1);
			TempS = (byte[])ArrayHelper.resize(TempS, new byte[(TempS != null ? TempS.length : 0) + 1], false, true);
            TempS[(TempS != null ? TempS.length : 0) - 1] = 0;
		}

		Result = (byte[])ArrayHelper.resize(TempS, new byte[Size + (TempS != null ? TempS.length : 0)], false, true);
		// The magnitude is placed right after the header, whose length is 4, or 5 when the padding
		// byte is present.
		SBBufferUtils.sbMove(Buffer, Pos, Result, (TempS != null ? TempS.length : 0), Size);
		return Result;
	}

	/**
	 * Writes a 4-byte big-endian length and then the bytes. For the SSH2 family, a non-empty
	 * Buffer whose first byte is 128 or more gets a 00 byte in front, and the length counts that
	 * byte.
	 */
	public static final byte[] writeString(byte[] Buffer, boolean SSH2Family)
	{
		byte[] Dummy = null;

		byte[] Result = new byte[0];
		int Len = 0;

		boolean linkflag = false;
		if (SSH2Family && (Buffer !=null) && (Buffer.length > 0) && ((int)(Buffer[0] & 0xFF) >= 128))
		{
			Dummy = SBBufferUtils.sbConcatArrays((byte)0, Buffer); 
			Len = (Dummy != null ? Dummy.length : 0);
			linkflag = true;
		}
		else
		{
			Len = (Buffer != null ? Buffer.length : 0);
			Dummy = Buffer;

		}

		Result = (byte[])ArrayHelper.resize(Result, new byte[4 + Len], false, true);

		Result[0] = (byte)(Len >>> 24 & (0xff));
		Result[1] = (byte)(Len >>> 16 & (0xff));
		Result[2] = (byte)(Len >>> 8 & (0xff));
		Result[3] = (byte)(Len & (0xff));
				
		if (Len > 0)
			SBBufferUtils.sbMove(Dummy, 0, Result, 4, Len);
		// Only the padded array that was built here goes to releaseArray; the caller's Buffer is
		// never passed to it.
		if (linkflag)
		{
			byte[][] Dummy2 = new byte[1][];
			ArrayHelper.initArrays(Dummy2, 0);
			Dummy2[0] = Dummy; 
			SBUtils.releaseArray(Dummy2);
		}
		return Result;
	}	

}
