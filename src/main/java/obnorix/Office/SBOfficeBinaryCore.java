package obnorix.Office;

/**
 * Little-endian integer packing used by the binary and encrypted Office formats, and the two
 * byte-order helpers of their CryptoAPI signatures.
 */
public final class SBOfficeBinaryCore
{
    private SBOfficeBinaryCore() {}

    /**
     * Writes size bytes of value at offset, least significant first. The buffer is passed by
     * reference and grows when it is too short.
     */
    private static void putLE(byte[][] buffer, int offset, long value, int size)
    {
        byte[] buf = buffer[0];
        if ((buf == null) || (buf.length < offset + size))
        {
            byte[] grown = new byte[offset + size];
            if (buf != null)
                System.arraycopy(buf, 0, grown, 0, buf.length);
            buf = grown;
            buffer[0] = buf;
        }
        for (int i = 0; i < size; i++)
            buf[offset + i] = (byte) (value >>> (8 * i));
    }

    private static long getLE(byte[] buffer, int offset, int size)
    {
        long result = 0;
        for (int i = size - 1; i >= 0; i--)
            result = (result << 8) | (buffer[offset + i] & 0xFF);
        return result;
    }

    public static void int32ToBuffer(byte[][] buffer, int offset, int value)
    {
        putLE(buffer, offset, value, 4);
    }

    public static void uInt32ToBuffer(byte[][] buffer, int offset, long value)
    {
        putLE(buffer, offset, value, 4);
    }

    public static void int64ToBuffer(byte[][] buffer, int offset, long value)
    {
        putLE(buffer, offset, value, 8);
    }

    public static int bufferToInt32(byte[] buffer, int offset)
    {
        return (int) getLE(buffer, offset, 4);
    }

    public static long bufferToInt64(byte[] buffer, int offset)
    {
        return getLE(buffer, offset, 8);
    }

    /**
     * A FILETIME kept as two 32-bit halves in the other order: swaps the high and low halves.
     */
    public static long swapTimeEncoding(long value)
    {
        return (value << 32) | (value >>> 32);
    }

    /**
     * A reversed copy; CryptoAPI keeps signature values least significant byte first.
     */
    public static byte[] reverseBuffer(byte[] buffer)
    {
        if (buffer == null)
            return new byte[0];
        byte[] result = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i++)
            result[i] = buffer[buffer.length - 1 - i];
        return result;
    }
}
