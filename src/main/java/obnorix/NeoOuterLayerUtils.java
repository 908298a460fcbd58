/*
 * Static byte-array helpers: concatenation that treats null inputs as empty, copying, range
 * comparison, filling, and writing a 64-bit value as eight little-endian bytes. None of them keeps
 * state; NeoOuterLayerExchangeState uses ConcatArrays and FillChar to build its digest inputs and
 * feed buffers.
 */
package obnorix;

public class NeoOuterLayerUtils
{
    public static byte[] ConcatArrays(byte[] a, byte[] b)
    {
        // Passing null as the third array adds nothing, because null inputs count as length zero.
        return ConcatArrays(a, b, null);
    }

    public static byte[] ConcatArrays(byte[] a, byte[] b, byte[] c)
    {
        int aLen = 0;
        int bLen = 0;
        int cLen = 0;
        if (a != null) aLen = a.length;
        if (b != null) bLen = b.length;
        if (c != null) cLen = c.length;
        // Example: lengths 2 and 3 plus a null give a 5-byte result, with b copied from index 2;
        // if all inputs are null, an empty array is returned rather than null.
        byte[] result = new byte[aLen + bLen + cLen];
        if (a != null) java.lang.System.arraycopy(a, 0, result, 0, a.length);
        if (b != null) java.lang.System.arraycopy(b, 0, result, aLen, b.length);
        if (c != null) java.lang.System.arraycopy(c, 0, result, aLen + bLen, c.length);
        return result;
    }

    public static byte[] CloneArray(byte[] a)
    {
        // A null input gives back null, not an empty array.
        if (a == null) return null;
        byte[] result = new byte[a.length];
        java.lang.System.arraycopy(a, 0, result, 0, a.length);
        return result;
    }

    public static boolean CompareMem(byte[] a, int a_offset, byte[] b, int b_offset, int length)
    {
        // A length of zero returns true; offsets are not checked, so a range past either array
        // throws ArrayIndexOutOfBoundsException.
        boolean result = true;

        // All bytes are checked even after a mismatch has been found.
        for (int i = 0; i < length; i++)
        {
            if (a[a_offset + i] != b[b_offset + i]) result = false;
        }

        return result;
    }

    public static void FillChar(byte[] a, int offset, int length, byte val)
    {
        // Offsets are not checked, and a zero length writes nothing.
        for (int i = 0; i < length; i++) a[offset + i] = val;
    }

    public static void GetByteArrayFromInt64LE(long value, byte[] dest, int offset) throws Exception
    {
        // The check requires offset + 8 <= dest.length; for example, an 8-byte dest accepts only
        // offset 0.
        if ((offset < 0) || (offset >= dest.length - 7)) throw new Exception("Index out of range");

        // Writes the value in little-endian byte order; only the low 8 bits of each dN reach the array.

        long d7 = value >> 56;
        if (d7 >= 0x80) d7 = d7 & 0xFF; else d7 = d7 - 0x100;
        dest[offset + 7] = (byte)d7;

        long d6 = value >> 48;
        if (d6 >= 0x80) d6 = d6 & 0xFF; else d6 = d6 - 0x100;
        dest[offset + 6] = (byte)d6;

        long d5 = value >> 40;
        if (d5 >= 0x80) d5 = d5 & 0xFF; else d5 = d5 - 0x100;
        dest[offset + 5] = (byte)d5;

        long d4 = value >> 32;
        if (d4 >= 0x80) d4 = d4 & 0xFF; else d4 = d4 - 0x100;
        dest[offset + 4] = (byte)d4;

        long d3 = value >> 24;
        if (d3 >= 0x80) d3 = d3 & 0xFF; else d3 = d3 - 0x100;
        dest[offset + 3] = (byte)d3;

        long d2 = value >> 16;
        if (d2 >= 0x80) d2 = d2 & 0xFF; else d2 = d2 - 0x100;
        dest[offset + 2] = (byte)d2;

        long d1 = value >> 8;
        if (d1 >= 0x80) d1 = d1 & 0xFF; else d1 = d1 - 0x100;
        dest[offset + 1] = (byte)d1;

        // Example: value 0x0102 writes 0x02 at offset and 0x01 at offset + 1, with zeros in the
        // six higher positions.
        long d0 = value & 0xFF;
        if (d0 >= 0x80) d0 = d0 & 0xFF; else d0 = d0 - 0x100;
        dest[offset] = (byte)d0;
    }
}
