package app.signing;

/**
 * Helper class that packs a range of numbers into bit flags.
 */
public abstract class RangeFlags {
    /**
     * Packs a range of numbers from 0 to 6 into a set of flags, bit n standing
     * for number n.
     *
     * @param minVersionNumber Lowest number of the range
     * @param maxVersionNumber Highest number of the range
     * @return Bitmask of flags corresponding to the supplied range
     */
    public static short getVersionFlags(int minVersionNumber, int maxVersionNumber) {
        // Numbers outside 0 to 6 set no bit, and min greater than max gives 0. Example: range 2 to
        // 4 gives 0x04 | 0x08 | 0x10 = 0x1C, and -3 to 10 gives 0x7F.
        int result = 0;
        if (minVersionNumber <= 0 && maxVersionNumber >= 0) result |= 0x01;
        if (minVersionNumber <= 1 && maxVersionNumber >= 1) result |= 0x02;
        if (minVersionNumber <= 2 && maxVersionNumber >= 2) result |= 0x04;
        if (minVersionNumber <= 3 && maxVersionNumber >= 3) result |= 0x08;
        if (minVersionNumber <= 4 && maxVersionNumber >= 4) result |= 0x10;
        if (minVersionNumber <= 5 && maxVersionNumber >= 5) result |= 0x20;
        if (minVersionNumber <= 6 && maxVersionNumber >= 6) result |= 0x40;
        return (short) result;
    }
}
