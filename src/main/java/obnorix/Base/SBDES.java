package obnorix.Base;

import app.crypto.support.ArrayHelper;

/// <summary>
/// Implements various DES-related operations.
/// </summary>
public final class SBDES {
    public static final byte TDESBufferSize = 8;
    public static final byte TDESKeySize = 8;
    public static final short TDESExpandedKeySize = 768;

    public static final byte T3DESBufferSize = 8;
    public static final byte T3DESKeySize = 24;
    public static final short T3DESExpandedKeySize = 2304;

    static byte[] PC1;
    static byte[] PC2;
    static int[] bytebit;
    static byte[] totrot;
    static int[] S0, S1, S2, S3, S4, S5, S6, S7;

    static {
        PC1 = new byte[56];
        PC2 = new byte[48];
        bytebit = new int[8];
        totrot = new byte[16];
        S0 = new int[64];
        S1 = new int[64];
        S2 = new int[64];
        S3 = new int[64];
        S4 = new int[64];
        S5 = new int[64];
        S6 = new int[64];
        S7 = new int[64];

        ArrayHelper.loadBytes(56, "\u3931\u2921\u1911\u0901\u3a32\u2a22\u1a12\u0a02\u3b33\u2b23\u1b13\u0b03\u3c34\u2c24\u3f37\u2f27\u1f17\u0f07\u3e36\u2e26\u1e16\u0e06\u3d35\u2d25\u1d15\u0d05\u1c14\u0c04", PC1);
        ArrayHelper.loadBytes(48, "\u0e11\u0b18\u0105\u031c\u0f06\u150a\u1713\u0c04\u1a08\u1007\u1b14\u0d02\u2934\u1f25\u2f37\u1e28\u332d\u2130\u2c31\u2738\u2235\u2e2a\u3224\u1d20", PC2);
        ArrayHelper.loadInts("\u0000\u0080\u0000\u0040\u0000\u0020\u0000\u0010\u0000\u0008\u0000\u0004\u0000\u0002\u0000\u0001", bytebit, 8);
        ArrayHelper.loadBytes(16, "\u0102\u0406\u080a\u0c0e\u0f11\u1315\u1719\u1b1c", totrot);
        ArrayHelper.loadInts("\u0101\u0400\u0000\u0000\u0001\u0000\u0101\u0404\u0101\u0004\u0001\u0404\u0000\u0004\u0001\u0000\u0000\u0400\u0101\u0400\u0101\u0404\u0000\u0400\u0100\u0404\u0101\u0004\u0100\u0000\u0000\u0004\u0000\u0404\u0100\u0400\u0100\u0400\u0001\u0400\u0001\u0400\u0101\u0000\u0101\u0000\u0100\u0404\u0001\u0004\u0100\u0004\u0100\u0004\u0001\u0004\u0000\u0000\u0000\u0404\u0001\u0404\u0100\u0000\u0001\u0000\u0101\u0404\u0000\u0004\u0101\u0000\u0101\u0400\u0100\u0000\u0100\u0000\u0000\u0400\u0101\u0004\u0001\u0000\u0001\u0400\u0100\u0004\u0000\u0400\u0000\u0004\u0100\u0404\u0001\u0404\u0101\u0404\u0001\u0004\u0101\u0000\u0100\u0404\u0100\u0004\u0000\u0404\u0001\u0404\u0101\u0400\u0000\u0404\u0100\u0400\u0100\u0400\u0000\u0000\u0001\u0004\u0001\u0400\u0000\u0000\u0101\u0004", S0, 64);
        ArrayHelper.loadInts("\u8010\u8020\u8000\u8000\u0000\u8000\u0010\u8020\u0010\u0000\u0000\u0020\u8010\u0020\u8000\u8020\u8000\u0020\u8010\u8020\u8010\u8000\u8000\u0000\u8000\u8000\u0010\u0000\u0000\u0020\u8010\u0020\u0010\u8000\u0010\u0020\u8000\u8020\u0000\u0000\u8000\u0000\u0000\u8000\u0010\u8020\u8010\u0000\u0010\u0020\u8000\u0020\u0000\u0000\u0010\u8000\u0000\u8020\u8010\u8000\u8010\u0000\u0000\u8020\u0000\u0000\u0010\u8020\u8010\u0020\u0010\u0000\u8000\u8020\u8010\u0000\u8010\u8000\u0000\u8000\u8010\u0000\u8000\u8000\u0000\u0020\u8010\u8020\u0010\u8020\u0000\u0020\u0000\u8000\u8000\u0000\u0000\u8020\u8010\u8000\u0010\u0000\u8000\u0020\u0010\u0020\u8000\u8020\u8000\u0020\u0010\u0020\u0010\u8000\u0000\u0000\u8000\u8000\u0000\u8020\u8000\u0000\u8010\u0020\u8010\u8020\u0010\u8000", S1, 64);
        ArrayHelper.loadInts("\u0000\u0208\u0802\u0200\u0000\u0000\u0802\u0008\u0800\u0200\u0000\u0000\u0002\u0208\u0800\u0200\u0002\u0008\u0800\u0008\u0800\u0008\u0002\u0000\u0802\u0208\u0002\u0008\u0802\u0000\u0000\u0208\u0800\u0000\u0000\u0008\u0802\u0200\u0000\u0200\u0002\u0200\u0802\u0000\u0802\u0008\u0002\u0208\u0800\u0208\u0002\u0200\u0002\u0000\u0800\u0208\u0000\u0008\u0802\u0208\u0000\u0200\u0800\u0000\u0802\u0200\u0800\u0000\u0002\u0008\u0000\u0208\u0002\u0000\u0802\u0200\u0800\u0200\u0000\u0000\u0000\u0200\u0002\u0008\u0802\u0208\u0800\u0200\u0800\u0008\u0000\u0200\u0000\u0000\u0802\u0008\u0800\u0208\u0002\u0000\u0800\u0000\u0802\u0208\u0000\u0008\u0002\u0208\u0002\u0200\u0800\u0008\u0802\u0000\u0800\u0208\u0000\u0208\u0802\u0000\u0002\u0208\u0000\u0008\u0802\u0008\u0002\u0200", S2, 64);
        ArrayHelper.loadInts("\u0080\u2001\u0000\u2081\u0000\u2081\u0000\u0080\u0080\u2080\u0080\u0081\u0080\u0001\u0000\u2001\u0000\u0000\u0080\u2000\u0080\u2000\u0080\u2081\u0000\u0081\u0000\u0000\u0080\u0080\u0080\u0001\u0000\u0001\u0000\u2000\u0080\u0000\u0080\u2001\u0000\u0080\u0080\u0000\u0000\u2001\u0000\u2080\u0080\u0081\u0000\u0001\u0000\u2080\u0080\u0080\u0000\u2000\u0080\u2080\u0080\u2081\u0000\u0081\u0080\u0080\u0080\u0001\u0080\u2000\u0080\u2081\u0000\u0081\u0000\u0000\u0000\u0000\u0080\u2000\u0000\u2080\u0080\u0080\u0080\u0081\u0000\u0001\u0080\u2001\u0000\u2081\u0000\u2081\u0000\u0080\u0080\u2081\u0000\u0081\u0000\u0001\u0000\u2000\u0080\u0001\u0000\u2001\u0080\u2080\u0080\u0081\u0000\u2001\u0000\u2080\u0080\u0000\u0080\u2001\u0000\u0080\u0080\u0000\u0000\u2000\u0080\u2080", S3, 64);
        ArrayHelper.loadInts("\u0000\u0100\u0208\u0100\u0208\u0000\u4200\u0100\u0008\u0000\u0000\u0100\u4000\u0000\u0208\u0000\u4008\u0100\u0008\u0000\u0200\u0100\u4008\u0100\u4200\u0100\u4208\u0000\u0008\u0100\u4000\u0000\u0200\u0000\u4008\u0000\u4008\u0000\u0000\u0000\u4000\u0100\u4208\u0100\u4208\u0100\u0200\u0100\u4208\u0000\u4000\u0100\u0000\u0000\u4200\u0000\u0208\u0100\u0200\u0000\u4200\u0000\u0008\u0100\u0008\u0000\u4200\u0100\u0000\u0100\u0200\u0000\u4000\u0000\u0208\u0000\u4200\u0100\u4008\u0100\u0200\u0100\u4000\u0000\u4208\u0000\u0208\u0100\u4008\u0100\u0000\u0100\u0200\u0000\u4208\u0000\u4208\u0100\u0008\u0100\u4200\u0000\u4208\u0100\u0208\u0000\u0000\u0000\u4008\u0000\u4200\u0000\u0008\u0100\u0200\u0100\u4000\u0100\u0008\u0000\u0000\u0000\u4008\u0000\u0208\u0100\u4000\u0100", S4, 64);
        ArrayHelper.loadInts("\u2000\u0010\u2040\u0000\u0000\u4000\u2040\u4010\u2040\u0000\u0000\u0010\u2040\u4010\u0040\u0000\u2000\u4000\u0040\u4010\u0040\u0000\u2000\u0010\u0040\u0010\u2000\u4000\u2000\u0000\u0000\u4010\u0000\u0000\u0040\u0010\u2000\u4010\u0000\u4000\u0040\u4000\u2000\u4010\u0000\u0010\u2040\u0010\u2040\u0010\u0000\u0000\u0040\u4010\u2040\u4000\u0000\u4010\u0040\u4000\u2040\u4000\u2000\u0000\u2000\u4000\u0000\u0010\u2040\u0010\u0040\u4000\u2040\u4010\u0040\u0000\u0000\u4010\u2000\u0010\u0040\u0000\u2000\u4000\u2000\u0000\u0000\u4010\u2000\u0010\u2040\u4010\u0040\u4000\u2040\u0000\u0040\u4010\u2040\u4000\u0000\u0000\u2040\u0010\u0000\u0010\u0000\u4000\u2040\u0000\u0040\u4010\u0000\u4000\u0040\u0010\u2000\u4010\u0000\u0000\u2040\u4000\u2000\u0000\u0040\u0010\u2000\u4010", S5, 64);
        ArrayHelper.loadInts("\u0020\u0000\u0420\u0002\u0400\u0802\u0000\u0000\u0000\u0800\u0400\u0802\u0020\u0802\u0420\u0800\u0420\u0802\u0020\u0000\u0000\u0000\u0400\u0002\u0000\u0002\u0400\u0000\u0420\u0002\u0000\u0802\u0400\u0800\u0020\u0802\u0020\u0002\u0400\u0800\u0400\u0002\u0420\u0000\u0420\u0800\u0020\u0002\u0420\u0000\u0000\u0800\u0000\u0802\u0420\u0802\u0020\u0800\u0000\u0002\u0400\u0000\u0020\u0800\u0400\u0000\u0020\u0800\u0020\u0000\u0400\u0802\u0400\u0802\u0420\u0002\u0420\u0002\u0000\u0002\u0020\u0002\u0400\u0000\u0400\u0800\u0020\u0000\u0420\u0800\u0000\u0802\u0020\u0802\u0420\u0800\u0000\u0802\u0400\u0002\u0420\u0802\u0420\u0000\u0020\u0800\u0000\u0000\u0000\u0002\u0420\u0802\u0000\u0000\u0020\u0802\u0420\u0000\u0000\u0800\u0400\u0002\u0400\u0800\u0000\u0800\u0020\u0002", S6, 64);
        ArrayHelper.loadInts("\u1000\u1040\u0000\u1000\u0004\u0000\u1004\u1040\u1000\u0000\u1000\u1040\u0000\u0040\u1000\u0000\u0004\u0040\u1004\u0000\u1004\u1040\u0004\u1000\u1004\u1000\u0004\u1040\u0000\u1000\u0000\u0040\u1004\u0000\u1000\u0040\u1000\u1000\u0000\u1040\u0004\u1000\u0004\u0040\u1004\u0040\u1004\u1000\u0000\u1040\u0000\u0000\u0000\u0000\u1004\u0040\u1000\u0040\u1000\u1000\u0004\u1040\u0004\u0000\u0004\u1040\u0004\u0000\u1004\u1000\u0000\u1000\u0000\u0040\u1004\u0040\u0000\u1000\u0004\u1040\u1000\u1000\u0000\u0040\u1000\u0040\u1004\u0000\u1004\u0040\u1000\u0000\u0004\u0000\u1000\u1040\u0000\u0000\u1004\u1040\u0004\u0040\u1000\u0040\u1004\u0000\u1000\u1000\u1000\u1040\u0000\u0000\u1004\u1040\u0004\u1000\u0004\u1000\u0000\u1040\u0000\u1040\u0004\u0040\u1000\u0000\u1004\u1000", S7, 64);
    }

    /// <summary>
    /// Encrypts data using DES algorithm.
    /// This is an internal low-level operation.
    /// </summary>
    public static final void encrypt(int[] buf, int[] bufHigh, int[] des_key) {
        int a, b, w, k, r, r_val, left, right;

        a = buf[0];
        left = a << 24 | (a >>> 8 & 0xff00 | a >>> 24 | a << 8 & 0xff0000);
        b = bufHigh[0];
        right = b << 24 | (b >>> 8 & 0xff00 | b >>> 24 | b << 8 & 0xff0000);

        // initial permutation
        right = right << 4 | right >>> 28;
        w = (left ^ right) & 0xf0f0f0f0;
        left ^= w;
        right ^= w;
        right = right >>> 20 | right << 12;
        w = (left ^ right) & ~0xffff;
        left ^= w;
        right ^= w;
        right = right >>> 18 | right << 14;
        w = (left ^ right) & 0x33333333;
        left ^= w;
        right ^= w;
        right = right >>> 6 | right << 26;
        w = (left ^ right) & 0xff00ff;
        left ^= w;
        right ^= w;
        right = right << 9 | right >>> 23;
        w = (left ^ right) & 0xaaaaaaaa;
        left ^= w;
        left = left << 1 | left >>> 31;
        right ^= w;

        // 16 rounds, two per iteration
        r = -1;
        do {
            r++;
            r_val = r << 2;

            k = (right << 28 | right >>> 4) ^ des_key[r_val];
            left = left ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key[r_val + 1] ^ right;
            left = left ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];

            k = des_key[r_val + 2] ^ (left >>> 4 | left << 28);
            right = right ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key[r_val + 3] ^ left;
            right = right ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];
        } while (r < 7);

        // final permutation
        right = right >>> 1 | right << 31;
        w = (left ^ right) & 0xaaaaaaaa;
        right ^= w;
        left ^= w;
        left = left >>> 9 | left << 23;
        w = (left ^ right) & 0xff00ff;
        right ^= w;
        left ^= w;
        left = left << 6 | left >>> 26;
        w = (left ^ right) & 0x33333333;
        right ^= w;
        left ^= w;
        left = left << 18 | left >>> 14;
        w = (left ^ right) & ~0xffff;
        right ^= w;
        left ^= w;
        left = left << 20 | left >>> 12;
        w = (left ^ right) & 0xf0f0f0f0;
        right ^= w;
        left ^= w;
        left = left >>> 4 | left << 28;

        buf[0] = right << 24 | (right >>> 8 & 0xff00 | right >>> 24 | right << 8 & 0xff0000);
        bufHigh[0] = left << 24 | (left >>> 8 & 0xff00 | left >>> 24 | left << 8 & 0xff0000);
    }

    /// <summary>
    /// Encrypts data using DES EDE algorithm.
    /// This is an internal low-level operation.
    /// </summary>
    public static final void encryptEDE(int[] buf, int[] bufHigh, int[] des_key1, int[] des_key2, int[] des_key3) {
        int a, b, w, k, r, r_val, left, right;

        a = buf[0];
        left = a << 24 | (a >>> 8 & 0xff00 | a >>> 24 | a << 8 & 0xff0000);
        b = bufHigh[0];
        right = b << 24 | (b >>> 8 & 0xff00 | b >>> 24 | b << 8 & 0xff0000);

        // initial permutation
        right = right << 4 | right >>> 28;
        w = (left ^ right) & 0xf0f0f0f0;
        left ^= w;
        right ^= w;
        right = right >>> 20 | right << 12;
        w = (left ^ right) & ~0xffff;
        left ^= w;
        right ^= w;
        right = right >>> 18 | right << 14;
        w = (left ^ right) & 0x33333333;
        left ^= w;
        right ^= w;
        right = right >>> 6 | right << 26;
        w = (left ^ right) & 0xff00ff;
        left ^= w;
        right ^= w;
        right = right << 9 | right >>> 23;
        w = (left ^ right) & 0xaaaaaaaa;
        left ^= w;
        left = left << 1 | left >>> 31;
        right ^= w;

        // first key: 16 rounds
        r = -1;
        do {
            r++;
            r_val = r << 2;

            k = (right << 28 | right >>> 4) ^ des_key1[r_val];
            left = left ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key1[r_val + 1] ^ right;
            left = left ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];

            k = des_key1[r_val + 2] ^ (left >>> 4 | left << 28);
            right = right ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key1[r_val + 3] ^ left;
            right = right ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];
        } while (r < 7);

        // second key: 16 rounds with the halves swapped
        r = -1;
        do {
            r++;
            r_val = r << 2;

            k = (left << 28 | left >>> 4) ^ des_key2[r_val];
            right = right ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key2[r_val + 1] ^ left;
            right = right ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];

            k = des_key2[r_val + 2] ^ (right >>> 4 | right << 28);
            left = left ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key2[r_val + 3] ^ right;
            left = left ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];
        } while (r < 7);

        // third key: 16 rounds
        r = -1;
        do {
            r++;
            r_val = r << 2;

            k = (right << 28 | right >>> 4) ^ des_key3[r_val];
            left = left ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key3[r_val + 1] ^ right;
            left = left ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];

            k = des_key3[r_val + 2] ^ (left >>> 4 | left << 28);
            right = right ^ S6[k & 0x3f] ^ S4[k >>> 8 & 0x3f] ^ S2[k >>> 16 & 0x3f] ^ S0[k >>> 24 & 0x3f];
            k = des_key3[r_val + 3] ^ left;
            right = right ^ S7[k & 0x3f] ^ S5[k >>> 8 & 0x3f] ^ S3[k >>> 16 & 0x3f] ^ S1[k >>> 24 & 0x3f];
        } while (r < 7);

        // final permutation
        right = right >>> 1 | right << 31;
        w = (left ^ right) & 0xaaaaaaaa;
        right ^= w;
        left ^= w;
        left = left >>> 9 | left << 23;
        w = (left ^ right) & 0xff00ff;
        right ^= w;
        left ^= w;
        left = left << 6 | left >>> 26;
        w = (left ^ right) & 0x33333333;
        right ^= w;
        left ^= w;
        left = left << 18 | left >>> 14;
        w = (left ^ right) & ~0xffff;
        right ^= w;
        left ^= w;
        left = left << 20 | left >>> 12;
        w = (left ^ right) & 0xf0f0f0f0;
        right ^= w;
        left ^= w;
        left = left >>> 4 | left << 28;

        buf[0] = right << 24 | (right >>> 8 & 0xff00 | right >>> 24 | right << 8 & 0xff0000);
        bufHigh[0] = left << 24 | (left >>> 8 & 0xff00 | left >>> 24 | left << 8 & 0xff0000);
    }

    public static final void expandKeyForDecryption(byte[] key, int[] out) {
        int j, l, i1;
        int[] kn = new int[32];
        // [0..55] permuted key bits, [56..111] rotated key bits, [112..119] subkey bytes
        byte[] bits = new byte[120];

        SBBufferUtils.zeroBytes(bits);
        SBBufferUtils.zeroBytes(kn);

        for (j = 0; j < 56; j++) {
            l = (PC1[j] & 0xff) - 1;
            if ((key[l >>> 3] & 0xff & bytebit[l & 7]) == 0)
                bits[j] = 0;
            else
                bits[j] = 1;
        }

        for (i1 = 0; i1 < 16; i1++) {
            for (j = 112; j < 120; j++)
                bits[j] = 0;

            for (j = 0; j < 56; j++) {
                l = (totrot[i1] & 0xff) + j;
                if (l >= (j < 28 ? 28 : 56))
                    l -= 28;
                bits[56 + j] = bits[l];
            }

            for (j = 0; j < 48; j++) {
                if ((bits[(PC2[j] & 0xff) + 55] & 0xff) > 0) {
                    int pos = j / 6 + 112;
                    bits[pos] = (byte) ((bytebit[j % 6] >>> 2 | bits[pos] & 0xff) & 0xff);
                }
            }

            kn[i1 << 1] = (bits[112] & 0xff) << 24 | (bits[114] & 0xff) << 16 | (bits[116] & 0xff) << 8
                    | bits[118] & 0xff;
            kn[(i1 << 1) + 1] = (bits[113] & 0xff) << 24 | (bits[115] & 0xff) << 16 | (bits[117] & 0xff) << 8
                    | bits[119] & 0xff;
        }

        // reverse the order of the round subkeys
        for (j = 0; j < 16; j += 2) {
            i1 = kn[j];
            kn[j] = kn[30 - j];
            kn[30 - j] = i1;
            i1 = kn[j + 1];
            kn[j + 1] = kn[31 - j];
            kn[31 - j] = i1;
        }

        for (j = 0; j < 32; j++) {
            out[j] = kn[j];
        }
    }

    public static final void expandKeyForEncryption(byte[] key, int[] out) {
        int j, l, i1;
        int[] kn = new int[32];
        // [0..55] permuted key bits, [56..111] rotated key bits, [112..119] subkey bytes
        byte[] bits = new byte[120];

        SBBufferUtils.zeroBytes(bits);
        SBBufferUtils.zeroBytes(kn);

        for (j = 0; j < 56; j++) {
            l = (PC1[j] & 0xff) - 1;
            if ((key[l >>> 3] & 0xff & bytebit[l & 7]) == 0)
                bits[j] = 0;
            else
                bits[j] = 1;
        }

        for (i1 = 0; i1 < 16; i1++) {
            for (j = 112; j < 120; j++)
                bits[j] = 0;

            for (j = 0; j < 56; j++) {
                l = (totrot[i1] & 0xff) + j;
                if (l >= (j < 28 ? 28 : 56))
                    l -= 28;
                bits[56 + j] = bits[l];
            }

            for (j = 0; j < 48; j++) {
                if ((bits[(PC2[j] & 0xff) + 55] & 0xff) > 0) {
                    int pos = j / 6 + 112;
                    bits[pos] = (byte) ((bytebit[j % 6] >>> 2 | bits[pos] & 0xff) & 0xff);
                }
            }

            kn[i1 << 1] = (bits[112] & 0xff) << 24 | (bits[114] & 0xff) << 16 | (bits[116] & 0xff) << 8
                    | bits[118] & 0xff;
            kn[(i1 << 1) + 1] = (bits[113] & 0xff) << 24 | (bits[115] & 0xff) << 16 | (bits[117] & 0xff) << 8
                    | bits[119] & 0xff;
        }

        for (j = 0; j < 32; j++) {
            out[j] = kn[j];
        }
    }

    public final static int rotlFixed(int x, short y) {
        y = (short) ((int) y & 0xffff);
        return x << y | x >>> 32 - y;
    }

    public final static int rotrFixed(int x, short y) {
        y = (short) ((int) y & 0xffff);
        return x >>> y | x << 32 - y;
    }
}
