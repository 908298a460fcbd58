/*
 * Supplies zlib-style constants and helpers: an Adler-32 checksum, a checker that turns negative
 * result codes into exceptions, byte-array allocation and copy helpers, and a version string. The
 * static block builds an 11-entry table array and sets the version. adler32 keeps its running sums
 * and read position in a ZCommonAdler32NestedVars object shared with the unrolled adler32DoN
 * helpers.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

public final class SBZCommonUnit {
	public SBZCommonUnit() {	}
	static {
		// Holds 11 slots, indices 0 to 10, matching MAX_PTR. Because table and ZLIB_VERSION are
		// declared below without initializers, the values assigned here stay in place.
		ptr_table_s[] tables = new ptr_table_s[11];
		ArrayHelper.fillArray(tables, 0, new ptr_table_s());
		table = tables;
		internalInitialize();
	}

	public static final byte BL_CODES = 19;
	public static final byte D_CODES = 30;
	public static final short ENOUGH = 2048;
	public static final short HEAP_SIZE = 573;
	public static final byte LENGTH_CODES = 29;
	public static final short LITERALS = 256;
	public static final short L_CODES = 286;
	public static final short MAXD = 592;
	public static final byte MAX_BITS = 15;
	public static final byte MAX_PTR = 10;
	public static final byte MAX_WBITS = 16;
	static final short NMAX = 5552;
	public static final byte PRESET_DICT = 32;
	public static final short ZLIB_VERNUM = 4640;
	public static byte[] ZLIB_VERSION;
	public static final byte Z_BLOCK = (byte)5;
	public static final byte Z_BUF_ERROR = (byte)(-5);
	public static final byte Z_DATA_ERROR = (byte)(-3);
	public static final byte Z_DEFAULT_STRATEGY = 0;
	public static final byte Z_DEFLATED = 8;
	public static final byte Z_FINISH = 4;
	public static final byte Z_FIXED = (byte)4;
	public static final byte Z_FULL_FLUSH = (byte)3;
	public static final byte Z_MEM_ERROR = (byte)(-4);
	public static final byte Z_NEED_DICT = (byte)2;
	public static final byte Z_NO_FLUSH = 0;
	public static final Object Z_NULL = null;
	public static final byte Z_OK = 0;
	public static final byte Z_PARTIAL_FLUSH = (byte)1;
	public static final byte Z_RLE = (byte)3;
	public static final byte Z_STREAM_END = (byte)1;
	public static final byte Z_STREAM_ERROR = (byte)(-2);
	public static final byte Z_SYNC_FLUSH = (byte)2;
	public static final byte Z_VERSION_ERROR = (byte)(-6);
	static final short BASE = (short)-15;
	public static ptr_table_s[] table;
	
	private static final void finalizeImplicit() {}
	
	public static final int adler32(final int adler, final byte[] buf, final int bufofs, final int len) {
	  final ZCommonAdler32NestedVars state = new ZCommonAdler32NestedVars();
	  state.hiddenS1=0;
	  state.hiddenS2=0;
	  state.hiddenBufIndex=0;
		state.buf = buf;
		// The low 16 bits of the running checksum hold s1 and the high 16 bits hold s2.
		state.s1 = adler & 0xFFFF;
		state.s2 = (adler >>> 16) & 0xFFFF;
		// Null or empty input returns 1 no matter what the adler argument is.
		if ((buf == null) || (buf.length == 0))
			return 1;
		state.bufIndex = bufofs;
		int llen = len;
		int i, k;
		// lengths are compared as unsigned values
		while ((llen ^ 0x80000000) > 0x80000000) {
			// Each chunk holds at most NMAX bytes, which keeps both sums from wrapping before the
			// modulo.
			if ((llen ^ 0x80000000) >= (NMAX ^ 0x80000000))
				k = NMAX;
			else
				k = (int)llen;
			llen -= k;
			// This is k >= 16 in unsigned terms; whole 16-byte blocks go through the unrolled
			// helper and bufIndex moves forward here.
			while ((k ^ 0x80000000) >= 0x80000010) {
				adler32Do16(state);
				state.bufIndex += 16;
				k -= 16;
			}
			if (k != 0) do {
				i = state.buf[state.bufIndex] & 0xff;
				state.s1 = (int)(state.s1 + i);
				state.bufIndex ++;
				state.s2 = state.s2 + state.s1;
			} while (--k != 0);
			// 65521 is the Adler-32 modulus. Example: adler = 1 and the byte 0x61 give s1 = 98 and
			// s2 = 98, so the result is 0x00620062.
			state.s1 = (int)((state.s1 & 0xFFFFFFFFL) % 65521L);
			state.s2 = (int)((state.s2 & 0xFFFFFFFFL) % 65521L);
		}
		return (int)(state.s2 << 16 | state.s1);
	}
	  public static final void adler32Do1(final ZCommonAdler32NestedVars state, final byte buf) {
	    // The byte argument is an offset added to bufIndex, not data; bufIndex itself is advanced
	    // only by the caller.
	    state.s1 = state.s1 + (state.buf[(buf & 0xFF) + state.bufIndex] & 0xFF);
	    state.s2 = state.s1 + state.s2;
	  }
	public static final void adler32Do16(final ZCommonAdler32NestedVars state) {
		byte buf = (byte)0;
		// Offsets 0 and 8 split into 0 and 4, then 2, then 1, so bytes bufIndex to bufIndex + 15
		// are added in order.
		adler32Do8(state, buf);
		adler32Do8(state, (byte)(buf + 8));
	}
	public static final void adler32Do2(final ZCommonAdler32NestedVars state, final byte buf) {
		byte leftbuf = buf; byte nextbuf = (byte)(buf+1);
		adler32Do1(state, leftbuf);
		adler32Do1(state, nextbuf);
	}
	public static final void adler32Do4(final ZCommonAdler32NestedVars state, final byte buf) {
		byte leftbuf = buf; byte nextbuf = (byte)(buf+2);
		adler32Do2(state, leftbuf);
		adler32Do2(state, nextbuf);
	}
	public static final void adler32Do8(final ZCommonAdler32NestedVars state, final byte buf) {
		byte leftbuf = buf; byte nextbuf = (byte)(buf+4);
		adler32Do4(state, leftbuf);
		adler32Do4(state, nextbuf);
	}
	
	public static final int cCheck(final int code) {
		try {
			// Zero and positive codes pass through unchanged.
			if (code >= 0)
				return code;
		  String[] lp1 = new String[2];
	  	ArrayHelper.initStrings(lp1,0);
		  lp1[0]="";
		  lp1[1]="";
			// Builds the text "Compression error <code>" into lp1; a plain Exception carrying
			// lp1[0] is thrown when lp1[1] stays empty.
			ArrayHelper.concatStrings("Compression error ", Integer.valueOf(code).toString(), lp1);
			if (!("".equals(lp1[0])) && !("".equals(lp1[1]))) {
				ArrayHelper.throwError(814, 94);
				throw null;
			}
			throw new Exception(lp1[0]);
		} catch (Throwable e) {
			// Every throwable leaves unchanged through rethrow, so a checked Exception escapes
			// without a throws clause.
			throw rethrow(e);
		}
	}

	public static final int adler32(final int adler, final byte[] buf, final int len) {
		return adler32(adler, buf, 0, (int)(long)len);
	}

	public static final byte[] zlibAllocMem(final int lBlockNumber, final int lElementSize) {
		// Example: 4 blocks of 8 bytes give a 32-byte array.
		final int lSize = lBlockNumber * lElementSize;
		final byte[] rslt = SBBufferUtils.newByteArray(lSize);
		return rslt;
	}
	/**
	 * Does nothing; the arrays from zlibAllocMem are left to the garbage collector.
	 */
	public static final void zlibFreeMem(final byte[] zlmem) {	}
	public static final void zlibMemCpy(final byte[] destination, final byte[] source, final int size) {
		// Copies size bytes from the start of source to the start of destination.
		SBBufferUtils.sbMove(source, 0, destination, 0, (int)size);
	}
	public static final byte[] zlibVersion() {
		// Returns the current field, so after internalFinalize the result is an empty array.
		return ZLIB_VERSION;
	}
	/** Static class initialization */
	public static final void internalInitialize() {
		ZLIB_VERSION = TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.fromString("1.2.3")));
	}
	/** Static class finalization */
	public  static final void internalFinalize() {
		ZLIB_VERSION = new byte[0];
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so any Throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
