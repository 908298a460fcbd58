package obnorix.Base;

/**
 * The NH step of UMAC: the sum of a key word and a data word, and a second such sum already
 * added by the caller, are multiplied as unsigned 32-bit values and added to the 64-bit
 * accumulator (mod 2^64).
 */
final class NHMath
{
    private NHMath()
    {
    }

    static long mulAdd(int key, int data, int sum, long acc)
    {
        return acc + ((key + data) & 0xFFFFFFFFL) * (sum & 0xFFFFFFFFL);
    }
}
