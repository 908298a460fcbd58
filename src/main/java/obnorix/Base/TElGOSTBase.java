/*
 * Implements the core of a GOST 28147-89 style Feistel cipher. Its block routines work on 8 bytes
 * held as two 32-bit halves, using eight key words and 32 rounds, and it buffers input so callers
 * can feed data in chunks of any size. init turns an 8×16 table of 4-bit substitutions into four
 * 256-entry word tables, with the 11-bit left rotation already folded in; encryptBlock and
 * decryptBlock combine those tables with fKey in every round. int_Encrypt and int_Decrypt move
 * little-endian words between byte buffers and the block routines. convert_Data and process_Data
 * split input through check_Tail, hand whole blocks to a caller-supplied procedure, and keep any
 * partial block in fTail across calls. Tables, key, tail buffer and tail length are instance state
 * shared by all of these, so the tables (through init or reset) and the key must be set before
 * data flows.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.lang.reflect.Array;

/**
 * GOST cipher base class
 */
public class TElGOSTBase extends DestructibleObject
{
    /**
     * Eight 32-bit round-key words, filled little-endian from a 32-byte key by int_SetKey and read
     * back by getKey; the block routines index them 0 through 7.
     */
    protected int[]  fKey; // [0..7]of UInt32;
    /**
     * Four substitution tables built by init, one per byte of the round input: K87 serves bits
     * 24–31, K65 bits 16–23, K43 bits 8–15 and K21 bits 0–7. Each entry already holds the
     * substituted nibbles moved into place and rotated left by 11, so ORing the four lookups gives
     * the whole round-function output.
     */
    protected int[]  K87, // [0..255]of UInt32;
        K65, // [0..255]of UInt32;
        K43, // [0..255]of UInt32;
        K21; // [0..255]of UInt32;
    /**
     * Holds the bytes of an incomplete block between calls to convert_Data or process_Data; reset
     * sizes it to the block size, so it holds at most one block.
     */
    protected byte[]  fTail;
    /**
     * Count of valid bytes at the start of fTail; zero means nothing is buffered.
     */
    protected int fTailLen;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Packs two 4-bit substitution outputs into one table word: hi becomes the upper and lo the
	 * lower nibble of a byte, which is shifted by shiftbits and then rotated left by 11. For hi 5
	 * and lo 12 with shift 0, 0x5C becomes 0x0002E000; with shift 24, 0x5C000000 rotates to
	 * 0x000002E0. The unrotated value is left in vars.last.
	 */
	public static final int calcPair(CalcPairVars vars, byte hi, byte lo, int shiftbits) {
		vars.last /* UInt32 */ = (((hi & 0xFF /* UInt32 */)<<4) | (lo & 0xFF /* UInt32 */)) << shiftbits;
		return (vars.last /* UInt32 */ >>> (32-11)) | (vars.last /* UInt32 */ << 11);   // bitwise rotate left
	}

	/**
	 * Copies length bytes from src into dst[0] without resizing it, so dst[0] must already reach
	 * dst_offset+length; a length of zero or less copies nothing. The do-while guarded by i<=last,
	 * used throughout this class, runs i from 0 through last inclusive.
	 */
	public static void arrayCopy(final /* class-ref */Class cls, byte[] src, int src_offset, byte[][] dst, int dst_offset, int length)
	{
        {
            int i /*counter */, last ;
            i = 0;
            last = length - 1;
            if (i<=last) do
            {
                dst[0][dst_offset + i]= (byte) (src[src_offset + i] & 0xFF);
            } while (!(i++ >= last)) ;
        };
	}

	/**
	 * Reads four bytes as a little-endian word; for bytes 01 02 03 04 the result is 0x04030201.
	 * The array must reach offset+3.
	 */
	public static int buf_to_UInt(final /* class-ref */Class cls, byte[] arr, int offset)
	{
        return (arr[offset] & 0xFF) |
			((arr[offset+1]& 0xFF)<<8) |
			((arr[offset+2]& 0xFF)<<16) |
			((arr[offset+3]& 0xFF)<<24);
	}

	/**
	 * Makes dest[0] exactly new_length bytes, copies as many leading bytes of src as fit and
	 * zero-fills the rest. A 20-byte src with new_length 32 leaves bytes 20–31 zero, and a 40-byte
	 * src keeps only its first 32.
	 */
	public static void copy_BA(final /* class-ref */Class cls, byte[] src, byte[][] dest, int new_length)
	{
		byte[][] a = new byte[1][];
		int a_sz;
		ArrayHelper.initElements(a, 0);
		a[0] = dest[0];
		setLength_BA(cls, a, new_length);
		dest[0] = a[0];
        // A null src counts as empty, so the copy loop is skipped and the whole result is
        // zero-filled.
        a_sz = src!=null ? src.length : 0;
        a_sz = new_length < a_sz ? new_length : a_sz;

        {
            int i /*counter */, last ;
            i = 0;
            last = a_sz - 1;
            if (i<=last) do
            {
                dest[0][i] = (byte) (src[i]  & 0xFF);
            } while (!(i++ >= last)) ;
        };

        {
            int i /*counter */, last ;
            i = a_sz;
            last = new_length - 1;
            if (i<=last) do
            {
                dest[0][i] = 0;
            } while (!(i++ >= last)) ;
        };
	}

	/**
	 * Sets every byte of dest[0] to value; a null array counts as empty and is left as is.
	 */
	public static void fillArray(final /* class-ref */Class cls, byte[][] dest, byte value)
	{
        {
            int i /*counter */, last ;
            i = 0;
            last = (dest[0] != null ? dest[0].length : 0) - 1;
            if (i<=last) do
            {
                dest[0][i] = value;
            } while (!(i++ >= last)) ;
        };
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Builds a BlockSizeInvoker naming getBlockSize__fpcvirtualclassmethod__ with one Class
	 * parameter for cls, deep-copies it into a fresh invoker, and returns the Integer result as an
	 * int. check_Tail, convert_Data, process_Data and reset all obtain the block size this way,
	 * using the object's runtime class.
	 */
	public static int getBlockSize(final /* class-ref */Class cls)
	{
		BlockSizeInvoker invoker =  new BlockSizeInvoker();
		new BlockSizeInvoker(/*class-ref*/cls, "getBlockSize__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

    /**
     * Returns 0 for this class. convert_Data and process_Data divide by the block size, so
     * converting data needs a class whose lookup yields a positive size.
     */
    public static int getBlockSize__fpcvirtualclassmethod__(final /* class-ref */Class cls)
	{
        return 0;
    }

    /**
     * Wraps the reflective call for the block size; invoke passes no arguments and unboxes the
     * Integer it gets back.
     */
    public static final class BlockSizeInvoker extends VirtualClassMethodInvoker
    {
        // Constructors
        public BlockSizeInvoker(MethodRecord methodRecord)
		{
            super(methodRecord);
        }
        public BlockSizeInvoker(Object instance, String methodName, Class[] paramTypes)
		{
            super(instance, methodName, paramTypes);
        }
        public BlockSizeInvoker()
		{
            super();
        }
        // Methods
        public final int invoke()
		{
            return ((Integer) invokeObjectFunc(new Object[] {})).intValue();
        }
    }

	/**
	 * Parses 128 characters of text into an 8-row by 16-column table of 4-bit values for init. The
	 * text is converted into a 64-byte buffer, and each byte supplies its high nibble to one row
	 * and its low nibble to the next row.
	 */
	public static byte[][] makeSubstBlock(final /* class-ref */Class cls, String p_text)
	{
		byte[] a;
		byte[][] a2;
		int idx;
		int col;
		byte b_hi, b_lo;
		a2 = (byte[][]) Array.newInstance(byte.class, new int[] {8,16}); // new byte[8][16];
		// Null or any length other than 128 is rejected with EElBasicCryptoError before anything
		// is converted.
		if (p_text == null || p_text.length() != 128 )
			throw new EElBasicCryptoError("Invalid parameter length. 128 bytes is expected " );
		a = SBUtils.emptyArray();
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElements(bufRef, 0);
		bufRef[0] = a;
		setLength_BA(cls, bufRef, 64);
		a = bufRef[0];

        SBBufferUtils.stringToBinary(p_text, a, new int[] {64});
        // each byte yields two 4-bit entries; every four bytes fill one column of all 8 rows
        idx = 1;
        col = 0;
        {
            int i /*counter */, last ;
            i = 0;
            last = 64 - 1;
            if (i<=last) do
            {
                // For a first byte of 0xA3, row 0 of column 0 gets 0xA and row 1 gets 0x3; bytes 1
                // to 3 fill rows 2 to 7 of column 0, and byte 4 starts column 1.
                b_hi = (byte) (((a[i] & 0xFF) >>>4) & 15);
                b_lo = (byte) ((((short) (a[i] & 0xFF)) & 15) & 0xFF);
                a2[idx-1][col] = b_hi;
                a2[idx][col] = b_lo;
                idx = idx + 2;
                // Once idx passes 8, all eight rows of this column are filled, so filling moves to
                // the next column, starting again at rows 0 and 1.
                if (idx>8)
                {
                    col = col + 1;
                    idx = 1;
                }
            } while (!(i++ >= last)) ;
        };
        // Once the table is built, the 64-byte working buffer is passed to SBUtils.releaseArray;
        // only a2 is returned.
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initElements(releaseRef, 0);
        releaseRef[0] = a;
        SBUtils.releaseArray(releaseRef);
        return a2;
	}

	/**
	 * Resizes arr[0] only when its length (0 for null) differs from len, so an array that already
	 * has the right size stays the same object.
	 */
	public static void setLength_BA(final /* class-ref */Class cls, byte[][] arr, int len)
	{
		if ((arr[0] != null ? arr[0].length : 0) != len)
			arr[0] = (byte[]) ArrayHelper.resizeArray(arr[0], new byte[len], false, true);
	}

	/**
	 * Writes val as four little-endian bytes into arr[0], which must reach offset+3; this is the
	 * inverse of buf_to_UInt, so 0x04030201 becomes 01 02 03 04.
	 */
	public static void uInt_To_Buf(final /* class-ref */Class cls, int val, byte[][] arr, int offset)
	{
		arr[0][offset] = (byte)(val & 0xFF);
		arr[0][offset+1] = (byte)((val >>> 8) & 0xFF);
		arr[0][offset+2] = (byte)((val >>> 16)& 0xFF);
		arr[0][offset+3] = (byte)((val >>> 24)& 0xFF);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Moves just enough input into fTail to complete a buffered partial block, or buffers all of a
	 * short input, then advances src_offset and shrinks srcLength by the amount taken. Returns
	 * true when the tail is full or at least one whole input block remains. With block size 8, a
	 * tail of 3 and 10 input bytes takes 5 bytes and returns true; an empty tail and 5 input bytes
	 * buffers all 5 and returns false.
	 */
	public final boolean check_Tail(byte[] src, int[] src_offset, int[] srcLength)
	{
		boolean result = false;
		int skip;
		// Empty input changes nothing and returns false.
		if (srcLength[0] > 0) {
			int blockSize = getBlockSize(this.getClass());
			if (fTailLen > 0) {
				skip = srcLength[0] + fTailLen; // including previous tail
				// Input too short to finish the tail is absorbed in full, so the result is false.
				if (skip < blockSize) {
					skip = srcLength[0];
				} else {
					skip = blockSize - fTailLen; // need only so much to complete previous tail and not more
				}
			} else {
				skip = srcLength[0];
				if (skip >= blockSize)  // no leftovers from previous block
				{
					skip = 0;
				}
			}
			if (skip > 0) {
				{
					int i /*counter */, last ;
					i = 0;
					last = skip - 1;
					if (i<=last) do
					{
						fTail[fTailLen + i] = (byte) (src[src_offset[0] + i] & 0xFF);
					} while (!(i++ >= last)) ;
				};
				fTailLen = fTailLen + skip;
				src_offset[0] = src_offset[0] + skip;
				srcLength[0] = srcLength[0] - skip;
			}
			// After topping up, the tail is exactly one block. Otherwise input of a block or more
			// is left for the caller to process directly, without copying it through fTail.
			if (blockSize == fTailLen || blockSize <= srcLength[0]) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Copies the key words, all four tables, the tail buffer and the tail length from base. This
	 * object's arrays must already be allocated by a constructor, since the loops write into them.
	 */
	public void clone(TElGOSTBase base)
	{
		{
			int i /*counter */, last ;
			i = 0;
			last = 7;
			if (i<=last) do
			{
				fKey[i] = base.fKey[i];
			} while (!(i++ >= last)) ;
		};
		{
			int i /*counter */, last ;
			i = 0;
			last = 255;
			if (i<=last) do
			{
				K87[i] = base.K87[i];
				K65[i] = base.K65[i];
				K43[i] = base.K43[i];
				K21[i] = base.K21[i];
			} while (!(i++ >= last)) ;
		};
		fTail = SBBufferUtils.cloneArray(base.fTail);
		fTailLen = base.fTailLen;
	}

	/**
	 * Passes whole blocks to encProc, writing into dst[0] from dst_offset: first the completed
	 * fTail block if there is one, then each full input block; any remainder is kept in fTail.
	 * dstLength[0] gets the byte count written, and stays 0 when the procedure has no method or no
	 * block is ready. With block size 8, an empty tail and 20 input bytes, 16 bytes are written
	 * and 4 are buffered.
	 */
	public final void convert_Data(byte[] src, int src_offset, int srcLength, byte[][] dst, int[] dstLength, int dst_offset, boolean enc, TElBlockConvert_proc encProc)
	{
		TElBlockConvert_proc proc = new TElBlockConvert_proc();
		encProc.fpcDeepCopy(proc);
		dstLength[0] = 0;
		if (proc.method.method != null ) {
			int[] offsRef = {src_offset};
			int[] lenRef = {srcLength};
			boolean tailReady = check_Tail(src, offsRef, lenRef);
			int src_offs = offsRef[0];
			int src_len = lenRef[0];
			if (tailReady) {
				int blockSize = getBlockSize(this.getClass());
				// fTailLen here is either 0 or exactly one block, because check_Tail returns true
				// with a non-empty tail only after filling it.
				dstLength[0] = ((fTailLen + src_len)/blockSize)*blockSize;
				Class<? extends TElGOSTBase> cls = this.getClass();
				byte[][] dstRef = new byte[1][];
				ArrayHelper.initElements(dstRef, 0);
				dstRef[0] = dst[0];
				// dst[0] is given exactly dst_offset plus the output length before any block is
				// written.
				setLength_BA(cls, dstRef, dst_offset + dstLength[0]);
				dst[0] = dstRef[0];
				if (fTailLen > 0) {
					byte[][] tailDstRef = new byte[1][];
					ArrayHelper.initElements(tailDstRef, 0);
					tailDstRef[0] = dst[0];
					proc.invoke(fTail, 0, tailDstRef, dst_offset, enc);
					dst[0] = tailDstRef[0];
					fTailLen = 0;
					// The buffered block fills the first output block, so input blocks are written
					// after it.
					dst_offset += blockSize;
				}
				int iblock = 0;
				while (src_len >= blockSize) {
					byte[][] blockDstRef = new byte[1][];
					ArrayHelper.initElements(blockDstRef, 0);
					blockDstRef[0] = dst[0];
					// iblock counts bytes, not blocks, and is added to a dst_offset that may
					// already have moved past the tail block.
					proc.invoke(src, src_offs, blockDstRef, dst_offset + iblock, enc);
					dst[0] = blockDstRef[0];
					iblock += blockSize;
					src_offs += blockSize;
					src_len -= blockSize;
				}
				// Fewer than blockSize bytes remain; they go to the start of fTail, which was
				// emptied above or was already empty.
				if (src_len > 0) {
					fTailLen = src_len;
					{
						int i /*counter */, last ;
						i = 0;
						last = src_len - 1;
						if (i<=last) do
						{
							fTail[i] = (byte) (src[src_offs + i] & 0xFF);
						} while (!(i++ >= last)) ;
					};
				}
			}
		}
	}

	/**
	 * Decrypts a two-word block in place with 32 rounds. Each pair of statements is one Feistel
	 * round: add a key word to one half modulo 2^32, look it up through the four tables as f does,
	 * and XOR the result into the other half. Key words run 0–7 once and then 7–0 three times,
	 * which is encryptBlock's schedule reversed.
	 */
	public final void decryptBlock(int[] output_high, int[] output_low)
	{
		int high = output_high[0];
		int low = output_low[0];
		int l = fKey[0] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[1] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[2] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[3] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[4] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[5] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[6] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[7] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[7] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[6] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[5] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[4] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[3] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[2] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[1] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[0] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[7] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[6] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[5] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[4] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[3] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[2] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[1] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[0] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[7] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[6] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[5] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[4] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[3] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[2] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[1] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[0] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		// halves are swapped on output
		output_high[0] = low;
		output_low[0] = high;
	}

	/**
	 * Encrypts the two-word block in place with 32 rounds, using key words 0–7 three times and
	 * then 7–0 once. Because the halves are swapped on output, decryptBlock applied to the result
	 * restores the input.
	 */
	public final void encryptBlock(int[] output_high, int[] output_low)
	{
		int high = output_high[0];
		int low = output_low[0];
		// Java int addition wraps modulo 2^32, which gives the unsigned key addition each round
		// needs.
		int l = fKey[0] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[1] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[2] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[3] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[4] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[5] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[6] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[7] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[0] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[1] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[2] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[3] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[4] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[5] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[6] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[7] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[0] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[1] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[2] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[3] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[4] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[5] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[6] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[7] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[7] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[6] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[5] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[4] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[3] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[2] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		l = fKey[1] + high;
		low = low ^ (K87[(l >>> 24) & 0xFF] |
					 K65[(l >>> 16) & 0xFF] |
					 K43[(l >>> 8) & 0xFF] |
					 K21[(l) & 0xFF]);
		l = fKey[0] + low;
		high = high ^ (K87[(l >>> 24) & 0xFF] |
					   K65[(l >>> 16) & 0xFF] |
					   K43[(l >>> 8) & 0xFF] |
					   K21[(l) & 0xFF]);
		// halves are swapped on output
		output_high[0] = low;
		output_low[0] = high;
	}

	/**
	 * Computes the round function for a word that already includes the key word: each byte selects
	 * an entry from its table, and the four entries are ORed because they occupy disjoint bits.
	 */
	public final int f(int l)
	{
		/* UInt32 */
		return (K87[(l >>> 24) & 0xFF] |
				K65[(l >>> 16) & 0xFF] |
				K43[(l >>> 8) & 0xFF] |
				K21[(l) & 0xFF]);
	}

	/**
	 * Returns the key words as 32 bytes, word 0 first and each little-endian, which is the layout
	 * int_SetKey reads.
	 */
	public byte[] getKey()
	{
		int a = 0;
		byte[] key = SBUtils.emptyArray();

		byte[][] keyRef = new byte[1][];
		ArrayHelper.initElements(keyRef, 0);
		keyRef[0] = key;
		setLength_BA(this.getClass(), keyRef, 4 * 8);
		key = keyRef[0];
		{
			int i /*counter */, last ;
			i = 0;
			last = 7;
			if (i<=last) do
			{
				byte[][] bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = key;
				uInt_To_Buf(this.getClass(), fKey[i], bufRef, a);
				key = bufRef[0];
				a += 4;
			} while (!(i++ >= last)) ;
		};
		return key;
	}

	/**
	 * Builds the four tables from an 8×16 table of 4-bit values: for each byte value i, the high
	 * nibble y and the low nibble z select entries from a pair of rows. Rows 7 and 6 feed K87,
	 * down to rows 1 and 0 for K21. For i 0x3A, K87 uses SBlock[7][3] as its high nibble and
	 * SBlock[6][10] as its low nibble.
	 */
	public final void init(byte[][] SBlock)
	{
		int y, z;
		CalcPairVars vars = new CalcPairVars();
		int p;
		vars.hidden = 0;
		{
			int i /*counter */, last ;
			i = 0;
			last = 255;
			if (i<=last) do
			{
				z = i & 15;
				y = i >>> 4;
				// combine substitution blocks into four 256-element s-boxes
				p = calcPair(vars, (byte) (SBlock[7][y] & 0xFF), (byte) (SBlock[6][z] & 0xFF), 24);
				K87[i] = p;
				p = calcPair(vars, (byte) (SBlock[5][y] & 0xFF), (byte) (SBlock[4][z] & 0xFF), 16);
				K65[i] = p;
				p = calcPair(vars, (byte) (SBlock[3][y] & 0xFF), (byte) (SBlock[2][z] & 0xFF), 8);
				K43[i] = p;
				p = calcPair(vars, (byte) (SBlock[1][y] & 0xFF), (byte) (SBlock[0][z] & 0xFF), 0);
				K21[i] = p;
			} while (!(i++ >= last)) ;
		};
		// reset clears the tail count and sizes fTail to the block size; it also replaces these
		// tables with the default parameter set when K87[0] equals K87[1].
		reset();
	}

	/**
	 * Decrypts one 8-byte block: bytes 0–3 become the high word and bytes 4–7 the low word, both
	 * little-endian, and the result is written back to dst[0] at dst_offset in the same layout.
	 * dst[0] must already reach dst_offset+8, since nothing is resized.
	 */
	public final void int_Decrypt(byte[] src, int src_offset, byte[][] dst, int dst_offset)
	{
		int[] s = new int[2];
		s[0] = buf_to_UInt(this.getClass(), src, src_offset);
		s[1] = buf_to_UInt(this.getClass(), src, src_offset+4);
		int[] high = {s[0]};
		int[] low = {s[1]};
		decryptBlock(high, low);
		s[0] = high[0];
		s[1] = low[0];
		byte[][] highDst = new byte[1][];
		ArrayHelper.initElements(highDst, 0);
		highDst[0] = dst[0];
		uInt_To_Buf(this.getClass(), s[0], highDst, dst_offset);
		dst[0] = highDst[0];
		byte[][] lowDst = new byte[1][];
		ArrayHelper.initElements(lowDst, 0);
		lowDst[0] = dst[0];
		uInt_To_Buf(this.getClass(), s[1], lowDst, dst_offset+4);
		dst[0] = lowDst[0];
	}

	/**
	 * Uses the same layout as int_Decrypt but calls encryptBlock; all eight source bytes are read
	 * before any are written, so src and dst[0] may be the same array.
	 */
	public final void int_Encrypt(byte[] src, int src_offset, byte[][] dst, int dst_offset)
	{
		int[] s = new int[2];
		s[0] = buf_to_UInt(this.getClass(), src, src_offset);
		s[1] = buf_to_UInt(this.getClass(), src, src_offset+4);
		int[] high = {s[0]};
		int[] low = {s[1]};
		encryptBlock(high, low);
		s[0] = high[0];
		s[1] = low[0];
		byte[][] highDst = new byte[1][];
		ArrayHelper.initElements(highDst, 0);
		highDst[0] = dst[0];
		uInt_To_Buf(this.getClass(), s[0], highDst, dst_offset);
		dst[0] = highDst[0];
		byte[][] lowDst = new byte[1][];
		ArrayHelper.initElements(lowDst, 0);
		lowDst[0] = dst[0];
		uInt_To_Buf(this.getClass(), s[1], lowDst, dst_offset+4);
		dst[0] = lowDst[0];
	}

	/**
	 * Loads the eight key words from the first 32 bytes of src, little-endian; src needs at least
	 * 32 bytes, which setKey ensures by padding.
	 */
	public final void int_SetKey(byte[] src)
	{
		int a = 0;
		{
			int i /*counter */, last ;
			i = 0;
			last = 7;
			if (i<=last) do
			{
				fKey[i] = buf_to_UInt(this.getClass(), src, a);
				a += 4;
			} while (!(i++ >= last)) ;
		};
	}

	/**
	 * Works like convert_Data but produces no output array: encProc receives each completed block
	 * as a source array and offset, first a full fTail, then each whole input block. Leftover
	 * bytes stay in fTail for the next call.
	 */
	public final void process_Data(byte[] src, int src_offset, int srcLength, TElBlockProcess_proc encProc)
	{
		TElBlockProcess_proc proc = new TElBlockProcess_proc();
		encProc.fpcDeepCopy(proc);
		if (proc.method.method != null ) {
			int[] offsRef = {src_offset};
			int[] lenRef = {srcLength};
			boolean tailReady = check_Tail(src, offsRef, lenRef);
			int src_offs = offsRef[0];
			int src_len = lenRef[0];
			if (tailReady) {
				int blockSize = getBlockSize(this.getClass());
				if (fTailLen > 0) {
					proc.invoke(fTail, 0);
					fTailLen = 0;
				}
				// lastBlock is one less than the number of whole blocks, so the loop does not run
				// when src_len is below blockSize.
				for(int iblock = 0, lastBlock = (((src_len) /blockSize) -1);iblock <=lastBlock;iblock++)
				{
					proc.invoke(src, src_offs);
					src_offs += blockSize;
					src_len -= blockSize;
				}

				if (src_len > 0) {
					fTailLen = src_len;
					{
						int i /*counter */, last ;
						i = 0;
						last = src_len - 1;
						if (i<=last) do
						{
							fTail[i] = (byte) (src[src_offs + i] & 0xFF);
						} while (!(i++ >= last)) ;
					};
				}
			}
		}
	}

	/**
	 * Discards buffered bytes and sizes fTail to the current block size. Tables left as the
	 * default constructor set them, with K87[0] and K87[1] both 0, count as unbuilt and are filled
	 * from SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet through makeSubstBlock and init.
	 */
	public void reset()
	{
		fTailLen = 0;
		byte[][] tailRef = new byte[1][];
		ArrayHelper.initElements(tailRef, 0);
		tailRef[0] = fTail;
		setLength_BA(this.getClass(), tailRef, getBlockSize(this.getClass()));
		fTail = tailRef[0];
		if (K87[1] == K87[0]) {
			init(makeSubstBlock(this.getClass(), SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet));
		}
	}

	/**
	 * Brings key_value to exactly 32 bytes in a temporary array: zero-padded when shorter,
	 * truncated when longer, all zeros for null. It loads that into fKey and passes the temporary
	 * to SBUtils.releaseArray. The tables and buffered tail are left unchanged.
	 */
	public void setKey(byte[] key_value)
	{
		byte[] act_key = SBUtils.emptyArray();
		byte[][] keyRef = new byte[1][];
		ArrayHelper.initElements(keyRef, 0);
		keyRef[0] = act_key;
		copy_BA(this.getClass(), key_value, keyRef, 4 * 8);
		act_key = keyRef[0];
		int_SetKey(act_key);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElements(releaseRef, 0);
		releaseRef[0] = act_key;
		SBUtils.releaseArray(releaseRef, true);
	}

	/**
	 * Allocates the key and table arrays, then builds the tables from SBlock, which needs 8 rows
	 * of at least 16 entries each; init then calls reset, which allocates fTail.
	 */
	public TElGOSTBase(byte[][] SBlock)
	{
		fKey = new int[8];  // of UInt32
		K87 = new int[256]; // of UInt32;
		K65 = new int[256]; // of UInt32;
		K43 = new int[256]; // of UInt32;
		K21 = new int[256]; // of UInt32;
		init(SBlock);
	}

	/**
	 * Allocates zeroed key and table arrays without building the tables. reset must run before
	 * use, so that the default parameter set is loaded and fTail is allocated.
	 */
	public TElGOSTBase()
	{
		fKey = new int[8];  // of UInt32
		K87 = new int[256]; // of UInt32;
		K65 = new int[256]; // of UInt32;
		K43 = new int[256]; // of UInt32;
		K21 = new int[256]; // of UInt32;
		K87[0] = 0;
		K87[1] = 0; // equal entries mark the s-boxes as not yet initialized
	}
}
