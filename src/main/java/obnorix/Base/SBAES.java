/*
 * Runs the AES block cipher on a 16-byte state, using an S-box and inverse S-box built when the
 * class loads. Keys of 128, 192 and 256 bits expand into round-key words packed low byte first.
 * For decryption, callers expand the key for encryption and then pass that same array through the
 * matching expandKeyForDecryption call, which reorders it in place. The word-based entry points
 * unpack their four words into a state, run the rounds and pack the result back. The round count
 * of each entry point must match the size of the key it is given.
 */
package obnorix.Base;

/**
 * AES (FIPS 197) block primitive. A block travels as four 32-bit words, each holding four
 * state bytes little-endian (word 0 = bytes 0..3), as the block ciphers pack them. The expanded
 * key is an array of round-key words in the same packing; the decryption form holds the same
 * round keys in reverse round order.
 */
public final class SBAES
{
    private static final byte[] SBOX = new byte[256];
    private static final byte[] INV_SBOX = new byte[256];

    /**
     * Walks p through every nonzero field element by repeatedly multiplying it by 3, while q is
     * divided by 3 each step, so q stays the multiplicative inverse of p; the loop ends when p
     * returns to 1, after all 255 nonzero values.
     */
    static
    {
        int p = 1, q = 1;
        do
        {
            // p times 3 in GF(2^8): p XOR 2p, reduced by the AES polynomial when the top bit
            // overflows.
            p = p ^ ((p << 1) & 0xFF) ^ (((p & 0x80) != 0) ? 0x1B : 0);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            // FIPS 197 affine transform: the inverse XORed with four byte rotations of itself and
            // the constant 0x63.
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63;
            SBOX[p] = (byte) x;
            INV_SBOX[x & 0xFF] = (byte) p;
        }
        while (p != 1);
        // Zero has no inverse and never occurs in the loop, so its entries are set separately.
        SBOX[0] = 0x63;
        INV_SBOX[0x63] = 0;
    }

    private SBAES()
    {
    }

    private static int rotl8(int x, int s)
    {
        return ((x << s) | (x >>> (8 - s))) & 0xFF;
    }

    /**
     * Doubling in GF(2^8): 0x80 gives 0x100 ^ 0x1B, masked to 0x1B.
     */
    private static int xtime(int b)
    {
        return ((b << 1) ^ (((b & 0x80) != 0) ? 0x1B : 0)) & 0xFF;
    }

    /**
     * Shift-and-add product: each set bit of b adds the current multiple of a, which doubles every
     * step; mul(a, 9) adds a and 8a.
     */
    private static int mul(int a, int b)
    {
        int r = 0;
        while (b != 0)
        {
            if ((b & 1) != 0)
                r ^= a;
            a = xtime(a);
            b >>>= 1;
        }
        return r;
    }

    private static int subWord(int w)
    {
        return (SBOX[w & 0xFF] & 0xFF) | ((SBOX[(w >>> 8) & 0xFF] & 0xFF) << 8)
            | ((SBOX[(w >>> 16) & 0xFF] & 0xFF) << 16) | ((SBOX[w >>> 24] & 0xFF) << 24);
    }

    /**
     * Fills 4 * (nk + 7) words, four per round plus the initial key: 44 for nk = 4 and 60 for nk =
     * 8; key needs 4 * nk bytes.
     */
    private static void expandKey(byte[] key, int nk, int[] expanded)
    {
        int total = 4 * (nk + 7);
        for (int i = 0; i < nk; i++)
            expanded[i] = (key[4 * i] & 0xFF) | ((key[4 * i + 1] & 0xFF) << 8)
                | ((key[4 * i + 2] & 0xFF) << 16) | ((key[4 * i + 3] & 0xFF) << 24);
        int rcon = 1;
        for (int i = nk; i < total; i++)
        {
            int t = expanded[i - 1];
            if (i % nk == 0)
            {
                // Packing puts the first byte low, so shifting right by 8 performs RotWord, and
                // rcon lands on the first byte.
                t = subWord((t >>> 8) | (t << 24)) ^ rcon;
                rcon = xtime(rcon);
            }
            else if ((nk > 6) && (i % nk == 4))
                t = subWord(t);
            expanded[i] = expanded[i - nk] ^ t;
        }
    }

    /**
     * Swaps round-key groups i and rounds - i in place, keeping word order inside each group; with
     * 10 rounds, groups 0 and 10 through 4 and 6 swap and group 5 stays.
     */
    private static void reverseRounds(int[] expanded, int rounds)
    {
        for (int i = 0, j = rounds; i < j; i++, j--)
            for (int k = 0; k < 4; k++)
            {
                int t = expanded[4 * i + k];
                expanded[4 * i + k] = expanded[4 * j + k];
                expanded[4 * j + k] = t;
            }
    }

    /**
     * State byte 4c + r is row r of column c and takes byte r of round-key word c.
     */
    private static void addRoundKey(byte[] s, int[] key, int round)
    {
        for (int c = 0; c < 4; c++)
        {
            int w = key[4 * round + c];
            for (int r = 0; r < 4; r++)
                s[4 * c + r] ^= (byte) (w >>> (8 * r));
        }
    }

    private static void encryptState(byte[] s, int[] key, int rounds)
    {
        addRoundKey(s, key, 0);
        byte[] t = new byte[16];
        for (int round = 1; round <= rounds; round++)
        {
            // SubBytes and ShiftRows in one pass: row r of column c comes from column (c + r) mod
            // 4; the final round skips MixColumns.
            for (int c = 0; c < 4; c++)
                for (int r = 0; r < 4; r++)
                    t[4 * c + r] = SBOX[s[4 * ((c + r) & 3) + r] & 0xFF];
            if (round < rounds)
                for (int c = 0; c < 4; c++)
                {
                    int a0 = t[4 * c] & 0xFF, a1 = t[4 * c + 1] & 0xFF, a2 = t[4 * c + 2] & 0xFF, a3 = t[4 * c + 3] & 0xFF;
                    // Coefficients 2, 3, 1, 1 rotated per row, with 3a computed as xtime(a) ^ a.
                    s[4 * c] = (byte) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3);
                    s[4 * c + 1] = (byte) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3);
                    s[4 * c + 2] = (byte) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3);
                    s[4 * c + 3] = (byte) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3));
                }
            else
                System.arraycopy(t, 0, s, 0, 16);
            addRoundKey(s, key, round);
        }
    }

    private static void decryptState(byte[] s, int[] key, int rounds)
    {
        // Expects the reversed schedule, so index 0 holds the last encryption round key.
        addRoundKey(s, key, 0);
        byte[] t = new byte[16];
        for (int round = 1; round <= rounds; round++)
        {
            // Inverse SubBytes and ShiftRows: a byte of column c moves to column (c + r) mod 4.
            for (int c = 0; c < 4; c++)
                for (int r = 0; r < 4; r++)
                    t[4 * ((c + r) & 3) + r] = INV_SBOX[s[4 * c + r] & 0xFF];
            System.arraycopy(t, 0, s, 0, 16);
            // Adding the round key before InvMixColumns follows the straight inverse cipher, so a
            // reversed encryption schedule works without transforming any keys.
            addRoundKey(s, key, round);
            if (round < rounds)
                for (int c = 0; c < 4; c++)
                {
                    int a0 = s[4 * c] & 0xFF, a1 = s[4 * c + 1] & 0xFF, a2 = s[4 * c + 2] & 0xFF, a3 = s[4 * c + 3] & 0xFF;
                    s[4 * c] = (byte) (mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9));
                    s[4 * c + 1] = (byte) (mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13));
                    s[4 * c + 2] = (byte) (mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11));
                    s[4 * c + 3] = (byte) (mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
                }
        }
    }

    /**
     * Each array carries one word in element 0, which is overwritten with the result.
     */
    private static void cryptWords(int[] b0, int[] b1, int[] b2, int[] b3, int[] key, int rounds, boolean encrypt)
    {
        int[] w = {b0[0], b1[0], b2[0], b3[0]};
        byte[] s = new byte[16];
        for (int i = 0; i < 16; i++)
            s[i] = (byte) (w[i >>> 2] >>> (8 * (i & 3)));
        if (encrypt)
            encryptState(s, key, rounds);
        else
            decryptState(s, key, rounds);
        for (int i = 0; i < 4; i++)
            w[i] = (s[4 * i] & 0xFF) | ((s[4 * i + 1] & 0xFF) << 8) | ((s[4 * i + 2] & 0xFF) << 16) | ((s[4 * i + 3] & 0xFF) << 24);
        b0[0] = w[0];
        b1[0] = w[1];
        b2[0] = w[2];
        b3[0] = w[3];
    }

    public static void expandKeyForEncryption128(byte[] key, int[] expandedKey) { expandKey(key, 4, expandedKey); }
    public static void expandKeyForEncryption192(byte[] key, int[] expandedKey) { expandKey(key, 6, expandedKey); }
    public static void expandKeyForEncryption256(byte[] key, int[] expandedKey) { expandKey(key, 8, expandedKey); }

    public static void expandKeyForDecryption128(int[] expandedKey) { reverseRounds(expandedKey, 10); }
    public static void expandKeyForDecryption192(int[] expandedKey) { reverseRounds(expandedKey, 12); }
    public static void expandKeyForDecryption256(int[] expandedKey) { reverseRounds(expandedKey, 14); }

    public static void encrypt128(int[] b0, int[] b1, int[] b2, int[] b3, int[] key) { cryptWords(b0, b1, b2, b3, key, 10, true); }
    public static void encrypt192(int[] b0, int[] b1, int[] b2, int[] b3, int[] key) { cryptWords(b0, b1, b2, b3, key, 12, true); }
    public static void encrypt256(int[] b0, int[] b1, int[] b2, int[] b3, int[] key) { cryptWords(b0, b1, b2, b3, key, 14, true); }

    public static void decrypt128(int[] b0, int[] b1, int[] b2, int[] b3, int[] key) { cryptWords(b0, b1, b2, b3, key, 10, false); }
    public static void decrypt192(int[] b0, int[] b1, int[] b2, int[] b3, int[] key) { cryptWords(b0, b1, b2, b3, key, 12, false); }
    public static void decrypt256(int[] b0, int[] b1, int[] b2, int[] b3, int[] key) { cryptWords(b0, b1, b2, b3, key, 14, false); }

    /** Encrypts the 16-byte block input under the 128-bit expanded key into output. */
    public static void encrypt128(byte[] input, int[] key, byte[] output)
    {
        byte[] s = new byte[16];
        System.arraycopy(input, 0, s, 0, 16);
        encryptState(s, key, 10);
        System.arraycopy(s, 0, output, 0, 16);
    }
}
