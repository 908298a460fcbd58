/*
 * Static helpers for raw byte buffers: hex encoding and decoding, copies between arrays of
 * different element widths, packing and unpacking of little- and big-endian integers,
 * digest-record conversion, comparison, concatenation, filling and zero trimming. Most routines
 * measure a null array as length zero, then return early, throw EElOutOfBoundsError naming the
 * requested range, or clip the count to what the buffer holds. getDWordFromByteArrayLE,
 * getInt64FromByteArrayLE and their write counterparts are what the digest converters call at
 * fixed four- or eight-byte steps. newByteArray and the byte[] sbMove carry the concatenation
 * helpers and most clones. The class has no fields, so calls share no state and need no order.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

/**
 * Holds only static methods and no fields.
 */
public final class SBBufferUtils {

    /**
     * Reads the first 16 bytes of buffer as four little-endian words into value; with fewer than
     * 16 bytes it returns false and leaves value as it was.
     */
    public static final boolean binaryToDigest(byte[] buffer, TMessageDigest128 value) { return SBBufferUtils.byteArrayToDigest128(buffer, 0, value); }

    /**
     * Encodes each byte as two uppercase hex digits, high nibble first, so {0x1F, 0xA0} gives
     * "1FA0"; a null buffer gives a reserved but unwritten result of length zero.
     */
    public static final String binaryToString(byte[] buffer) {
        int cnt = 0;
        String ret = "";
        if (buffer != null) cnt = buffer.length;
        String[] tmp2 = new String[1];
        tmp2[0] = ret;
        // reserve works on a one-element String array, so the string goes in through a holder and
        // is read back afterwards.
        ArrayHelper.reserve(tmp2, cnt << 1);
        ret = tmp2[0];
        for (int i = 0, stop = cnt-1; i <= stop; i++) {
            // Positions given to withCharAt count from 1: byte i fills positions 2i+1 (value >>>
            // 4) and 2i+2 (value & 0xF). The & 0xFF stops a negative byte from sign-extending, so
            // 0xA0 yields index 10, which is 'A'.
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, "0123456789ABCDEF".charAt(((short) (buffer[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, "0123456789ABCDEF".charAt(((short) (buffer[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Returns a fresh copy of value.Data, or a new empty array when Data is null or empty; value
     * itself must not be null.
     */
    public static final byte[] cloneArray(TByteArrayConst value) {
        byte[] ret = new byte[0];
        if (value.Data == null || value.Data.length == 0) {
            ret = new byte[0];
        } else {
            // An array of Data's length is obtained through ArrayHelper.resize and then filled
            // with the bounds-checked byte[] sbMove.
            ret = (byte[])ArrayHelper.resize( ret, new byte[value.Data != null ? value.Data.length : 0], false, true);
            if (value.Data != null && value.Data.length > 0) sbMove(value.Data, 0, ret, 0, value.Data != null ? value.Data.length : 0);
        }

        return ret;
    }

    /**
     * True only when String.compareTo reports equal content; value must not be null, and a null y
     * makes compareTo throw.
     */
    public static final boolean compareContent(String value, String y) {
        boolean ret = true;
        ret = value.compareTo(y) == 0;
        return ret;
    }

    /**
     * Delegates to intCompareHashes, so both sizes must match and the loop does not stop at the
     * first differing byte.
     */
    public static final boolean compareHashes(byte[] hash1, int init1, int hash1size, byte[] hash2, int init2, int hash2size) { return SBBufferUtils.intCompareHashes(hash1, init1, hash1size, hash2, init2, hash2size); }

    /**
     * Compares sz characters of value from position pos with y from position ypos, both positions
     * counted from 1. Each string needs length - pos + 1 >= sz: length 5 with pos 3 leaves 3
     * characters, so sz up to 3 passes. A null string counts as length 0, and sz 0 passes whenever
     * pos is at most length + 1.
     */
    public static final boolean compareMem(String value, int pos, String y, int ypos, int sz) {
        boolean ret = false;
        ret = ((value == null) ? 0 : value.length()) - pos + 1 >= sz && ((y == null) ? 0 : y.length()) - ypos + 1 >= sz;
        if (!ret) return ret;
        for (int i = pos, stop = pos + sz-1; i <= stop; i++) {
            // charAt takes 0-based indices, hence the -1 on both sides; the y index is shifted by
            // ypos - pos.
            if (value.charAt(i-1) != y.charAt(i - pos + ypos-1)) {
                ret = false;
                return ret;
            }
        }

        return ret;
    }

    /**
     * Fills the whole buffer through the ranged overload; for a null buffer the length passed is
     * 0, so that overload returns without writing or throwing.
     */
    public static final void fillByteArray(byte[] destbuf, byte m) { SBBufferUtils.fillByteArray(destbuf, 0, destbuf != null ? destbuf.length : 0, (byte) (m & 0xFF)); }

    // Fills sz bytes starting at dstoffset, clipped to the end of the buffer.
    public static final void fillChar(byte[] destbuf, int sz, byte m, int dstoffset) {
        // The & 0xFF gives 0..255; the later cast back to byte restores the same bit pattern.
        int mval = m & 0xFF;
        int maxsz = sz;
        // When fewer than sz bytes remain after dstoffset, the count shrinks to what remains:
        // length 10, dstoffset 7, sz 5 writes indices 7..9. A negative remainder leaves the loop
        // empty.
        if ((destbuf != null ? destbuf.length : 0) - dstoffset < sz) maxsz = (destbuf != null ? destbuf.length : 0) - dstoffset;
        for (int i = dstoffset, stop = maxsz + dstoffset-1; i <= stop; i++) {
            destbuf[i] = (byte) mval;
        }

    }

    /**
     * Writes a, b, c to array[pos..pos+2]. The guard throws for pos < 0 and for any pos with fewer
     * than three bytes from it: length 5 accepts pos 0..2 and rejects pos 3 because 5 - 2 <= 3.
     */
    public static final void getByteArrayFromBytes(byte a, byte b, byte c, byte[] array, int pos) {
        
        int ival1 = a & 0xFF;
        int ival2 = b & 0xFF;
        int ival3 = c & 0xFF;
        if (pos < 0 || (array != null ? array.length : 0) - 2 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 3); }
        array[pos] = (byte) ival1;
        array[pos + 1] = (byte) ival2;
        array[pos + 2] = (byte) ival3;
    }

    /**
     * Assembles four bytes little-endian, array[pos] being the lowest, so bytes 78 56 34 12 give
     * 0x12345678. The guard accepts pos from 0 to length - 4.
     */
    public static final int getDWordFromByteArrayLE(byte[] array, int pos) {
        int ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 3 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 4); }
        // The shifted bytes occupy disjoint bits, so the sum equals their OR; a top byte of 0x80
        // or more sets the sign bit and the int comes back negative.
        ret = (((array[pos + 1] & 0xFF) << 8) + ((array[pos] & 0xFF)) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24));
        return ret;
    }

    /**
     * Renders the selected bytes as SBUtils.intToHex(b, 2) strings joined by single spaces, so two
     * bytes give two hex pairs with one space between.
     */
    public static final String hexDump(byte[] data, int offset, int length) {
        String ret = "";
        // An offset beyond the end, compared unsigned so that a negative offset also counts as
        // huge, is moved to the end, which makes the dump empty.
        if (Integer.compareUnsigned(data != null ? data.length : 0, offset) < 0) offset = (data != null ? data.length : 0);
        // length is compared unsigned with the bytes left after offset and cut to them, so a
        // negative length means "to the end": 10 bytes, offset 4, length 100 becomes 6.
        if ((0xFFFFFFFFL & length) > (((data != null ? data.length : 0) & 0xFFFFFFFFL) - ((offset) & 0xFFFFFFFFL))) length = (data != null ? data.length : 0) - offset;
        if (length == 0) return ret;
        for (int i = offset, stop = offset + length-1; i <= stop; i++) {
            // The separator goes before every byte except the first, leaving no trailing space.
            if (ret.length() != 0) {
                String[] tmp1 = new String[1];
                tmp1[0] = ret;
                // appendTo gets the current text and a one-element holder, and the joined result
                // is read back from the holder.
                ArrayHelper.appendTo(ret, " ", tmp1);
                ret = tmp1[0];
            }
            String[] tmp2 = new String[1];
            tmp2[0] = ret;
            ArrayHelper.appendTo(ret, SBUtils.intToHex(((int)((int)(data[i]) & 0xFF)), 2), tmp2);
            ret = tmp2[0];
        }

        return ret;
    }

    /**
     * Builds pre, then post, then data, so both single bytes lead: pre 0x30, post 0x81, data {1,
     * 2} gives {0x30, 0x81, 1, 2}. A null data yields just the two bytes.
     */
    public static final byte[] sbConcatArrays(byte pre, byte post, byte[] data) {
        byte[] ret = new byte[0];
        int len = 0;
        
        // Masking to 0..255 and casting back keeps the original bit pattern of each byte.
        int preval = pre & 0xFF;
        int postval = post & 0xFF;
        len = data != null ? data.length : 0;
        ret = newByteArray(2 + len);
        ret[0] = (byte) preval;
        ret[1] = (byte) postval;
        if (len > 0) SBBufferUtils.sbMove(data, 0, ret, 2, len);
        return ret;
    }

    /**
     * Copies sz characters of source into target as their low 8 bits. sz 0 returns before any
     * check; a null or empty source or target throws EElOutOfBoundsError naming the requested
     * range.
     */
    public static final void sbMove(AnsiString source, int offset, byte[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length() == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length() : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        // The source index is offset + i - 1 while the target index is targetoffset + i, so offset
        // 1 reads charAt(0) into target[targetoffset].
        for (int i = 0, stop = sz-1; i <= stop; i++) target[targetoffset + i] = (byte)((source.charAt(offset + i - 1) & 0xFF));
    }

    /**
     * Writes into target[0], replacing it after each byte with the AnsiString that withByteAt
     * returns; the holder array is how the caller receives the new string.
     */
    public static final void sbMove(AnsiString source, int offset, AnsiString[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length() == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length() : 0) - 1); }
        if (target[0] == null || target[0].length() == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target[0] != null ? target[0].length() : 0) - 1); }
        // When source and target[0] compare equal and targetoffset lies in offset..offset+sz,
        // bytes are written from the last to the first; in every other case front to back.
        if (ArrayHelper.compare(source.toString(), target[0].toString()) == 0 && targetoffset >= offset && targetoffset <= offset + sz) {
            int i = sz-1;
            // The do-while with post-decrement runs i from sz-1 down to 0: the test (i--) == 0
            // ends the loop right after index 0 is written.
            if (i >= 0) do {
                target[0] = ArrayHelper.withByteAt(target[0], targetoffset + i, (byte)((source.charAt(offset + i - 1) & 0xFF)));
            } while (!((i--) == 0));
        } else {
            for (int i = 0, stop = sz-1; i <= stop; i++) target[0] = ArrayHelper.withByteAt(target[0], targetoffset + i, (byte)((source.charAt(offset + i - 1) & 0xFF)));
        }

    }

    /**
     * Decodes a hex string into buffer, two characters per byte, reporting the byte count in
     * size[0]. An odd length returns false with size[0] untouched; needing more than the incoming
     * size[0] returns false after storing the required count, so the caller can size buffer and
     * call again. "0A1f" with size[0] 4 sets size[0] to 2 and buffer to {0x0A, 0x1F}.
     */
    public static final boolean stringToBinary(String value, byte[] buffer, int[] size) {
        boolean ret = false;
        // A null or empty value gives len 0, which passes both checks and returns true with
        // size[0] set to 0.
        int len = value == null ? 0 : value.length();
        if ((len & 1) == 1) return ret;
        if (len >>> 1 > size[0]) {
            size[0] = len >>> 1;
            return ret;
        }
        size[0] = len >>> 1;
        for (int i = 0, stop = size[0]-1; i <= stop; i++) {
            String[] tmp1 = new String[1];
            tmp1[0] = "";
            // The pair at indices 2i and 2i+1 is joined into tmp1[0]; a pair that is not hex makes
            // Integer.parseInt throw NumberFormatException after earlier bytes have already been
            // written to buffer.
            ArrayHelper.appendTo(String.valueOf(value.charAt(i << 1)), String.valueOf(value.charAt((i << 1) + 1)), tmp1);
            // & 0xFF keeps the parsed 0..255 value's bit pattern in the byte, so "FF" is stored as
            // the byte -1.
            buffer[i] = (byte)(Integer.parseInt(tmp1[0], 16) & 0xFF);
        }

        ret = true;
        return ret;
    }

    /**
     * Sets every element to 0; null or empty returns at once.
     */
    public static final void zeroArray(int[] arr) {
        if (arr == null || arr.length == 0) return;
        for (int i = 0, stop = (arr != null ? arr.length : 0) - 1; i <= stop; i++) arr[i] = 0;
    }

    /**
     * Zeroes the whole array through fillChar; null or empty returns first, so fillChar never sees
     * a null buffer here.
     */
    public static final void zeroBytes(byte[] arr) {
        if (arr == null || arr.length == 0) return;
        SBBufferUtils.fillChar(arr, arr != null ? arr.length : 0, (byte) 0, 0);
    }

    /**
     * Reads the first 20 bytes of buffer as five little-endian words into value; with fewer than
     * 20 bytes it returns false and leaves value as it was.
     */
    public static final boolean binaryToDigest(byte[] buffer, TMessageDigest160 value) { return SBBufferUtils.byteArrayToDigest160(buffer, 0, value); }

    /**
     * Hex-encodes length bytes from start, two uppercase digits per byte. When start + length runs
     * past the end, length is cut to what remains: 8 bytes, start 6, length 5 becomes 2.
     */
    public static final String binaryToString(byte[] buffer, int start, int length) {
        if ((buffer != null ? buffer.length : 0) < start+length) length = (buffer != null ? buffer.length : 0) - start;
        String ret;
        String[] tmp2 = new String[1];
        tmp2[0] = "";
        ArrayHelper.reserve(tmp2, length << 1);
        ret = tmp2[0];
        for (int i = 0, stop = length-1; i <= stop; i++) {
            // The input is read at i + start but output positions restart at 1, so the text for
            // buffer[start] always opens the result.
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, "0123456789ABCDEF".charAt(((short) ((buffer[i+start]) & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, "0123456789ABCDEF".charAt(((short) ((buffer[i+start]) & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Returns a new array with the same bytes; null or empty input returns SBUtils.emptyArray()
     * instead.
     */
    public static final byte[] cloneArray(byte[] arr) {
        byte[] ret = new byte[0];
        if (arr == null || arr.length == 0) {
            ret = SBUtils.emptyArray();
        } else {
            ret = SBBufferUtils.newByteArray(arr != null ? arr.length : 0);
            // The copy goes through the bounds-checked byte[] sbMove with the full length.
            if (arr != null && arr.length > 0) SBBufferUtils.sbMove(arr, 0, ret, 0, arr != null ? arr.length : 0);
        }

        return ret;
    }

    /**
     * Converts value to a TByteArrayConst, deep-copies it into tmp1 and compares its Data with
     * y.Data for equal length and bytes; y must not be null.
     */
    public static final boolean compareContent(String value, TByteArrayConst y) {
        boolean ret = false;
        TByteArrayConst tmp1 = new TByteArrayConst();
        TByteArrayConst.assign(value).fpcDeepCopy(tmp1);
        ret = SBBufferUtils.compareMem(tmp1.Data, y.Data);
        return ret;
    }

    /**
     * Compares whole arrays through intCompareHashes; null arrays count as length 0, so two nulls,
     * or null and empty, compare equal.
     */
    public static final boolean compareHashes(byte[] hash1, byte[] hash2) { return SBBufferUtils.intCompareHashes(hash1, 0, hash1 != null ? hash1.length : 0, hash2, 0, hash2 != null ? hash2.length : 0); }

    /**
     * Unwraps source.Data and requires both parts after their offsets to have the same length and
     * bytes.
     */
    public static final boolean compareMem(TByteArrayConst source, int sourceoffset, byte[] target, int targetoffset) { return SBBufferUtils.compareMem(source.Data, sourceoffset, target, targetoffset); }

    /**
     * Writes m into at most dstlen bytes from dstoffset, clipped at the buffer end. Check order
     * matters: a non-positive dstlen or an offset beyond the length returns silently before the
     * EObnoRixError checks. A null buffer with dstoffset 0 and dstlen 1 throws "Buffer cannot be
     * empty", but with dstoffset 1 it returns.
     */
    public static final void fillByteArray(byte[] destbuf, int dstoffset, int dstlen, byte m) {
        
        int mval = m & 0xFF;
        if (dstlen <= 0 || (destbuf != null ? destbuf.length : 0) < dstoffset) return;
        if (destbuf == null || destbuf.length == 0) throw new EObnoRixError("Buffer cannot be empty");
        if (dstoffset < 0) throw new EObnoRixError("Array index is out of bounds");
        int maxlen = dstlen;
        // Length 10, dstoffset 8, dstlen 5 gives maxlen 2, so indices 8 and 9 are written;
        // dstoffset equal to the length gives maxlen 0 and no writes.
        if ((destbuf != null ? destbuf.length : 0) - dstoffset < maxlen) maxlen = (destbuf != null ? destbuf.length : 0) - dstoffset;
        for (int i = dstoffset, stop = dstoffset + maxlen-1; i <= stop; i++) destbuf[i] = (byte) mval;
    }

    /**
     * Treats array as bytes, two per char, and sets byte indices pos..pos+len-1 to m through
     * setByteInWCharArr: byte index 5 is the high byte of array[2]. There is no clipping, so the
     * whole byte range must lie inside the array.
     */
    public static final void fillChar(char[] array, int len, byte m, int pos) {
        
        int ival = m & 0xFF;
        for (int i = pos, stop = pos + len-1; i <= stop; i++) {
            SBBufferUtils.setByteInWCharArr(array, i, (byte)(ival));
        }

    }

    /**
     * Writes a and b to array[pos] and array[pos+1]; pos must be in 0..length-2, otherwise
     * EElOutOfBoundsError is thrown before any write.
     */
    public static final void getByteArrayFromBytes(byte a, byte b, byte[] array, int pos) {
        
        int ival1 = a & 0xFF;
        int ival2 = b & 0xFF;
        if (pos < 0 || (array != null ? array.length : 0) - 1 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 2); }
        array[pos] = (byte) ival1;
        array[pos + 1] = (byte) ival2;
    }

    /**
     * Builds a little-endian value from nofbytes bytes by ORing byte i shifted left by 8*i:
     * nofbytes 3 over {0x01, 0x02, 0x03} gives 0x030201, and nofbytes 0 gives 0. offset must be
     * non-negative with offset + nofbytes within the array.
     */
    public static final int getDWordFromByteArrayLE(byte[] array, int offset, int nofbytes) {
        int ret = 0;
        if (offset < 0 || (array != null ? array.length : 0) < offset + nofbytes) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", offset, (array != null ? array.length : 0) - nofbytes); }
        for (int i = 0, stop = nofbytes-1; i <= stop; i++) {
            ret = ret | (((array[offset + i] & 0xFF) << (i << 3)));
        }

        return ret;
    }

    /**
     * Formats 16 bytes per row: an optional 8-digit address, the hex bytes with '-' between the
     * eighth and ninth, and optionally the bytes as text, each row ending with CR LF. offset and
     * length are clipped as in the three-argument hexDump, and a zero length returns an empty
     * string.
     */
    public static final String hexDump(byte[] data, int offset, int length, boolean printAddr, boolean printText, boolean limitAscii) {
        String ret = "";
        if (Integer.compareUnsigned(data != null ? data.length : 0, offset) < 0) offset = (data != null ? data.length : 0);
        if ((0xFFFFFFFFL & length) > (((data != null ? data.length : 0) & 0xFFFFFFFFL) - ((offset) & 0xFFFFFFFFL))) length = (data != null ? data.length : 0) - offset;
        if (length == 0) return ret;
        String line1 = "";
        String line2 = "";
        // rows is length / 16 rounded up: 40 bytes give 2 full rows plus 1 for the 8 left over, so
        // 3.
        int rows = length >>> 4;
        // column at which the text part starts
        int rowlen = printAddr ? 59 : 49;
        if ((length & 0xF) != 0) rows++;
        for (int c = 0, stop2 = rows-1; c <= stop2; c++) {
            if (printAddr) {
                String[] tmp1 = new String[1];
                tmp1[0] = line1;
                // The address is c << 4, counting from offset rather than from the start of data,
                // so rows read 0, 16, 32 and so on in hex.
                ArrayHelper.appendTo(SBUtils.intToHex((c << 4), 8), "  ", tmp1);
                line1 = tmp1[0];
            } else {
                line1 = "";
            }

            line2 = "";
            int bval;
            for (int ix = 0, stop1 = 16-1; ix <= stop1; ix++) {
                // The last row may be short: the loop stops at the first index at or beyond
                // length.
                if (ix + c*16 >= length) break;
                // A separator precedes each byte except index 0: '-' before ix 8 and a space
                // otherwise. When printAddr is false line1 starts empty, so no separator is
                // written at the start of the row either way.
                if (ix != 0 && line1.length() != 0) if (ix == 8) {
                    String[] tmp3 = new String[1];
                    tmp3[0] = line1;
                    ArrayHelper.appendTo(line1, "-", tmp3);
                    line1 = tmp3[0];
                } else {
                    String[] tmp5 = new String[1];
                    tmp5[0] = line1;
                    ArrayHelper.appendTo(line1, " ", tmp5);
                    line1 = tmp5[0];
                }
                String[] tmp11 = new String[1];
                tmp11[0] = line1;
                ArrayHelper.appendTo(line1, SBUtils.intToHex(data[ix + c*16+offset] & 0xFF, 2), tmp11);
                line1 = tmp11[0];
                if (!printText) continue;
                // The text column reads the same byte again as an unsigned value.
                bval = data[ix + c*16+offset] & 0xFF;
                // Bytes 32..126 appear as themselves, and 128..255 too only when limitAscii is
                // false; control bytes and 127 become '.'. 0x41 shows as 'A', 0x0A as '.', and
                // 0xE9 as '.' only with limitAscii.
                if (bval >= 32 && bval != 127 && (!(limitAscii) || bval <= 127)) {
                    String[] tmp17 = new String[1];
                    tmp17[0] = line2;
                    ArrayHelper.appendTo(line2, ArrayHelper.byteToString(((byte)(((int)(data[ix + c*16+offset])) & 0xFF))), tmp17);
                    line2 = tmp17[0];
                } else {
                    String[] tmp19 = new String[1];
                    tmp19[0] = line2;
                    ArrayHelper.appendTo(line2, ".", tmp19);
                    line2 = tmp19[0];
                }

            }
            // Without text the hex line ends the row directly; with text, spaces pad line1 up to
            // rowlen so the text column starts at the same place on every row, including a short
            // last one.
            if (!printText) {
                String[] tmp21 = new String[1];
                tmp21[0] = ret;
                String[] tmp26 = new String[3];
                tmp26[0] = ret;
                tmp26[1] = line1;
                tmp26[2] = "\r\n";
                ArrayHelper.appendAll(tmp21, tmp26);
                ret = tmp21[0];
            } else {
                String[] tmp28 = new String[1];
                tmp28[0] = ret;
                String[] tmp37 = new String[5];
                tmp37[0] = ret;
                tmp37[1] = line1;
                // For a full row with an address the padding is 59 - 57 = 2 spaces; a row with
                // only 4 bytes and no address gets 49 - 11 = 38.
                tmp37[2] = SBUtils.stringOfChar(((char)(32)), rowlen - line1.length());
                tmp37[3] = line2;
                tmp37[4] = "\r\n";
                ArrayHelper.appendAll(tmp28, tmp37);
                ret = tmp28[0];
            }

        }

        return ret;
    }

    /**
     * Prepends one byte: head 0x04 with tail {1, 2} gives {0x04, 1, 2}, and a null tail gives just
     * {head}.
     */
    public static final byte[] sbConcatArrays(byte head, byte[] tail) {
        
        
        int headval = head & 0xFF;
        int taillen = tail != null ? tail.length : 0;
        byte[] ret = newByteArray(1 + taillen);
        ret[0] = (byte) headval;
        if (taillen > 0) SBBufferUtils.sbMove(tail, 0, ret, 1, taillen);
        return ret;
    }

    /**
     * Zeroes from index len to the end and keeps the first len elements: length 6 with len 2
     * clears indices 2..5. len must be 0..length; len equal to the length clears nothing.
     */
    public static final void zeroArray(int[] arr, int len) {
        if (len < 0 || (arr != null ? arr.length : 0) < len) { throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", len, (arr != null ? arr.length : 0)-1); }
        for (int i = len, stop = (arr != null ? arr.length : 0) - 1; i <= stop; i++) arr[i] = 0;
    }

    /**
     * Same rule as zeroArray(int[], int): the bytes before len are kept and the remaining length -
     * len bytes are zeroed through fillChar.
     */
    public static final void zeroBytes(byte[] buffer, int len) {
        if (len < 0 || (buffer != null ? buffer.length : 0) < len) { throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", len, (buffer != null ? buffer.length : 0)-1); }
        SBBufferUtils.fillChar(buffer, (buffer != null ? buffer.length : 0) - len, (byte) 0, len);
    }

    /**
     * Copies everything from offset to the end into a new array. offset equal to the length gives
     * a new empty array; an offset outside 0..length throws EElOutOfBoundsError.
     */
    public static final byte[] cloneArray(byte[] arr, int offset) {
        if (offset < 0 || (arr != null ? arr.length : 0) < offset) { throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", offset, (arr != null ? arr.length : 0)-1); }
        byte[] ret;
        int realsize = (arr != null ? arr.length : 0) - offset;
        ret = SBBufferUtils.newByteArray(realsize);
        if (realsize > 0) SBBufferUtils.sbMove(arr, offset, ret, 0, realsize);
        return ret;
    }

    /**
     * Converts value to bytes with SBUtils.bytesOfString and requires the same length and bytes as
     * y.
     */
    public static final boolean compareContent(String value, byte[] y) { return SBBufferUtils.compareMem(SBUtils.bytesOfString(value), y); }

    /**
     * Compares itemnum bytes of source.Data from sourceoffset with target from targetoffset;
     * out-of-range requests give false rather than an exception.
     */
    public static final boolean compareMem(TByteArrayConst source, int sourceoffset, byte[] target, int targetoffset, int itemnum) { return SBBufferUtils.compareMem(source.Data, sourceoffset, target, targetoffset, itemnum); }

    /**
     * Same clipping as the byte fillChar: at most sz ints from offset, reduced to the elements
     * left, none when the remainder is negative.
     */
    public static final void fillChar(int[] array, int sz, int ival, int offset) {
        int maxsz = sz;
        if ((array != null ? array.length : 0) - offset < sz) maxsz = (array != null ? array.length : 0) - offset;
        for (int i = offset, stop = maxsz + offset-1; i <= stop; i++) {
            array[i] = ival;
        }

    }

    /**
     * Returns a new two-byte array {a, b}.
     */
    public static final byte[] getByteArrayFromBytes(byte a, byte b) {
        byte[] ret = new byte[0];
        
        
        int ival1 = a & 0xFF;
        int ival2 = b & 0xFF;
        ret = newByteArray(2);
        ret[0] = (byte) ival1;
        ret[1] = (byte) ival2;
        return ret;
    }

    /**
     * Builds pre, then data, then post, each array null-tolerant: pre 0x02, data {1}, post {9, 9}
     * gives {0x02, 1, 9, 9}.
     */
    public static final byte[] sbConcatArrays(byte pre, byte[] data, byte[] post) {
        byte[] ret = new byte[0];
        int len = 0;
        
        
        int preval = pre & 0xFF;
        int headlen = data != null ? data.length : 0;
        int taillen = post != null ? post.length : 0;
        len = headlen + taillen + 1;
        ret = newByteArray(len);
        ret[0] = (byte) preval;
        if (headlen > 0) SBBufferUtils.sbMove(data, 0, ret, 1, headlen);
        if (taillen > 0) SBBufferUtils.sbMove(post, 0, ret, 1 + headlen, taillen);
        return ret;
    }

    /**
     * Passes straight to System.arraycopy, which throws for mismatched array kinds or ranges past
     * either end and copies overlapping ranges of one array correctly. Overloads with concrete
     * array types are more specific and win at compile time, so this one serves only argument
     * types no other overload matches.
     */
    public static final void sbMove(Object source, int offset, Object target, int targetoffset, int sz) { System.arraycopy(source, offset, target, targetoffset, sz); }

    /**
     * Clears count ints from start. count <= 0 returns without checking start; otherwise start +
     * count must fit, else EElOutOfBoundsError reports [start, start+count-1].
     */
    public static final void zeroArray(int[] arr, int start, int count) {
        if (count <= 0) return;
        if (start < 0 || (arr != null ? arr.length : 0) < start + count) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", start, start + count - 1, (arr != null ? arr.length : 0) - 1); }
        for (int i = 0, stop = count-1; i <= stop; i++) arr[start + i] = 0;
    }

    /**
     * Zeroes length bytes from start through fillChar. length <= 0 returns without checking start;
     * a range past the end throws EElOutOfBoundsError before anything is written.
     */
    public static final void zeroBytes(byte[] buffer, int start, int length) {
        if (length <= 0) return;
        if (start < 0 || (buffer != null ? buffer.length : 0) < start+length) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", start, start + length - 1, (buffer != null ? buffer.length : 0) - 1); }
        SBBufferUtils.fillChar(buffer, length, (byte) 0, start);
    }

    /**
     * Copies up to length bytes from start into a new array. length 0 returns SBUtils.emptyArray()
     * before start is checked; a start outside 0..length throws; an over-long length is cut, so 10
     * bytes with start 7 and length 8 copy 3.
     */
    public static final byte[] cloneArray(byte[] buffer, int start, int length) {
        byte[] ret = new byte[0];
        if (length == 0) {
            ret = SBUtils.emptyArray();
        } else {
            if (start < 0 || (buffer != null ? buffer.length : 0) < start) { throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", start, (buffer != null ? buffer.length : 0)-1); }
            if ((buffer != null ? buffer.length : 0) - start < length) length = (buffer != null ? buffer.length : 0) - start;
            ret = SBBufferUtils.newByteArray(length);
            if (length > 0) SBBufferUtils.sbMove(buffer, start, ret, 0, length);
        }

        return ret;
    }

    /**
     * Converts y to a TByteArrayConst, deep-copies it into tmp0, and compares value.Data with that
     * copy for equal length and bytes.
     */
    public static final boolean compareContent(TByteArrayConst value, String y) {
        boolean ret = false;
        
        TByteArrayConst tmp0 = new TByteArrayConst();
        TByteArrayConst.assign(y).fpcDeepCopy(tmp0);
        ret = SBBufferUtils.compareMem(value.Data, tmp0.Data);
        return ret;
    }

    /**
     * Unwraps source.Data and requires equal length and equal bytes.
     */
    public static final boolean compareMem(TByteArrayConst source, byte[] target) { return SBBufferUtils.compareMem(source.Data, target); }

    /**
     * Returns a new three-byte array {a, b, c}.
     */
    public static final byte[] getByteArrayFromBytes(byte a, byte b, byte c) {
        byte[] ret = new byte[0];
        
        
        
        int ival1 = a & 0xFF;
        int ival2 = b & 0xFF;
        int ival3 = c & 0xFF;
        ret = newByteArray(3);
        ret[0] = (byte) ival1;
        ret[1] = (byte) ival2;
        ret[2] = (byte) ival3;
        return ret;
    }

    /**
     * Appends one byte after data: {1, 2} with tail 0xFF gives {1, 2, 0xFF}; ret[len] is the first
     * slot after the copied bytes.
     */
    public static final byte[] sbConcatArrays(byte[] data, byte tail) {
        byte[] ret = new byte[0];
        int len = 0;
        
        int tailval = tail & 0xFF;
        len = data != null ? data.length : 0;
        ret = newByteArray(1 + len);
        if (len > 0) SBBufferUtils.sbMove(data, 0, ret, 0, len);
        ret[len] = (byte) tailval;
        return ret;
    }

    /**
     * Same scheme as the AnsiString holder version but on String characters through withCharAt:
     * the source index is offset + i - 1, the target position targetoffset + i, and target[0] is
     * replaced after each write.
     */
    public static final void sbMove(String source, int offset, String[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length() == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length() : 0) - 1); }
        if (target[0] == null || target[0].length() == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target[0] != null ? target[0].length() : 0) - 1); }
        // Front to back unless source equals target[0] and targetoffset lies in offset..offset+sz;
        // then the else branch writes from the last character back to the first.
        if (!source.equals(target[0]) || targetoffset < offset || targetoffset > offset + sz) {
            for (int i = 0, stop = sz-1; i <= stop; i++) target[0] = ArrayHelper.withCharAt(target[0], targetoffset + i, source.charAt(offset + i - 1));
        } else {
            int i = sz-1;
            if (i >= 0) do {
                target[0] = ArrayHelper.withCharAt(target[0], targetoffset + i, source.charAt(offset + i - 1));
            } while (!((i--) == 0));
        }

    }

    /**
     * Sets every int to 0, as zeroArray(int[]) does; null or empty returns at once.
     */
    public static final void zeroBytes(int[] value) {
        if (value == null || value.length == 0) return;
        for (int i = 0, stop = (value != null ? value.length : 0) - 1; i <= stop; i++) value[i] = 0;
    }

    /**
     * Allocates an array of value's length through ArrayHelper.resize and copies element by
     * element; null input gives an empty array because the loop bound is taken from ret.
     */
    public static final int[] cloneArray(int[] value) {
        int[] ret = (int[])ArrayHelper.resize( new int[0], new int[value != null ? value.length : 0], false, true);
        for (int i = 0, stop = (ret != null ? ret.length : 0) - 1; i <= stop; i++) ret[i] = value[i];
        return ret;
    }

    /**
     * Unwraps both Data arrays and requires equal length and equal bytes.
     */
    public static final boolean compareContent(TByteArrayConst value, TByteArrayConst y) { return SBBufferUtils.compareMem(value.Data, y.Data); }

    /**
     * Unwraps target.Data and requires both parts after their offsets to have the same length and
     * bytes.
     */
    public static final boolean compareMem(byte[] source, int sourceoffset, TByteArrayConst target, int targetoffset) { return SBBufferUtils.compareMem(source, sourceoffset, target.Data, targetoffset); }

    /**
     * Appends head and then tail after data: data {1} with head 0x0A and tail 0x0B gives {1, 0x0A,
     * 0x0B}.
     */
    public static final byte[] sbConcatArrays(byte[] data, byte head, byte tail) {
        byte[] ret = new byte[0];
        int len = 0;
        
        
        int headval = head & 0xFF;
        int tailval = tail & 0xFF;
        len = data != null ? data.length : 0;
        ret = newByteArray(2 + len);
        if (len > 0) SBBufferUtils.sbMove(data, 0, ret, 0, len);
        ret[len] = (byte) headval;
        ret[len + 1] = (byte) tailval;
        return ret;
    }

    /**
     * Allocates an array of value's length and copies every element in the same order; null input
     * gives an empty array.
     */
    public static final int[] cloneArray(int[] value, boolean reverse) {
        int[] ret = (int[])ArrayHelper.resize( new int[0], new int[value != null ? value.length : 0], false, true);
        for (int i = 0, stop = (ret != null ? ret.length : 0) - 1; i <= stop; i++) ret[i] = value[i];
        return ret;
    }

    /**
     * Unwraps value.Data and requires equal length and equal bytes with y.
     */
    public static final boolean compareContent(TByteArrayConst value, byte[] y) { return SBBufferUtils.compareMem(value.Data, y); }

    /**
     * Unwraps target.Data and compares itemnum bytes; out-of-range requests give false.
     */
    public static final boolean compareMem(byte[] source, int sourceoffset, TByteArrayConst target, int targetoffset, int itemnum) { return SBBufferUtils.compareMem(source, sourceoffset, target.Data, targetoffset, itemnum); }

    /**
     * Concatenates a then b into a new array; null parts add nothing and empty parts skip sbMove.
     */
    public static final byte[] sbConcatArrays(byte[] a, byte[] b) {
        byte[] ret = new byte[0];
        int lena = a != null ? a.length : 0;
        int lenb = b != null ? b.length : 0;
        ret = newByteArray(lena+lenb);
        if (lena > 0) SBBufferUtils.sbMove(a, 0, ret, 0, lena);
        if (lenb > 0) SBBufferUtils.sbMove(b, 0, ret, lena, lenb);
        return ret;
    }

    /**
     * Unwraps source.Data and copies with the bounds-checked byte[] sbMove.
     */
    public static final void sbMove(TByteArrayConst source, int offset, byte[] target, int targetoffset, int sz) { SBBufferUtils.sbMove(source.Data, offset, target, targetoffset, sz); }

    /**
     * Makes an array of value's length, runs ArrayHelper.initArray on it, resizes into ret and
     * copies the references; the String objects are shared with value.
     */
    public static final String[] cloneArray(String[] value) {
        String[] ret = new String[0];
        String[] tmp0 = new String[value != null ? value.length : 0];
        ArrayHelper.initArray(tmp0, 0);
        ret = (String[])ArrayHelper.resize( ret, tmp0, false, true);
        for (int i = 0, stop = (ret != null ? ret.length : 0) - 1; i <= stop; i++) ret[i] = value[i];
        return ret;
    }

    /**
     * Compares sz bytes of value from pos with the whole of y; sz must equal y's length, and 0
     * against an empty y is true.
     */
    public static final boolean compareContent(byte[] value, int pos, int sz, byte[] y) { return SBBufferUtils.compareContent(value, pos, sz, y, 0, y != null ? y.length : 0); }

    /**
     * True when the parts of both arrays after their offsets have equal length and equal bytes:
     * {9, 1, 2} from 1 and {1, 2} from 0 both leave {1, 2}, so true. A negative offset gives
     * false.
     */
    public static final boolean compareMem(byte[] arr1, int offs1, byte[] arr2, int offs2) {
        boolean ret = false;
        ret = (arr1 != null ? arr1.length : 0) - offs1 == (arr2 != null ? arr2.length : 0) - offs2 && offs1 >= 0 && offs2 >= 0;
        if (!ret) return ret;
        if (arr1 != null && arr1.length > 0 && (arr1 != null ? arr1.length : 0) - 1 < offs1) offs1 = (arr1 != null ? arr1.length : 0) - 1;
        if (arr2 != null && arr2.length > 0 && (arr2 != null ? arr2.length : 0) - 1 < offs2) offs2 = (arr2 != null ? arr2.length : 0) - 1;
        for (int i = offs1, stop = (arr1 != null ? arr1.length : 0)-1; i <= stop; i++) {
            // Bytes are masked to 0..255 before comparing, although equality would be the same for
            // the raw signed values.
            int c1 = ((arr2[i-offs1+offs2]) & 0xFF);
            int c2 = ((arr1[i]) & 0xFF);
            if (c1 != c2) {
                ret = false;
                return ret;
            }
        }

        ret = true;
        return ret;
    }

    /**
     * Each part starts where the previous ones end: b at lena, c at lena + lenb.
     */
    public static final byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c) {
        byte[] ret = new byte[0];
        int lena = a != null ? a.length : 0;
        int lenb = b != null ? b.length : 0;
        int lenc = c != null ? c.length : 0;
        ret = newByteArray(lena+lenb+lenc);
        if (lena > 0) SBBufferUtils.sbMove(a, 0, ret, 0, lena);
        if (lenb > 0) SBBufferUtils.sbMove(b, 0, ret, lena, lenb);
        if (lenc > 0) SBBufferUtils.sbMove(c, 0, ret, lena+lenb, lenc);
        return ret;
    }

    /**
     * sz <= 0 returns; otherwise both ranges must fit, and EElOutOfBoundsError names the failing
     * one: a 4-byte source with offset 2 and sz 3 reports [2, 4] against bounds [0, 3].
     * System.arraycopy then copies, handling overlap when source and target are the same array.
     */
    public static final void sbMove(byte[] source, int offset, byte[] target, int targetoffset, int sz) {
        if (sz <= 0) return;
        if (offset < 0 || (source != null ? source.length : 0) - offset < sz) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (targetoffset < 0 || (target != null ? target.length : 0) - targetoffset < sz) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        System.arraycopy(source, offset, target, targetoffset, sz);
    }

    /**
     * Requires sz == ysz and treats zero as equal without looking at the arrays; otherwise
     * compareMem checks ysz bytes from pos and ypos, with out-of-range requests giving false.
     */
    public static final boolean compareContent(byte[] value, int pos, int sz, byte[] y, int ypos, int ysz) {
        boolean ret = false;
        if (sz != ysz) return ret;
        if (sz == 0) {
            ret = true;
            return ret;
        }
        ret = SBBufferUtils.compareMem(value, pos, y, ypos, ysz);
        return ret;
    }

    /**
     * Compares itemnum bytes from each offset. itemnum 0 is true at once; a range past either
     * array, or a negative offset or count, gives false rather than an exception. arr1 of 4 bytes
     * with offs1 2 and itemnum 3 fails since only 2 remain.
     */
    public static final boolean compareMem(byte[] arr1, int offs1, byte[] arr2, int offs2, int itemnum) {
        boolean ret = true;
        if (itemnum == 0) return ret;
        ret = (arr1 != null ? arr1.length : 0) - offs1 >= itemnum && (arr2 != null ? arr2.length : 0) - offs2 >= itemnum && offs1 >= 0 && offs2 >= 0 && itemnum >= 0;
        if (!ret) return ret;
        if (arr1 != null && arr1.length > 0 && (arr1 != null ? arr1.length : 0) - 1 < offs1) offs1 = (arr1 != null ? arr1.length : 0) - 1;
        if (arr2 != null && arr2.length > 0 && (arr2 != null ? arr2.length : 0) - 1 < offs2) offs2 = (arr2 != null ? arr2.length : 0) - 1;
        // Each index i of arr1 pairs with i - offs1 + offs2 of arr2, so the two ranges are walked
        // in step.
        for (int i = offs1, stop = offs1 + itemnum-1; i <= stop; i++) {
            if ((arr2[i-offs1+offs2] & 0xFF) != (arr1[i] & 0xFF)) {
                ret = false;
                return ret;
            }
        }

        return ret;
    }

    /**
     * d starts after the first three parts, at lena + lenb + lenc.
     */
    public static final byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c, byte[] d) {
        byte[] ret = new byte[0];
        int lena = a != null ? a.length : 0;
        int lenb = b != null ? b.length : 0;
        int lenc = c != null ? c.length : 0;
        int lend = d != null ? d.length : 0;
        ret = newByteArray(lena + lenb + lenc + lend);
        if (lena > 0) SBBufferUtils.sbMove(a, 0, ret, 0, lena);
        if (lenb > 0) SBBufferUtils.sbMove(b, 0, ret, lena, lenb);
        if (lenc > 0) SBBufferUtils.sbMove(c, 0, ret, lena + lenb, lenc);
        if (lend > 0) SBBufferUtils.sbMove(d, 0, ret, lena + lenb + lenc, lend);
        return ret;
    }

    /**
     * Rejects null or empty arrays with EElOutOfBoundsError, then uses System.arraycopy, which
     * throws for ranges past either end and handles overlap within one array.
     */
    public static final void sbMove(byte[] source, int offset, byte[] target, int targetoffset, int sz, boolean backward) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        System.arraycopy(source, offset, target, targetoffset, sz);
    }

    /**
     * Converts y with SBUtils.bytesOfString and requires the same length and bytes as value.
     */
    public static final boolean compareContent(byte[] value, String y) { return SBBufferUtils.compareMem(value, SBUtils.bytesOfString(y)); }

    /**
     * Equal when the lengths match and the low 8 bits of each character equal the byte at the same
     * index; a null y counts as length 0, so it matches a null or empty value.
     */
    public static final boolean compareMem(byte[] value, AnsiString y) {
        boolean ret = false;
        int ylen = y == null ? 0 : y.length();
        ret = (value != null ? value.length : 0) == ylen;
        if (!ret) return ret;
        for (int i = 0, stop = (value != null ? value.length : 0)-1; i <= stop; i++) {
            if ((y.charAt(i) & 0xFF) == (value[i] & 0xFF)) continue;
            ret = false;
            return ret;
        }

        return ret;
    }

    /**
     * e starts after the first four parts, at lena + lenb + lenc + lend.
     */
    public static final byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) {
        byte[] ret = new byte[0];
        int lena = a != null ? a.length : 0;
        int lenb = b != null ? b.length : 0;
        int lenc = c != null ? c.length : 0;
        int lend = d != null ? d.length : 0;
        int lene = e != null ? e.length : 0;
        ret = newByteArray(lena + lenb + lenc + lend + lene);
        if (lena > 0) SBBufferUtils.sbMove(a, 0, ret, 0, lena);
        if (lenb > 0) SBBufferUtils.sbMove(b, 0, ret, lena, lenb);
        if (lenc > 0) SBBufferUtils.sbMove(c, 0, ret, lena + lenb, lenc);
        if (lend > 0) SBBufferUtils.sbMove(d, 0, ret, lena + lenb + lenc, lend);
        if (lene > 0) SBBufferUtils.sbMove(e, 0, ret, lena + lenb + lenc + lend, lene);
        return ret;
    }

    /**
     * Stores byte i at byte index targetoffset + i inside the char array, two bytes per char with
     * the even index in the low half: byte index 3 is the high byte of target[1].
     */
    public static final void sbMove(byte[] source, int offset, char[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            SBBufferUtils.setByteInWCharArr(target, targetoffset + i, (byte)(((source[offset + i]) & 0xFF)));
        }

    }

    /**
     * Unwraps y.Data and requires equal length and equal bytes.
     */
    public static final boolean compareContent(byte[] value, TByteArrayConst y) { return SBBufferUtils.compareMem(value, y.Data); }

    /**
     * Unwraps y.Data and requires equal length and equal bytes.
     */
    public static final boolean compareMem(byte[] value, TByteArrayConst y) { return SBBufferUtils.compareMem(value, y.Data); }

    /**
     * targetoffset + i is a byte index into the ints, four per element, index % 4 choosing the
     * byte from least significant: byte index 5 sets bits 8..15 of target[1].
     */
    public static final void sbMove(byte[] source, int offset, int[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            SBBufferUtils.setByteInUInt32Arr(target, targetoffset + i, (byte)(((source[offset + i]) & 0xFF)));
        }

    }

    /**
     * Equal lengths are checked first; two empty or null arrays are equal without calling
     * compareMem.
     */
    public static final boolean compareContent(byte[] value, byte[] y) {
        boolean ret = false;
        int ylen = y != null ? y.length : 0;
        ret = (value != null ? value.length : 0) == ylen;
        if (!ret) return ret;
        ret = (value == null || value.length == 0) || SBBufferUtils.compareMem(value, y);
        return ret;
    }

    /**
     * Byte-for-byte equality over whole arrays; null counts as length 0, so null equals an empty
     * array.
     */
    public static final boolean compareMem(byte[] value, byte[] y) {
        boolean ret = false;
        int ylen = y != null ? y.length : 0;
        ret = (value != null ? value.length : 0) == ylen;
        if (!ret) return ret;
        for (int i = 0, stop = (value != null ? value.length : 0)-1; i <= stop; i++) {
            if ((y[i] & 0xFF) == (value[i] & 0xFF)) continue;
            ret = false;
            return ret;
        }

        return ret;
    }

    /**
     * targetoffset + i is a byte index into the longs, eight per element, least significant byte
     * first: byte index 9 sets bits 8..15 of target[1].
     */
    public static final void sbMove(byte[] source, int offset, long[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            SBBufferUtils.setByteInInt64Arr(target, targetoffset + i, (byte)(((source[offset + i]) & 0xFF)));
        }

    }

    /**
     * Writes byte i at targetoffset + i of target[0] through withByteAt, replacing target[0] after
     * each write; target[0] must be non-null and non-empty.
     */
    public static final void sbMove(byte[] source, int offset, AnsiString[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target[0] == null || target[0].length() == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target[0] != null ? target[0].length() : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) target[0] = ArrayHelper.withByteAt(target[0], targetoffset + i, (byte)(((source[offset + i]) & 0xFF)));
    }

    /**
     * targetoffset + i is a byte index into the shorts, two per element, low byte first: byte
     * index 3 sets the high byte of target[1].
     */
    public static final void sbMove(byte[] source, int offset, short[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            SBBufferUtils.setByteInWordArr(target, targetoffset + i, (byte)(((source[offset + i]) & 0xFF)));
        }

    }

    /**
     * Copies all of source to the start of target; target must be at least as long, and a null or
     * empty source copies nothing.
     */
    public static final void sbMove(byte[] source, byte[] target) { SBBufferUtils.sbMove(source, 0, target, 0, source != null ? source.length : 0); }

    /**
     * Copies the first itemnum bytes; itemnum <= 0 copies nothing, and either array too short
     * throws EElOutOfBoundsError.
     */
    public static final void sbMove(byte[] source, byte[] target, int itemnum) { SBBufferUtils.sbMove(source, 0, target, 0, itemnum); }

    /**
     * Reads byte index offset + i from the char array, low byte of each char first, and stores it
     * at target[targetoffset + i].
     */
    public static final void sbMove(char[] source, int offset, byte[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            target[targetoffset + i] = (byte)((SBBufferUtils.getByteFromWCharArr(source, offset + i) & 0xFF));
        }

    }

    /**
     * offset, targetoffset and sz are divided by 2 before System.arraycopy, so they are counted in
     * bytes, two per char: 6 bytes from byte offset 4 copy 3 chars from index 2, and integer
     * division rounds odd values down.
     */
    public static final void sbMove(char[] source, int offset, char[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        int szb = sz / 2;
        System.arraycopy(source, offset / 2, target, targetoffset / 2, szb);
    }

    /**
     * Reads byte index offset + i from the ints, least significant byte first, and stores it at
     * target[targetoffset + i].
     */
    public static final void sbMove(int[] source, int offset, byte[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            target[targetoffset + i] = (byte)((SBBufferUtils.getByteFromUInt32Arr(source, offset + i) & 0xFF));
        }

    }

    /**
     * offset, targetoffset and sz are divided by 4 before System.arraycopy, so they are counted in
     * bytes: 12 bytes from byte offset 8 copy 3 ints from index 2.
     */
    public static final void sbMove(int[] source, int offset, int[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        int szb = sz / 4;
        System.arraycopy(source, offset / 4, target, targetoffset / 4, szb);
    }

    /**
     * offset counts whole ints, so reading starts at byte index offset * 4 through getByte. Byte n
     * = i + targetoffset lands in row n / maxlen, column n % maxlen, with every row taken as long
     * as target[0]: rows of 16 put n 20 in target[1][4].
     */
    public static final void sbMove(int[] source, int offset, byte[][] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        int maxlen = target[0] != null ? target[0].length : 0;
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            int ival = SBBufferUtils.getByte(source, (offset << 2) + i);
            target[(i+targetoffset) / maxlen][(i+targetoffset) % maxlen] = (byte)((ival & 0xFF));
        }

    }

    /**
     * offset, targetoffset and sz are divided by 8 before System.arraycopy, so they are counted in
     * bytes: 16 bytes from byte offset 8 copy 2 longs from index 1.
     */
    public static final void sbMove(long[] source, int offset, long[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        int szb = sz / 8;
        System.arraycopy(source, offset / 8, target, targetoffset / 8, szb);
    }

    /**
     * Copies all of source to the start of target after checking target is at least as long; a
     * shorter target throws EElOutOfBoundsError naming [0, source.length - 1].
     */
    public static final void sbMove(long[] source, long[] target) {
        if ((source != null ? source.length : 0) > (target != null ? target.length : 0)) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", 0, (source != null ? source.length : 0) - 1, (target != null ? target.length : 0) - 1); }
        System.arraycopy(source, 0, target, 0, source != null ? source.length : 0);
    }

    /**
     * Reads byte index offset + i from the shorts, low byte first, and stores it at
     * target[targetoffset + i].
     */
    public static final void sbMove(short[] source, int offset, byte[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            target[targetoffset + i] = (byte)((SBBufferUtils.getByteFromWordArr(source, offset + i) & 0xFF));
        }

    }

    /**
     * offset, targetoffset and sz are divided by 2 before System.arraycopy, so they are counted in
     * bytes: 4 bytes from byte offset 2 copy 2 shorts from index 1.
     */
    public static final void sbMove(short[] source, int offset, short[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        int szb = sz / 2;
        System.arraycopy(source, offset / 2, target, targetoffset / 2, szb);
    }

    /**
     * Rejects null or empty arrays, then copies sz elements with System.arraycopy, which checks
     * the ranges itself.
     */
    public static final void sbMove(boolean[] source, int offset, boolean[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        System.arraycopy(source, offset, target, targetoffset, sz);
    }

    /**
     * Reads source row by row, each row taken as long as source[0], so element n = offset + i is
     * source[n / maxlen][n % maxlen]; it is written at byte index targetoffset * 4 + i of the ints
     * through setByte.
     */
    public static final void sbMove(byte[][] source, int offset, int[] target, int targetoffset, int sz) {
        if (sz == 0) return;
        if (source == null || source.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", offset, offset + sz - 1, (source != null ? source.length : 0) - 1); }
        if (target == null || target.length == 0) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", targetoffset, targetoffset + sz - 1, (target != null ? target.length : 0) - 1); }
        int maxlen = source[0] != null ? source[0].length : 0;
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            int ival = ((source[(offset+i) / maxlen][(offset+i) % maxlen]) & 0xFF);
            SBBufferUtils.setByte(target, (targetoffset << 2) + i, (byte)(ival));
        }

    }

    /**
     * True when value is at least as long as suffix and its last suffix.length bytes match: {1, 2,
     * 3} ends with {2, 3}, checked from index 1. An empty or null suffix always matches, even
     * against a null value.
     */
    public static final boolean arrayEndsWith(byte[] value, byte[] suffix) {
        boolean ret = false;
        int valsz = value != null ? value.length : 0;
        int suffsz = suffix != null ? suffix.length : 0;
        ret = valsz >= suffsz;
        if (!ret) return ret;
        if (suffsz <= 0) { ret = true; } else { ret = SBBufferUtils.compareMem(value, valsz-suffsz, suffix, 0, suffsz); }
        return ret;
    }

    /**
     * True when value begins with prefix. Two empty or null arrays give false because at least one
     * must be non-empty, while an empty prefix against a non-empty value gives true.
     */
    public static final boolean arrayStartsWith(byte[] value, byte[] prefix) {
        boolean ret = false;
        int prefsz = prefix != null ? prefix.length : 0;
        ret = (value != null ? value.length : 0) >= prefsz && (value != null && value.length != 0 || prefix != null && prefix.length != 0);
        if (!ret) return ret;
        for (int i = 0, stop = prefsz-1; i <= stop; i++) {
            if ((value[i] & 0xFF) != (prefix[i] & 0xFF)) {
                ret = false;
                return ret;
            }
        }

        return ret;
    }

    /**
     * Inserts spacer between each pair of characters: "0A1F2B" with ':' becomes "0A:1F:2B". Null,
     * empty or odd-length input is returned unchanged, so null comes back as null.
     */
    public static final String beautifyBinaryString(String value, char spacer) {
        String ret = "";
        int cnt = value == null ? 0 : value.length();
        if (cnt == 0 || cnt % 2 != 0) return value;
        String[] tmp2 = new String[1];
        tmp2[0] = ret;
        // Three characters per pair minus the missing final spacer: 6 characters reserve 8.
        ArrayHelper.reserve(tmp2, (cnt * 3 >>> 1) - 1);
        ret = tmp2[0];
        for (int i = 0, stop = (cnt >>> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, i * 3 + 1, value.charAt((i << 1)));
            ret = ArrayHelper.withCharAt(ret, i * 3 + 2, value.charAt((i << 1) + 1));
            // The spacer is skipped after the last pair, which is why the reserved length ends one
            // short of three per pair.
            if (stop > i) ret = ArrayHelper.withCharAt(ret, i * 3 + 3, spacer);
        }

        return ret;
    }

    /**
     * Counts the significant bits of a big-endian number in bytecount bytes from offset: leading
     * zero bytes are skipped, then 8 bits per byte after the first non-zero one plus that byte's
     * bit length. {0x00, 0x05, 0xFF} gives 8 + 3 = 11. bytecount is cut to the bytes left after
     * offset, and a non-positive bytecount returns 0.
     */
    public static final int bufferBitCount(byte[] data, int offset, int bytecount) {
        int ret = 0;
        int i = 0;
        if (bytecount <= 0) return ret;
        if ((data != null ? data.length : 0) - offset < bytecount) {
            bytecount = (data != null ? data.length : 0) - offset;
        }

        while (i < bytecount-1 && ((int)(data[i+offset]) & 0xFF) == 0) i++;
        // The scan above stops at the last byte of the range, so an all-zero range reaches mem 0
        // and returns 0.
        int mem = ((int)(data[i+offset]) & 0xFF);
        // Every byte after position i contributes 8 full bits.
        ret = (bytecount - i - 1) << 3;
        while (mem > 0) {
            // Shifting right until mem is 0 counts its bit length: 0x80 takes 8 steps, 0x01 takes
            // 1.
            mem = (mem >>> 1) & 0xFF;
            ret++;
        }

        return ret;
    }

    /**
     * Fills A..D from 16 bytes at start, each read little-endian by getDWordFromByteArrayLE; with
     * fewer than 16 bytes left it returns false and leaves value unchanged.
     */
    public static final boolean byteArrayToDigest128(byte[] buffer, int start, TMessageDigest128 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 16) {
            value.A = SBBufferUtils.getDWordFromByteArrayLE(buffer, start);
            value.B = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 4);
            value.C = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 8);
            value.D = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 12);
            ret = true;
        }

        return ret;
    }

    /**
     * Fills A..E from 20 bytes at start, four little-endian bytes per word; with fewer than 20
     * bytes left it returns false and leaves value unchanged.
     */
    public static final boolean byteArrayToDigest160(byte[] buffer, int start, TMessageDigest160 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 20) {
            value.A = SBBufferUtils.getDWordFromByteArrayLE(buffer, start);
            value.B = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 4);
            value.C = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 8);
            value.D = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 12);
            value.E = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 16);
            ret = true;
        }

        return ret;
    }

    /**
     * Fills seven words, A1..D1 then A2..C2, from 28 bytes at start; with fewer left it returns
     * false and leaves value unchanged.
     */
    public static final boolean byteArrayToDigest224(byte[] buffer, int start, TMessageDigest224 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 28) {
            value.A1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start);
            value.B1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 4);
            value.C1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 8);
            value.D1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 12);
            value.A2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 16);
            value.B2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 20);
            value.C2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 24);
            ret = true;
        }

        return ret;
    }

    /**
     * Fills eight words, A1..D1 then A2..D2, from 32 bytes at start; with fewer left it returns
     * false and leaves value unchanged.
     */
    public static final boolean byteArrayToDigest256(byte[] buffer, int start, TMessageDigest256 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 32) {
            value.A1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start);
            value.B1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 4);
            value.C1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 8);
            value.D1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 12);
            value.A2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 16);
            value.B2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 20);
            value.C2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 24);
            value.D2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 28);
            ret = true;
        }

        return ret;
    }

    /**
     * Fills ten words, A1..E1 then A2..E2, from 40 bytes at start; with fewer left it returns
     * false and leaves value unchanged.
     */
    public static final boolean byteArrayToDigest320(byte[] buffer, int start, TMessageDigest320 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 40) {
            value.A1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start);
            value.B1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 4);
            value.C1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 8);
            value.D1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 12);
            value.E1 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 16);
            value.A2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 20);
            value.B2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 24);
            value.C2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 28);
            value.D2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 32);
            value.E2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, start + 36);
            ret = true;
        }

        return ret;
    }

    /**
     * Fills six 64-bit values A..F from 48 bytes at start, each read little-endian by
     * getInt64FromByteArrayLE; with fewer left it returns false.
     */
    public static final boolean byteArrayToDigest384(byte[] buffer, int start, TMessageDigest384 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 48) {
            value.A = SBBufferUtils.getInt64FromByteArrayLE(buffer, start);
            value.B = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 8);
            value.C = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 16);
            value.D = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 24);
            value.E = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 32);
            value.F = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 40);
            ret = true;
        }

        return ret;
    }

    /**
     * Fills eight 64-bit values, A1..D1 then A2..D2, from 64 bytes at start; with fewer left it
     * returns false.
     */
    public static final boolean byteArrayToDigest512(byte[] buffer, int start, TMessageDigest512 value) {
        boolean ret = false;
        if ((buffer != null ? buffer.length : 0) - start >= 64) {
            value.A1 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start);
            value.B1 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 8);
            value.C1 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 16);
            value.D1 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 24);
            value.A2 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 32);
            value.B2 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 40);
            value.C2 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 48);
            value.D2 = SBBufferUtils.getInt64FromByteArrayLE(buffer, start + 56);
            ret = true;
        }

        return ret;
    }

    /**
     * Same rules as cloneArray with a range: zero length returns the empty array, and an over-long
     * length is cut to the bytes left.
     */
    public static final byte[] cloneArrayPtr(byte[] arr, int offset, int length) { return SBBufferUtils.cloneArray(arr, offset, length); }

    /**
     * Orders two arrays by unsigned byte value and returns -1, 0 or 1: {0x01, 0xFF} against {0x02}
     * gives -1, and {0x80} against {0x7F} gives 1 because 0x80 is 128. null counts as empty.
     */
    public static final int compareArrays(byte[] arr1, byte[] arr2) {
        int ret = 0;
        int totalsz = (int) SBUtils.min((long) (arr1 != null ? arr1.length : 0), (long) (arr2 != null ? arr2.length : 0));
        for (int i = 0, stop = totalsz-1; i <= stop; i++) {
            if ((arr2[i] & 0xFF) > (arr1[i] & 0xFF)) { ret = -1; return ret; }
            if ((arr1[i] & 0xFF) > (arr2[i] & 0xFF)) { ret = 1; return ret; }
        }

        // After an equal common prefix, the shorter array sorts first, so {1} is below {1, 0}.
        if ((arr2 != null ? arr2.length : 0) > (arr1 != null ? arr1.length : 0)) ret = -1;
        else if ((arr1 != null ? arr1.length : 0) > (arr2 != null ? arr2.length : 0)) ret = 1;
        return ret;
    }

    /**
     * Same ordering as compareArrays: unsigned bytes over the shared length, then the shorter
     * buffer first.
     */
    public static final int compareBuffers(byte[] buf1, byte[] buf2) {
        int ret = 0;
        int com = (int) SBUtils.min((long) (buf1 != null ? buf1.length : 0), (long) (buf2 != null ? buf2.length : 0));
        for (int i = 0, stop = com-1; i <= stop; i++) {
            if ((buf2[i] & 0xFF) > (buf1[i] & 0xFF)) { ret = -1; return ret; }
            if ((buf1[i] & 0xFF) > (buf2[i] & 0xFF)) { ret = 1; return ret; }
        }

        if ((buf2 != null ? buf2.length : 0) > (buf1 != null ? buf1.length : 0)) ret = -1;
        else if ((buf1 != null ? buf1.length : 0) > (buf2 != null ? buf2.length : 0)) ret = 1;
        return ret;
    }

    /**
     * True when all four words match; both records must be non-null.
     */
    public static final boolean compareMD128(TMessageDigest128 val1, TMessageDigest128 val2) {
        boolean ret = false;
        ret = val2.A == val1.A && val2.B == val1.B && val2.C == val1.C && val2.D == val1.D;
        return ret;
    }

    /**
     * True when all five words match; both records must be non-null.
     */
    public static final boolean compareMD160(TMessageDigest160 val1, TMessageDigest160 val2) {
        boolean ret = false;
        ret = val2.A == val1.A && val2.B == val1.B && val2.C == val1.C && val2.D == val1.D && val2.E == val1.E;
        return ret;
    }

    /**
     * True when all seven words match; both records must be non-null.
     */
    public static final boolean compareMD224(TMessageDigest224 val1, TMessageDigest224 val2) {
        boolean ret = false;
        ret = val2.A1 == val1.A1 && val2.B1 == val1.B1 && val2.C1 == val1.C1 && val2.D1 == val1.D1 && val2.A2 == val1.A2 && val2.B2 == val1.B2 && val2.C2 == val1.C2;
        return ret;
    }

    /**
     * True when all eight words match; both records must be non-null.
     */
    public static final boolean compareMD256(TMessageDigest256 val1, TMessageDigest256 val2) {
        boolean ret = false;
        ret = val2.A1 == val1.A1 && val2.B1 == val1.B1 && val2.C1 == val1.C1 && val2.D1 == val1.D1 && val2.A2 == val1.A2 && val2.B2 == val1.B2 && val2.C2 == val1.C2 && val2.D2 == val1.D2;
        return ret;
    }

    /**
     * True when all ten words match; both records must be non-null.
     */
    public static final boolean compareMD320(TMessageDigest320 val1, TMessageDigest320 val2) {
        boolean ret = false;
        ret = val2.A1 == val1.A1 && val2.B1 == val1.B1 && val2.C1 == val1.C1 && val2.D1 == val1.D1 && val2.E1 == val1.E1 && val2.A2 == val1.A2 && val2.B2 == val1.B2 && val2.C2 == val1.C2 && val2.D2 == val1.D2 && val2.E2 == val1.E2;
        return ret;
    }

    /**
     * True when all six 64-bit values match; both records must be non-null.
     */
    public static final boolean compareMD384(TMessageDigest384 val1, TMessageDigest384 val2) {
        boolean ret = false;
        ret = val2.A == val1.A && val2.B == val1.B && val2.C == val1.C && val2.D == val1.D && val2.E == val1.E && val2.F == val1.F;
        return ret;
    }

    /**
     * True when all eight 64-bit values match; both records must be non-null.
     */
    public static final boolean compareMD512(TMessageDigest512 val1, TMessageDigest512 val2) {
        boolean ret = false;
        ret = val2.A1 == val1.A1 && val2.B1 == val1.B1 && val2.C1 == val1.C1 && val2.D1 == val1.D1 && val2.A2 == val1.A2 && val2.B2 == val1.B2 && val2.C2 == val1.C2 && val2.D2 == val1.D2;
        return ret;
    }

    /**
     * Copies length bytes from source at offset into target[0]. When target[0] already holds
     * exactly length bytes it is reused and true is returned; otherwise target[0] is replaced by
     * the result of resizing to length and false is returned.
     */
    public static final boolean copyOrCloneArray(byte[] source, int offset, int length, byte[][] target) {
        boolean ret = true;
        if ((target[0] != null ? target[0].length : 0) != length) {
            target[0] = (byte[])ArrayHelper.resize( target[0], new byte[length], false, true);
            ret = false;
        }

        // The bounds-checked byte[] sbMove throws EElOutOfBoundsError when source lacks length
        // bytes from offset, by which point target[0] may already have been replaced.
        SBBufferUtils.sbMove(source, offset, target[0], 0, length);
        return ret;
    }

    /**
     * Returns the 16-byte little-endian form built by digestToByteArray128.
     */
    public static final byte[] digestToBinary128(TMessageDigest128 digest) { return SBBufferUtils.digestToByteArray128(digest); }

    /**
     * Returns the 20-byte little-endian form built by digestToByteArray160.
     */
    public static final byte[] digestToBinary160(TMessageDigest160 digest) { return SBBufferUtils.digestToByteArray160(digest); }

    /**
     * Writes A..D little-endian at offsets 0, 4, 8 and 12 of a new 16-byte array, mirroring
     * byteArrayToDigest128: A = 0x04030201 puts bytes 01 02 03 04 first.
     */
    public static final byte[] digestToByteArray128(TMessageDigest128 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[16], false, true);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A, dest, 0);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B, dest, 4);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C, dest, 8);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D, dest, 12);
        return dest;
    }

    /**
     * Writes A..E little-endian at offsets 0..16 in steps of 4 of a new 20-byte array, mirroring
     * byteArrayToDigest160.
     */
    public static final byte[] digestToByteArray160(TMessageDigest160 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[20], false, true);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A, dest, 0);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B, dest, 4);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C, dest, 8);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D, dest, 12);
        SBBufferUtils.writeDWordToByteArrayLE(digest.E, dest, 16);
        return dest;
    }

    /**
     * Writes seven words little-endian, A1..D1 then A2..C2, into a new 28-byte array in the order
     * byteArrayToDigest224 reads them.
     */
    public static final byte[] digestToByteArray224(TMessageDigest224 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[28], false, true);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A1, dest, 0);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B1, dest, 4);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C1, dest, 8);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D1, dest, 12);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A2, dest, 16);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B2, dest, 20);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C2, dest, 24);
        return dest;
    }

    /**
     * Writes eight words little-endian, A1..D1 then A2..D2, into a new 32-byte array in the order
     * byteArrayToDigest256 reads them.
     */
    public static final byte[] digestToByteArray256(TMessageDigest256 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[32], false, true);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A1, dest, 0);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B1, dest, 4);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C1, dest, 8);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D1, dest, 12);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A2, dest, 16);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B2, dest, 20);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C2, dest, 24);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D2, dest, 28);
        return dest;
    }

    /**
     * Writes ten words little-endian, A1..E1 then A2..E2, into a new 40-byte array in the order
     * byteArrayToDigest320 reads them.
     */
    public static final byte[] digestToByteArray320(TMessageDigest320 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[40], false, true);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A1, dest, 0);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B1, dest, 4);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C1, dest, 8);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D1, dest, 12);
        SBBufferUtils.writeDWordToByteArrayLE(digest.E1, dest, 16);
        SBBufferUtils.writeDWordToByteArrayLE(digest.A2, dest, 20);
        SBBufferUtils.writeDWordToByteArrayLE(digest.B2, dest, 24);
        SBBufferUtils.writeDWordToByteArrayLE(digest.C2, dest, 28);
        SBBufferUtils.writeDWordToByteArrayLE(digest.D2, dest, 32);
        SBBufferUtils.writeDWordToByteArrayLE(digest.E2, dest, 36);
        return dest;
    }

    /**
     * Writes six 64-bit values A..F little-endian at steps of 8 into a new 48-byte array.
     */
    public static final byte[] digestToByteArray384(TMessageDigest384 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[48], false, true);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.A, dest, 0);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.B, dest, 8);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.C, dest, 16);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.D, dest, 24);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.E, dest, 32);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.F, dest, 40);
        return dest;
    }

    /**
     * Writes eight 64-bit values, A1..D1 then A2..D2, little-endian at steps of 8 into a new
     * 64-byte array.
     */
    public static final byte[] digestToByteArray512(TMessageDigest512 digest) {
        byte[] dest = new byte[0];
        dest = (byte[])ArrayHelper.resize( new byte[0], new byte[64], false, true);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.A1, dest, 0);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.B1, dest, 8);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.C1, dest, 16);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.D1, dest, 24);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.A2, dest, 32);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.B2, dest, 40);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.C2, dest, 48);
        SBBufferUtils.writeInt64ToByteArrayLE(digest.D2, dest, 56);
        return dest;
    }

    /**
     * Hex-encodes the 16 bytes from digestToByteArray128, so each word shows its lowest byte
     * first: A = 0x04030201 starts the text with "01020304". lowerCase picks the digit table.
     */
    public static final String digestToStr128(TMessageDigest128 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray128(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        // 128 bits make 32 hex digits, and the loop runs over cnt / 2 = 16 bytes.
        int cnt = 128 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Hex-encodes the 32 bytes from digestToByteArray256 as 64 digits, each word lowest byte
     * first.
     */
    public static final String digestToStr256(TMessageDigest256 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray256(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        int cnt = 256 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Hex-encodes the 20 bytes from digestToByteArray160 as 40 digits, each word lowest byte
     * first.
     */
    public static final String digestToStr160(TMessageDigest160 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray160(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        int cnt = 160 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Hex-encodes the 28 bytes from digestToByteArray224 as 56 digits, each word lowest byte
     * first.
     */
    public static final String digestToStr224(TMessageDigest224 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray224(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        int cnt = 224 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Hex-encodes the 40 bytes from digestToByteArray320 as 80 digits, each word lowest byte
     * first.
     */
    public static final String digestToStr320(TMessageDigest320 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray320(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        int cnt = 320 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Hex-encodes the 48 bytes from digestToByteArray384 as 96 digits, each 64-bit value lowest
     * byte first.
     */
    public static final String digestToStr384(TMessageDigest384 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray384(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        int cnt = 384 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    /**
     * Hex-encodes the 64 bytes from digestToByteArray512 as 128 digits, each 64-bit value lowest
     * byte first.
     */
    public static final String digestToStr512(TMessageDigest512 digest, boolean lowerCase) {
        byte[] bytes = SBBufferUtils.digestToByteArray512(digest);
        String dta;
        if (!lowerCase) dta = "0123456789ABCDEF"; else dta = "0123456789abcdef";
        String ret;
        int cnt = 512 / 4;
        String[] tmp4 = new String[1];
        tmp4[0] = "";
        ArrayHelper.reserve(tmp4, cnt);
        ret = tmp4[0];
        for (int i = 0, stop = (cnt >> 1)-1; i <= stop; i++) {
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 1, dta.charAt(((short) (bytes[i] & 0xFF) >>> 4)));
            ret = ArrayHelper.withCharAt(ret, (i << 1) + 2, dta.charAt(((short) (bytes[i] & 0xFF) & 0xF)));
        }

        return ret;
    }

    public static final byte getByte(int[] arr, int offset) {
        // The left shift by 32 - 8 * (offset % 4 + 1) moves the wanted byte to the top and >>> 24
        // brings it down: offset 5 with arr[1] = 0x44332211 shifts left 16 to 0x22110000, then
        // gives 0x22.
        int ival = arr[offset / 4] << (32 - ((offset % 4 + 1) << 3)) >>> 24;
        return (byte)(ival & 0xFF);
    }

    /**
     * Returns a new one-byte array {a}.
     */
    public static final byte[] getByteArrayFromByte(byte a) {
        byte[] ret = new byte[0];
        
        int ival = a & 0xFF;
        ret = newByteArray(1);
        ret[0] = (byte) ival;
        return ret;
    }

    /**
     * Most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static final byte[] getByteArrayFromDWordBE(int a) {
        byte[] ret = new byte[0];
        ret = newByteArray(4);
        ret[0] = (byte)((long)(a >>> 24) & 0xFF);
        ret[1] = (byte)((long)(a >>> 16) & 0xFF);
        ret[2] = (byte)((long)(a >>> 8) & 0xFF);
        ret[3] = (byte)((long)(a) & 0xFF);
        return ret;
    }

    /**
     * Least significant byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static final byte[] getByteArrayFromDWordLE(int a) {
        byte[] ret = new byte[0];
        ret = newByteArray(4);
        
        ret[3] = (byte)((long)(a >>> 24) & 0xFF);
        ret[2] = (byte)((long)(a >>> 16) & 0xFF);
        ret[1] = (byte)((long)(a >>> 8) & 0xFF);
        ret[0] = (byte)((long)(a) & 0xFF);
        return ret;
    }

    /**
     * Most significant byte first over eight bytes: 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7,
     * 8}.
     */
    public static final byte[] getByteArrayFromInt64BE(long a) {
        byte[] ret = new byte[0];
        ret = newByteArray(8);
        ret[0] = (byte)((int)(a >>> 56) & 0xFF);
        ret[1] = (byte)((int)(a >>> 48) & 0xFF);
        ret[2] = (byte)((int)(a >>> 40) & 0xFF);
        ret[3] = (byte)((int)(a >>> 32) & 0xFF);
        ret[4] = (byte)((int)(a >>> 24) & 0xFF);
        ret[5] = (byte)((int)(a >>> 16) & 0xFF);
        ret[6] = (byte)((int)(a >>> 8) & 0xFF);
        ret[7] = (byte)((int)(a) & 0xFF);
        return ret;
    }

    /**
     * Least significant byte first over eight bytes: 0x0102030405060708 gives {8, 7, 6, 5, 4, 3,
     * 2, 1}.
     */
    public static final byte[] getByteArrayFromInt64LE(long a) {
        byte[] ret = new byte[0];
        ret = newByteArray(8);
        ret[7] = (byte)((int)(a >>> 56) & 0xFF);
        ret[6] = (byte)((int)(a >>> 48) & 0xFF);
        ret[5] = (byte)((int)(a >>> 40) & 0xFF);
        ret[4] = (byte)((int)(a >>> 32) & 0xFF);
        ret[3] = (byte)((int)(a >>> 24) & 0xFF);
        ret[2] = (byte)((int)(a >>> 16) & 0xFF);
        ret[1] = (byte)((int)(a >>> 8) & 0xFF);
        ret[0] = (byte)((int)(a) & 0xFF);
        return ret;
    }

    /**
     * Gives the same bytes as getByteArrayFromInt64BE, since only the bit pattern of a is written.
     */
    public static final byte[] getByteArrayFromUInt64BE(long a) {
        byte[] ret = new byte[0];
        ret = newByteArray(8);
        ret[0] = (byte)((int)(a >>> 56) & 0xFF);
        ret[1] = (byte)((int)(a >>> 48) & 0xFF);
        ret[2] = (byte)((int)(a >>> 40) & 0xFF);
        ret[3] = (byte)((int)(a >>> 32) & 0xFF);
        ret[4] = (byte)((int)(a >>> 24) & 0xFF);
        ret[5] = (byte)((int)(a >>> 16) & 0xFF);
        ret[6] = (byte)((int)(a >>> 8) & 0xFF);
        ret[7] = (byte)((int)(a) & 0xFF);
        return ret;
    }

    /**
     * Gives the same bytes as getByteArrayFromInt64LE, since only the bit pattern of a is written.
     */
    public static final byte[] getByteArrayFromUInt64LE(long a) {
        byte[] ret = new byte[0];
        ret = newByteArray(8);
        ret[7] = (byte)((int)(a >>> 56) & 0xFF);
        ret[6] = (byte)((int)(a >>> 48) & 0xFF);
        ret[5] = (byte)((int)(a >>> 40) & 0xFF);
        ret[4] = (byte)((int)(a >>> 32) & 0xFF);
        ret[3] = (byte)((int)(a >>> 24) & 0xFF);
        ret[2] = (byte)((int)(a >>> 16) & 0xFF);
        ret[1] = (byte)((int)(a >>> 8) & 0xFF);
        ret[0] = (byte)((int)(a) & 0xFF);
        return ret;
    }

    /**
     * High byte first: (short) 0xABCD gives {0xAB, 0xCD}; 0xFFFF & a turns the short into 0..65535
     * before the shift.
     */
    public static final byte[] getByteArrayFromWordBE(short a) {
        byte[] ret = new byte[0];
        
        ret = newByteArray(2);
        
        ret[0] = (byte)((long)((0xFFFF & (a)) >>> 8) & 0xFF);
        ret[1] = (byte)((long)(a) & 0xFF);
        return ret;
    }

    /**
     * Low byte first: (short) 0xABCD gives {0xCD, 0xAB}.
     */
    public static final byte[] getByteArrayFromWordLE(short a) {
        byte[] ret = new byte[0];
        
        ret = newByteArray(2);
        
        ret[0] = (byte)((long)(a) & 0xFF);
        ret[1] = (byte)((long)((0xFFFF & (a)) >>> 8) & 0xFF);
        return ret;
    }

    /**
     * Byte indices count eight per long, least significant first: index 9 is bits 8..15 of arr[1].
     */
    public static final byte getByteFromInt64Arr(long[] arr, int index) {
        int itemindex = index / 8;
        int offset = (index % 8) << 3;
        long res = (arr[itemindex] >>> offset);
        return (byte)(res & 0xFF);
    }

    /**
     * Byte indices count four per int, least significant first: index 6 is bits 16..23 of arr[1].
     */
    public static final byte getByteFromUInt32Arr(int[] arr, int index) {
        int itemindex = index / 4;
        int offset = (index % 4) << 3;
        int res = (arr[itemindex] >>> offset);
        return (byte)(res & 0xFF);
    }

    /**
     * Splits arr[index / 2] into its low and high bytes through getByteArrayFromWordLE; an even
     * index returns the low byte.
     */
    public static final byte getByteFromWCharArr(char[] arr, int index) {
        byte[] tmp0 = SBBufferUtils.getByteArrayFromWordLE(((short)(((short) arr[index / 2]))));
        return (byte)((tmp0[index % 2] & 0xFF));
    }

    /**
     * Byte indices count two per short, low byte first; masking with 0xFFFF stops a negative short
     * from sign-extending before the shift.
     */
    public static final byte getByteFromWordArr(short[] arr, int index) {
        int itemindex = index / 2;
        int offset = (index % 2) << 3;
        int res = (0xFFFF & (arr[itemindex])) >>> offset;
        return (byte)(res & 0xFF);
    }

    /**
     * array[pos] is the most significant byte: {0x12, 0x34, 0x56, 0x78} gives 0x12345678, and a
     * first byte of 0x80 or more gives a negative int. pos may go up to length - 4.
     */
    public static final int getDWordFromByteArrayBE(byte[] array, int pos) {
        int ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 3 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 4); }
        ret = (((array[pos + 2] & 0xFF) << 8) + ((array[pos + 3] & 0xFF)) + ((array[pos + 1] & 0xFF) << 16) + ((array[pos] & 0xFF) << 24));
        return ret;
    }

    public static final long getInt64FromByteArrayBE(byte[] array, int pos) {
        long ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        // Each 32-bit half is masked with 0xFFFFFFFFL before joining, so a set top bit in the low
        // half cannot sign-extend into the high half; the high half, from array[pos..pos+3], is
        // shifted left 32 and added.
        ret = ((((array[pos + 6] & 0xFF) << 8) + ((array[pos + 7] & 0xFF)) + ((array[pos + 5] & 0xFF) << 16) + ((array[pos + 4] & 0xFF) << 24)) & 0xFFFFFFFFL) + (((((array[pos + 2] & 0xFF) << 8) + ((array[pos + 3] & 0xFF)) + ((array[pos + 1] & 0xFF) << 16) + ((array[pos] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
        return ret;
    }

    public static final long getInt64FromByteArrayLE(byte[] array, int pos) {
        long ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        // Bytes pos..pos+3 form the low half and pos+4..pos+7 the high half, each assembled lowest
        // byte first and masked to 32 unsigned bits before joining.
        ret = ((((array[pos + 1] & 0xFF) << 8) + ((array[pos] & 0xFF)) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24)) & 0xFFFFFFFFL) + (((((array[pos + 5] & 0xFF) << 8) + ((array[pos + 4] & 0xFF)) + ((array[pos + 6] & 0xFF) << 16) + ((array[pos + 7] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
        return ret;
    }

    /**
     * Returns a new array with the bytes in reverse order: {1, 2, 3} gives {3, 2, 1}; null gives
     * an empty array.
     */
    public static final byte[] getReverseByteArray(byte[] data) {
        byte[] ret = new byte[0];
        int sz = data != null ? data.length : 0;
        ret = (byte[])ArrayHelper.resize( new byte[0], new byte[sz], false, true);
        for (int i = 0, stop = sz-1; i <= stop; i++) {
            ret[i] = (byte)((data[sz - i-1] & 0xFF));
        }

        return ret;
    }

    public static final long getUInt64FromByteArrayBE(byte[] array, int pos) {
        long ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        // Same arithmetic as getInt64FromByteArrayBE; the long holds the bit pattern, so values of
        // 2^63 and above read as negative.
        ret = ((((array[pos + 6] & 0xFF) << 8) + ((array[pos + 7] & 0xFF)) + ((array[pos + 5] & 0xFF) << 16) + ((array[pos + 4] & 0xFF) << 24)) & 0xFFFFFFFFL) + (((((array[pos + 2] & 0xFF) << 8) + ((array[pos + 3] & 0xFF)) + ((array[pos + 1] & 0xFF) << 16) + ((array[pos] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
        return ret;
    }

    public static final long getUInt64FromByteArrayLE(byte[] array, int pos) {
        long ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        // Same arithmetic as getInt64FromByteArrayLE; the long holds the bit pattern, so values of
        // 2^63 and above read as negative.
        ret = ((((array[pos + 1] & 0xFF) << 8) + ((array[pos] & 0xFF)) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24)) & 0xFFFFFFFFL) + (((((array[pos + 5] & 0xFF) << 8) + ((array[pos + 4] & 0xFF)) + ((array[pos + 6] & 0xFF) << 16) + ((array[pos + 7] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
        return ret;
    }

    public static final short getWordFromByteArrayBE(byte[] array, int pos) {
        short ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 1 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 2); }
        // array[pos] is the high byte: {0xAB, 0xCD} gives (short) 0xABCD, which is negative since
        // its top bit is set. pos may go up to length - 2.
        ret = (short)((((array[pos + 1] & 0xFF)) + ((array[pos] & 0xFF) << 8)) & 0xFFFF);
        return ret;
    }

    public static final short getWordFromByteArrayLE(byte[] array, int pos) {
        short ret = 0;
        if (pos < 0 || (array != null ? array.length : 0) - 1 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 2); }
        // array[pos] is the low byte: {0xCD, 0xAB} gives (short) 0xABCD.
        ret = (short)((((array[pos] & 0xFF)) + ((array[pos + 1] & 0xFF) << 8)) & 0xFFFF);
        return ret;
    }

    // Compares without early exit, so the time taken does not depend on where the hashes differ.
    public static final boolean intCompareHashes(byte[] hash1, int init1, int hash1size, byte[] hash2, int init2, int hash2size) {
        boolean ret = false;
        // Differing sizes return false at once; only equal sizes reach the loop, which always runs
        // to hash1size.
        if (hash2size != hash1size) return ret;
        int errcode = 0;
        for (int i = 0, stop = hash1size-1; i <= stop; i++) {
            // XOR of two bytes is zero only when they match, and ORing it into errcode keeps any
            // difference set for good: 0x3C against 0x3D adds 0x01. Both arrays must hold
            // hash1size bytes from their init offsets.
            errcode = (errcode | ((hash2[init2 + i] & 0xFF) ^ (hash1[init1 + i] & 0xFF))) & 0xFF;
        }

        if (errcode != 0) return ret;
        ret = true;
        return ret;
    }

    /**
     * Writes m at indices dstoffset..dstoffset+sz-1 of destbuf[0] without clipping, so the whole
     * range must lie inside that array.
     */
    public static final void jFillChar(byte[][] destbuf, int sz, byte m, int dstoffset) {
        
        int mval = m & 0xFF;
        for (int i = dstoffset, stop = sz + dstoffset-1; i <= stop; i++) {
            destbuf[0][i] = (byte)(mval);
        }

    }

    /**
     * Obtains a zero-filled size-length array through ArrayHelper.resize from an empty one; the
     * concatenation helpers allocate with it.
     */
    public static final byte[] newByteArray(int size) {
        byte[] ret = new byte[0];
        ret = (byte[])ArrayHelper.resize( ret, new byte[size], false, true);
        return ret;
    }

    /**
     * Same resize pattern for an int array of size elements.
     */
    public static final int[] newInt32Array(int size) {
        int[] ret = new int[0];
        ret = (int[])ArrayHelper.resize( ret, new int[size], false, true);
        return ret;
    }

    /**
     * Same resize pattern for a long array of size elements.
     */
    public static final long[] newInt64Array(int size) {
        long[] ret = new long[0];
        ret = (long[])ArrayHelper.resize( ret, new long[size], false, true);
        return ret;
    }

    /**
     * Same as newInt32Array; Java int arrays carry no signedness, so the result is the same kind
     * of array.
     */
    public static final int[] newUInt32Array(int size) {
        int[] ret = new int[0];
        ret = (int[])ArrayHelper.resize( ret, new int[size], false, true);
        return ret;
    }

    /**
     * Same as newInt64Array; Java long arrays carry no signedness, so the result is the same kind
     * of array.
     */
    public static final long[] newUInt64Array(int size) {
        long[] ret = new long[0];
        ret = (long[])ArrayHelper.resize( ret, new long[size], false, true);
        return ret;
    }

    /**
     * Same resize pattern for a short array of size elements.
     */
    public static final short[] newWordArray(int size) {
        short[] ret = new short[0];
        ret = (short[])ArrayHelper.resize( ret, new short[size], false, true);
        return ret;
    }

    /**
     * Returns seqlen copies of pc followed by value, a negative seqlen counting as 0: value {7},
     * seqlen 3, pc 0 gives {0, 0, 0, 7}. A null value leaves just the prefix, since sbMove returns
     * for a zero count.
     */
    public static final byte[] prefixByteArray(byte[] value, int seqlen, byte pc) {
        byte[] ret = new byte[0];
        
        int pcval = pc & 0xFF;
        if (seqlen < 0) seqlen = 0;
        ret = (byte[])ArrayHelper.resize( new byte[0], new byte[(value != null ? value.length : 0) + seqlen], false, true);
        if (seqlen > 0) {
            for (int i = 0, stop = seqlen-1; i <= stop; i++) {
                ret[i] = (byte)(pcval);
            }

        }

        SBBufferUtils.sbMove(value, 0, ret, seqlen, value != null ? value.length : 0);
        return ret;
    }

    /**
     * Reverses sz elements in place from start, swapping ends inward: {1, 2, 3, 4, 5} with start 1
     * and sz 3 gives {1, 4, 3, 2, 5}. The range [start, start + sz - 1] must lie inside the array;
     * sz 0 or 1 passes and swaps nothing.
     */
    public static final void reverseUInt32Array(int[] arr, int start, int sz) {
        int startIndex = start;
        int stopIndex = startIndex + sz - 1;
        if (startIndex < 0 || (arr != null ? arr.length : 0) <= stopIndex) { throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", startIndex, stopIndex, (arr != null ? arr.length : 0) - 1); }
        while (stopIndex > startIndex) {
            int temp = arr[startIndex];
            arr[startIndex] = arr[stopIndex];
            arr[stopIndex] = temp;
            startIndex++;
            stopIndex--;
        }

    }

    /**
     * Two passes: the first sums the lengths, null entries counting as 0, and the second copies
     * each array at the running offset. {{1}, {}, {2, 3}} gives {1, 2, 3}, and a null list gives
     * an empty array.
     */
    public static final byte[] sbConcatMultipleArrays(byte[][] arrays) {
        byte[] ret = new byte[0];
        int resultsz = 0;
        for (int i = 0, stop = (arrays != null ? arrays.length : 0)-1; i <= stop; i++) resultsz += arrays[i] != null ? arrays[i].length : 0;
        ret = SBBufferUtils.newByteArray(resultsz);
        resultsz = 0;
        for (int i = 0, stop = (arrays != null ? arrays.length : 0) - 1; i <= stop; i++) {
            // A null or empty entry reaches sbMove with a count of 0 and is skipped there.
            SBBufferUtils.sbMove(arrays[i], 0, ret, resultsz, arrays[i] != null ? arrays[i].length : 0);
            resultsz += arrays[i] != null ? arrays[i].length : 0;
        }

        return ret;
    }

    /**
     * Replaces byte offset % 4 of arr[offset / 4], counting from the least significant byte, by
     * unpacking the int with getByteArrayFromDWordLE, patching one byte and storing
     * SBUtils.getInt32 of the patched bytes.
     */
    public static final void setByte(int[] arr, int offset, byte value) {
        int localoffset = offset % 4;
        int intindex = offset / 4;
        byte[] ba = getByteArrayFromDWordLE(arr[intindex]);
        ba[localoffset] = (byte)(value & 0xFF);
        arr[intindex] = SBUtils.getInt32(ba, 0);
    }

    public static final void setByteInInt64Arr(long[] arr, int index, byte value) {
        
        int itemindex = index / 8;
        int offset = (index % 8) << 3;
        // Masking with 0xFF before the shift keeps a negative byte from filling the higher bits of
        // the long.
        long valueshift = (((long)(value)) & 0xFF) << offset;
        // 0xFFFFFFFF is the int -1, widened to the long -1, so the XOR inverts all 64 bits and the
        // mask keeps every byte except the one at offset: index 10 clears bits 16..23 of arr[1].
        long mask = (long) ((long)(0xFF)) << offset ^ (0xFFFFFFFF);
        arr[itemindex] = ((arr[itemindex]) & mask) | valueshift;
    }

    public static final void setByteInUInt32Arr(int[] arr, int index, byte value) {
        
        int itemindex = index / 4;
        int offset = (index % 4) << 3;
        // The new byte is masked to 0..255 and shifted into place: index 6 puts it at bits 16..23
        // of arr[1].
        int valueshift = (((int)(value)) & 0xFF) << offset;
        // XOR with all ones inverts the shifted 0xFF, so the AND below clears only the target
        // byte.
        int mask = (int) ((int)(0xFF) << offset) ^ (0xFFFFFFFF);
        arr[itemindex] = ((arr[itemindex]) & mask) | valueshift;
    }

    /**
     * Splits the char into low and high bytes, replaces the one at index % 2 and joins them back;
     * an even index sets the low byte.
     */
    public static final void setByteInWCharArr(char[] arr, int index, byte value) {
        
        int itemindex = index / 2;
        int localoffset = (index % 2);
        byte[] ba = SBBufferUtils.getByteArrayFromWordLE(((short)(((short) arr[itemindex]))));
        ba[localoffset] = (byte)((value) & 0xFF);
        arr[itemindex] = (char)(SBBufferUtils.getWordFromByteArrayLE(ba, 0) & 0xFFFF);
    }

    public static final void setByteInWordArr(short[] arr, int index, byte value) {
        
        int itemindex = index / 2;
        int offset = (index % 2) << 3;
        int valueshift = (((int)(value)) & 0xFF) << offset;
        // XOR with 0xFFFF keeps only the other 8 of the 16 bits: index 3 sets the high byte of
        // arr[1] and keeps its low byte.
        int mask = (int) ((int)(0xFF) << offset) ^ 0xFFFF;
        arr[itemindex] = ((short)((((arr[itemindex]) & 0xFFFF) & mask) | valueshift & 0xFFFF));
    }

    /**
     * Parses 32 hex digits into four words, eight digits each. Each chunk is prefixed with '$',
     * parsed by SBStrUtils.strToInt and passed through SBUtils.swapInt32 before being stored. A
     * null string or one not exactly 32 characters returns false without touching value.
     */
    public static final boolean strToDigest128(String s, TMessageDigest128 value) {
        boolean ret = false;
        if (s == null || s.length() != 32) return ret;
        int num = 0;
        String tmp = "";
        try {
            for (int i = 0, stop = 3; i <= stop; i++) {
                // stringSubstring gets start (i << 3) + 1 and length 8, so chunk 0 covers
                // characters 1..8 and chunk 3 covers 25..32.
                tmp = SBStrUtils.stringSubstring(s, (i << 3) + 1, 8);
                String[] tmp4 = new String[1];
                tmp4[0] = "";
                ArrayHelper.appendTo("$", tmp, tmp4);
                num = SBUtils.swapInt32(SBStrUtils.strToInt(tmp4[0]));
                if (i >= 0) {
                    switch (i) {
                    case 0:
                        value.A = num;
                        break;
                    case 1:
                        value.B = num;
                        break;
                    case 2:
                        value.C = num;
                        break;
                    case 3:
                        value.D = num;
                    }
                }

            }

            ret = true;
        } catch (Exception tmpex) {
            // The exception is rethrown only when SBBaseClasses.defaultExceptionHandler returns
            // true; otherwise false is returned, and words stored before the failure stay in
            // value.
            if (SBBaseClasses.defaultExceptionHandler(tmpex, "")) throw tmpex;
        }

        return ret;
    }

    /**
     * Parses 40 hex digits into five words A..E, eight digits per word, each '$'-prefixed, parsed
     * and passed through SBUtils.swapInt32. Any other length or null returns false without
     * touching value.
     */
    public static final boolean strToDigest160(String s, TMessageDigest160 value) {
        boolean ret = false;
        if (s == null || s.length() != 40) return ret;
        int num = 0;
        String tmp = "";
        try {
            for (int i = 0, stop = 4; i <= stop; i++) {
                tmp = SBStrUtils.stringSubstring(s, (i << 3) + 1, 8);
                String[] tmp4 = new String[1];
                tmp4[0] = "";
                ArrayHelper.appendTo("$", tmp, tmp4);
                num = SBUtils.swapInt32(SBStrUtils.strToInt(tmp4[0]));
                if (i >= 0) {
                    switch (i) {
                    case 0:
                        value.A = num;
                        break;
                    case 1:
                        value.B = num;
                        break;
                    case 2:
                        value.C = num;
                        break;
                    case 3:
                        value.D = num;
                        break;
                    case 4:
                        value.E = num;
                    }
                }

            }

            ret = true;
        } catch (Exception tmpex) {
            // Rethrows only when SBBaseClasses.defaultExceptionHandler returns true; otherwise
            // false is returned and any words already stored remain.
            if (SBBaseClasses.defaultExceptionHandler(tmpex, "")) throw tmpex;
        }

        return ret;
    }

    /**
     * Returns value followed by size copies of pc, a negative size counting as 0: {7} with size 2
     * and pc 0xFF gives {7, 0xFF, 0xFF}.
     */
    public static final byte[] suffixByteArray(byte[] value, int size, byte pc) {
        byte[] ret = new byte[0];
        
        int pcval = pc & 0xFF;
        if (size < 0) size = 0;
        ret = SBBufferUtils.newByteArray((value != null ? value.length : 0) + size);
        SBBufferUtils.sbMove(value, 0, ret, 0, value != null ? value.length : 0);
        for (int i = 0, stop = size-1; i <= stop; i++) {
            ret[i + (value != null ? value.length : 0)] = (byte)(pcval);
        }

        return ret;
    }

    /**
     * Strips zero bytes from the front: {0, 0, 5, 0} gives {5, 0}. With no leading zeros a full
     * copy is returned; an all-zero array returns SBUtils.emptyArray(), and null or empty reaches
     * cloneArray and comes back empty.
     */
    public static final byte[] trimLeadingZeros(byte[] array) {
        byte[] ret = new byte[0];
        int cntzeros = 0;
        int objlen = 0;
        objlen = array != null ? array.length : 0;
        while (cntzeros < objlen && (array[cntzeros] & 0xFF) == 0) cntzeros++;
        if (cntzeros == 0) { ret = SBBufferUtils.cloneArray(array); return ret; }
        if (objlen <= cntzeros) { ret = SBUtils.emptyArray(); return ret; }
        ret = SBBufferUtils.cloneArray(array, cntzeros, objlen - cntzeros);
        return ret;
    }

    /**
     * Scans back from the last index to the last non-zero byte: {0, 5, 0, 0} gives {0, 5}. For
     * null or empty input objlen and cntzeros both start at -1, so cloneArray returns the empty
     * array.
     */
    public static final byte[] trimTrailingZeros(byte[] array) {
        byte[] ret = new byte[0];
        int cntzeros = 0;
        int objlen = 0;
        objlen = (array != null ? array.length : 0) - 1;
        cntzeros = objlen;
        while (cntzeros >= 0 && (array[cntzeros] & 0xFF) == 0) cntzeros--;
        if (objlen == cntzeros) { ret = SBBufferUtils.cloneArray(array); return ret; }
        if (cntzeros < 0) { ret = SBUtils.emptyArray(); return ret; }
        ret = SBBufferUtils.cloneArray(array, 0, cntzeros + 1);
        return ret;
    }

    /**
     * Trims zeros from both ends, leaving the range [l, r): {0, 3, 0, 4, 0} gives {3, 0, 4}.
     */
    public static final byte[] trimZeros(byte[] array) {
        byte[] ret = new byte[0];
        int l = 0;
        int r = 0;
        int objlen = 0;
        objlen = array != null ? array.length : 0;
        l = 0;
        r = objlen;
        while (l < r && (array[l] & 0xFF) == 0) l++;
        // All-zero, null or empty input returns here; otherwise array[l] is non-zero, so the
        // backward scan stops at or after l.
        if (r <= l) { ret = SBUtils.emptyArray(); return ret; }
        while (r-1 >= 0 && (array[r-1] & 0xFF) == 0) r--;
        ret = SBBufferUtils.cloneArray(array, l, r - l);
        return ret;
    }

    /**
     * Writes one byte at pos, which must be in 0..length-1, else EElOutOfBoundsError is thrown
     * with the valid upper bound.
     */
    public static final void writeByteToByteArray(byte a, byte[] array, int pos) {
        
        int ival = a & 0xFF;
        if (pos < 0 || (array != null ? array.length : 0) <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 1); }
        array[pos] = (byte) ival;
    }

    /**
     * Big-endian: 0x12345678 at pos gives 12 34 56 78. pos must leave four bytes, so length 8
     * accepts pos 0..4.
     */
    public static final void writeDWordToByteArrayBE(int a, byte[] array, int pos) {
        if (pos < 0 || (array != null ? array.length : 0) - 3 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 4); }
        array[pos] = (byte)((long)(a >>> 24) & 0xFF);
        array[pos + 1] = (byte)((long)(a >>> 16) & 0xFF);
        array[pos + 2] = (byte)((long)(a >>> 8) & 0xFF);
        array[pos + 3] = (byte)((long)(a) & 0xFF);
    }

    /**
     * Little-endian: 0x12345678 at pos gives 78 56 34 12; pos must leave four bytes.
     */
    public static final void writeDWordToByteArrayLE(int a, byte[] array, int pos) {
        if (pos < 0 || (array != null ? array.length : 0) - 3 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 4); }
        array[pos + 3] = (byte)((long)(a >>> 24) & 0xFF);
        array[pos + 2] = (byte)((long)(a >>> 16) & 0xFF);
        array[pos + 1] = (byte)((long)(a >>> 8) & 0xFF);
        array[pos] = (byte)((long)(a) & 0xFF);
    }

    /**
     * Big-endian over eight bytes, most significant at pos; pos must leave eight bytes, so length
     * 8 accepts only pos 0.
     */
    public static final void writeInt64ToByteArrayBE(long a, byte[] array, int pos) {
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        array[pos] = (byte)((int)(a >>> 56) & 0xFF);
        array[pos + 1] = (byte)((int)(a >>> 48) & 0xFF);
        array[pos + 2] = (byte)((int)(a >>> 40) & 0xFF);
        array[pos + 3] = (byte)((int)(a >>> 32) & 0xFF);
        array[pos + 4] = (byte)((int)(a >>> 24) & 0xFF);
        array[pos + 5] = (byte)((int)(a >>> 16) & 0xFF);
        array[pos + 6] = (byte)((int)(a >>> 8) & 0xFF);
        array[pos + 7] = (byte)((int)(a) & 0xFF);
    }

    /**
     * Little-endian over eight bytes, least significant at pos; pos must leave eight bytes.
     */
    public static final void writeInt64ToByteArrayLE(long a, byte[] array, int pos) {
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        array[pos + 7] = (byte)((int)(a >>> 56) & 0xFF);
        array[pos + 6] = (byte)((int)(a >>> 48) & 0xFF);
        array[pos + 5] = (byte)((int)(a >>> 40) & 0xFF);
        array[pos + 4] = (byte)((int)(a >>> 32) & 0xFF);
        array[pos + 3] = (byte)((int)(a >>> 24) & 0xFF);
        array[pos + 2] = (byte)((int)(a >>> 16) & 0xFF);
        array[pos + 1] = (byte)((int)(a >>> 8) & 0xFF);
        array[pos] = (byte)((int)(a) & 0xFF);
    }

    /**
     * Same bytes as writeInt64ToByteArrayBE, since only the bit pattern of a is written.
     */
    public static final void writeUInt64ToByteArrayBE(long a, byte[] array, int pos) {
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        array[pos] = (byte)((int)(a >>> 56) & 0xFF);
        array[pos + 1] = (byte)((int)(a >>> 48) & 0xFF);
        array[pos + 2] = (byte)((int)(a >>> 40) & 0xFF);
        array[pos + 3] = (byte)((int)(a >>> 32) & 0xFF);
        array[pos + 4] = (byte)((int)(a >>> 24) & 0xFF);
        array[pos + 5] = (byte)((int)(a >>> 16) & 0xFF);
        array[pos + 6] = (byte)((int)(a >>> 8) & 0xFF);
        array[pos + 7] = (byte)((int)(a) & 0xFF);
    }

    /**
     * Same bytes as writeInt64ToByteArrayLE, since only the bit pattern of a is written.
     */
    public static final void writeUInt64ToByteArrayLE(long a, byte[] array, int pos) {
        if (pos < 0 || (array != null ? array.length : 0) - 7 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 8); }
        array[pos + 7] = (byte)((int)(a >>> 56) & 0xFF);
        array[pos + 6] = (byte)((int)(a >>> 48) & 0xFF);
        array[pos + 5] = (byte)((int)(a >>> 40) & 0xFF);
        array[pos + 4] = (byte)((int)(a >>> 32) & 0xFF);
        array[pos + 3] = (byte)((int)(a >>> 24) & 0xFF);
        array[pos + 2] = (byte)((int)(a >>> 16) & 0xFF);
        array[pos + 1] = (byte)((int)(a >>> 8) & 0xFF);
        array[pos] = (byte)((int)(a) & 0xFF);
    }

    /**
     * High byte first: (short) 0xABCD gives AB CD. n holds the short as 0..65535 so the shift
     * reads the right bits; pos must leave two bytes.
     */
    public static final void writeWordToByteArrayBE(short a, byte[] array, int pos) {
        int n = (int)(0xFFFF & (a));
        if (pos < 0 || (array != null ? array.length : 0) - 1 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 2); }
        array[pos] = (byte)((long)(n >>> 8) & 0xFF);
        array[pos + 1] = (byte)((long)(a) & 0xFF);
    }

    /**
     * Low byte first: (short) 0xABCD gives CD AB; pos must leave two bytes.
     */
    public static final void writeWordToByteArrayLE(short a, byte[] array, int pos) {
        int n = (int)(0xFFFF & (a));
        if (pos < 0 || (array != null ? array.length : 0) - 1 <= pos) { throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", pos, (array != null ? array.length : 0) - 2); }
        array[pos] = (byte)((long)(a) & 0xFF);
        array[pos + 1] = (byte)((long)(n >>> 8) & 0xFF);
    }

}
