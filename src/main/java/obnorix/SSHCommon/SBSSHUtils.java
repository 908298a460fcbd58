package obnorix.SSHCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

/**
 * Helpers for SSH wire encoding: big-endian length prefixes and multi-precision integers. Readers
 * throw EElSSHError with SInvalidSize when the data does not fit in Len.
 */
public final class SBSSHUtils {

	/**
	 * Milliseconds per day.
	 */
	public static final int MILLISECONDS_PER_DAY = 86400*1000;
	/**
	 * Seconds per day.
	 */
	public static final int SECONDS_PER_DAY = 86400;

    /**
     * As a short this is -32768. Every use masks it with 0xffff, which gives a 32768-byte limit on
     * decoded strings and buffers.
     */
    static final short MAX_STRING_SIZE = (short)0x8000;
    static final String SInvalidSize = "Invalid size";

	/**
	 * Uses the deprecated Date getters, so hour, minute and second are in the default time zone.
	 * Milliseconds come from the epoch value modulo 1000.
	 */
	public static final void decodeTime(Date Date, short[] Hour, short[] Minute, short[] Second, short[] Millisecond) {
		Hour[0] = (short)(Date.getHours() & 0xffff);
		Minute[0] = (short)(Date.getMinutes() & 0xffff);
		Second[0] = (short)(Date.getSeconds() & 0xffff);
		Millisecond[0] = (short)((int)(((Date.getTime() % 1000) + 1000) % 1000) & 0xffff);
	}

	/**
	 * Encodes a date.
	 * @param Year The year.
	 * @param Month The month.
	 * @param Day The day.
	 * @return The date value.
	 */
	public static final Date encodeDate(short Year, short Month, short Day) {
		// Date takes years since 1900 and a zero-based month, so 2020, 3, 5 becomes Date(120, 2,
		// 5). The masks read the shorts as unsigned.
		return new Date((Year & 0xffff & 0xffff) - 1900, (Month & 0xffff & 0xffff) - 1, Day & 0xffff & 0xffff, 0, 0, 0);
	}

	/**
	 * Encodes a time.
	 * @param Hour The hour.
	 * @param Minute The minute.
	 * @param Second The second.
	 * @param Millisecond The millisecond.
	 * @return The date value.
	 */
	public static final Date encodeTime(short Hour, short Minute, short Second, short Millisecond) {
		int HH = Hour & 0xffff & 0xffff;
		int MM = Minute & 0xffff & 0xffff;
		int SS = Second & 0xffff & 0xffff;
		int MS = Millisecond & 0xffff & 0xffff;
		
		// Out-of-range parts are clamped, not rejected: 25:70:10 with 1500 ms becomes 23:59:10
		// with 999 ms.
		HH = (HH <= 23 ? HH : 23);
		MM = (MM <= 59 ? MM : 59);
		SS = (SS <= 59 ? SS : 59);
		MS = (MS <= 999 ? MS : 999);
		
		// The date part is fixed at February 1, 1901, because the month is zero-based. Only the
		// time of day carries meaning.
		Date Res = new Date(1, 1, 1, HH, MM, SS);
		return SBUtils.addMilliseconds(Res, MS);
	}

	/**
	 * Reads boolean value.
	 * @param Buffer The buffer to read from.
	 * @param Len The buffer length.
	 * @return The boolean value.
	 */
	public static final boolean readBoolean(byte[] Buffer, int Len) {
		// An empty buffer reads as false instead of throwing. Any nonzero byte is true.
		if (Len > 0) {
			if ((Buffer[0] & 0xff & 0xff) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads boolean value.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return The boolean value.
	 */
	public static final boolean readBoolean(byte[] Buffer, int Index, int Len) {
		// An Index at or past Len reads as false instead of throwing.
		if (Index < Len) {
			if ((Buffer[Index] & 0xff & 0xff) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a buffer.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return The buffer read.
	 */
	public static final byte[] readBuffer(byte[] Buffer, int Index, int Len) {
		byte[] Result;

		Result = "".getBytes();
		if (Index + 4 > Len) {
			throw new EElSSHError(SInvalidSize);
		}
		// 32-bit big-endian length. A set top bit gives a negative L, which is rejected below.
		int L = (((Buffer[Index] & 0xff & 0xff) << 24) | ((Buffer[Index + 1] & 0xff & 0xff) << 16) | ((Buffer[Index + 2] & 0xff & 0xff) << 8) | (Buffer[Index + 3] & 0xff & 0xff));
		// The length must fit in the remaining bytes and be at most 32768. The result holds only
		// the payload, without the 4-byte prefix.
		if (L < 0 || L > Len - Index - 4 || L > (MAX_STRING_SIZE & 0xffff)) {
			throw new EElSSHError(SInvalidSize);
		}
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[L], false, true);
		SBUtils.sbMove(Buffer, Index + 4, Result, 0, L);

		return Result;
	}

	/**
	 * Reads a buffer length.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return The length read.
	 */
	public static final int readLength(byte[] Buffer, int Index, int Len) {
		if (Index + 4 > Len) {
			throw new EElSSHError(SInvalidSize);
		}
		// The value is not range-checked, so a length with the top bit set comes back negative.
		int L = (((Buffer[Index] & 0xff & 0xff) << 24) | ((Buffer[Index + 1] & 0xff & 0xff) << 16) | ((Buffer[Index + 2] & 0xff & 0xff) << 8) | (Buffer[Index + 3] & 0xff & 0xff));
		return L;
	}

	/**
	 * Reads an SSH1 multi-precision integer value.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return An SSH1 multi-precision integer value.
	 */
	public static final byte[] readSSH1MPInt(byte[] Buffer, int Index, int Len) {
		byte[] Result;
		int ByteCount;

		Result = "".getBytes();
		// The 16-bit prefix counts bits, and bytes are rounded up: 1023 or 1024 bits give 128
		// bytes, and 1025 gives 129.
		ByteCount = ((((((Buffer[Index] & 0xff & 0xff) << 8) | (Buffer[Index + 1] & 0xff & 0xff)) & 0xffff) + 7) >>> 3);
		if (Len - Index - 2 < ByteCount) {
			throw new EElSSHError(SInvalidSize);
		}
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[ByteCount], false, true);
		SBUtils.sbMove(Buffer, Index + 2, Result, 0, (Result != null ? Result.length : 0));

		return Result;
	}

	/**
	 * Reads an SSH2 multi-precision integer value.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @param ActualDataOffset The actual data offset.
	 * @return An SSH2 multi-precision integer value.
	 */
	public static final byte[] readSSH2MPInt(byte[] Buffer, int Index, int Len, int[] ActualDataOffset) {
		byte[] Result;
		int BufLen;

		Result = "".getBytes();
		// Needs the 4-byte length plus one more byte, which is inspected below for a leading zero.
		if (Index + 5 > Len) {
			throw new EElSSHError(SInvalidSize);
		}
		BufLen = ((((Buffer[Index] & 0xff & 0xff) << 24) | ((Buffer[Index + 1] & 0xff & 0xff) << 16) | ((Buffer[Index + 2] & 0xff & 0xff) << 8) | (Buffer[Index + 3] & 0xff & 0xff)));
		if (BufLen < 0 || BufLen > (MAX_STRING_SIZE & 0xffff) || BufLen > Len - Index - 4) {
			throw new EElSSHError(SInvalidSize);
		}
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[BufLen], false, true);
		if ((Result != null ? Result.length : 0) != 0) {
			// A leading zero byte only marks a positive value whose top bit is set. It is dropped
			// and the data offset becomes 5 instead of 4. For a zero length, ActualDataOffset is
			// left unchanged.
			if ((Buffer[Index + 4] & 0xff & 0xff) != 0) {
				SBUtils.sbMove(Buffer, Index + 4, Result, 0, (Result != null ? Result.length : 0));
				ActualDataOffset[0] = 4;
			}
			else {
				// skip the leading zero byte
				Result = (byte[]) ArrayHelper.setLength(Result, new byte[(Result != null ? Result.length : 0) - 1], false, true);
				SBUtils.sbMove(Buffer, Index + 5, Result, 0, (Result != null ? Result.length : 0));
				ActualDataOffset[0] = 5;
			}
		}

		return Result;
	}

	/**
	 * Reads a string value.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return The string read.
	 */
	public static final String readString(byte[] Buffer, int Index, int Len) {
		String Result;
		int StrLen;

		Result = "";
		if (Index + 4 > Len) {
			throw new EElSSHError(SInvalidSize);
		}
		StrLen = ((((Buffer[Index] & 0xff & 0xff) << 24) | ((Buffer[Index + 1] & 0xff & 0xff) << 16) | ((Buffer[Index + 2] & 0xff & 0xff) << 8) | (Buffer[Index + 3] & 0xff & 0xff)));
		// Same bounds as readBuffer: the string must lie inside Len and be at most 32768 bytes.
		if (StrLen < 0 || StrLen > Len - 4 - Index || StrLen > (MAX_STRING_SIZE & 0xffff)) {
			throw new EElSSHError(SInvalidSize);
		}
		Result = SBUtils.stringOfBytes(Buffer, Index + 4, StrLen);

		return Result;
	}

	/**
	 * Reads UINT16 value.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return The 16-bit value read.
	 */
	public static final short readUINT16(byte[] Buffer, int Index, int Len) {
		int Result;

		if (Index + 2 > Len) {
			throw new EElSSHError(SInvalidSize);
		}
		// Big-endian. Values of 0x8000 and above come back as negative shorts, so callers must
		// mask with 0xffff.
		Result = ((Buffer[Index + 1] & 0xff & 0xff) | ((Buffer[Index] & 0xff & 0xff) << 8));
		return (short)(Result & 0xffff);
	}

	/**
	 * Reads UINT64 value.
	 * @param Buffer The buffer to read from.
	 * @param Index The zero-based index.
	 * @param Len The buffer length.
	 * @return The 64-bit value read.
	 */
	public static final long readUINT64(byte[] Buffer, int Index, int Len) {
		long Result;

		if (Index + 8 > Len) {
			throw new EElSSHError(SInvalidSize);
		}
		// Big-endian. Values with the top bit set are negative as a long.
		Result = (((long) (Buffer[Index] & 0xff & 0xff) << 56) | ((long) (Buffer[Index + 1] & 0xff & 0xff) << 48) | ((long) (Buffer[Index + 2] & 0xff & 0xff) << 40) | ((long) (Buffer[Index + 3] & 0xff & 0xff) << 32) | ((long) (Buffer[Index + 4] & 0xff & 0xff) << 24) | ((long) (Buffer[Index + 5] & 0xff & 0xff) << 16) | ((long) (Buffer[Index + 6] & 0xff & 0xff) << 8) | ((long) (Buffer[Index + 7] & 0xff & 0xff)));
		return Result;
	}

	/**
	 * Writes a bit count value.
	 * @param Value The bit value.
	 * @param Len The buffer length.
	 * @return The bit count.
	 */
	public static final byte[] writeBitCount(byte[] Value, int Len) {
		byte b;
		byte[] Result;

		int Index = 0;
		Result = "".getBytes();
		// Skips leading zero bytes, counts the bits of the first nonzero byte, then adds 8 per
		// remaining byte. For 00 01 FF this gives 1 + 8 = 9 bits, written as 00 09.
		while (Index < Len && (Value[Index] & 0xff & 0xff) == 0) {
			Index++;
		}
		int Res = 0;
		if (Len > Index) {
			b = Value[Index];
			while ((b & 0xff & 0xff) != 0) {
				b = (byte)((b & 0xff & 0xff) >>> 1);
				Res++;
			}
			Res = Res + ((Len - Index - 1) << 3);
		}
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[2], false, true);
		Result[0] = (byte)((Res >>> 8) & 0xff);
		Result[1] = (byte)(Res & 0xff & 0xff);

		return Result;
	}

	/**
	 * Writes a boolean value to a buffer.
	 * @param Value The boolean value to write.
	 * @return The buffer written.
	 */
	public static final byte[] writeBoolean(boolean Value) {
		byte[] Result;

		Result = "".getBytes();
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[1], false, true);
		if (!Value) {
			Result[0] = 0;
		}
		else {
			Result[0] = 1;
		}
		return Result;
	}

	/**
	 * Writes an SSH2 multi-precision integer value to a buffer.
	 * @param Value The value to write.
	 * @param Len The buffer length.
	 * @return The buffer written.
	 */
	public static final byte[] writeSSH2MPInt(byte[] Value, int Len) {
		byte[] Result;
		byte b;

		int Index = 0;
		Result = "".getBytes();
		// Leading zero bytes are dropped and Len shrinks with them, so Len must equal the number
		// of bytes in Value.
		while (Len > 0 && (Value[Index] & 0xff & 0xff) == 0) {
			Index++;
			Len--;
		}
		if (Len == 0) {
			// Zero is written as an empty string: a 4-byte zero length and no value bytes.
			return SBUtils.getBytes32(0);
		}
		b = Value[Index];
		// A set top bit would read as negative, so a zero byte is inserted after the length header
		// and counted in it.
		if ((b & 0xff & 0xff) >>> 7 != 1) {
			Result = SBUtils.getBytes32(Len);
		}
		else {
			Result = SBUtils.getBytes32(Len + 1);
			Result = (byte[]) ArrayHelper.setLength(Result, new byte[(Result != null ? Result.length : 0) + 1], false, true);
			Result[(Result != null ? Result.length : 0) - 1] = 0;
		}
		// LDelta is the header size, including any inserted zero. The value bytes are copied in
		// after it.
		int LDelta = (Result != null ? Result.length : 0);
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[LDelta + Len], false, true);
		SBUtils.sbMove(Value, Index, Result, LDelta, Len);
		return Result;

	}

	/**
	 * Writes a string value to a buffer.
	 * @param Value The string value to write.
	 * @param PrependZero Whether a zero byte should be prepended if the first byte has its high bit set.
	 * @return The buffer written.
	 */
	public static final byte[] writeString(byte[] Value, boolean PrependZero) {
		boolean FreeBuf;
		byte[][] ArrayOf;
		byte[] Result;
		int l;

		FreeBuf = false;
		Result = "".getBytes();
		// Prepending a zero keeps a first byte with the high bit set from reading as negative. The
		// length then counts the extra byte.
		if (PrependZero && (Value[0] & 0xff & 0xff) >= 128) {
			Value = SBUtils.sbConcatArrays((byte)0, Value);
			FreeBuf = true;
		}
		l = (Value != null ? Value.length : 0);
		Result = (byte[]) ArrayHelper.setLength(Result, new byte[l + 4], false, true);
		// 4-byte big-endian length prefix: 300 bytes give 00 00 01 2C.
		Result[0] = (byte)((l >>> 24) & 0xff);
		Result[1] = (byte)((l >>> 16) & 0xff & 0xff);
		Result[2] = (byte)((l >>> 8) & 0xff & 0xff);
		Result[3] = (byte)(l & 0xff & 0xff);
		// True only when l is nonzero, so an empty value writes just the prefix.
		if ((l ^ 0x80000000) > 0x80000000) {
			SBUtils.sbMove(Value, 0, Result, 4, l);
		}
		// Only the temporary concatenated array is released; the caller's array is left alone.
		if (FreeBuf) {
			ArrayOf = new byte[1][];
			ArrayHelper.initArrays(ArrayOf, 0);
			ArrayOf[0] = Value;
			SBUtils.releaseArray(ArrayOf);
		}

		return Result;
	}
	
}
