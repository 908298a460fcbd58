/*
 * Implements the IDEA block cipher on 16-bit words. expandKeyForEncryption builds 52 subkeys from
 * a 16-byte key. expandKeyForDecryption reverses that schedule, negating the additive subkeys and
 * inverting the multiplicative ones with invert. encrypt runs eight rounds and an output step with
 * whichever schedule it is given, on a 64-bit block split across in_[0] and out[0], and overwrites
 * both.
 */
package obnorix.Base;

public final class SBIDEA {

  public static boolean IdeaEnabled = true;
  /**
   * Eight rounds of six subkeys plus four for the output step; the size constant is the same count
   * in bytes.
   */
  public static final byte TIDEAExpandedKeyLength = (byte)(52);
  public static final byte TIDEAExpandedKeySize = (byte)(104);
  public static final void encrypt(int[] in_, int[] out, short[] key)
  {
    int x1, x2, x3, x4, t1, t2, r1, r2, s1, s2, u1, u2, u3, dm, dl, k, v, i, p;

    // each 32-bit word holds two byte-swapped 16-bit halves
    v = in_[0];
    x1 = ((v >>> 8) & 0xff | v << 8) & 0xffff;
    x2 = (v >>> 24 | (v >>> 8) & 0xff00) & 0xffff;
    v = out[0];
    x3 = ((v >>> 8) & 0xff | v << 8) & 0xffff;
    x4 = (v >>> 24 | (v >>> 8) & 0xff00) & 0xffff;

    i = -1;
    p = 0;
    do
    {
      i++;
      // multiplication modulo 0x10001
      k = key[p] & 0xffff;
      dm = x1 * k;
      // A zero product means one factor is 0, which stands for 0x10000, so the result is 1 - x - k
      // mod 2^16; for example x1=0 and k=2 give 0xFFFF.
      if (dm != 0)
      {
        // Low half minus high half, biased by 0x10001; the test, made unsigned by XOR with the
        // sign bit, takes 1 back off when low >= high. For example x1=3 and k=0x8000 give 0x17FFF,
        // which masks to 0x7FFF = 98304 mod 65537.
        dl = (dm & 0xffff) + 0x10001 - (dm >>> 16);
        if ((dl ^ 0x80000000) > (0x10000 ^ 0x80000000) )
          dl--;
      }
      else
        dl = 0x10001 - x1 - k;
      r1 = dl & 0xffff;
      t1 = x2 + (key[p + 1] & 0xffff) & 0xffff;
      t2 = x3 + (key[p + 2] & 0xffff) & 0xffff;
      k = key[p + 3] & 0xffff;
      dm = x4 * k;
      if (dm != 0)
      {
        dl = (dm & 0xffff) + 0x10001 - (dm >>> 16);
        if ((dl ^ 0x80000000) > (0x10000 ^ 0x80000000) )
          dl--;
      }
      else
        dl = 0x10001 - x4 - k;
      r2 = dl & 0xffff;
      s1 = (t2 ^ r1) & 0xffff;
      k = key[p + 4] & 0xffff;
      dm = k * s1;
      if (dm != 0)
      {
        dl = (dm & 0xffff) + 0x10001 - (dm >>> 16);
        if ((dl ^ 0x80000000) > (0x10000 ^ 0x80000000) )
          dl--;
      }
      else
        dl = 0x10001 - s1 - k;
      u1 = dl & 0xffff;
      s2 = ((t1 ^ r2) & 0xffff) + u1;
      k = key[p + 5] & 0xffff;
      dm = (s2 & 0xffff) * k;
      if (dm != 0)
      {
        dl = (dm & 0xffff) + 0x10001 - (dm >>> 16);
        if ((dl ^ 0x80000000) > (0x10000 ^ 0x80000000) )
          dl--;
      }
      else
        dl = 0x10001 - s2 - k;
      u2 = dl & 0xffff;
      u3 = u1 + u2 & 0xffff;
      // The new x2 and x3 come from t2 and t1, so the middle pair ends each round swapped.
      x1 = (r1 ^ u2) & 0xffff;
      x4 = (r2 ^ u3) & 0xffff;
      x2 = (t2 ^ u2) & 0xffff;
      x3 = (t1 ^ u3) & 0xffff;
      p += 6;
    }
    while (i < 7);

    // output transformation
    k = key[p] & 0xffff;
    dm = x1 * k;
    if (dm != 0)
    {
      dl = (dm & 0xffff) + 0x10001 - (dm >>> 16);
      if ((dl ^ 0x80000000) > (0x10000 ^ 0x80000000) )
        dl--;
    }
    else
      dl = 0x10001 - k - x1;
    r1 = dl & 0xffff;
    // Pairing x3 with key[p+1] and x2 with key[p+2] undoes the swap left by the eighth round.
    t1 = x3 + (key[p + 1] & 0xffff);
    t2 = x2 + (key[p + 2] & 0xffff);
    k = key[p + 3] & 0xffff;
    dm = x4 * k;
    if (dm != 0)
    {
      dl = (dm & 0xffff) + 0x10001 - (dm >>> 16);
      if ((dl ^ 0x80000000) > (0x10000 ^ 0x80000000) )
        dl--;
    }
    else
      dl = 0x10001 - k - x4;
    r2 = dl & 0xffff;

    in_[0] = ((t1 & 0xff00) << 8) | ((r1 >>> 8) | ((r1 & 0xff) << 8)) | ((t1 & 0xffff) << 24);
    out[0] = ((t2 & 0xff) << 8) | ((t2 & 0xffff) >>> 8) | ((r2 & 0xff00) << 8) | (r2 << 24);
  }

  public static final void expandKeyForDecryption(short[] EK, short[] DK)
  {
    int j, i, r;
    // DK is filled from its end. The first four encryption subkeys become the last four, with the
    // multiplicative ones inverted and the additive ones negated mod 2^16.
    DK[51] = invert(EK[3]);
    DK[50] = (short)(0x10000 - (EK[2] & 0xffff) & 0xffff);
    DK[49] = (short)(0x10000 - (EK[1] & 0xffff) & 0xffff);
    DK[48] = invert(EK[0]);
    i = 48;
    j = 4;
    r = -1;
    // Each pass copies one round's two MA subkeys unchanged and transforms the next round's four
    // input subkeys with the additive pair swapped.
    do
    {
      r++;
      DK[i - 1] = EK[j + 1];
      DK[i - 2] = EK[j];
      DK[i - 3] = invert(EK[j + 5]);
      DK[i - 4] = (short)(0x10000 - (EK[j + 3] & 0xffff) & 0xffff);
      DK[i - 5] = (short)(0x10000 - (EK[j + 4] & 0xffff) & 0xffff);
      DK[i - 6] = invert(EK[j + 2]);
      j += 6;
      i -= 6;
    }
    while (r < 7);
    // the additive subkeys of the last round are not swapped
    r = DK[i + 2] & 0xffff;
    DK[i + 2] = DK[i + 1];
    DK[i + 1] = (short)(r & 0xffff);
  }

  /**
   * The first eight subkeys are the key bytes read big-endian in pairs. Each later word takes the
   * low 7 bits of one word and the high 9 bits of the next within its group of eight, which
   * rotates the group left by 25 bits.
   */
  public static final void expandKeyForEncryption(byte[] userKey, short[] EK)
  {
    int i2 = 0, j = -1, k;
    do
    {
      j++;
      i2 = j << 1;
      EK[j] = (short)((userKey[i2 + 1] & 0xff) | (((userKey[i2] & 0xff)) << 8));
    }
    while (!(j >= 7));
    j = -1;
    do
    {
      j++;
      i2 = j & ~7;
      EK[j + 8] = (short)((((EK[i2 + (j + 1 & 7)] & 0xffff) << 9) | ((EK[i2 + (j + 2 & 7)] & 0xffff)) >>> 7) & 0xffff);
    }
    while (!(j >= 39));
    // Words 48..51 finish the last, partial group, and indices k+1 and k+2 never wrap there.
    k = 39;
    do
    {
      k++;
      EK[k + 8] = (short)((((EK[k + 1] & 0xffff) << 9) | ((EK[k + 2] & 0xffff)) >>> 7) & 0xffff);
    }
    while (!(k >= 43));
  }

  /**
   * Multiplicative inverse mod 0x10001 by the extended Euclidean algorithm, done mod 2^16. Inputs
   * 0 and 1 are returned unchanged. For example invert(2) gives 1-32768 = 0x8001, and 2*0x8001 ≡
   * 1.
   */
  public static final short invert(short value)
  {
    short result;
    int j, n, q, t;

    j = value & 0xffff;
    if (j > 1)
    {
      q = 0x10001 / j & 0xffff;
      n = 0x10001 % j & 0xffff;
      t = 1;
      while (true)
      {
        if (n == 1)
        {
          j = (1 - q) & 0xffff;
          break;
        }
        t = (t + (((j / n) & 0xffff) * q & 0xffff)) & 0xffff;
        j = (j % n) & 0xffff;
        if (j == 1)
        {
          j = t;
          break;
        }
        q = (q + (((n / j) & 0xffff) * t & 0xffff)) & 0xffff;
        n = (n % j) & 0xffff;
      }
    }

    result = (short)(j & 0xffff);
    return result;
  }

}
