/*
 * Encodes and decodes bytes as Base16, Base32, Base36, Base64 and URL percent-encoding, using
 * lookup tables that the static initializer builds once and every caller shares. The Base32,
 * Base36 and Base64 codecs run on a context object: an initialize call resets it, repeated encode
 * or decode calls keep an incomplete block in the context's tail, and a finalize call flushes or
 * checks that tail. Sizes travel in one-element int arrays that hold the capacity on entry; when
 * it is too small the method writes back the size it needs and fails. The one-shot helpers use
 * this to query the size, allocate, then call again.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBEncoding {

	/**
	 * ASCII 61 is the '=' character; both the Base64 and the Base32 finalizers write it as
	 * padding, and the Base32 decoder compares input bytes with 61 directly because its value
	 * tables mark '=' as invalid.
	 */
	public static final byte base64PadByte = 61;

	public static final short SB_BASE32_ERROR_BASE = 0x120;
	public static final short SB_BASE32_INVALID_DATA_SIZE = SB_BASE32_ERROR_BASE + 1;
	public static final short SB_BASE32_INVALID_DATA = SB_BASE32_ERROR_BASE + 2;

	public static final short SB_BASE36_ERROR_BASE = 0x320;

	public static final short SB_BASE36_INVALID_DATA = SB_BASE36_ERROR_BASE + 1;

	/**
	 * Codes returned by base64Decode and base64UnicodeDecode; base64DecodeArray treats any code
	 * other than BASE64_DECODE_OK as failure, and after NOT_ENOUGH_SPACE the size slot holds the
	 * capacity needed.
	 */
	public static final byte BASE64_DECODE_OK = 0;
	public static final byte BASE64_DECODE_INVALID_CHARACTER = 1;
	public static final byte BASE64_DECODE_WRONG_DATA_SIZE = 2;
	public static final byte BASE64_DECODE_NOT_ENOUGH_SPACE = 3;

	/**
	 * Maps a 6-bit value 0..63 to its ASCII character; the encoders index it only with shifted and
	 * masked bits, so the index stays within 0..63.
	 */
	public static byte[] Base64Symbols = new byte[64];

	/**
	 * Indexed by an unsigned input byte: 0..63 for alphabet characters, 255 for invalid, 253 for
	 * '=' and 254 for white space that decoding skips. These arrays are public and mutable, so
	 * writing to them changes the behaviour of every codec call.
	 */
	public static byte[] Base64Values = new byte[256];

	public static byte[] Base32Symbols = new byte[32];

	/**
	 * Reverse table for Base32Symbols, holding 255 for every byte outside the alphabet, '='
	 * included.
	 */
	public static byte[] Base32Values = new byte[256];

	/**
	 * Digits-first Base32 alphabet, chosen when a WithHyphens argument or the context's
	 * UseExtAlphabet flag is true.
	 */
	public static byte[] Base32ExtSymbols = new byte[32];

	public static byte[] Base32ExtValues = new byte[256];

	static byte[] hexCharsHigh = new byte[16];

	/**
	 * The index of a character is its digit value; only upper case is listed, so b36Decode
	 * upper-cases its input before looking characters up.
	 */
	public static String Base36Symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * getHexNum scans both alphabets in step, so a position matches whichever case the character
	 * has.
	 */
	static String hexLowerAlphabet = "0123456789abcdef";

	static String hexUpperAlphabet = "0123456789ABCDEF";

	static {
		// the RFC 4648 alphabets and their reverse lookup tables: 255 marks a character outside
		// the alphabet, 253 the '=' pad and 254 the white space that Base64 decoding skips
		String[] alphabets = {"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/",
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", "0123456789ABCDEFGHIJKLMNOPQRSTUV"};
		// Parallel arrays: index t pairs one alphabet with the symbol table and the value table it
		// fills, so one loop builds all three codecs.
		byte[][] symbols = {Base64Symbols, Base32Symbols, Base32ExtSymbols};
		byte[][] values = {Base64Values, Base32Values, Base32ExtValues};
		for (int t = 0; t < 3; t++) {
			// Every byte starts as 255 so anything not in the alphabet reads as invalid; the inner
			// loop then overwrites only the entries of real alphabet characters.
			java.util.Arrays.fill(values[t], (byte) 255);
			for (int i = 0; i < alphabets[t].length(); i++) {
				symbols[t][i] = (byte) alphabets[t].charAt(i);
				values[t][alphabets[t].charAt(i)] = (byte) i;
			}
		}
		// These marks are set after the loop so they replace the 255 from the fill; the two Base32
		// value tables get no such marks.
		Base64Values['='] = (byte) 253;
		for (char c : " \t\r\n".toCharArray())
			Base64Values[c] = (byte) 254;
		ArrayHelper.fillBytes(16, "", hexCharsHigh);
	}

	/**
	 * Gives the context an empty tail and a fresh big-integer accumulator set to zero; b36Decode
	 * and b36FinalizeDecoding read Context.DecodeRes, so this must run first. The result is always
	 * true.
	 */
	public static final boolean b36InitializeDecoding(TSBBase36Context context) {
		context.Tail = SBUtils.emptyArray();
		TLInt[] decodeRes = new TLInt[1];
		SBMath.lCreate(decodeRes);
		context.DecodeRes = decodeRes[0];
		{
			// SBMath hands back its updated integer through a one-element array, so the value is
			// put in a holder and copied back to the context afterwards.
			TLInt[] decodeRes1 = new TLInt[1];
			decodeRes1[0] = context.DecodeRes;
			SBMath.lZero(decodeRes1);
			context.DecodeRes = decodeRes1[0];
		}
		context.LiberalMode = false;
		return true;
	}

	/**
	 * Same reset as the one-argument form, but stores liberalMode, which b36Decode passes to
	 * internalBase36Decode so that characters outside the alphabet are skipped instead of
	 * rejected.
	 */
	public static final boolean b36InitializeDecoding(TSBBase36Context context, boolean liberalMode) {
		context.Tail = SBUtils.emptyArray();
		TLInt[] decodeRes = new TLInt[1];
		SBMath.lCreate(decodeRes);
		context.DecodeRes = decodeRes[0];
		{
			TLInt[] decodeRes1 = new TLInt[1];
			decodeRes1[0] = context.DecodeRes;
			SBMath.lZero(decodeRes1);
			context.DecodeRes = decodeRes1[0];
		}
		context.LiberalMode = liberalMode;
		return true;
	}

	/**
	 * Clears the count of buffered characters and the count of '=' seen; the context's existing
	 * Tail array is reused, and b64Decode writes up to four 6-bit values into it. Always returns
	 * true.
	 */
	public static final boolean b64InitializeDecoding(TSBBase64Context context) {
		context.TailBytes = 0;
		context.EQUCount = 0;
		context.LiberalMode = false;
		return true;
	}

	/**
	 * As above, but liberalMode lets b64Decode pass over bytes outside the alphabet rather than
	 * failing.
	 */
	public static final boolean b64InitializeDecoding(TSBBase64Context context, boolean liberalMode) {
		context.TailBytes = 0;
		context.EQUCount = 0;
		context.LiberalMode = liberalMode;
		return true;
	}

	// Offset is 1-based here
	public static final String base32Extract(String S, int Offset, int Count, boolean WithHyphens) {
		// The string is turned into bytes, the 0-based overload does the work, and the bytes it
		// returns are turned back into a string.
		return SBUtils.stringOfBytes(base32Extract(SBUtils.bytesOfString(S), Offset - 1, Count, WithHyphens));
	}

	/**
	 * Copies a run of Base32 characters or '=' starting at Offset into a new array, cut down to
	 * whole 8-character blocks; the table chosen by WithHyphens decides which characters belong.
	 */
	public static final byte[] base32Extract(byte[] QualifiedName, int Offset, int Count, boolean WithHyphens) {
		byte[] Result = new byte[0];
		byte[] values = new byte[0];
		int length = (QualifiedName != null) ? QualifiedName.length : 0;
		// Null or empty input, or an offset at or past the end, gives an empty array.
		if (length == 0 || length <= Offset) {
			return new byte[0];
		}
		int len = 0;
		// A nonzero Count limits the scan, capped at the array length through min; a zero Count
		// scans toward the end.
		if ((Count != 0)) {
			len = (int)SBUtils.min((long)length, (long)(Count + Offset));
		}
		else {
			len = length - Offset;
		}
		try {
			if ((!WithHyphens)) {
				// The chosen value table is copied into a local 256-byte array, which the finally
				// block hands to releaseArray on every exit path.
				values = (byte[])ArrayHelper.setLength(values, new byte[256], false, true);
				SBBufferUtils.sbMove(Base32Values, 0, values, 0, 256);
			}
			else {
				values = (byte[])ArrayHelper.setLength(values, new byte[256], false, true);
				SBBufferUtils.sbMove(Base32ExtValues, 0, values, 0, 256);
			}

			// count the leading characters that belong to the base32 alphabet or are padding
			int i2 = 0;
			{
				int i1 = len - 1;
				if ((i1 >= Offset)) {
					int i = Offset - 1;
					do {
						i++;
						int code = QualifiedName[i] & 0xFF;
						// The scan stops at the first byte that is neither '=' nor an alphabet
						// character; i2 counts the bytes accepted before it.
						if ((code != 61) && ((values[code] & 0xFF) == 255)) {
							break;
						}
						i2++;
					} while (i1 > i);
				}
			}
			// Masking with 0x7FF8 clears the low three bits, rounding down to a multiple of 8 so
			// only whole Base32 blocks are kept: 21 accepted characters give 16.
			i2 = i2 & 0x7FF8;
			Result = (byte[])ArrayHelper.setLength(Result, new byte[i2], false, true);
			if (i2 > 0) {
				SBBufferUtils.sbMove(QualifiedName, Offset, Result, 0, i2);
			}
			return Result;
		}
		finally {
			byte[][] valuesLocal = new byte[1][];
			ArrayHelper.initByteArrays(valuesLocal, 0);
			valuesLocal[0] = values;
			SBUtils.releaseArray(valuesLocal);
		}
	}

	/**
	 * Strict-mode overload; it forwards through local holders and copies the buffer and size back
	 * to the caller's arrays.
	 */
	public static final boolean base36Decode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize) {
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		boolean result = base36Decode(s, startIndex, count, destLocal, destOffset, destSizeLocal, false);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	/**
	 * Decodes the range in one pass with a fresh context. destSize holds the capacity on entry
	 * and, on return, the bytes written or, after false, the bytes required; a rejected character
	 * raises EElBase36Error from b36Decode.
	 */
	public static final boolean base36Decode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize, boolean liberalMode) {
		boolean Result = true;
		TSBBase36Context Context = new TSBBase36Context();
		b36InitializeDecoding(Context, liberalMode);

		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		// Starting b36Decode with zero capacity makes it parse the text into the context and
		// report the bytes the result needs without copying; its boolean result is not used.
		destSizeLocal[0] = 0;
		b36Decode(Context, s, startIndex, count, destLocal, destOffset, destSizeLocal);
		dest[0] = destLocal[0];
		int decodedSize = destSizeLocal[0];

		// With enough room b36FinalizeDecoding writes the integer's bytes at destOffset and
		// replaces destSize with the count that SBMath.lIntToPointer reports.
		if (destSize[0] >= decodedSize) {
			destSize[0] = decodedSize;
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = dest[0];
			int[] destSizeLocal1 = new int[1];
			destSizeLocal1[0] = destSize[0];
			b36FinalizeDecoding(Context, destLocal1, destOffset, destSizeLocal1);
			dest[0] = destLocal1[0];
			destSize[0] = destSizeLocal1[0];
		}
		else {
			// Too little room: the required size is left for the caller, who can allocate and call
			// again.
			destSize[0] = decodedSize;
			Result = false;
		}
		return Result;
	}

	public static final boolean base36Decode(byte[] s, byte[][] dest, int[] destSize) {
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		boolean result = base36Decode(s, destLocal, destSizeLocal, false);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	public static final boolean base36Decode(byte[] s, byte[][] dest, int[] destSize, boolean liberalMode) {
		// A null array is treated as zero length, and both the input and the output start at index
		// 0.
		int count = (s != null) ? s.length : 0;
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		boolean result = base36Decode(s, 0, count, destLocal, 0, destSizeLocal, liberalMode);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	/**
	 * Encodes the range as one Base36 number. b36Encode is first given zero capacity so it only
	 * builds the digit string and reports its length; b36FinalizeEncoding then copies the digits
	 * when destSize is large enough. EElMathException from the big-integer code propagates to the
	 * caller.
	 */
	public static final boolean base36Encode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize) throws EElMathException {
		boolean Result = false;
		TSBBase36Context Context = new TSBBase36Context();

		b36InitializeEncoding(Context);
		// From here the result is false only when the caller's capacity is below the encoded
		// length.
		Result = true;

		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = 0;
		b36Encode(Context, s, startIndex, count, destLocal, destOffset, destSizeLocal);
		dest[0] = destLocal[0];
		int encodedSize = destSizeLocal[0];

		if (destSize[0] >= encodedSize) {
			destSize[0] = encodedSize;
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = dest[0];
			int[] destSizeLocal1 = new int[1];
			destSizeLocal1[0] = destSize[0];
			b36FinalizeEncoding(Context, destLocal1, destOffset, destSizeLocal1);
			dest[0] = destLocal1[0];
			destSize[0] = destSizeLocal1[0];
		}
		else {
			destSize[0] = encodedSize;
			Result = false;
		}
		return Result;
	}

	/**
	 * Whole-array form of the method above; Result turns true only after the digits have been
	 * copied.
	 */
	public static final boolean base36Encode(byte[] s, byte[][] dest, int[] destSize) throws EElMathException {
		TSBBase36Context Context = new TSBBase36Context();
		boolean Result = false;
		int count = (s != null) ? s.length : 0;
		b36InitializeEncoding(Context);

		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = 0;
		b36Encode(Context, s, 0, count, destLocal, 0, destSizeLocal);
		dest[0] = destLocal[0];
		int encodedSize = destSizeLocal[0];

		if (destSize[0] >= encodedSize) {
			destSize[0] = encodedSize;
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = dest[0];
			int[] destSizeLocal1 = new int[1];
			destSizeLocal1[0] = destSize[0];
			b36FinalizeEncoding(Context, destLocal1, 0, destSizeLocal1);
			dest[0] = destLocal1[0];
			destSize[0] = destSizeLocal1[0];
			Result = true;
		}
		else {
			destSize[0] = encodedSize;
		}
		return Result;
	}

	/**
	 * Strict-mode overload: input whose significant length is not a multiple of 4 is rejected.
	 */
	public static final int base64Decode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize) {
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		int result = base64Decode(s, startIndex, count, destLocal, destOffset, destSizeLocal, false);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	/**
	 * Decodes in one pass and returns a BASE64_DECODE_ code. For QUJD, CR, LF, RA== the count is
	 * 10 with 2 skipped, so 8 remain and the size check needs 6; b64Decode writes 3 bytes from
	 * QUJD, b64FinalizeDecoding adds 1 from RA==, and destSize ends as 4.
	 */
	public static final int base64Decode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize, boolean liberalMode) {
		TSBBase64Context Context = new TSBBase64Context();
		int Result = BASE64_DECODE_OK;

		// line breaks and zero bytes do not produce output
		int skipped = 0;
		int last = count - 1;
		if (last >= 0) {
			int i = -1;
			do {
				i++;
				int code = s[startIndex + i] & 0xFF;
				if (code == 13 || code == 10 || code == 0) {
					skipped++;
				}
			} while (last > i);
		}

		// Only CR, LF and zero bytes are left out of this length check; spaces and tabs still
		// count toward the multiple of 4. Liberal mode skips the check entirely.
		if (!liberalMode && ((count - skipped) & 3) != 0) {
			destSize[0] = 0;
			Result = BASE64_DECODE_WRONG_DATA_SIZE;
		}
		else {
			// An upper bound of three bytes per four characters, taken before padding is removed.
			int needed = ((count - skipped) >>> 2) * 3;
			if (destSize[0] >= needed) {
				b64InitializeDecoding(Context, liberalMode);
				int[] destSizeLocal = new int[1];
				destSizeLocal[0] = destSize[0];
				byte[][] destLocal = new byte[1][];
				ArrayHelper.initByteArrays(destLocal, 0);
				destLocal[0] = dest[0];
				boolean decoded = b64Decode(Context, s, startIndex, count, destLocal, destOffset, destSizeLocal);
				dest[0] = destLocal[0];
				int written = destSizeLocal[0];
				// b64Decode fails on a third '=' or, in strict mode, on a byte outside the
				// alphabet; the size is cleared and the code set below is INVALID_CHARACTER.
				if (!decoded) {
					destSize[0] = 0;
				}
				else {
					// The capacity left after the full groups becomes the room offered to the
					// finalizer, which writes directly after them.
					destSize[0] -= written;
					byte[][] destLocal1 = new byte[1][];
					ArrayHelper.initByteArrays(destLocal1, 0);
					destLocal1[0] = dest[0];
					int[] destSizeLocal1 = new int[1];
					destSizeLocal1[0] = destSize[0];
					boolean finalized = b64FinalizeDecoding(Context, destLocal1, destOffset + written, destSizeLocal1);
					dest[0] = destLocal1[0];
					destSize[0] = destSizeLocal1[0];
					if (finalized) {
						// The total written is the full groups plus the one or two bytes from a
						// padded final group.
						destSize[0] = written + destSizeLocal1[0];
						return Result;
					}
					// A finalizer failure, such as leftover characters whose count does not match
					// the padding, is reported as INVALID_CHARACTER too.
					destSize[0] = 0;
				}
				Result = BASE64_DECODE_INVALID_CHARACTER;
			}
			else {
				// Reports the upper bound so the caller can allocate and retry; the one-shot
				// helpers rely on this.
				destSize[0] = needed;
				Result = BASE64_DECODE_NOT_ENOUGH_SPACE;
			}
		}
		return Result;
	}

	public static final int base64Decode(byte[] s, byte[][] dest, int[] destSize) {
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		int result = base64Decode(s, destLocal, destSizeLocal, false);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	public static final int base64Decode(byte[] s, byte[][] dest, int[] destSize, boolean liberalMode) {
		// Null input is treated as zero length, and decoding writes from index 0.
		int count = (s != null) ? s.length : 0;
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		int result = base64Decode(s, 0, count, destLocal, 0, destSizeLocal, liberalMode);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	public static final boolean base64Encode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize, boolean TrailingEOL) {
		boolean Result = false;
		TSBBase64Context Context = new TSBBase64Context();
		// TrailingEOL selects between one unbroken line and 64-character lines separated by CRLF;
		// the context's own trailing-EOL flag is false in both branches, so no line break follows
		// the last line.
		if ((!TrailingEOL)) {
			b64InitializeEncoding(Context, 0, TSBEOLMarker.emNone, false);
		}
		else {
			b64InitializeEncoding(Context, 64, TSBEOLMarker.emCRLF, false);
		}
		// The estimate covers the whole output. For 100 input bytes with lines on: 136 characters,
		// plus 2 bytes for each of 3 lines, minus the final 2, gives 140.
		int estimated = b64EstimateEncodedSize(Context, count);
		int available = destSize[0];
		if (available >= estimated) {
			byte[][] destLocal = new byte[1][];
			ArrayHelper.initByteArrays(destLocal, 0);
			destLocal[0] = dest[0];
			int[] destSizeLocal = new int[1];
			destSizeLocal[0] = available;
			b64Encode(Context, s, startIndex, count, destLocal, destOffset, destSizeLocal);
			dest[0] = destLocal[0];
			int written = destSizeLocal[0];
			// What remains in destSize is the capacity still free, which becomes the room offered
			// to the finalizer.
			destSize[0] -= written;

			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = dest[0];
			int[] destSizeLocal1 = new int[1];
			destSizeLocal1[0] = destSize[0];
			// The padded final group goes right after the bytes b64Encode produced, and the two
			// counts are added to give the total.
			b64FinalizeEncoding(Context, destLocal1, destOffset + written, destSizeLocal1);
			dest[0] = destLocal1[0];
			destSize[0] = destSizeLocal1[0];
			destSize[0] = written + destSize[0];
			Result = true;
		}
		else {
			// Not enough room: the estimate is reported and false returned.
			destSize[0] = estimated;
		}
		return Result;
	}

	public static final boolean base64Encode(byte[] s, byte[][] dest, int[] destSize, boolean TrailingEOL) {
		boolean Result = false;
		TSBBase64Context Context = new TSBBase64Context();
		int count = (s != null) ? s.length : 0;
		if ((!TrailingEOL)) {
			b64InitializeEncoding(Context, 0, TSBEOLMarker.emNone, false);
		}
		else {
			b64InitializeEncoding(Context, 64, TSBEOLMarker.emCRLF, false);
		}
		int estimated = b64EstimateEncodedSize(Context, count);
		int available = destSize[0];
		if (available >= estimated) {
			byte[][] destLocal = new byte[1][];
			ArrayHelper.initByteArrays(destLocal, 0);
			destLocal[0] = dest[0];
			int[] destSizeLocal = new int[1];
			destSizeLocal[0] = available;
			b64Encode(Context, s, 0, count, destLocal, 0, destSizeLocal);
			dest[0] = destLocal[0];
			int written = destSizeLocal[0];
			destSize[0] -= written;

			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = dest[0];
			int[] destSizeLocal1 = new int[1];
			destSizeLocal1[0] = destSize[0];
			// Here the output starts at index 0, so the finalizer writes starting at written.
			b64FinalizeEncoding(Context, destLocal1, written, destSizeLocal1);
			dest[0] = destLocal1[0];
			destSize[0] = destSizeLocal1[0];
			destSize[0] = written + destSize[0];
			Result = true;
		}
		else {
			destSize[0] = estimated;
		}
		return Result;
	}

	/**
	 * Decodes Base64 text stored as two-byte characters, low byte first: an odd byte count returns
	 * WRONG_DATA_SIZE, otherwise the low byte of each character is collected into a narrow copy
	 * and passed to strict base64Decode.
	 */
	public static final int base64UnicodeDecode(byte[] s, int startIndex, int count, byte[][] dest, int destOffset, int[] destSize) {
		byte[] source = new byte[0];
		int Result;
		if (((count & 1) != 1)) {
			// Number of two-byte characters; 8 input bytes give 4 characters.
			int chCount = (count >>> 1);
			int i = count - 1;
			int i2 = -1;
			if ((i >= 0)) {
				int j = -1;
				do {
					j++;
					int pos = startIndex + j;
					int code = s[pos] & 0xFF;
					if ((code == 13) || (code == 10)) {
						pos++;
						byte next = s[pos];
					}
				} while (i > j);
			}
			try {
				// The narrow copy is passed to releaseArray in the finally block whether decoding
				// returns or throws.
				source = (byte[])ArrayHelper.setLength(source, new byte[chCount], false, true);

				// take the low byte of every UTF-16LE character
				{
					int i3 = chCount - 1;
					if ((i3 >= 0)) {
						do {
							i2++;
							// The high byte at each odd offset is dropped; for a character stored
							// as 0x51 0x00 the byte kept is 0x51.
							source[i2] = (byte)((s[startIndex + (i2 << 1)] & 0xFF));
						} while (i3 > i2);
					}
				}

				{
					int srcCount = (source != null) ? source.length : 0;

					byte[][] destLocal = new byte[1][];
					ArrayHelper.initByteArrays(destLocal, 0);
					destLocal[0] = dest[0];
					int[] destSizeLocal = new int[1];
					destSizeLocal[0] = destSize[0];
					Result = base64Decode(source, 0, srcCount, destLocal, destOffset, destSizeLocal);
					dest[0] = destLocal[0];
					destSize[0] = destSizeLocal[0];
				}
			}
			finally {
				byte[][] sourceLocal = new byte[1][];
				ArrayHelper.initByteArrays(sourceLocal, 0);
				sourceLocal[0] = source;
				SBUtils.releaseArray(sourceLocal);
			}
		}
		else {
			Result = BASE64_DECODE_WRONG_DATA_SIZE;
		}
		return Result;
	}

	/**
	 * Whole-array form; null input counts as zero length.
	 */
	public static final int base64UnicodeDecode(byte[] s, byte[][] dest, int[] destSize) {
		int count = (s != null) ? s.length : 0;
		byte[][] destLocal = new byte[1][];
		ArrayHelper.initByteArrays(destLocal, 0);
		destLocal[0] = dest[0];
		int[] destSizeLocal = new int[1];
		destSizeLocal[0] = destSize[0];
		int result = base64UnicodeDecode(s, 0, count, destLocal, 0, destSizeLocal);
		dest[0] = destLocal[0];
		destSize[0] = destSizeLocal[0];
		return result;
	}

	/**
	 * Builds the digits by repeated division by 36, least significant first, prepending each one.
	 * The do-while makes a zero value produce the single digit 0. For 71: 71 mod 36 = 35 gives Z,
	 * the quotient 1 gives 1, and the result is 1Z.
	 */
	public static final String internalBase36Encode(TLInt i) throws EElMathException {
		String Result = "";
		TLInt q = null;
		TLInt r = null;
		TLInt ii = null;
		{
			TLInt[] q1 = new TLInt[1];
			SBMath.lCreate(q1);
			q = q1[0];
		}
		{
			TLInt[] r1 = new TLInt[1];
			SBMath.lCreate(r1);
			r = r1[0];
		}
		{
			TLInt[] ii1 = new TLInt[1];
			ii1[0] = q;
			SBMath.lCopy(ii1, i);
			ii = ii1[0];
		}

		int digit = 0;
		do {
			{
				int[] digit3 = new int[1];
				digit3[0] = digit;
				// lModSh leaves the remainder in digit, which indexes Base36Symbols.
				SBMath.lModSh(ii, 36, digit3);
				digit = digit3[0];
			}
			{
				String[] resultLocal = new String[1];
				ArrayHelper.initStrings(resultLocal, 0);
				resultLocal[0] = Result;
				char[] digitChars = {Base36Symbols.charAt(digit)};
				ArrayHelper.concat(new String(digitChars), Result, resultLocal);
				Result = resultLocal[0];
			}
			{
				TLInt[] q3 = new TLInt[1];
				q3[0] = ii;
				TLInt[] r3 = new TLInt[1];
				r3[0] = r;
				// The quotient replaces ii for the next round; the loop ends once ii is zero.
				SBMath.lDivSh(ii, 36, q3, r3);
				ii = q3[0];
				r = r3[0];
			}
		} while (!(SBMath.lNull(ii)));

		SBMath.lDestroy(new TLInt[]{r});
		SBMath.lDestroy(new TLInt[]{ii});
		return Result;
	}

	/**
	 * Decodes percent escapes with a state machine: state 0 copies literal characters, a '%' moves
	 * to state 1, and states 1 and 2 each read one hex digit, the second completing a byte. The
	 * collected bytes are then turned into a string with the chosen charset.
	 */
	public static final String urlDecode(String enc, String charset, boolean plusAsSpace) {
		String Result = null;
		byte[] res = SBUtils.emptyArray();
		byte[] source = SBUtils.bytesOfString(enc);

		{
			int i = (((source != null) ? source.length : 0) - 1);
			if ((i >= 0)) {
				int i2 = -1;
				int b2 = 0;
				int state = 0;
				do {
					i2++;
					int b1 = (source[i2] & 0xFF);
					switch (state) {
						case 0:
						{
							if ((b1 == 0x25)) {
								state = 1;
							}
							else {
								byte[] grown;
								// With plusAsSpace a '+' becomes a space (0x20); otherwise it is
								// copied as a literal.
								if (plusAsSpace && (b1 == 0x2B)) {
									grown = SBBufferUtils.sbConcatArrays(res, (byte)(0x20));
								}
								else {
									// Appends the low eight bits of the character at the same
									// index of enc.
									grown = SBBufferUtils.sbConcatArrays(res, (byte)((enc.charAt(i2) & 0xFF)));
								}
								// Each append allocates a new array; the old one is handed to
								// releaseArray before it is replaced.
								byte[][] resLocal = new byte[1][];
								ArrayHelper.initByteArrays(resLocal, 0);
								resLocal[0] = res;
								SBUtils.releaseArray(resLocal);
								res = grown;
							}
							break;
						}

						case 1:
						case 2:
						{
							// Converts one hex digit of either case: 'A'..'F' minus 0x37 and
							// 'a'..'f' minus 0x57 give 10..15, and digits minus 0x30 give 0..9;
							// any other byte throws EElURLDecodeError naming it in hex.
							if ((b1 >= 0x41) && (b1 <= 0x46)) {
								b1 -= 0x37;
							}
							else if ((b1 >= 0x61) && (b1 <= 0x66)) {
								b1 -= 0x57;
							}
							else if ((b1 >= 0x30) && (b1 <= 0x39)) {
								b1 -= 0x30;
							}
							else {
								String[] message = new String[1];
								ArrayHelper.initStrings(message, 0);
								message[0] = "";
								ArrayHelper.concat("Unexpected character: 0x", SBUtils.intToHex(b1, 2), message);
								throw new EElURLDecodeError(message[0]);
							}

							b1 = (b1) & 0xFF;
							if ((state == 1)) {
								b2 = b1;
								state = 2;
							}
							else {
								// The first digit is the high nibble: %4a gives 4 then 10, so (4
								// << 4) | 10 = 0x4A.
								byte[] grown = SBBufferUtils.sbConcatArrays(res, (byte)((((b2 << 4) | b1) & 0xFF)));
								byte[][] resLocal = new byte[1][];
								ArrayHelper.initByteArrays(resLocal, 0);
								resLocal[0] = res;
								SBUtils.releaseArray(resLocal);
								res = grown;
								state = 0;
							}
							break;
						}
					}
				} while (i > i2);
			}
		}
		// A null or empty charset decodes as UTF-8, -none maps each byte straight to a character,
		// and any other name goes to SBStrUtils.decodeString. A '%' with fewer than two digits at
		// the very end leaves the machine in state 1 or 2 and adds nothing.
		if ((charset == null)) {
			Result = SBStrUtils.utf8ToStr(res);
		}
		else if (charset.length() == 0) {
			Result = SBStrUtils.utf8ToStr(res);
		}
		else if (SBStrUtils.stringEquals(charset, "-none", true)) {
			Result = SBUtils.stringOfBytes(res);
		}
		else {
			Result = SBStrUtils.decodeString(res, charset);
		}
		// Both working arrays are handed to releaseArray once the string is built.
		byte[][] resLocal = new byte[1][];
		ArrayHelper.initByteArrays(resLocal, 0);
		resLocal[0] = res;
		SBUtils.releaseArray(resLocal);
		byte[][] sourceLocal = new byte[1][];
		ArrayHelper.initByteArrays(sourceLocal, 0);
		sourceLocal[0] = source;
		SBUtils.releaseArray(sourceLocal);
		return Result;
	}

	public static final String urlDecode(String enc, boolean plusAsSpace) {
		return urlDecode(enc, "", plusAsSpace);
	}

	/**
	 * Turns the string into bytes, UTF-8 when charset is null or empty, and keeps A-Z, a-z, 0-9,
	 * '-', '.', '_' and '~' unchanged, plus '/' when escapeSlash is false; every other byte
	 * becomes '%' and two upper-case hex digits. A space gives %20, and é in UTF-8 gives %C3%A9.
	 */
	public static final String urlEncode(String str, String charset, boolean escapeSlash) {
		String Result = null;
		byte[] b = new byte[0];
		try {
			{
				if (charset == null) {
					b = SBStrUtils.strToUTF8(str);
				}
				else if (charset.length() == 0) {
					b = SBStrUtils.strToUTF8(str);
				}
				else {
					b = SBStrUtils.encodeString(str, charset);
				}
			}
			Result = "";
			int last = ((b != null) ? b.length : 0) - 1;
			if ((last >= 0)) {
				int i = -1;
				do {
					i++;
					int code = b[i] & 0xFF;
					if ((!((code >= 0x41) && (code <= 0x5A) || (code >= 0x61) && (code <= 0x7A) || (code >= 0x30) && (code <= 0x39) || (code == 0x2D) || (code == 0x2E) || (code == 0x5F) || (code == 0x7E) || (!escapeSlash && (code == 0x2F)))))
					{
						String[] resultLocal = new String[1];
						ArrayHelper.initStrings(resultLocal, 0);
						resultLocal[0] = Result;
						String[] parts = new String[3];
						ArrayHelper.initStrings(parts, 0);
						parts[0] = Result;
						parts[1] = "%";
						parts[2] = SBStrUtils.upperCase(SBUtils.intToHex(code, 2));
						ArrayHelper.concatAll(resultLocal, parts);
						Result = resultLocal[0];
					}
					else
					{
						String[] resultLocal = new String[1];
						ArrayHelper.initStrings(resultLocal, 0);
						resultLocal[0] = Result;
						ArrayHelper.concat(Result, ArrayHelper.charOf((byte)code), resultLocal);
						Result = resultLocal[0];
					}
				} while (last > i);
			}
			return Result;
		}
		finally {
			byte[][] bLocal = new byte[1][];
			ArrayHelper.initByteArrays(bLocal, 0);
			bLocal[0] = b;
			SBUtils.releaseArray(bLocal);
		}
	}

	/**
	 * Escapes '/' by default.
	 */
	public static final String urlEncode(String str, String charset) {
		return urlEncode(str, charset, true);
	}

	/**
	 * An empty charset selects UTF-8.
	 */
	public static final String urlEncode(String str) {
		return urlEncode(str, "");
	}

	/**
	 * Decodes one chunk of Base32 text, joined to characters buffered in Context.Tail by earlier
	 * calls. A negative size returns false and zero returns true with no output. OutBufferSize is
	 * the capacity on entry and the bytes written on return; on lack of room it holds the bytes
	 * needed, and -1 marks invalid data.
	 */
	public static final boolean b32Decode(TSBBase32Context Context, byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		if (InBufferSize <= 0) {
			OutBufferSize[0] = 0;
			return InBufferSize == 0;
		}
		int tailSize = Context.TailSize;
		int total = InBufferSize + tailSize;
		// Fewer than 8 characters overall: they are only buffered, nothing is written, and false
		// is returned.
		if (total < 8) {
			OutBufferSize[0] = 0;
			SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, tailSize, InBufferSize);
			Context.TailSize += InBufferSize;
			return false;
		}
		// Five bytes per complete 8-character block: a tail of 3 plus 13 new characters makes 16,
		// needing 10.
		int needed = (total >>> 3) * 5;
		// Checked before anything is consumed, so the caller can pass the same chunk again with a
		// larger buffer.
		if (OutBufferSize[0] < needed) {
			OutBufferSize[0] = needed;
			return false;
		}
		OutBufferSize[0] = 0;
		// The buffered characters are topped up from the input to a full block and decoded first,
		// so blocks keep their alignment across calls.
		if (tailSize > 0) {
			int fill = 8 - tailSize;
			SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, tailSize, fill);
			InBufferOffset += fill;
			InBufferSize -= fill;
			int decoded = b32DecodeBlock(Context.Tail, 0, OutBuffer[0], OutBufferOffset, Context.UseExtAlphabet);
			if (decoded == 0) {
				// -1 signals invalid data to the caller
				OutBufferSize[0] = -1;
				return false;
			}
			OutBufferOffset += decoded;
			OutBufferSize[0] += decoded;
			// A fresh 8-byte tail replaces the one just decoded.
			Context.Tail = SBBufferUtils.newByteArray(8);
			Context.TailSize = 0;
			// A block yielding fewer than 5 bytes carried padding, which ends the data; the call
			// returns true and later input in the chunk is not decoded.
			if (decoded < 5) {
				return true;
			}
		}
		while (InBufferSize >= 8) {
			int decoded = b32DecodeBlock(InBuffer, InBufferOffset, OutBuffer[0], OutBufferOffset, Context.UseExtAlphabet);
			if (decoded == 0) {
				OutBufferSize[0] = -1;
				return false;
			}
			InBufferOffset += 8;
			InBufferSize -= 8;
			OutBufferOffset += decoded;
			OutBufferSize[0] += decoded;
			if (decoded < 5) {
				return true;
			}
		}
		// Fewer than 8 characters left over are kept for the next call; b32FinalizeDecoding
		// returns false while any remain.
		if (InBufferSize > 0) {
			SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, 0, InBufferSize);
			Context.TailSize = InBufferSize;
		}
		return true;
	}

	// Decodes one 8-character block; returns the number of bytes produced, 0 on invalid data
	public static final int b32DecodeBlock(byte[] InBuffer, int InOffset, byte[] OutBuffer, int OutOffset, boolean UseExtAlphabet) {
		// Produces 1 to 5 bytes from 8 characters, accepting '=' only where padding may start:
		// position 2 ends a 1-byte group, 4 a 2-byte, 5 a 3-byte and 7 a 4-byte group. A '='
		// anywhere else reads as 255 from the table and the result is 0.
		int Result = 0;
		byte[] values = new byte[0];
		int shortResult = 1;
		if (!UseExtAlphabet) {
			values = (byte[])ArrayHelper.setLength(values, new byte[256], false, true);
			SBBufferUtils.sbMove(Base32Values, 0, values, 0, 256);
		}
		else {
			values = (byte[])ArrayHelper.setLength(values, new byte[256], false, true);
			SBBufferUtils.sbMove(Base32ExtValues, 0, values, 0, 256);
		}
		// The first two characters must be valid and give byte 0: all 5 bits of v0 and the top 3
		// of v1. MY====== gives 12 and 24, (12 << 3) | (24 >>> 2) = 102, the letter f, and returns
		// 1.
		int v0 = values[InBuffer[InOffset] & 0xFF] & 0xFF;
		int v1 = values[InBuffer[InOffset + 1] & 0xFF] & 0xFF;
		if (v0 != 255 && v1 != 255) {
			OutBuffer[OutOffset] = (byte)((v0 << 3 | v1 >>> 2) & 0xFF);
			int c2 = InBuffer[InOffset + 2] & 0xFF;
			if (c2 != 61) {
				int v2 = values[c2] & 0xFF;
				int v3 = values[InBuffer[InOffset + 3] & 0xFF] & 0xFF;
				if (v2 == 255 || v3 == 255) {
					return Result;
				}
				// Byte 1 is v1's low 2 bits, all of v2 and v3's top bit; the & 0xFF drops the
				// higher bits of v1 that the shift pushes past bit 7.
				OutBuffer[OutOffset + 1] = (byte)((v2 << 1 | v1 << 6 | v3 >>> 4) & 0xFF);
				int c4 = InBuffer[InOffset + 4] & 0xFF;
				// shortResult rises to 2 once two bytes are complete, so '=' at position 4 returns
				// 2.
				shortResult = 2;
				if (c4 != 61) {
					int v4 = values[c4] & 0xFF;
					if (v4 != 255) {
						// Byte 2 joins v3's low 4 bits with v4's top 4; '=' at position 5 then
						// returns 3.
						OutBuffer[OutOffset + 2] = (byte)((v4 >>> 1 | v3 << 4) & 0xFF);
						int c5 = InBuffer[InOffset + 5] & 0xFF;
						if (c5 != 61) {
							int v5 = values[c5] & 0xFF;
							int v6 = values[InBuffer[InOffset + 6] & 0xFF] & 0xFF;
							if (v5 != 255 && v6 != 255) {
								// Byte 3 uses v4's last bit, all of v5 and v6's top 2 bits; '=' at
								// position 7 returns 4, and a valid last character gives the full
								// 5.
								OutBuffer[OutOffset + 3] = (byte)((v4 << 7 | v5 << 2 | v6 >>> 3) & 0xFF);
								int c7 = InBuffer[InOffset + 7] & 0xFF;
								if (c7 != 61) {
									int v7 = values[c7] & 0xFF;
									if (v7 != 255) {
										Result = 5;
										OutBuffer[OutOffset + 4] = (byte)((v7 | v6 << 5) & 0xFF);
									}
									return Result;
								}
								Result = 4;
							}
							return Result;
						}
						Result = 3;
					}
					return Result;
				}
			}
			Result = shortResult;
		}
		return Result;
	}

	/**
	 * Encodes one chunk, buffering bytes in Context.Tail until 5 are available. A negative size
	 * returns false; a total under 5 is buffered with size 0 and true. For a tail of 2 and 9 new
	 * bytes: 11 in total needs 16, the tail is filled with 3 and encoded, one more block follows,
	 * and 1 byte is kept.
	 */
	public static final boolean b32Encode(TSBBase32Context Context, byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		boolean enoughSpace = true;
		boolean Result = InBufferSize >= 0;
		if (InBufferSize > 0) {
			int tailSize = Context.TailSize;
			int total = InBufferSize + tailSize;
			if (total >= 5) {
				// Eight characters per complete 5-byte block, rounding down; leftover bytes wait
				// for later calls or the finalizer.
				int needed = total / 5 << 3;
				if (OutBufferSize[0] < needed) {
					enoughSpace = false;
				}
				if (enoughSpace) {
					OutBufferSize[0] = 0;
					if (tailSize > 0) {
						int fill = 5 - tailSize;
						SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, tailSize, fill);
						InBufferOffset += fill;
						InBufferSize -= fill;
						b32EncodeBlock(Context.Tail, 0, OutBuffer[0], OutBufferOffset, Context.UseExtAlphabet);
						OutBufferOffset += 8;
						OutBufferSize[0] += 8;
						Context.Tail = SBBufferUtils.newByteArray(5);
						Context.TailSize = 0;
					}
					while (InBufferSize >= 5) {
						b32EncodeBlock(InBuffer, InBufferOffset, OutBuffer[0], OutBufferOffset, Context.UseExtAlphabet);
						InBufferOffset += 5;
						InBufferSize -= 5;
						OutBufferOffset += 8;
						OutBufferSize[0] += 8;
					}
					if (InBufferSize > 0) {
						SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, 0, InBufferSize);
						Context.TailSize = InBufferSize;
					}
				}
				else {
					// Not enough room: nothing is consumed or buffered, so the same chunk can be
					// passed again with a larger buffer.
					OutBufferSize[0] = needed;
				}
				Result = enoughSpace;
			}
			else {
				OutBufferSize[0] = 0;
				SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, tailSize, InBufferSize);
				Context.TailSize += InBufferSize;
			}
		}
		return Result;
	}

	// Encodes 5 input bytes into 8 base32 characters
	public static final void b32EncodeBlock(byte[] InBuffer, int InOffset, byte[] OutBuffer, int OutOffset, boolean UseExtAlphabet) {
		byte[] symbols = new byte[0];
		if (!UseExtAlphabet) {
			symbols = (byte[])ArrayHelper.setLength(symbols, new byte[32], false, true);
			SBBufferUtils.sbMove(Base32Symbols, 0, symbols, 0, 32);
		}
		else {
			symbols = (byte[])ArrayHelper.setLength(symbols, new byte[32], false, true);
			SBBufferUtils.sbMove(Base32ExtSymbols, 0, symbols, 0, 32);
		}
		int b0 = InBuffer[InOffset] & 0xFF;
		int b1 = InBuffer[InOffset + 1] & 0xFF;
		int b2 = InBuffer[InOffset + 2] & 0xFF;
		int b3 = InBuffer[InOffset + 3] & 0xFF;
		int b4 = InBuffer[InOffset + 4] & 0xFF;
		// Each output character takes the next 5 of the 40 input bits, high bits first; for f
		// (0x66) the first is 0x66 >>> 3 = 12, the letter M.
		OutBuffer[OutOffset] = symbols[b0 >>> 3];
		OutBuffer[OutOffset + 1] = symbols[b1 >>> 6 | (b0 & 7) << 2];
		OutBuffer[OutOffset + 2] = symbols[(b1 & 0x3E) >>> 1];
		OutBuffer[OutOffset + 3] = symbols[(b1 & 1) << 4 | b2 >>> 4];
		OutBuffer[OutOffset + 4] = symbols[(b2 & 0xF) << 1 | b3 >>> 7];
		OutBuffer[OutOffset + 5] = symbols[(b3 & 0x7C) >>> 2];
		OutBuffer[OutOffset + 6] = symbols[(b3 & 3) << 3 | b4 >>> 5];
		OutBuffer[OutOffset + 7] = symbols[b4 & 0x1F];
	}

	/**
	 * An upper bound: -1 when the size is not a multiple of 8, otherwise 5 bytes per block before
	 * padding is taken off. The context is not read.
	 */
	public static final int b32EstimateDecodedSize(TSBBase32Context Context, int InSize) {
		return InSize % 8 != 0 ? -1 : (InSize >>> 3) * 5;
	}

	/**
	 * Rounds up to whole blocks because the finalizer pads the last group to 8 characters: 6 bytes
	 * give 16.
	 */
	public static final int b32EstimateEncodedSize(TSBBase32Context Context, int InSize) {
		return (InSize + 4) / 5 << 3;
	}

	/**
	 * Writes nothing; decoding ended cleanly only if no partial block is left buffered.
	 */
	public static final boolean b32FinalizeDecoding(TSBBase32Context Context) {
		return Context.TailSize == 0;
	}

	/**
	 * Encodes the 1 to 4 buffered bytes as a full block, then overwrites the characters that carry
	 * no data with '='. OutBufferSize becomes 8 even when the room is too small and false is
	 * returned, and 0 when nothing was buffered.
	 */
	public static final boolean b32FinalizeEncoding(TSBBase32Context Context, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		boolean Result = true;
		if (Context.TailSize != 0) {
			if (OutBufferSize[0] < 8) {
				Result = false;
			}
			OutBufferSize[0] = 8;
			if (Result) {
				b32EncodeBlock(Context.Tail, 0, OutBuffer[0], OutBufferOffset, Context.UseExtAlphabet);
				byte[] out = OutBuffer[0];
				// Padding by tail size: 1 byte keeps 2 characters and 6 pads, 2 bytes keep 4 and 4
				// pads, 3 keep 5 and 3 pads, 4 keep 7 and 1 pad.
				out[OutBufferOffset + 7] = base64PadByte;
				int tailSize = Context.TailSize;
				if (tailSize < 4) {
					out[OutBufferOffset + 6] = base64PadByte;
					out[OutBufferOffset + 5] = base64PadByte;
				}
				if (tailSize < 3) {
					out[OutBufferOffset + 4] = base64PadByte;
				}
				if (tailSize < 2) {
					out[OutBufferOffset + 3] = base64PadByte;
					out[OutBufferOffset + 2] = base64PadByte;
				}
			}
		}
		else {
			OutBufferSize[0] = 0;
		}
		return Result;
	}

	/**
	 * Decoding buffers up to 8 characters, so the tail has 8 slots; WithHyphens picks the
	 * digits-first alphabet.
	 */
	public static final void b32InitializeDecoding(TSBBase32Context Context, boolean WithHyphens) {
		Context.TailSize = 0;
		Context.Tail = SBBufferUtils.newByteArray(8);
		Context.UseExtAlphabet = WithHyphens;
	}

	/**
	 * Encoding buffers up to 5 bytes, so the tail has 5 slots.
	 */
	public static final void b32InitializeEncoding(TSBBase32Context Context, boolean WithHyphens) {
		Context.TailSize = 0;
		Context.Tail = (byte[])ArrayHelper.setLength(Context.Tail, new byte[5], false, true);
		Context.Tail = SBBufferUtils.newByteArray(5);
		Context.UseExtAlphabet = WithHyphens;
	}

	/**
	 * Turns all bytes gathered in Context.Tail into one big integer, stores its Base36 digits in
	 * Context.EncodeRes and returns their count. Each call re-encodes the whole input seen so far,
	 * because the digits of a number change as bytes are appended.
	 */
	public static final int b36CalculateAndEstimateEncodedSize(TSBBase36Context Context) throws EElMathException {
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		TLInt[] valueLocal = {created[0]};
		byte[] tail = Context.Tail;
		SBMath.pointerToLInt(valueLocal, tail, tail != null ? tail.length : 0);
		TLInt value = valueLocal[0];
		Context.EncodeRes = internalBase36Encode(value);
		SBMath.lDestroy(new TLInt[]{value});
		String encoded = Context.EncodeRes;
		return encoded != null ? encoded.length() : 0;
	}

	/**
	 * Parses the chunk as Base36 digits, upper-cased first, continuing the number held in
	 * Context.DecodeRes, and throws EElBase36Error on a rejected character. It then offers the
	 * whole number so far as output, four bytes per unit counted by SBMath.lLength. With enough
	 * room OutBufferSize becomes the count lIntToPointer reports; otherwise it holds the size
	 * needed and false is returned.
	 */
	public static final boolean b36Decode(TSBBase36Context Context, byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		boolean Result = false;
		byte[] input = new byte[0];
		byte[] output = new byte[0];
		if (InBufferSize > 0) {
			input = (byte[])ArrayHelper.setLength(input, new byte[InBufferSize], false, true);
			SBBufferUtils.sbMove(InBuffer, InBufferOffset, input, 0, InBufferSize);
			String text = SBStrUtils.stringToUpper(SBUtils.stringOfBytes(input));
			TLInt[] decodeRes = {Context.DecodeRes};
			boolean decoded = internalBase36Decode(text, decodeRes, Context.LiberalMode);
			Context.DecodeRes = decodeRes[0];
			if (!decoded) {
				throw new EElBase36Error(SB_BASE36_INVALID_DATA, "Input buffer contains invalid data that is not base36 encoded");
			}
		}
		int needed = SBMath.lLength(Context.DecodeRes) << 2;
		if (OutBufferSize[0] >= needed) {
			OutBufferSize[0] = needed;
			output = (byte[])ArrayHelper.setLength(output, new byte[needed], false, true);
			byte[][] outputLocal = new byte[1][];
			ArrayHelper.initByteArrays(outputLocal, 0);
			outputLocal[0] = output;
			int[] sizeLocal = {OutBufferSize[0]};
			SBMath.lIntToPointer(Context.DecodeRes, outputLocal, sizeLocal);
			output = outputLocal[0];
			OutBufferSize[0] = sizeLocal[0];
			SBBufferUtils.sbMove(output, 0, OutBuffer[0], OutBufferOffset, OutBufferSize[0]);
			Result = true;
		}
		else {
			OutBufferSize[0] = needed;
		}
		return Result;
	}

	/**
	 * Appends the chunk to Context.Tail and recomputes the digits of everything gathered; with no
	 * new input it only reports the length of the digits already held. When the capacity covers
	 * that length the whole digit string is copied to OutBuffer.
	 */
	public static final boolean b36Encode(TSBBase36Context Context, byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) throws EElMathException {
		boolean Result = true;
		int needed;
		if (InBufferSize <= 0) {
			String encoded = Context.EncodeRes;
			needed = encoded == null ? 0 : encoded.length();
		}
		else {
			byte[] tail = Context.Tail;
			int length = tail != null ? tail.length : 0;
			// The tail grows by the chunk's length so every byte from earlier calls stays in front
			// of the new ones.
			Context.Tail = (byte[])ArrayHelper.setLength(tail, new byte[length + InBufferSize], false, true);
			int last = InBufferSize - 1;
			if (last >= 0) {
				int i = -1;
				do {
					i++;
					Context.Tail[length + i] = (byte)(InBuffer[InBufferOffset + i] & 0xFF);
				} while (last > i);
			}
			needed = b36CalculateAndEstimateEncodedSize(Context);
		}
		if (OutBufferSize[0] >= needed) {
			OutBufferSize[0] = needed;
			SBBufferUtils.sbMove(SBUtils.bytesOfString(Context.EncodeRes), 0, OutBuffer[0], OutBufferOffset, OutBufferSize[0]);
		}
		else {
			OutBufferSize[0] = needed;
			Result = false;
		}
		return Result;
	}

	/**
	 * Writes the number decoded so far without parsing more input, using the same size rule as
	 * b36Decode.
	 */
	public static final boolean b36FinalizeDecoding(TSBBase36Context Context, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		boolean Result = false;
		byte[] output = new byte[0];
		int needed = SBMath.lLength(Context.DecodeRes) << 2;
		if (OutBufferSize[0] >= needed) {
			OutBufferSize[0] = needed;
			output = (byte[])ArrayHelper.setLength(output, new byte[needed], false, true);
			byte[][] outputLocal = new byte[1][];
			ArrayHelper.initByteArrays(outputLocal, 0);
			outputLocal[0] = output;
			int[] sizeLocal = {OutBufferSize[0]};
			SBMath.lIntToPointer(Context.DecodeRes, outputLocal, sizeLocal);
			output = outputLocal[0];
			OutBufferSize[0] = sizeLocal[0];
			SBBufferUtils.sbMove(output, 0, OutBuffer[0], OutBufferOffset, OutBufferSize[0]);
			Result = true;
		}
		else {
			OutBufferSize[0] = needed;
		}
		return Result;
	}

	/**
	 * Copies the digit string built by the encode calls, or reports its length and returns false
	 * when the room is too small; a null or empty string needs no room.
	 */
	public static final boolean b36FinalizeEncoding(TSBBase36Context Context, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		String encoded = Context.EncodeRes;
		boolean Result = false;
		int needed = encoded == null ? 0 : encoded.length();
		if (OutBufferSize[0] >= needed) {
			OutBufferSize[0] = needed;
			SBBufferUtils.sbMove(SBUtils.bytesOfString(Context.EncodeRes), 0, OutBuffer[0], OutBufferOffset, OutBufferSize[0]);
			Result = true;
		}
		else {
			OutBufferSize[0] = needed;
		}
		return Result;
	}

	/**
	 * Clears the gathered bytes and the digit string; always returns true.
	 */
	public static final boolean b36InitializeEncoding(TSBBase36Context Context) {
		Context.Tail = SBUtils.emptyArray();
		Context.EncodeRes = "";
		Context.LiberalMode = false;
		return true;
	}

	/**
	 * Decodes one chunk in two passes. The first checks every byte and counts alphabet characters
	 * without touching the context, so a failing chunk leaves it unchanged: a third '=' across all
	 * calls fails, white space is ignored, and other bytes outside the alphabet fail unless in
	 * liberal mode. The second pass writes three bytes for each completed group of four.
	 */
	public static final boolean b64Decode(TSBBase64Context Context, byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		if (InBufferSize == 0) {
			OutBufferSize[0] = 0;
			return true;
		}
		int equCount = Context.EQUCount;
		int tailBytes = Context.TailBytes;

		// validate the input and count the significant characters
		int last = InBufferSize - 1;
		if (last >= 0) {
			int i = -1;
			int pos = InBufferOffset;
			do {
				i++;
				int value = Base64Values[InBuffer[pos] & 0xFF] & 0xFF;
				if (value >= 64) {
					if (value != 255) {
						if (value == 253) {
							// equCount is checked before it is incremented, so two '=' are allowed
							// and the third fails.
							if (equCount > 1) {
								OutBufferSize[0] = 0;
								return false;
							}
							equCount++;
						}
					}
					else if (!Context.LiberalMode) {
						OutBufferSize[0] = 0;
						return false;
					}
				}
				else {
					tailBytes++;
				}
				pos++;
			} while (last > i);
		}
		// Bytes for the complete groups formed by buffered plus new characters: a tail of 1 and 7
		// new characters make 8, needing 6.
		int needed = (tailBytes >>> 2) * 3;
		if (OutBufferSize[0] < needed) {
			OutBufferSize[0] = needed;
			return false;
		}
		// The '=' count is stored only after the size check, so a retry with a larger buffer does
		// not count the same padding twice.
		Context.EQUCount = equCount;
		OutBufferSize[0] = needed;
		for (; InBufferSize > 0; InBufferSize--) {
			int value = Base64Values[InBuffer[InBufferOffset] & 0xFF] & 0xFF;
			// Only values 0..63 enter the tail; '=', white space and bytes passed over in liberal
			// mode are not stored.
			if (value < 64) {
				byte[] tail = Context.Tail;
				int count = Context.TailBytes;
				tail[count] = (byte)value;
				Context.TailBytes = count + 1;
				if (Context.TailBytes == 4) {
					int t0 = tail[0] & 0xFF;
					int t1 = tail[1] & 0xFF;
					int t2 = tail[2] & 0xFF;
					int t3 = tail[3] & 0xFF;
					byte[] out = OutBuffer[0];
					// Four 6-bit values become three bytes: TWFu gives 19, 22, 5 and 46, and these
					// three lines produce 77, 97 and 110, spelling Man.
					out[OutBufferOffset] = (byte)((t1 >>> 4 | t0 << 2) & 0xFF);
					out[OutBufferOffset + 1] = (byte)(((t1 & 0xF) << 4 | t2 >>> 2) & 0xFF);
					out[OutBufferOffset + 2] = (byte)((t3 | (t2 & 3) << 6) & 0xFF);
					OutBufferOffset += 3;
					Context.TailBytes = 0;
				}
			}
			InBufferOffset++;
		}
		return true;
	}

	/**
	 * Encodes a chunk, joined to any 1 or 2 bytes buffered earlier, inserting EOL bytes every
	 * LineSize characters. The total is computed first; if it exceeds OutBufferSize that size is
	 * reported, false returned and nothing consumed. When this call's output ends exactly on a
	 * line boundary the break is held back and written at the start of the next call through
	 * PutFirstEol.
	 */
	public static final boolean b64Encode(TSBBase64Context Context, byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		int total = InBufferSize + Context.TailBytes;
		int needed = total / 3 << 2;
		int lineSize = Context.LineSize;
		// true when the output ends exactly at the end of a line
		boolean endsOnLine = false;
		if (lineSize > 0) {
			int eolSize = Context.EOLSize;
			if (eolSize > 0) {
				// With LineSize 64, nothing yet on the line and 48 bytes, 64 characters fill the
				// line exactly: endsOnLine is true, the count gains one EOL and loses it again,
				// and 64 is needed.
				endsOnLine = needed > 0 && (Context.LineWritten + needed) % lineSize == 0 && total % 3 == 0;
				needed += (Context.LineWritten + needed) / lineSize * eolSize;
				if (endsOnLine) {
					needed -= eolSize;
				}
			}
		}
		boolean putFirstEol = Context.PutFirstEol;
		if (putFirstEol) {
			// An EOL held back by the previous call is written now, so it counts toward this
			// call's size.
			needed += Context.EOLSize;
		}
		if (OutBufferSize[0] < needed) {
			OutBufferSize[0] = needed;
			return false;
		}
		OutBufferSize[0] = needed;
		if (putFirstEol) {
			SBBufferUtils.sbMove(Context.EOL, 0, OutBuffer[0], OutBufferOffset, Context.EOLSize);
			OutBufferOffset += Context.EOLSize;
			Context.PutFirstEol = false;
		}
		int tailBytes = Context.TailBytes;
		// Under 3 bytes in total nothing can be encoded; the bytes are only buffered further
		// below.
		if (InBufferSize + tailBytes >= 3) {
			if (tailBytes > 0) {
				// complete the pending block first
				int last = 2 - tailBytes;
				if (last >= 0) {
					int i = -1;
					do {
						i++;
						Context.Tail[Context.TailBytes + i] = (byte)(InBuffer[InBufferOffset + i] & 0xFF);
					} while (last > i);
				}
				// The number of new bytes that completed the buffered group: a tail of 2 uses 1.
				int used = 3 - Context.TailBytes;
				InBufferOffset = used + InBufferOffset;
				InBufferSize -= used;
				Context.TailBytes = 0;
				byte[] tail = Context.Tail;
				byte[] outBuf = Context.OutBuf;
				outBuf[0] = Base64Symbols[(tail[0] & 0xFF) >>> 2];
				outBuf[1] = Base64Symbols[(tail[1] & 0xFF) >>> 4 | ((tail[0] & 0xFF) & 3) << 4];
				outBuf[2] = Base64Symbols[((tail[1] & 0xFF) & 0xF) << 2 | (tail[2] & 0xFF) >>> 6];
				outBuf[3] = Base64Symbols[(tail[2] & 0xFF) & 0x3F];
				int lineSize1 = Context.LineSize;
				// The group reaches the line end: part characters finish the line, the EOL
				// follows, and the rest start the next line. With LineWritten 62 of 64, 2
				// characters go before the break and 2 after. The break is left out only when this
				// group exactly ends both the data and the line.
				if (lineSize1 != 0 && lineSize1 <= Context.LineWritten + 4) {
					int part = lineSize1 - Context.LineWritten;
					SBBufferUtils.sbMove(outBuf, 0, OutBuffer[0], OutBufferOffset, part);
					int pos = OutBufferOffset + part;
					if (InBufferSize > 0 || part < 4 || !endsOnLine) {
						SBBufferUtils.sbMove(Context.EOL, 0, OutBuffer[0], pos, Context.EOLSize);
						pos += Context.EOLSize;
					}
					int rest = 4 - part;
					SBBufferUtils.sbMove(Context.OutBuf, part, OutBuffer[0], pos, rest);
					OutBufferOffset = pos + rest;
					Context.LineWritten = rest;
				}
				else {
					SBBufferUtils.sbMove(outBuf, 0, OutBuffer[0], OutBufferOffset, 4);
					OutBufferOffset += 4;
					Context.LineWritten += 4;
				}
			}
			while (InBufferSize >= 3) {
				int lineSize2 = Context.LineSize;
				int blocks;
				if (lineSize2 <= 0) {
					blocks = InBufferSize / 3;
				}
				else {
					// Whole groups that still fit on the current line; subtraction binds tighter
					// than the shift, so 64 - 8 gives 56 >>> 2 = 14 groups.
					blocks = lineSize2 - Context.LineWritten >>> 2;
					int available = InBufferSize / 3;
					if (available < blocks) {
						blocks = available;
					}
				}
				int lastBlock = blocks - 1;
				if (lastBlock >= 0) {
					int k = -1;
					do {
						k++;
						int b0 = InBuffer[InBufferOffset] & 0xFF;
						int b1 = InBuffer[InBufferOffset + 1] & 0xFF;
						int b2 = InBuffer[InBufferOffset + 2] & 0xFF;
						byte[] out = OutBuffer[0];
						out[OutBufferOffset] = Base64Symbols[b0 >>> 2];
						out[OutBufferOffset + 1] = Base64Symbols[(b0 & 3) << 4 | b1 >>> 4];
						out[OutBufferOffset + 2] = Base64Symbols[b2 >>> 6 | (b1 & 0xF) << 2];
						out[OutBufferOffset + 3] = Base64Symbols[b2 & 0x3F];
						OutBufferOffset += 4;
						InBufferOffset += 3;
					} while (lastBlock > k);
				}
				InBufferSize -= blocks * 3;
				int lineSize3 = Context.LineSize;
				if (lineSize3 > 0) {
					int written = Context.LineWritten + (blocks << 2);
					Context.LineWritten = written;
					int room;
					// Input can still hold a full group here only when the line limited blocks, so
					// room is then 1 to 3 characters.
					if (InBufferSize >= 3 && (room = lineSize3 - written) > 0) {
						// the next block is split across the line break
						int b0 = InBuffer[InBufferOffset] & 0xFF;
						int b1 = InBuffer[InBufferOffset + 1] & 0xFF;
						int b2 = InBuffer[InBufferOffset + 2] & 0xFF;
						byte[] outBuf = Context.OutBuf;
						outBuf[0] = Base64Symbols[b0 >>> 2];
						outBuf[1] = Base64Symbols[b1 >>> 4 | (b0 & 3) << 4];
						outBuf[2] = Base64Symbols[(b1 & 0xF) << 2 | b2 >>> 6];
						outBuf[3] = Base64Symbols[b2 & 0x3F];
						InBufferOffset += 3;
						InBufferSize -= 3;
						SBBufferUtils.sbMove(outBuf, 0, OutBuffer[0], OutBufferOffset, room);
						int pos = OutBufferOffset + room;
						int eolSize = Context.EOLSize;
						if (eolSize > 0 && (room < 4 || InBufferSize > 0 || !endsOnLine)) {
							SBBufferUtils.sbMove(Context.EOL, 0, OutBuffer[0], pos, eolSize);
							pos += Context.EOLSize;
						}
						int rest = 4 - room;
						SBBufferUtils.sbMove(Context.OutBuf, room, OutBuffer[0], pos, rest);
						OutBufferOffset = pos + rest;
						Context.LineWritten = rest;
					}
					else if (lineSize3 == written) {
						Context.LineWritten = 0;
						int eolSize = Context.EOLSize;
						if (eolSize > 0 && (InBufferSize > 0 || !endsOnLine)) {
							SBBufferUtils.sbMove(Context.EOL, 0, OutBuffer[0], OutBufferOffset, eolSize);
							OutBufferOffset += Context.EOLSize;
						}
					}
				}
			}
			if (InBufferSize <= 0) {
				if (endsOnLine) {
					// Defers the final line break so that a following call writes it before its
					// own output.
					Context.PutFirstEol = true;
				}
				return true;
			}
			// One or two leftover bytes wait in the tail for the next call or for the finalizer.
			SBBufferUtils.sbMove(InBuffer, InBufferOffset, Context.Tail, 0, InBufferSize);
			Context.TailBytes = InBufferSize;
			return true;
		}
		// Buffering path: the bytes are appended to the tail and no characters are written.
		int last = InBufferSize - 1;
		if (last >= 0) {
			int i = -1;
			do {
				i++;
				Context.Tail[Context.TailBytes + i] = (byte)(InBuffer[InBufferOffset + i] & 0xFF);
			} while (last > i);
		}
		Context.TailBytes += InBufferSize;
		return true;
	}

	/**
	 * Estimates output for InSize bytes on a fresh line, reading LineSize, EOLSize and TrailingEol
	 * from a deep copy, so this method writes nothing to the caller's context; bytes already
	 * buffered and the current line position are not counted. With 64-character CRLF lines, 100
	 * bytes give 136 characters, plus 6 for three lines, minus 2 without a trailing EOL: 140.
	 */
	public static final int b64EstimateEncodedSize(TSBBase64Context Context, int InSize) {
		TSBBase64Context contextCopy = new TSBBase64Context();
		Context.fpcDeepCopy(contextCopy);
		int Result = (InSize + 2) / 3 << 2;
		int eolSize = contextCopy.EOLSize;
		if (eolSize > 0) {
			int lineSize = contextCopy.LineSize;
			if (lineSize > 0) {
				Result += (Result + lineSize - 1) / lineSize * eolSize;
				if (!contextCopy.TrailingEol) {
					Result -= eolSize;
				}
			}
		}
		return Result;
	}

	/**
	 * Finishes a padded last group from the values left in the tail. No '=' means the tail must be
	 * empty and nothing is written; one '=' needs 3 values and yields 2 bytes; two '=' need 2
	 * values and yield 1 byte. Any other combination returns false, and too little room sets the
	 * needed size and returns false.
	 */
	public static final boolean b64FinalizeDecoding(TSBBase64Context Context, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		switch (Context.EQUCount) {
			case 0:
				OutBufferSize[0] = 0;
				return Context.TailBytes == 0;
			case 1:
				if (Context.TailBytes == 3) {
					if (OutBufferSize[0] >= 2) {
						byte[] tail = Context.Tail;
						byte[] out = OutBuffer[0];
						out[OutBufferOffset] = (byte)(((tail[1] & 0xFF) >>> 4 | (tail[0] & 0xFF) << 2) & 0xFF);
						out[OutBufferOffset + 1] = (byte)(((tail[2] & 0xFF) >>> 2 | ((tail[1] & 0xFF) & 0xF) << 4) & 0xFF);
						OutBufferSize[0] = 2;
						return true;
					}
					OutBufferSize[0] = 2;
				}
				else {
					OutBufferSize[0] = 0;
				}
				return false;
			case 2:
				if (Context.TailBytes == 2) {
					if (OutBufferSize[0] >= 1) {
						byte[] tail = Context.Tail;
						// RA== leaves 17 and 0: (17 << 2) | (0 >>> 4) = 68, the letter D.
						OutBuffer[0][OutBufferOffset] = (byte)(((tail[0] & 0xFF) << 2 | (tail[1] & 0xFF) >>> 4) & 0xFF);
						OutBufferSize[0] = 1;
						return true;
					}
					OutBufferSize[0] = 1;
				}
				else {
					OutBufferSize[0] = 0;
				}
				return false;
			default:
				OutBufferSize[0] = 0;
				return false;
		}
	}

	/**
	 * Writes the last 1 or 2 buffered bytes as four characters padded with '=' and, when
	 * TrailingEol is set, an EOL after them; needed counts both parts, and with an empty tail only
	 * the EOL is written. One byte M (0x4D) gives 19 and 16, so the output is TQ==.
	 */
	public static final boolean b64FinalizeEncoding(TSBBase64Context Context, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize) {
		int tailBytes = Context.TailBytes;
		boolean Result = false;
		int needed = tailBytes <= 0 ? 0 : 4;
		boolean trailingEol = Context.TrailingEol;
		if (trailingEol) {
			needed += Context.EOLSize;
		}
		if (OutBufferSize[0] >= needed) {
			OutBufferSize[0] = needed;
			if (tailBytes != 0) {
				if (tailBytes == 1) {
					byte[] tail = Context.Tail;
					byte[] out = OutBuffer[0];
					out[OutBufferOffset] = Base64Symbols[(tail[0] & 0xFF) >>> 2];
					out[OutBufferOffset + 1] = Base64Symbols[((tail[0] & 0xFF) & 3) << 4];
					out[OutBufferOffset + 2] = base64PadByte;
					out[OutBufferOffset + 3] = base64PadByte;
				}
				else if (tailBytes == 2) {
					byte[] tail = Context.Tail;
					byte[] out = OutBuffer[0];
					out[OutBufferOffset] = Base64Symbols[(tail[0] & 0xFF) >>> 2];
					out[OutBufferOffset + 1] = Base64Symbols[((tail[0] & 0xFF) & 3) << 4 | (tail[1] & 0xFF) >>> 4];
					out[OutBufferOffset + 2] = Base64Symbols[((tail[1] & 0xFF) & 0xF) << 2];
					out[OutBufferOffset + 3] = base64PadByte;
				}
				int eolSize = Context.EOLSize;
				if (eolSize > 0 && trailingEol) {
					SBBufferUtils.sbMove(Context.EOL, 0, OutBuffer[0], OutBufferOffset + 4, eolSize);
				}
			}
			else {
				int eolSize = Context.EOLSize;
				if (eolSize > 0 && trailingEol) {
					OutBufferSize[0] = eolSize;
					SBBufferUtils.sbMove(Context.EOL, 0, OutBuffer[0], OutBufferOffset, eolSize);
				}
			}
			Result = true;
		}
		else {
			OutBufferSize[0] = needed;
		}
		return Result;
	}

	/**
	 * Resets the encoding state and copies the EOL bytes for the marker: ordinal 0 takes the CRLF
	 * constant, 1 CR, 2 LF, and any other none. A LineSize under 4 is still stored but gets no
	 * EOL, and the method then returns false; base64Encode ignores this result.
	 */
	public static final boolean b64InitializeEncoding(TSBBase64Context Context, int LineSize, TSBEOLMarker fEOL, boolean TrailingEOL) {
		boolean Result = false;
		Context.TailBytes = 0;
		Context.LineSize = LineSize;
		Context.LineWritten = 0;
		Context.EQUCount = 0;
		Context.TrailingEol = TrailingEOL;
		Context.PutFirstEol = false;
		Context.EOLSize = 0;
		if (LineSize >= 4) {
			int ordinal = fEOL.fpcOrdinal();
			if (ordinal == 0) {
				TByteArrayConst eol = SBConstants.CRLFByteArray;
				SBBufferUtils.sbMove(eol, 0, Context.EOL, 0, SBUtils.constLength(eol));
				Context.EOLSize = SBUtils.constLength(SBConstants.CRLFByteArray);
			}
			else if (ordinal == 1) {
				TByteArrayConst eol = SBConstants.CRByteArray;
				SBBufferUtils.sbMove(eol, 0, Context.EOL, 0, SBUtils.constLength(eol));
				Context.EOLSize = SBUtils.constLength(SBConstants.CRByteArray);
			}
			else if (ordinal == 2) {
				TByteArrayConst eol = SBConstants.LFByteArray;
				SBBufferUtils.sbMove(eol, 0, Context.EOL, 0, SBUtils.constLength(eol));
				Context.EOLSize = SBUtils.constLength(SBConstants.LFByteArray);
			}
			else {
				Context.EOLSize = 0;
			}
			Result = true;
		}
		return Result;
	}

	/**
	 * Decodes pairs of hex characters, the first as the high nibble: 4F gives (4 << 4) | 15 = 79.
	 * An odd final character is dropped and a null string gives an empty array; characters that
	 * are not hex digits count as 0 because getHexNum returns 0 for them.
	 */
	public static final byte[] base16DecodeString(String S) {
		byte[] Result = (byte[])ArrayHelper.setLength(new byte[0], new byte[((S == null) ? 0 : S.length()) >>> 1], false, true);

		{
			int j = 0;
			int i = 1;
			while (((S == null) ? 0 : S.length()) > i) {
				Result[j] = (byte)((getHexNum(S.charAt(i)) | ((getHexNum(S.charAt(i - 1)) << 4) & 0xFF)) & 0xFF);
				i += 2;
				j++;
			}
		}
		return Result;
	}

	/**
	 * One-shot decode: the capacity must reach the size estimate before anything is decoded, and
	 * the call succeeds only if no partial block is left. On success OutBufferSize holds the bytes
	 * actually written, which padding can make smaller than the estimate.
	 */
	public static final boolean base32Decode(byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize, boolean WithHyphens) {
		boolean Result = false;
		TSBBase32Context Context = new TSBBase32Context();
		b32InitializeDecoding(Context, WithHyphens);
		int i = 0;
		i = b32EstimateDecodedSize(Context, InBufferSize);
		Result = OutBufferSize[0] >= i;
		OutBufferSize[0] = i;
		if (Result) {

			byte[][] OutBufferLocal = new byte[1][];
			ArrayHelper.initByteArrays(OutBufferLocal, 0);
			OutBufferLocal[0] = OutBuffer[0];
			int[] OutBufferSizeLocal = new int[1];
			OutBufferSizeLocal[0] = OutBufferSize[0];
			Result = b32Decode(Context, InBuffer, InBufferOffset, InBufferSize, OutBufferLocal, OutBufferOffset, OutBufferSizeLocal);
			OutBuffer[0] = OutBufferLocal[0];
			OutBufferSize[0] = OutBufferSizeLocal[0];
			if (Result) {
				Result = b32FinalizeDecoding(Context);
			}
		}
		return Result;
	}

	/**
	 * Decodes a whole buffer into a new array sized by the estimate. A length that is not a
	 * multiple of 8 throws EElBase32Error with INVALID_DATA_SIZE, data the block decoder rejects
	 * throws it with INVALID_DATA, and other failures give an empty array. MY====== gives an
	 * estimate of 5 and 1 decoded byte, so the array is trimmed to 1.
	 */
	public static final byte[] base32DecodeBuffer(byte[] Buf, boolean WithHyphens) {
		TSBBase32Context Context = new TSBBase32Context();
		byte[] Result = new byte[0];
		if (Buf != null && Buf.length != 0) {
			b32InitializeDecoding(Context, WithHyphens);
			int resultSize = b32EstimateDecodedSize(Context, Buf.length);
			if (resultSize < 0) {
				throw new EElBase32Error(SB_BASE32_INVALID_DATA_SIZE, "Input data size must be multiple of 8");
			}
			Result = (byte[])ArrayHelper.setLength(Result, new byte[resultSize], false, true);

			byte[][] resultLocal = new byte[1][];
			ArrayHelper.initByteArrays(resultLocal, 0);
			resultLocal[0] = Result;
			int[] tmpResultSizeLocal = new int[1];
			tmpResultSizeLocal[0] = resultSize;
			boolean tmpDecodeResult = b32Decode(Context, Buf, 0, Buf.length, resultLocal, 0, tmpResultSizeLocal);
			Result = resultLocal[0];
			int tmpResultSize = tmpResultSizeLocal[0];

			if (!tmpDecodeResult) {
				Result = new byte[0];
				if (tmpResultSize < 0) {
					throw new EElBase32Error(SB_BASE32_INVALID_DATA, "Input buffer contains invalid data that is not base32 encoded");
				}
				return Result;
			}
			if (b32FinalizeDecoding(Context)) {
				if (((Result != null) ? Result.length : 0) <= tmpResultSize) {
					return Result;
				}
				return (byte[])ArrayHelper.setLength(Result, new byte[tmpResultSize], false, true);
			}
		}
		return new byte[0];
	}

	/**
	 * Null or empty input gives an empty string; otherwise the string's bytes are decoded and
	 * mapped back to characters.
	 */
	public static final String base32DecodeString(String S, boolean WithHyphens) {
		String Result = "";
		if ((S == null) || (S.length() == 0)) {
			return Result;
		}
		Result = SBUtils.stringOfBytes(base32DecodeBuffer(SBUtils.bytesOfString(S), WithHyphens));
		return Result;
	}

	/**
	 * One-shot encode: the estimate is a whole number of padded blocks and equals the final output
	 * size, so OutBufferSize keeps the estimate on success. The finalizer gets the capacity left
	 * after the full blocks.
	 */
	public static final boolean base32Encode(byte[] InBuffer, int InBufferOffset, int InBufferSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutBufferSize, boolean WithHyphens) {
		boolean Result = false;
		TSBBase32Context Context = new TSBBase32Context();
		b32InitializeEncoding(Context, WithHyphens);
		int i = 0;
		i = b32EstimateEncodedSize(Context, InBufferSize);
		Result = OutBufferSize[0] >= i;
		OutBufferSize[0] = i;
		if (Result) {

			byte[][] OutBufferLocal = new byte[1][];
			ArrayHelper.initByteArrays(OutBufferLocal, 0);
			OutBufferLocal[0] = OutBuffer[0];
			int[] OutBufferSizeLocal = new int[1];
			OutBufferSizeLocal[0] = i;
			Result = b32Encode(Context, InBuffer, InBufferOffset, InBufferSize, OutBufferLocal, OutBufferOffset, OutBufferSizeLocal);
			OutBuffer[0] = OutBufferLocal[0];
			int written = OutBufferSizeLocal[0];
			if (Result) {
				int[] restLocal = new int[1];
				restLocal[0] = OutBufferSize[0] - written;
				byte[][] OutBufferLocal1 = new byte[1][];
				ArrayHelper.initByteArrays(OutBufferLocal1, 0);
				OutBufferLocal1[0] = OutBuffer[0];
				Result = b32FinalizeEncoding(Context, OutBufferLocal1, OutBufferOffset + written, restLocal);
				OutBuffer[0] = OutBufferLocal1[0];
			}
		}
		return Result;
	}

	/**
	 * Allocates exactly the padded size and passes the finalizer whatever room b32Encode left; any
	 * failure gives an empty array.
	 */
	public static final byte[] base32EncodeBuffer(byte[] Buf, boolean WithHyphens) {
		TSBBase32Context Context = new TSBBase32Context();
		byte[] Result = new byte[0];
		if (Buf != null && Buf.length != 0) {
			b32InitializeEncoding(Context, WithHyphens);
			int resultSize = b32EstimateEncodedSize(Context, Buf.length);
			Result = (byte[])ArrayHelper.setLength(Result, new byte[resultSize], false, true);

			byte[][] resultLocal = new byte[1][];
			ArrayHelper.initByteArrays(resultLocal, 0);
			resultLocal[0] = Result;
			int[] tmpResultSizeLocal = new int[1];
			tmpResultSizeLocal[0] = resultSize;
			boolean tmpEncodeResult = b32Encode(Context, Buf, 0, Buf.length, resultLocal, 0, tmpResultSizeLocal);
			Result = resultLocal[0];
			int tmpResultSize = tmpResultSizeLocal[0];
			if (tmpEncodeResult) {
				int[] tmpResultSizeLocal2 = new int[1];
				tmpResultSizeLocal2[0] = ((Result != null) ? Result.length : 0) - tmpResultSize;
				byte[][] resultLocal2 = new byte[1][];
				ArrayHelper.initByteArrays(resultLocal2, 0);
				resultLocal2[0] = Result;
				boolean finalized = b32FinalizeEncoding(Context, resultLocal2, tmpResultSize, tmpResultSizeLocal2);
				Result = resultLocal2[0];
				if (finalized) {
					return Result;
				}
			}
		}
		return new byte[0];
	}

	/**
	 * Null or empty input gives an empty string.
	 */
	public static final String base32EncodeString(String S, boolean WithHyphens) {
		String Result = "";
		if ((S == null) || (S.length() == 0)) {
			return Result;
		}
		Result = SBUtils.stringOfBytes(base32EncodeBuffer(SBUtils.bytesOfString(S), WithHyphens));
		return Result;
	}

	/**
	 * Two-call pattern: the first base36Decode with capacity 0 reports the bytes needed, an array
	 * of that size is allocated, the second call fills it, and the result is trimmed to the size
	 * actually written. Null or empty input gives an empty array.
	 */
	public static final byte[] base36DecodeArray(String S) {
		byte[] Result = null;
		byte[] output = new byte[0];
		byte[] input = new byte[0];
		if (((S == null) || (S.length() == 0))) {
			Result = SBUtils.emptyArray();
		}
		else {
			try {
				input = SBUtils.bytesOfString(S);
				byte[][] destLocal = new byte[1][];
				ArrayHelper.initByteArrays(destLocal, 0);
				destLocal[0] = output;
				int[] size2 = new int[1];
				int[] destSizeLocal = {0};
				base36Decode(input, destLocal, destSizeLocal);
				output = destLocal[0];
				int size1 = destSizeLocal[0];
				size2[0] = size1;
				output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

				byte[][] destLocal2 = new byte[1][];
				ArrayHelper.initByteArrays(destLocal2, 0);
				destLocal2[0] = output;
				base36Decode(input, destLocal2, size2);
				Result = (byte[])ArrayHelper.setLength(destLocal2[0], new byte[size2[0]], false, true);
			}
			finally {
				byte[][] inputLocal = new byte[1][];
				ArrayHelper.initByteArrays(inputLocal, 0);
				inputLocal[0] = input;
				SBUtils.releaseArray(inputLocal);
			}
		}
		return Result;
	}

	/**
	 * Same two-call decode as base36DecodeArray, taking the encoded bytes directly.
	 */
	public static final byte[] base36DecodeBinary(byte[] Data) {
		byte[] Result = null;
		byte[] output = new byte[0];
		if (Data != null && Data.length != 0) {
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal1 = {0};
			base36Decode(Data, destLocal1, destSizeLocal1);
			output = destLocal1[0];
			int size1 = destSizeLocal1[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base36Decode(Data, destLocal3, size2);
			Result = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
		}
		else {
			Result = SBUtils.emptyArray();
		}
		return Result;
	}

	/**
	 * Two-call decode as in base36DecodeArray; the decoded bytes are mapped to characters, and
	 * both working arrays are released in finally.
	 */
	public static final String base36DecodeString(String S) {
		String Result = "";
		byte[] input = new byte[0];
		byte[] output = new byte[0];
		if (((S == null) || (S.length() == 0))) {
			Result = "";
		}
		else {
			try {
				input = SBUtils.bytesOfString(S);
				byte[][] destLocal1 = new byte[1][];
				ArrayHelper.initByteArrays(destLocal1, 0);
				destLocal1[0] = output;
				int[] destSizeLocal1 = {0};
				base36Decode(input, destLocal1, destSizeLocal1);
				output = destLocal1[0];
				int size1 = destSizeLocal1[0];
				output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

				byte[][] destLocal3 = new byte[1][];
				ArrayHelper.initByteArrays(destLocal3, 0);
				destLocal3[0] = output;
				int[] size2 = {size1};
				base36Decode(input, destLocal3, size2);
				output = destLocal3[0];
				output = (byte[])ArrayHelper.setLength(output, new byte[size2[0]], false, true);

				Result = SBUtils.stringOfBytes(output);
			}
			finally {
				byte[][] inputLocal = new byte[1][];
				ArrayHelper.initByteArrays(inputLocal, 0);
				inputLocal[0] = input;
				SBUtils.releaseArray(inputLocal);
				byte[][] outputLocal = new byte[1][];
				ArrayHelper.initByteArrays(outputLocal, 0);
				outputLocal[0] = output;
				SBUtils.releaseArray(outputLocal);
			}
		}
		return Result;
	}

	/**
	 * Two-call encode: the first base36Encode with capacity 0 reports the digit count, the second
	 * writes the digits into an array of that size, which becomes the returned string. Null or
	 * empty input gives an empty string.
	 */
	public static final String base36EncodeArray(byte[] Data) throws EElMathException {
		byte[] output = new byte[0];
		String Result = SBStrUtils.EmptyString;
		if (Data != null && Data.length != 0) {
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal1 = {0};
			base36Encode(Data, destLocal1, destSizeLocal1);
			output = destLocal1[0];
			int size1 = destSizeLocal1[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base36Encode(Data, destLocal3, size2);
			output = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
			Result = SBUtils.stringOfBytes(output);

			byte[][] outputLocal = new byte[1][];
			ArrayHelper.initByteArrays(outputLocal, 0);
			outputLocal[0] = output;
			SBUtils.releaseArray(outputLocal);
		}
		return Result;
	}

	/**
	 * Two-call encode returning the digit bytes rather than a string.
	 */
	public static final byte[] base36EncodeBinary(byte[] Data) throws EElMathException {
		byte[] Result = null;
		byte[] output = new byte[0];
		if (Data != null && Data.length != 0) {
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal1 = {0};
			base36Encode(Data, destLocal1, destSizeLocal1);
			output = destLocal1[0];
			int size1 = destSizeLocal1[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base36Encode(Data, destLocal3, size2);
			Result = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
		}
		else {
			Result = SBUtils.emptyArray();
		}
		return Result;
	}

	/**
	 * Encodes the string's bytes with the two-call pattern and releases both working arrays
	 * afterwards.
	 */
	public static final String base36EncodeString(String S) throws EElMathException {
		String Result = "";
		byte[] output = new byte[0];
		if ((S == null) || (S.length() == 0)) {
			Result = "";
		}
		else {
			byte[] input = SBUtils.bytesOfString(S);
			byte[][] destLocal1 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal1, 0);
			destLocal1[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal1 = {0};
			base36Encode(input, destLocal1, destSizeLocal1);
			output = destLocal1[0];
			int size1 = destSizeLocal1[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base36Encode(input, destLocal3, size2);
			output = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
			Result = SBUtils.stringOfBytes(output);

			byte[][] inputLocal = new byte[1][];
			ArrayHelper.initByteArrays(inputLocal, 0);
			inputLocal[0] = input;
			SBUtils.releaseArray(inputLocal);
			byte[][] outputLocal = new byte[1][];
			ArrayHelper.initByteArrays(outputLocal, 0);
			outputLocal[0] = output;
			SBUtils.releaseArray(outputLocal);
		}
		return Result;
	}

	/**
	 * Decodes in a single call, offering capacity equal to the input length, which always covers
	 * the three-bytes-per-four upper bound. Any nonzero code, including a length that is not a
	 * multiple of 4, throws EObnoRixError; the result is trimmed to the bytes written.
	 */
	public static final byte[] base64DecodeArray(String S) {
		byte[] Result = null;
		byte[] output = new byte[0];
		byte[] input = SBUtils.emptyArray();
		if (((S == null) || (S.length() == 0))) {
			Result = SBUtils.emptyArray();
		}
		else {
			try {
				input = SBUtils.bytesOfString(S);
				int size1 = ((input != null) ? input.length : 0);
				output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

				byte[][] destLocal = new byte[1][];
				ArrayHelper.initByteArrays(destLocal, 0);
				destLocal[0] = output;
				int[] destSizeLocal = {size1};
				int err = base64Decode(input, destLocal, destSizeLocal);
				output = destLocal[0];
				int decodedSize = destSizeLocal[0];

				if ((err != 0)) {
					throw new EObnoRixError("Invalid Base64 encoding");
				}

				Result = (byte[])ArrayHelper.setLength(output, new byte[decodedSize], false, true);
			}
			finally {
				byte[][] inputLocal = new byte[1][];
				ArrayHelper.initByteArrays(inputLocal, 0);
				inputLocal[0] = input;
				SBUtils.releaseArray(inputLocal);
			}
		}
		return Result;
	}

	/**
	 * Two-call decode: the first call reports the upper bound and the second decodes. Return codes
	 * are not checked, so malformed data ends with a reported size of 0 and an empty array instead
	 * of the exception base64DecodeArray throws.
	 */
	public static final byte[] base64DecodeBinary(byte[] Data) {
		byte[] Result = null;
		if (Data != null && Data.length != 0) {
			byte[] output = new byte[0];
			byte[][] destLocal = new byte[1][];
			ArrayHelper.initByteArrays(destLocal, 0);
			destLocal[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal = {0};
			base64Decode(Data, destLocal, destSizeLocal);
			output = destLocal[0];
			int size1 = destSizeLocal[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base64Decode(Data, destLocal3, size2);
			Result = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
		}
		else {
			Result = new byte[0];
		}
		return Result;
	}

	/**
	 * Two-call decode like base64DecodeBinary, mapping the bytes to characters and releasing both
	 * working arrays in finally.
	 */
	public static final String base64DecodeString(String S) {
		String Result = "";
		byte[] input = new byte[0];
		byte[] output = new byte[0];
		if (((S == null) || (S.length() == 0))) {
			Result = "";
		}
		else {
			try {
				input = SBUtils.bytesOfString(S);
				output = new byte[0];

				byte[][] destLocal = new byte[1][];
				ArrayHelper.initByteArrays(destLocal, 0);
				destLocal[0] = output;
				int[] destSizeLocal = {0};
				base64Decode(input, destLocal, destSizeLocal);
				output = destLocal[0];
				int size1 = destSizeLocal[0];
				output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

				byte[][] destLocal3 = new byte[1][];
				ArrayHelper.initByteArrays(destLocal3, 0);
				destLocal3[0] = output;
				int[] size2 = {size1};
				base64Decode(input, destLocal3, size2);
				output = destLocal3[0];
				output = (byte[])ArrayHelper.setLength(output, new byte[size2[0]], false, true);

				Result = SBUtils.stringOfBytes(output);
			}
			finally {
				byte[][] inputLocal = new byte[1][];
				ArrayHelper.initByteArrays(inputLocal, 0);
				inputLocal[0] = input;
				SBUtils.releaseArray(inputLocal);
				byte[][] outputLocal = new byte[1][];
				ArrayHelper.initByteArrays(outputLocal, 0);
				outputLocal[0] = output;
				SBUtils.releaseArray(outputLocal);
			}
		}
		return Result;
	}

	/**
	 * Two-call encode: the first base64Encode with capacity 0 fails and reports the estimate, the
	 * second encodes into an array of that size, trimmed to the count written. TrailingEOL chooses
	 * 64-character CRLF lines.
	 */
	public static final String base64EncodeArray(byte[] Data, boolean TrailingEOL) {
		byte[] output = new byte[0];
		String Result = SBStrUtils.EmptyString;
		if (Data != null && Data.length != 0) {
			try {
				output = new byte[0];
				byte[][] destLocal = new byte[1][];
				ArrayHelper.initByteArrays(destLocal, 0);
				destLocal[0] = output;
				int[] destSizeLocal = {0};
				base64Encode(Data, destLocal, destSizeLocal, TrailingEOL);
				output = destLocal[0];
				int size1 = destSizeLocal[0];
				output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

				byte[][] destLocal3 = new byte[1][];
				ArrayHelper.initByteArrays(destLocal3, 0);
				destLocal3[0] = output;
				int[] size2 = {size1};
				base64Encode(Data, destLocal3, size2, TrailingEOL);
				output = destLocal3[0];
				output = (byte[])ArrayHelper.setLength(output, new byte[size2[0]], false, true);

				Result = SBUtils.stringOfBytes(output);
			}
			finally {
				byte[][] outputLocal = new byte[1][];
				ArrayHelper.initByteArrays(outputLocal, 0);
				outputLocal[0] = output;
				SBUtils.releaseArray(outputLocal);
			}
		}
		return Result;
	}

	/**
	 * Same two-call encode as base64EncodeArray, returning the bytes; null or empty input gives an
	 * empty array.
	 */
	public static final byte[] base64EncodeBinary(byte[] Data, boolean TrailingEOL) {
		byte[] Result = null;
		if (Data != null && Data.length != 0) {
			byte[] output = new byte[0];
			byte[][] destLocal = new byte[1][];
			ArrayHelper.initByteArrays(destLocal, 0);
			destLocal[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal = {0};
			base64Encode(Data, destLocal, destSizeLocal, TrailingEOL);
			output = destLocal[0];
			int size1 = destSizeLocal[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base64Encode(Data, destLocal3, size2, TrailingEOL);
			Result = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
		}
		else {
			Result = new byte[0];
		}
		return Result;
	}

	/**
	 * Encodes the string's bytes with the two-call pattern and releases both working arrays.
	 */
	public static final String base64EncodeString(String S, boolean TrailingEOL) {
		String Result = "";
		if ((S == null) || (S.length() == 0)) {
			Result = "";
		}
		else {
			byte[] input = SBUtils.bytesOfString(S);
			byte[] output = new byte[0];
			byte[][] destLocal = new byte[1][];
			ArrayHelper.initByteArrays(destLocal, 0);
			destLocal[0] = output;
			int[] size2 = new int[1];
			int[] destSizeLocal = {0};
			base64Encode(input, destLocal, destSizeLocal, TrailingEOL);
			output = destLocal[0];
			int size1 = destSizeLocal[0];
			size2[0] = size1;
			output = (byte[])ArrayHelper.setLength(output, new byte[size1], false, true);

			byte[][] destLocal3 = new byte[1][];
			ArrayHelper.initByteArrays(destLocal3, 0);
			destLocal3[0] = output;
			base64Encode(input, destLocal3, size2, TrailingEOL);
			output = (byte[])ArrayHelper.setLength(destLocal3[0], new byte[size2[0]], false, true);
			Result = SBUtils.stringOfBytes(output);

			byte[][] inputLocal = new byte[1][];
			ArrayHelper.initByteArrays(inputLocal, 0);
			inputLocal[0] = input;
			SBUtils.releaseArray(inputLocal);
			byte[][] outputLocal = new byte[1][];
			ArrayHelper.initByteArrays(outputLocal, 0);
			outputLocal[0] = output;
			SBUtils.releaseArray(outputLocal);
		}
		return Result;
	}

	/**
	 * Converts to the URL-safe alphabet: '+' to '-', '/' to '_', and padding removed. +/8= becomes
	 * -_8.
	 */
	public static final String base64ToBase64Url(String Base64Str) {
		String Result = "";
		Result = SBStrUtils.stringReplace(Base64Str, "+", "-");
		Result = SBStrUtils.stringReplace(Result, "/", "_");
		Result = SBStrUtils.stringReplace(Result, "=", "");
		return Result;
	}

	/**
	 * Reverses the mapping and restores padding from the length mod 4: 2 adds ==, 3 adds =, 0 adds
	 * nothing, and 1 cannot come from Base64, so EObnoRixError is thrown. -_8 becomes +/8=.
	 */
	public static final String base64UrlToBase64(String Base64Str) {
		String Result = "";
		Result = SBStrUtils.stringReplace(Base64Str, "-", "+");
		Result = SBStrUtils.stringReplace(Result, "_", "/");
		{
			int i = 0;
			i = ((Result == null) ? 0 : Result.length()) % 4;
			switch (i) {
				case 0:
				break;
				case 1:
				{
					throw new EObnoRixError("Illegal Base64url string");
				}
				case 2:
				{
					String[] resultLocal = new String[1];
					ArrayHelper.initStrings(resultLocal, 0);
					resultLocal[0] = Result;
					ArrayHelper.concat(Result, "==", resultLocal);
					Result = resultLocal[0];
				}
				break;
				case 3:
				{
					String[] resultLocal = new String[1];
					ArrayHelper.initStrings(resultLocal, 0);
					resultLocal[0] = Result;
					ArrayHelper.concat(Result, "=", resultLocal);
					Result = resultLocal[0];
				}
				break;
			}
		}
		return Result;
	}

	/**
	 * Returns the value of a hex digit of either case by scanning all 16 positions; any other
	 * character gives 0, the same as the digit 0.
	 */
	public static final int getHexNum(char b) {
		int Result = 0;

		{
			int i = 0;
			i = 0;
			do {
				if ((hexLowerAlphabet.charAt(i) == b) || (hexUpperAlphabet.charAt(i) == b)) {
					Result = i;
					break;
				}
				i++;
			} while (!(i >= 16));

		}
		return Result;
	}

	/**
	 * Parses Base36 digits into res[0], continuing any value already there: the old value is
	 * multiplied by 36 once per digit and each digit is added in Horner order. For 1Z from zero:
	 * (0 + 1) * 36 = 36, then 36 + 35 = 71. Characters before the last one that are outside the
	 * alphabet are skipped in liberal mode and return false otherwise; an empty string returns
	 * true and leaves res unchanged.
	 */
	public static final boolean internalBase36Decode(String S, TLInt[] res, boolean LiberalDecoding) {
		boolean Result = true;
		TLInt sh = null;
		if (((S == null) || (S.length() <= 0))) {
			return Result;
		}
		{
			TLInt[] sh1 = new TLInt[1];
			SBMath.lCreate(sh1);
			sh = sh1[0];
		}
		{
			TLInt[] d = new TLInt[1];
			d[0] = sh;
			// sh starts as the previous value times 36, making room for the first digit.
			SBMath.lMultSh(res[0], 36, d);
			sh = d[0];
		}

		{
			int last = S.length() - 1;
			for (int i = 0; i < last; i++) {
				// stringIndexOf is 1-based, 0 means not found
				int pos = SBStrUtils.stringIndexOf(Base36Symbols, S.charAt(i));
				if ((pos >= 1)) {
					pos = pos - 1;
					{
						TLInt[] d1 = new TLInt[1];
						d1[0] = sh;
						SBMath.lAdd(sh, pos, d1);
						sh = d1[0];
					}
					{
						TLInt[] d3 = new TLInt[1];
						d3[0] = sh;
						SBMath.lMultSh(sh, 36, d3);
						sh = d3[0];
					}
				}
				else if ((!LiberalDecoding)) {
					return false;
				}
			}
		}

		{
			int i3 = 0;
			// The last digit is added outside the loop so the value is not multiplied by 36 once
			// more after it.
			i3 = SBStrUtils.stringIndexOf(Base36Symbols, S.charAt(S.length() - 1)) - 1;
			TLInt[] d5 = new TLInt[1];
			d5[0] = res[0];
			SBMath.lAdd(sh, i3, d5);
			res[0] = d5[0];
		}

		SBMath.lDestroy(new TLInt[]{sh});
		return Result;
	}

	/**
	 * True when all sz bytes from offs are hex digits of either case. An odd size gives false at
	 * once and a zero size gives true; the loop stops at the first byte that is not a hex digit.
	 */
	public static final boolean isBase16Sequence(byte[] InputString, int offs, int sz) {
		boolean Result = false;
		if (((sz & 1) == 1)) {
			return Result;
		}

		{
			int i = 0;
			i = sz - 1;
			if (i >= 0) {
				int i2 = -1;
				do {
					i2++;
					if (((InputString[offs + i2] & 0xFF) >= 0x41) && ((InputString[offs + i2] & 0xFF) <= 0x46) || ((InputString[offs + i2] & 0xFF) >= 0x61) && ((InputString[offs + i2] & 0xFF) <= 0x66) || ((InputString[offs + i2] & 0xFF) >= 0x30) && ((InputString[offs + i2] & 0xFF) <= 0x39)) {
						Result = true;
					}
					else
					{
						Result = false;
					}
				}
				while (!((!Result) || (i <= i2)));
			}
			else {
				Result = true;
			}
		}
		return Result;
	}
}
