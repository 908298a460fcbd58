package obnorix.Base;

/**
 * CRC-32 (IEEE 802.3, reflected polynomial 0xEDB88320) and CRC-32C (Castagnoli, 0x82F63B78).
 * The functions update a running value as it is: callers start it with all ones and invert the
 * final value themselves, so that one running value can be carried between chunks.
 */
public final class SBCRC
{
    public static final int[] CRC32Table = makeTable(0xEDB88320);
    static final int[] CRC32CTable = makeTable(0x82F63B78);

    private SBCRC()
    {
    }

    private static int[] makeTable(int poly)
    {
        int[] table = new int[256];
        for (int n = 0; n < 256; n++)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
                c = ((c & 1) != 0) ? (poly ^ (c >>> 1)) : (c >>> 1);
            table[n] = c;
        }
        return table;
    }

    private static int update(int[] table, byte[] buffer, int offset, int size, int start)
    {
        int crc = start;
        for (int i = offset; i < offset + size; i++)
            crc = table[(crc ^ buffer[i]) & 0xFF] ^ (crc >>> 8);
        return crc;
    }

    public static int crc32(byte[] buffer, int offset, int size, int start)
    {
        return update(CRC32Table, buffer, offset, size, start);
    }

    public static int crc32(byte[] buffer, int size, int start)
    {
        return update(CRC32Table, buffer, 0, size, start);
    }

    public static int crc32C(byte[] buffer, int offset, int size, int start)
    {
        return update(CRC32CTable, buffer, offset, size, start);
    }
}
