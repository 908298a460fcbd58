/*
 * Implements the arithmetic of a UMAC-style message authentication code as static helpers: an
 * AES-based key derivation (kdf), the NH compression layer, a polynomial hash modulo 2^64−59, an
 * inner-product step modulo 2^36−5, and an AES-based pad XORed onto the tag. NH state lives in a
 * TNHContext. nh_Init derives its key and resets it, nh_Update buffers input and feeds 64-byte
 * chunks to nh_Transform, and nh_Final pads the tail, adds the bit length and resets again.
 * Multi-byte values are little-endian through get_/save_UINT32/64, which take word indices rather
 * than byte offsets. Outputs go through one-element wrappers (byte[][], long[][]) whose element
 * [0] the callee writes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * Has only static members; all mutable hashing state is held by the context objects passed in.
 */
public final class SBUMAC {

  /**
   * Block size used for the kdf counter block, the derived pad key and the nonce buffers.
   */
  public final static byte AES_BLOCK_LEN = 16;
  /**
   * Size of the chunk nh_Update collects before hashing; it is also used as the mask ~(64 − 1), so
   * it must stay a power of two.
   */
  public final static byte HASH_BUF_BYTES = 64;
  public final static short L1_KEY_LEN = 1024;    /* Dimension of vector for inner-product hashing.  */
  public final static byte L1_KEY_SHIFT = 16;  /* Toeplitz key shift between nonlinear-layer keys */
  public final static byte L1_PAD_BOUNDARY = 32;
  public final static byte UMAC_KEY_LEN = 16;  /* UMAC takes 16 bytes of external key */

  /**
   * m36 is 2^36−1, the mask for the low 36 bits; p36 is 2^36−5, the modulus ip_Reduce_P36 reduces
   * into.
   */
  static long m36 = 68719476735L;
  static long p36 = 68719476731L;
  /**
   * As a signed long this is −59, which read unsigned is 2^64−59, the modulus of poly64; compare
   * it only with unsigned operations.
   */
  static long p64 = -59L;

  /**
   * Zeroes every byte; a null or empty array is left untouched.
   */
  public final static void clear_Array(byte[] Data) {
    int len = (Data != null ? Data.length : 0);
    if (0 < len) {
      int i = -1;
      do {
        ++i;
        Data[i] = 0;
      }
      while (i < len - 1);
    }
  }

  /**
   * Zeroes Count bytes starting at Offset; Count ≤ 0 does nothing, and there is no null check, so
   * Data must exist whenever Count > 0.
   */
  public final static void clear_Array(byte[] Data, int Offset, int Count) {
    int l_Count = Count;
    if (0 < l_Count) {
      int i = -1;
      do {
        ++i;
        Data[i + Offset] = 0;
      }
      while (i < l_Count - 1);
    }
  }

  /**
   * Complements the value SBCRC.crc32 returns for the whole array with seed 0xFFFFFFFF; a null
   * array is passed as length 0.
   */
  public final static int crc32(byte[] Data) {
    return ~SBCRC.crc32(Data, 0, (Data != null ? Data.length : 0), 0xFFFFFFFF);
  }

  /**
   * Serialises exactly the first 44 words of Data into a 176-byte (44 << 2) little-endian buffer
   * before the checksum, so Data needs at least 44 entries and anything beyond them is not
   * covered.
   */
  public final static int crc32(int[] Data) {
    byte[] bt = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[44 << 2], false, true);
    for (int i = 0; 44 > i; i += 1) {
      save_UINT32(bt, i, Data[i]);
    }
    int Result = ~SBCRC.crc32(bt, 0, bt.length, 0xFFFFFFFF);
    byte[][] a = {bt};
    SBUtils.releaseArray(a);
    return Result;
  }

  /**
   * Each long becomes 8 little-endian bytes, so a 3-element array gives a 24-byte buffer; null
   * gives an empty one.
   */
  public final static int crc32(long[] Data) {
    byte[] bt = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[(Data != null ? Data.length : 0) << 3], false, true);
    int DLen = (Data != null ? Data.length : 0);
    if (0 < DLen) {
      int i = -1;
      do {
        ++i;
        save_UINT64(bt, i, Data[i]);
      }
      while (DLen - 1 > i);
    }
    int Result = ~SBCRC.crc32(bt, 0, bt.length, 0xFFFFFFFF);
    byte[][] a = {bt};
    SBUtils.releaseArray(a);
    return Result;
  }

  /**
   * idx counts 32-bit words, not bytes: idx 2 reads bytes 8..11, least significant first. The &
   * 255 masks keep negative bytes from sign-extending into higher bits.
   */
  public static final int get_UINT32(
       byte[] Data,
       int idx
   ) {
    int p = idx << 2;
    return (Data[p + 0] & (int) 255) | ((Data[p + 1] & 255) << 8) | ((Data[p + 2] & 255) << 16) | ((Data[p + 3] & 255) << 24);
  }

  /**
   * Offset is in bytes and idx in words, so Offset 5 with idx 1 reads bytes 9..12.
   */
  public static final int get_UINT32(
       byte[] Data,
       int Offset,
       int idx
   ) {
    int p = Offset + (idx << 2);
    return (Data[p + 0] & (int) 255) | ((Data[p + 1] & 255) << 8) | ((Data[p + 2] & 255) << 16) | ((Data[p + 3] & 255) << 24);
  }

  /**
   * Reads data word Index relative to the running word position D on top of the byte base Dx; D
   * advances by 8 words per 32-byte block.
   */
  public static final int Nh_Aux_12_Get_Buf(NhAux12Vars Aux, int Index) {
    return get_UINT32(Aux.Buf, Aux.Dx, Index + Aux.D);
  }

  /**
   * Same addressing for the key: byte Kx + 4 * (K + Index).
   */
  public static final int Nh_Aux_12_Get_Key(NhAux12Vars Aux, int Index) {
    return get_UINT32(Aux.NH_Key, Aux.Kx, Index + Aux.K);
  }

  public static final int Nh_Aux_16_Get_Buf(NhAux16Vars Aux, int Index) {
    return get_UINT32(Aux.Buf, Aux.Dx, Index + Aux.D);
  }

  public static final int Nh_Aux_16_Get_Key(NhAux16Vars Aux, int Index) {
    return get_UINT32(Aux.NH_Key, Aux.Kx, Index + Aux.K);
  }

  public static final int Nh_Aux_4_Get_Buf(NhAux4Vars Aux, int Index) {
    return get_UINT32(Aux.Buf, Aux.Dx, Index + Aux.D);
  }

  public static final int Nh_Aux_4_Get_Key(NhAux4Vars Aux, int Index) {
    return get_UINT32(Aux.NH_Key, Aux.Kx, Index + Aux.K);
  }

  public static final int Nh_Aux_8_Get_Buf(NhAux8Vars Aux, int Index) {
    return get_UINT32(Aux.Buf, Aux.Dx, Index + Aux.D);
  }

  public static final int Nh_Aux_8_Get_Key(NhAux8Vars Aux, int Index) {
    return get_UINT32(Aux.NH_Key, Aux.Kx, Index + Aux.K);
  }

  /**
   * Unsigned x mod y by shift-and-subtract, taking one bit of x per pass from the most
   * significant. Example x = 10 (1010b), y = 3: remainders go 1, 2, 5→2, 4→1, giving 1. With y = 0
   * every test passes and 0 is subtracted, so x comes back unchanged.
   */
  public final static long calc_MOD(long x, long y) {
    long l_x = x;
    long Result = 0L;
    int ByteIt = 0;
    do {
      ++ByteIt;
      Result = ((Result << 1) | ((l_x >>> 63) & 1));
      if (Long.compareUnsigned(Result, y) >= 0) {
        Result = Result - y;
      }
      l_x <<= 1;
    }
    while (64 > ByteIt);
    return Result;
  }

  /**
   * Unsigned three-way compare: 1 when x > y, 0 when equal, −1 otherwise; cmp64(-1, 1) is 1
   * because −1 reads as 2^64−1.
   */
  public final static int cmp64(long x, long y) {
    if (Long.compareUnsigned(y, x) < 0) {
      return 1;
    } else if (y == x) {
      return 0;
    } else {
      return -1;
    }
  }

  /**
   * Passes each of Count consecutive 32-bit words through SBUtils.swapUInt32 and writes it back in
   * place; ByteIndex counts words, since get_UINT32 multiplies it by 4.
   */
  public final static void endian_Convert_if_LE_4(byte[][] Value, int ByteIndex, int Count) {
    int l_Count = Count;
    if (0 < l_Count) {
      int i = -1;
      do {
        ++i;
        save_UINT32(Value[0], ByteIndex + i, SBUtils.swapUInt32(get_UINT32(Value[0], ByteIndex + i)));
      }
      while (l_Count - 1 > i);
    }
  }

  /**
   * In-place swapUInt64 over Count longs of Value[0] starting at element Offset.
   */
  public final static void endian_Convert_if_LE_8(long[][] Value, int Offset, int Count) {
    int l_Count = Count;
    if (0 < l_Count) {
      int i = -1;
      do {
        ++i;
        Value[0][Offset + i] = swapUInt64(Value[0][Offset + i]);
      }
      while (l_Count - 1 > i);
    }
  }

  /**
   * idx counts 8-byte words: idx 1 reads bytes 8..15, least significant first.
   */
  public final static long get_UINT64(byte[] Data, int idx) {
    int p = idx << 3;
    return (Data[p + 0] & (long) 255) | ((Data[p + 1] & (long) 255) << 8) | ((Data[p + 2] & (long) 255) << 16) | ((Data[p + 3] & (long) 255) << 24) | ((Data[p + 4] & (long) 255) << 32) | ((Data[p + 5] & (long) 255) << 40) | ((Data[p + 6] & (long) 255) << 48) | ((Data[p + 7] & (long) 255) << 56);
  }

  /**
   * Splits Data into four 16-bit pieces, most significant first, and adds Key[KeyOffset + j] times
   * piece j to Accum, wrapping mod 2^64. For example Data 0x0001000200030004 gives Accum + K0 +
   * 2·K1 + 3·K2 + 4·K3. Each piece fits in 16 bits, so the int cast never turns it negative.
   */
  public final static long ip_Aux(long Accum, long[] Key, int KeyOffset, long Data) {
    long Result = Key[KeyOffset + 0] * (int) ((Data >>> 48) & (long) 65535) + Accum;
    Result = Key[KeyOffset + 1] * (int) ((Data >>> 32) & (long) 65535) + Result;
    Result = Key[KeyOffset + 2] * (int) ((Data >>> 16) & (long) 65535) + Result;
    return Key[KeyOffset + 3] * (int) (Data & (long) 65535) + Result;
  }

  /**
   * Tag_Length here counts 32-bit output words. Each word comes from accumulator i: it is reduced
   * below p64, mixed with key words 4i..4i+3, reduced mod p36, XORed with word i of IP_Trans and
   * written big-endian at MAC byte 4i.
   */
  public final static void ip_Long(TUHASHContext Ctx, byte[][] MAC, int Tag_Length) {
    int l_Tag_Length = Tag_Length;
    if (0 < l_Tag_Length) {
      int i = -1;
      do {
        ++i;
        // Subtracting p64 (−59 as a signed long) adds 59, which under 64-bit wrapping equals
        // subtracting 2^64−59. One pass suffices because any unsigned value minus 2^64−59 lies
        // below 2^64−59.
        if (SBUMAC.cmp64(Ctx.Poly_Accum[i], p64) >= 0) {
          Ctx.Poly_Accum[i] -= p64;
        }
        long Inner = ip_Aux(0, Ctx.IP_Keys, i << 2, Ctx.Poly_Accum[i]);
        store_UINT32_REVERSED(MAC[0], i << 2, SBUMAC.ip_Reduce_P36(Inner) ^ get_UINT32(Ctx.IP_Trans, i));
      }
      while (l_Tag_Length - 1 > i);
    }
  }

  /**
   * Uses 2^36 ≡ 5 (mod p36): the bits above 36 are folded back as five times their value, then at
   * most one p36 is subtracted. For example 2^36 becomes 0 + 1·5 = 5, and p36 itself becomes 0.
   * The result is below 2^36, and the int cast keeps its low 32 bits.
   */
  public final static int ip_Reduce_P36(long Val) {
    long Result = (Val & m36) + (Val >>> 36) * 5;
    if (Long.compareUnsigned(Result, p36) >= 0) {
      Result = Result - p36;
    }
    return (int) Result;
  }

  /**
   * Unlike ip_Long, Tag_Length here is in bytes: the loop runs Tag_Length/4 times, reading 8-byte
   * word i of Data for output word i. A 16-byte tag fills MAC bytes 0..15, and the do-while runs
   * at least once.
   */
  public final static void ip_Short(TUHASHContext Ctx, byte[] Data, byte[][] MAC, int Tag_Length) {
    int i = -1;
    // the loop bound is compared unsigned
    do {
      ++i;
      long Inner = ip_Aux(0, Ctx.IP_Keys, i << 2, SBUMAC.get_UINT64(Data, i));
      store_UINT32_REVERSED(MAC[0], i << 2, SBUMAC.ip_Reduce_P36(Inner) ^ get_UINT32(Ctx.IP_Trans, i));
    }
    while (Integer.compareUnsigned((Tag_Length >>> 2) - 1, i) > 0);
  }

  /**
   * Fills Length bytes of Key_16[0] by encrypting a counter block with SBAES.encrypt128 under the
   * schedule Result. Byte 7 of the block holds the low 8 bits of Index and byte 15 a counter
   * starting at 1. With Length 40, blocks 1 and 2 give bytes 0..31 and block 3 gives bytes 32..39.
   */
  public final static void kdf(byte[][] Key_16, int[] Result, int Index, int Length) {
    byte[] input = new byte[AES_BLOCK_LEN + 1 - 1];
    byte[] dbuf = new byte[AES_BLOCK_LEN + 1 - 1];
    {
      int i = -1;
      do {
        ++i;
        input[i] = 0;
      }
      while (i < AES_BLOCK_LEN - 1);
    }
    input[7] = (byte) (Index & 255);
    input[15] = 1;
    int i = 1;
    int dp = 0;
    while (Length >= AES_BLOCK_LEN) {
      SBAES.encrypt128(input, Result, dbuf);
      SBBufferUtils.sbMove(dbuf, 0, Key_16[0], dp, AES_BLOCK_LEN);
      i += 1;
      dp += AES_BLOCK_LEN;
      // Only the low byte of the counter is stored, so it would wrap after 255 blocks.
      input[15] = (byte) (i & 255);
      Length -= AES_BLOCK_LEN;
    }
    // The trailing partial block still costs one full encryption; only Length bytes of it are
    // copied.
    if (0 < Length) {
      SBAES.encrypt128(input, Result, dbuf);
      SBBufferUtils.sbMove(dbuf, 0, Key_16[0], dp, Length);
    }
  }

  /**
   * Zero-extends both operands before multiplying, so the full 64-bit unsigned product is kept:
   * mult64(-1, -1) is (2^32−1)^2 = 0xFFFFFFFE00000001.
   */
  public static final long mult64(int a, int b) {
    return ((long) a & 0xffffffffL) * ((long) b & 0xffffffffL);
  }

  /**
   * One-shot NH over Len bytes of Data: Res_Len/4 accumulators are each seeded with Array_Len·8
   * and hashed from key offset 0. Each accumulator is then written as 8 bytes, so Res_Len 8 writes
   * 16 bytes to Res[0].
   */
  public final static void nh(TNHContext NHC, byte[] Data, int Offset, int Len, int Array_Len, byte[][] Res, int Res_Len) {
    long[] Res_Acc = SBBufferUtils.newUInt64Array(Res_Len >>> 2);
    int Next_Data_Len = Array_Len << 3;
    if (0 < (Res_Acc != null ? Res_Acc.length : 0)) {
      int i = -1;
      do {
        ++i;
        // The mask zero-extends the bit count so a negative int would not set the high 32 bits.
        Res_Acc[i] = (long) Next_Data_Len & 0xffffffffL;
      }
      while ((Res_Acc != null ? Res_Acc.length : 0) - 1 > i);
    }
    long[][] a = {Res_Acc};
    nh_Aux(NHC.NH_Key, 0, Data, Offset, a, Len, Res_Len);
    Res_Acc = a[0];
    int Result_Length = (Res_Acc != null ? Res_Acc.length : 0) - 1;
    if (0 <= Result_Length) {
      int i = -1;
      do {
        ++i;
        save_UINT64(Res[0], i, Res_Acc[i]);
      }
      while (Result_Length > i);
    }
  }

  /**
   * Picks the routine by output size in bytes; any Res_Len other than 4, 8, 12 or 16 does nothing
   * and leaves Acc unchanged.
   */
  public final static void nh_Aux(byte[] Key, int Key_Index, byte[] Data, int Data_Index, long[][] Acc, int Data_Len, int Res_Len) {
    switch (Res_Len) {
      case 4:
        nh_Aux4(Key, Key_Index, Data, Data_Index, Acc, Data_Len);
        break;
      case 8:
        nh_Aux8(Key, Key_Index, Data, Data_Index, Acc, Data_Len);
        break;
      case 12:
        nh_Aux12(Key, Key_Index, Data, Data_Index, Acc, Data_Len);
        break;
      case 16:
        nh_Aux16(Key, Key_Index, Data, Data_Index, Acc, Data_Len);
        break;
    }
  }

  // Hashes the data in 32-byte blocks into one accumulator per 4 bytes of output
  public final static void nh_Aux4(byte[] Key, int Key_Index, byte[] Data, int Data_Index, long[][] Acc, int Data_Len) {
    // A fresh frame per call, so nothing carries over between calls apart from Acc.
    NhAux4Vars Aux = new NhAux4Vars();
    Aux.hiddenK = 0;
    Aux.hiddenD = 0;
    Aux.hiddenKx = 0;
    Aux.hiddenDx = 0;
    Aux.NH_Key = Key;
    Aux.Buf = Data;
    // Counts whole 32-byte blocks only; a tail under 32 bytes is ignored, so callers pad to a
    // multiple of 32, as nh_Final does.
    int Blocks = Data_Len >>> 5;
    Aux.Kx = Key_Index;
    Aux.Dx = Data_Index;
    Aux.K = 0;
    Aux.D = 0;
    long h = Acc[0][0];
    while (Blocks > 0) {
      int d0 = Nh_Aux_4_Get_Buf(Aux, 0);
      int d1 = Nh_Aux_4_Get_Buf(Aux, 1);
      int d2 = Nh_Aux_4_Get_Buf(Aux, 2);
      int d3 = Nh_Aux_4_Get_Buf(Aux, 3);
      int d4 = Nh_Aux_4_Get_Buf(Aux, 4);
      int d5 = Nh_Aux_4_Get_Buf(Aux, 5);
      int d6 = Nh_Aux_4_Get_Buf(Aux, 6);
      int d7 = Nh_Aux_4_Get_Buf(Aux, 7);
      int k0 = Nh_Aux_4_Get_Key(Aux, 0);
      int k1 = Nh_Aux_4_Get_Key(Aux, 1);
      int k2 = Nh_Aux_4_Get_Key(Aux, 2);
      int k3 = Nh_Aux_4_Get_Key(Aux, 3);
      int k4 = Nh_Aux_4_Get_Key(Aux, 4);
      int k5 = Nh_Aux_4_Get_Key(Aux, 5);
      int k6 = Nh_Aux_4_Get_Key(Aux, 6);
      int k7 = Nh_Aux_4_Get_Key(Aux, 7);
      // Each step hands NHMath.mulAdd the pair word (k4, d4) together with k0 + d0 and the running
      // sum; the int additions wrap mod 2^32.
      h = NHMath.mulAdd(k4, d4, k0 + d0, h);
      h = NHMath.mulAdd(k5, d5, k1 + d1, h);
      h = NHMath.mulAdd(k6, d6, k2 + d2, h);
      h = NHMath.mulAdd(k7, d7, k3 + d3, h);
      // Key and data advance together by 8 words (32 bytes), so block n always meets key words
      // 8n..8n+7.
      Aux.D += 8;
      Aux.K += 8;
      Blocks--;
    }
    Acc[0][0] = h;
  }

  public final static void nh_Aux8(byte[] Key, int Key_Index, byte[] Data, int Data_Index, long[][] Acc, int Data_Len) {
    NhAux8Vars Aux = new NhAux8Vars();
    Aux.hiddenK = 0;
    Aux.hiddenD = 0;
    Aux.hiddenKx = 0;
    Aux.hiddenDx = 0;
    Aux.NH_Key = Key;
    Aux.Buf = Data;
    int Blocks = Data_Len >>> 5;
    Aux.Kx = Key_Index;
    Aux.Dx = Data_Index;
    Aux.K = 0;
    Aux.D = 0;
    long[] State = Acc[0];
    long h1 = State[0];
    long h2 = State[1];
    // Keys 0..3 are preloaded so that each block reads only four new key words. Lane h2 uses the
    // same data with the key shifted by 4 words, so B blocks read key bytes up to Kx + 32B + 16.
    int k0 = Nh_Aux_8_Get_Key(Aux, 0);
    int k1 = Nh_Aux_8_Get_Key(Aux, 1);
    int k2 = Nh_Aux_8_Get_Key(Aux, 2);
    int k3 = Nh_Aux_8_Get_Key(Aux, 3);
    while (Blocks > 0) {
      int d0 = Nh_Aux_8_Get_Buf(Aux, 0);
      int d1 = Nh_Aux_8_Get_Buf(Aux, 1);
      int d2 = Nh_Aux_8_Get_Buf(Aux, 2);
      int d3 = Nh_Aux_8_Get_Buf(Aux, 3);
      int d4 = Nh_Aux_8_Get_Buf(Aux, 4);
      int d5 = Nh_Aux_8_Get_Buf(Aux, 5);
      int d6 = Nh_Aux_8_Get_Buf(Aux, 6);
      int d7 = Nh_Aux_8_Get_Buf(Aux, 7);
      int k4 = Nh_Aux_8_Get_Key(Aux, 4);
      int k5 = Nh_Aux_8_Get_Key(Aux, 5);
      int k6 = Nh_Aux_8_Get_Key(Aux, 6);
      int k7 = Nh_Aux_8_Get_Key(Aux, 7);
      int k8 = Nh_Aux_8_Get_Key(Aux, 8);
      int k9 = Nh_Aux_8_Get_Key(Aux, 9);
      int k10 = Nh_Aux_8_Get_Key(Aux, 10);
      int k11 = Nh_Aux_8_Get_Key(Aux, 11);
      h1 = NHMath.mulAdd(k4, d4, k0 + d0, h1);
      // Second lane: each key index is 4 higher than in the matching h1 line, with the same data
      // words.
      h2 = NHMath.mulAdd(k8, d4, k4 + d0, h2);
      h1 = NHMath.mulAdd(k5, d5, k1 + d1, h1);
      h2 = NHMath.mulAdd(k9, d5, k5 + d1, h2);
      h1 = NHMath.mulAdd(k6, d6, k2 + d2, h1);
      h2 = NHMath.mulAdd(k10, d6, k6 + d2, h2);
      h1 = NHMath.mulAdd(k7, d7, k3 + d3, h1);
      h2 = NHMath.mulAdd(k11, d7, k7 + d3, h2);
      Aux.D += 8;
      Aux.K += 8;
      Blocks--;
      // the key window slides by 8 words, so keys 8..11 become keys 0..3
      k0 = k8;
      k1 = k9;
      k2 = k10;
      k3 = k11;
    }
    long[] Res = Acc[0];
    Res[0] = h1;
    Res[1] = h2;
  }

  /**
   * Three lanes, each shifted 4 key words from the last, so B blocks read key bytes up to Kx + 32B
   * + 32; words 0..7 are preloaded and 8..15 are fetched each block.
   */
  public final static void nh_Aux12(byte[] Key, int Key_Index, byte[] Data, int Data_Index, long[][] Acc, int Data_Len) {
    NhAux12Vars Aux = new NhAux12Vars();
    Aux.hiddenK = 0;
    Aux.hiddenD = 0;
    Aux.hiddenKx = 0;
    Aux.hiddenDx = 0;
    Aux.NH_Key = Key;
    Aux.Buf = Data;
    int Blocks = Data_Len >>> 5;
    Aux.Kx = Key_Index;
    Aux.Dx = Data_Index;
    Aux.K = 0;
    Aux.D = 0;
    long[] State = Acc[0];
    long h1 = State[0];
    long h2 = State[1];
    long h3 = State[2];
    int k0 = Nh_Aux_12_Get_Key(Aux, 0);
    int k1 = Nh_Aux_12_Get_Key(Aux, 1);
    int k2 = Nh_Aux_12_Get_Key(Aux, 2);
    int k3 = Nh_Aux_12_Get_Key(Aux, 3);
    int k4 = Nh_Aux_12_Get_Key(Aux, 4);
    int k5 = Nh_Aux_12_Get_Key(Aux, 5);
    int k6 = Nh_Aux_12_Get_Key(Aux, 6);
    int k7 = Nh_Aux_12_Get_Key(Aux, 7);
    while (Blocks > 0) {
      int d0 = Nh_Aux_12_Get_Buf(Aux, 0);
      int d1 = Nh_Aux_12_Get_Buf(Aux, 1);
      int d2 = Nh_Aux_12_Get_Buf(Aux, 2);
      int d3 = Nh_Aux_12_Get_Buf(Aux, 3);
      int d4 = Nh_Aux_12_Get_Buf(Aux, 4);
      int d5 = Nh_Aux_12_Get_Buf(Aux, 5);
      int d6 = Nh_Aux_12_Get_Buf(Aux, 6);
      int d7 = Nh_Aux_12_Get_Buf(Aux, 7);
      int k8 = Nh_Aux_12_Get_Key(Aux, 8);
      int k9 = Nh_Aux_12_Get_Key(Aux, 9);
      int k10 = Nh_Aux_12_Get_Key(Aux, 10);
      int k11 = Nh_Aux_12_Get_Key(Aux, 11);
      int k12 = Nh_Aux_12_Get_Key(Aux, 12);
      int k13 = Nh_Aux_12_Get_Key(Aux, 13);
      int k14 = Nh_Aux_12_Get_Key(Aux, 14);
      int k15 = Nh_Aux_12_Get_Key(Aux, 15);
      h1 = NHMath.mulAdd(k4, d4, k0 + d0, h1);
      h2 = NHMath.mulAdd(k8, d4, k4 + d0, h2);
      // Third lane: key indices 8 above h1's for the same data.
      h3 = NHMath.mulAdd(k12, d4, k8 + d0, h3);
      h1 = NHMath.mulAdd(k5, d5, k1 + d1, h1);
      h2 = NHMath.mulAdd(k9, d5, k5 + d1, h2);
      h3 = NHMath.mulAdd(k13, d5, k9 + d1, h3);
      h1 = NHMath.mulAdd(k6, d6, k2 + d2, h1);
      h2 = NHMath.mulAdd(k10, d6, k6 + d2, h2);
      h3 = NHMath.mulAdd(k14, d6, k10 + d2, h3);
      h1 = NHMath.mulAdd(k7, d7, k3 + d3, h1);
      h2 = NHMath.mulAdd(k11, d7, k7 + d3, h2);
      h3 = NHMath.mulAdd(k15, d7, k11 + d3, h3);
      Aux.D += 8;
      Aux.K += 8;
      Blocks--;
      // the key window slides by 8 words, so keys 8..15 become keys 0..7
      k0 = k8;
      k1 = k9;
      k2 = k10;
      k3 = k11;
      k4 = k12;
      k5 = k13;
      k6 = k14;
      k7 = k15;
    }
    long[] Res = Acc[0];
    Res[0] = h1;
    Res[1] = h2;
    Res[2] = h3;
  }

  /**
   * Four lanes at 4-word key offsets, so B blocks read key bytes up to Kx + 32B + 48; words 0..11
   * are preloaded and 12..19 are fetched each block.
   */
  public final static void nh_Aux16(byte[] Key, int Key_Index, byte[] Data, int Data_Index, long[][] Acc, int Data_Len) {
    NhAux16Vars Aux = new NhAux16Vars();
    Aux.hiddenK = 0;
    Aux.hiddenD = 0;
    Aux.hiddenKx = 0;
    Aux.hiddenDx = 0;
    Aux.NH_Key = Key;
    Aux.Buf = Data;
    int Blocks = Data_Len >>> 5;
    Aux.Kx = Key_Index;
    Aux.Dx = Data_Index;
    Aux.K = 0;
    Aux.D = 0;
    long[] State = Acc[0];
    long h1 = State[0];
    long h2 = State[1];
    long h3 = State[2];
    long h4 = State[3];
    int k0 = Nh_Aux_16_Get_Key(Aux, 0);
    int k1 = Nh_Aux_16_Get_Key(Aux, 1);
    int k2 = Nh_Aux_16_Get_Key(Aux, 2);
    int k3 = Nh_Aux_16_Get_Key(Aux, 3);
    int k4 = Nh_Aux_16_Get_Key(Aux, 4);
    int k5 = Nh_Aux_16_Get_Key(Aux, 5);
    int k6 = Nh_Aux_16_Get_Key(Aux, 6);
    int k7 = Nh_Aux_16_Get_Key(Aux, 7);
    int k8 = Nh_Aux_16_Get_Key(Aux, 8);
    int k9 = Nh_Aux_16_Get_Key(Aux, 9);
    int k10 = Nh_Aux_16_Get_Key(Aux, 10);
    int k11 = Nh_Aux_16_Get_Key(Aux, 11);
    while (Blocks > 0) {
      int d0 = Nh_Aux_16_Get_Buf(Aux, 0);
      int d1 = Nh_Aux_16_Get_Buf(Aux, 1);
      int d2 = Nh_Aux_16_Get_Buf(Aux, 2);
      int d3 = Nh_Aux_16_Get_Buf(Aux, 3);
      int d4 = Nh_Aux_16_Get_Buf(Aux, 4);
      int d5 = Nh_Aux_16_Get_Buf(Aux, 5);
      int d6 = Nh_Aux_16_Get_Buf(Aux, 6);
      int d7 = Nh_Aux_16_Get_Buf(Aux, 7);
      int k12 = Nh_Aux_16_Get_Key(Aux, 12);
      int k13 = Nh_Aux_16_Get_Key(Aux, 13);
      int k14 = Nh_Aux_16_Get_Key(Aux, 14);
      int k15 = Nh_Aux_16_Get_Key(Aux, 15);
      int k16 = Nh_Aux_16_Get_Key(Aux, 16);
      int k17 = Nh_Aux_16_Get_Key(Aux, 17);
      int k18 = Nh_Aux_16_Get_Key(Aux, 18);
      int k19 = Nh_Aux_16_Get_Key(Aux, 19);
      h1 = NHMath.mulAdd(k4, d4, k0 + d0, h1);
      h2 = NHMath.mulAdd(k8, d4, k4 + d0, h2);
      h3 = NHMath.mulAdd(k12, d4, k8 + d0, h3);
      // Fourth lane: key indices 12 above h1's for the same data.
      h4 = NHMath.mulAdd(k16, d4, k12 + d0, h4);
      h1 = NHMath.mulAdd(k5, d5, k1 + d1, h1);
      h2 = NHMath.mulAdd(k9, d5, k5 + d1, h2);
      h3 = NHMath.mulAdd(k13, d5, k9 + d1, h3);
      h4 = NHMath.mulAdd(k17, d5, k13 + d1, h4);
      h1 = NHMath.mulAdd(k6, d6, k2 + d2, h1);
      h2 = NHMath.mulAdd(k10, d6, k6 + d2, h2);
      h3 = NHMath.mulAdd(k14, d6, k10 + d2, h3);
      h4 = NHMath.mulAdd(k18, d6, k14 + d2, h4);
      h1 = NHMath.mulAdd(k7, d7, k3 + d3, h1);
      h2 = NHMath.mulAdd(k11, d7, k7 + d3, h2);
      h3 = NHMath.mulAdd(k15, d7, k11 + d3, h3);
      h4 = NHMath.mulAdd(k19, d7, k15 + d3, h4);
      Aux.D += 8;
      Aux.K += 8;
      Blocks--;
      // the key window slides by 8 words, so keys 8..19 become keys 0..11
      k0 = k8;
      k1 = k9;
      k2 = k10;
      k3 = k11;
      k4 = k12;
      k5 = k13;
      k6 = k14;
      k7 = k15;
      k8 = k16;
      k9 = k17;
      k10 = k18;
      k11 = k19;
    }
    long[] Res = Acc[0];
    Res[0] = h1;
    Res[1] = h2;
    Res[2] = h3;
    Res[3] = h4;
  }

  /**
   * Empty buffer and nothing hashed means an empty message, which is hashed as one zeroed 32-byte
   * block. Empty buffer after earlier hashing needs no transform. Otherwise the buffered bytes are
   * zero-padded to the next multiple of 32 and hashed: 45 buffered bytes become a 64-byte block,
   * yet Bytes_Hashed grows by only 45.
   */
  public final static void nh_Final(TNHContext NH_Ctx, byte[][] Res, int Res_Len) {
    int l_Len = 0;
    if (0 == NH_Ctx.Next_Data_Empty) {
      l_Len = 32;
      if (0 == NH_Ctx.Bytes_Hashed) {
        clear_Array(NH_Ctx.Data, 0, l_Len - 1 + 1);
        nh_Transform(NH_Ctx, NH_Ctx.Data, 0, l_Len, Res_Len);
      }
    } else {
      int tmp_1 = NH_Ctx.Next_Data_Empty;
      l_Len = (tmp_1 + 31) & ~31;
      SBBufferUtils.zeroBytes(NH_Ctx.Data, tmp_1, l_Len - tmp_1);
      nh_Transform(NH_Ctx, NH_Ctx.Data, 0, l_Len, Res_Len);
      // Updated after nh_Transform because the transform uses Bytes_Hashed as its key offset; the
      // real count is added, not the padded length.
      NH_Ctx.Bytes_Hashed += NH_Ctx.Next_Data_Empty;
    }
    // Bit length of the message, added to every lane before it is written little-endian to Res[0];
    // the context is then reset for the next message.
    int tmp_2 = NH_Ctx.Bytes_Hashed << 3;
    {
      int i = -1;
      if (0 <= (NH_Ctx.State != null ? NH_Ctx.State.length : 0) - 1) {
        do {
          ++i;
          save_UINT64(Res[0], i, tmp_2 + NH_Ctx.State[i]);
        }
        while (i < (NH_Ctx.State != null ? NH_Ctx.State.length : 0) - 1);
      }
    }
    nh_Reset(NH_Ctx);
  }

  /**
   * Runs Key through ArrayHelper.copyArray into a 44-int schedule, derives as many NH key bytes as
   * NH_Key already holds (kdf index 1), then swaps each 32-bit key word. NH_Key must be allocated
   * beforehand, since its length decides how much is derived.
   */
  public final static void nh_Init(TNHContext NHCtx, int[] Key) {
    int[] Prev = new int[41 + 3];
    ArrayHelper.copyArray(Key, Prev);
    byte[][] a = {NHCtx.NH_Key};
    SBUMAC.kdf(a, Prev, 1, NHCtx.NH_Key != null ? NHCtx.NH_Key.length : 0);
    NHCtx.NH_Key = a[0];
    byte[][] aA = {NHCtx.NH_Key};
    SBUMAC.endian_Convert_if_LE_4(aA, 0, (NHCtx.NH_Key != null ? NHCtx.NH_Key.length : 0) >>> 2);
    NHCtx.NH_Key = aA[0];
    SBUMAC.nh_Reset(NHCtx);
  }

  /**
   * Clears counters, buffer and lanes but keeps NH_Key, so one context can hash message after
   * message without deriving the key again.
   */
  public final static void nh_Reset(TNHContext NH_Ctx) {
    NH_Ctx.Bytes_Hashed = 0;
    NH_Ctx.Next_Data_Empty = 0;
    int i = -1;
    if (0 <= (NH_Ctx.Data != null ? NH_Ctx.Data.length : 0) - 1) {
      do {
        ++i;
        NH_Ctx.Data[i] = 0;
      }
      while (i < (NH_Ctx.Data != null ? NH_Ctx.Data.length : 0) - 1);
    }
    i = -1;
    if (0 <= (NH_Ctx.State != null ? NH_Ctx.State.length : 0) - 1) {
      do {
        ++i;
        NH_Ctx.State[i] = 0;
      }
      while (i < (NH_Ctx.State != null ? NH_Ctx.State.length : 0) - 1);
    }
  }

  /**
   * The key offset is Bytes_Hashed, so the key window moves with the message position; callers
   * must add the hashed length to Bytes_Hashed after each call.
   */
  public static final void nh_Transform(TNHContext Ctx, byte[] Data_Buf, int Data_Index, int Data_Len, int Res_Len) {
    long[][] Acc = new long[1][];
    ArrayHelper.initArray(Acc, 0);
    Acc[0] = Ctx.State;
    nh_Aux(Ctx.NH_Key, Ctx.Bytes_Hashed, Data_Buf, Data_Index, Acc, Data_Len, Res_Len);
    Ctx.State = Acc[0];
  }

  /**
   * Next_Data_Empty holds the number of bytes waiting in Ctx.Data. A call first fills the buffer
   * to 64 and hashes it, then hashes the largest multiple of 64 straight from Str, and buffers the
   * rest. Example: 10 buffered, Len 150: 54 bytes complete the buffer, 64 more are hashed from
   * Index + 54, and 32 stay buffered. After each call fewer than 64 bytes remain buffered.
   */
  public final static void nh_Update(TNHContext Ctx, byte[] Str, int Index, int Len, int Res_Len) {
    int l_Src_p = Index;
    int l_Ipos = Len;
    int Src_Ptr_Inc = 0;
    // Under 64 bytes in total: no hashing, only append to the buffer.
    if (Integer.compareUnsigned(Ctx.Next_Data_Empty + Len, (int) HASH_BUF_BYTES) < 0) {
    } else {
      if (0 == Ctx.Next_Data_Empty) {
        Src_Ptr_Inc = 0;
      } else {
        Src_Ptr_Inc = (int) HASH_BUF_BYTES - Ctx.Next_Data_Empty;
        SBBufferUtils.sbMove(Str, l_Src_p, Ctx.Data, Ctx.Next_Data_Empty, Src_Ptr_Inc);
        nh_Transform(Ctx, Ctx.Data, 0, (int) HASH_BUF_BYTES, Res_Len);
        Ctx.Bytes_Hashed += HASH_BUF_BYTES;
        l_Ipos -= Src_Ptr_Inc;
      }
      if (Integer.compareUnsigned(l_Ipos, (int) HASH_BUF_BYTES) >= 0) {
        // Rounds down to a multiple of 64: 96 becomes 64.
        int Hash_Block_Len = l_Ipos & ~((int) HASH_BUF_BYTES - 1);
        nh_Transform(Ctx, Str, l_Src_p + Src_Ptr_Inc, Hash_Block_Len, Res_Len);
        Src_Ptr_Inc = Src_Ptr_Inc + Hash_Block_Len;
        l_Ipos -= Hash_Block_Len;
        Ctx.Bytes_Hashed += Hash_Block_Len;
      }
      Ctx.Next_Data_Empty = 0;
    }
    SBBufferUtils.sbMove(Str, l_Src_p + Src_Ptr_Inc, Ctx.Data, Ctx.Next_Data_Empty, l_Ipos);
    Ctx.Next_Data_Empty = l_Ipos + Ctx.Next_Data_Empty;
  }

  /**
   * Derives a 16-byte pad key with kdf index 0 under Key and expands it into PRF_Key. It then
   * encrypts an all-zero nonce into Cache, so Nonce and Cache agree from the start.
   */
  public final static void pdf_Init(TPDFContext PDF_Ctx, int[] Key) {
    byte[] cb_Data = new byte[AES_BLOCK_LEN];
    byte[] Buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[AES_BLOCK_LEN], false, true);
    byte[][] a = {Buf};
    SBUMAC.kdf(a, Key, 0, AES_BLOCK_LEN);
    int i = -1;
    Buf = a[0];
    if (0 <= (Buf != null ? Buf.length : 0) - 1) {
      do {
        ++i;
        // The & 255 followed by the cast leaves the byte unchanged; this is a plain copy.
        cb_Data[i] = (byte) (Buf[i] & 255);
      }
      while (i < (Buf != null ? Buf.length : 0) - 1);
    }
    SBAES.expandKeyForEncryption128(cb_Data, PDF_Ctx.PRF_Key);
    i = -1;
    do {
      ++i;
      PDF_Ctx.Nonce[i] = 0;
    }
    while (i < AES_BLOCK_LEN - 1);
    SBAES.encrypt128(PDF_Ctx.Nonce, PDF_Ctx.PRF_Key, PDF_Ctx.Cache);
    byte[][] a1 = {Buf};
    SBUtils.releaseArray(a1);
  }

  /**
   * Takes up to 8 nonce bytes, zero-padded. For 4- and 8-byte tags the low 2 or 1 bits of nonce
   * byte 7 are cleared in the AES input and instead pick which 4- or 8-byte slice of the output is
   * used. Example: byte 7 = 0x05 with a 4-byte tag gives Extra 1, block byte 7 = 0x04, and Cache
   * bytes 4..7.
   */
  public static final void pdf_gen_XOR(TPDFContext Ctx, byte[] Nonce, byte[][] Res_Buf, int Res_Len) {
    byte[] bt = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
    byte[] pad = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[8], false, true);
    SBBufferUtils.zeroBytes(pad);
    {
      int i = -1;
      int tmp_1 = (int) SBUtils.min((long) (pad != null ? pad.length : 0), (long) (Nonce != null ? Nonce.length : 0));
      if (0 <= tmp_1 - 1) {
        do {
          ++i;
          pad[i] = (byte) (Nonce[i] & 255);
        }
        while (i + 1 <= tmp_1 - 1);
      }
    }
    int idx = 0;
    switch (Res_Len) {
      case 4:
        idx = 3;
        break;
      case 8:
        idx = 1;
        break;
      default:
        idx = 0;
    }
    int Extra = 0;
    if (idx != 0) {
      Extra = (pad[7] & 255) & idx;
    }
    save_UINT32(bt, 0, get_UINT32(pad, 1));
    bt[3] &= (byte) ((~idx & 255));
    // Only the first 8 bytes of Ctx.Nonce are compared and rewritten; AES runs only when they
    // change, so nonces that differ only in the selector bits reuse Cache.
    if (get_UINT32(Ctx.Nonce, 1) != get_UINT32(bt, 0) || get_UINT32(Ctx.Nonce, 0) != get_UINT32(pad, 0)) {
      save_UINT32(Ctx.Nonce, 0, get_UINT32(pad, 0));
      save_UINT32(Ctx.Nonce, 1, get_UINT32(bt, 0));
      SBAES.encrypt128(Ctx.Nonce, Ctx.PRF_Key, Ctx.Cache);
    }
    // XORs Res_Len bytes of the pad onto Res_Buf[0]; any other Res_Len leaves the tag untouched,
    // though Cache may still have been refreshed.
    switch (Res_Len) {
      case AES_BLOCK_LEN:
        save_UINT64(Res_Buf[0], 0, (get_UINT64(Ctx.Cache, 0) ^ get_UINT64(Res_Buf[0], 0)));
        save_UINT64(Res_Buf[0], 1, (get_UINT64(Ctx.Cache, 1) ^ get_UINT64(Res_Buf[0], 1)));
        break;
      case 12:
        save_UINT64(Res_Buf[0], 0, (get_UINT64(Ctx.Cache, 0) ^ get_UINT64(Res_Buf[0], 0)));
        save_UINT32(Res_Buf[0], 2, (get_UINT32(Ctx.Cache, 2) ^ get_UINT32(Res_Buf[0], 2)));
        break;
      case 8:
        save_UINT64(Res_Buf[0], 0, (get_UINT64(Ctx.Cache, Extra) ^ get_UINT64(Res_Buf[0], 0)));
        break;
      case 4:
        save_UINT32(Res_Buf[0], 0, (get_UINT32(Ctx.Cache, Extra) ^ get_UINT32(Res_Buf[0], 0)));
        break;
    }
    byte[][] a = {bt};
    byte[][] a2 = {pad};
    SBUtils.releaseArrays(a, a2);
  }

  /**
   * Returns a value congruent to x·y + acc mod 2^64−59, using 2^64 ≡ 59. With x = L·2^32 + R and y
   * = NL·2^32 + NR, the high cross bits and L·NL are multiplied by 59 and added to R·NR. The
   * result may still be ≥ p64; ip_Long does the last subtraction.
   */
  public final static long poly64(long x, long y, long acc) {
    int next_left = (int) (y >>> 32);
    int next_right = (int) y;
    int left = (int) (x >>> 32);
    int right = (int) x;
    long Accum = mult64(left, next_right) + mult64(next_left, right);
    long T = mult64(next_left, left);
    int Extra = (int) (Accum >>> 32);
    Accum = Accum << 32;
    T = ((Extra & 0xffffffffL) + T) * (long) 59 + mult64(next_right, right);
    T = T + Accum;
    // An unsigned sum smaller than an addend means a carry out of 64 bits, worth 2^64 ≡ 59, so 59
    // is added back.
    if (cmp64(T, Accum) < 0) {
      T = T + (long) 59;
    }
    T = T + acc;
    if (cmp64(T, acc) < 0) {
      T = T + (long) 59;
    }
    return T;
  }

  /**
   * Tag_Length counts 64-bit words of MAC[0]. A word whose high 32 bits are not all ones is hashed
   * directly. Any other word is fed as two values: p64 − 1 (2^64−60) and then the word minus 59.
   */
  public final static void poly_Hash(TUHASHContext Ctx, byte[][] MAC, int Tag_Length) {
    int l_Tag_Length = Tag_Length;
    if (0 < l_Tag_Length) {
      int i = -1;
      do {
        ++i;
        if (SBUMAC.get_UINT64(MAC[0], i) >>> 32 != 0xffffffffL) {
          Ctx.Poly_Accum[i] = poly64(Ctx.Poly_Accum[i], Ctx.Poly_Key_8[i], SBUMAC.get_UINT64(MAC[0], i));
        } else {
          Ctx.Poly_Accum[i] = poly64(Ctx.Poly_Accum[i], Ctx.Poly_Key_8[i], p64 - 1L);
          Ctx.Poly_Accum[i] = poly64(Ctx.Poly_Accum[i], Ctx.Poly_Key_8[i], SBUMAC.get_UINT64(MAC[0], i) - 59L);
        }
      }
      while (l_Tag_Length - 1 > i);
    }
  }

  /**
   * Index counts words: the value goes to bytes 4·Index..4·Index+3, least significant first.
   */
  public final static void save_UINT32(byte[] Value, int Index, int Key) {
    int p = Index << 2;
    Value[p + 0] = (byte) (Key & (int) 255);
    Value[p + 1] = (byte) ((Key & (int) 65280) >>> 8);
    Value[p + 2] = (byte) ((Key & (int) 16711680) >>> 16);
    Value[p + 3] = (byte) ((Key & (int) 4278190080L) >>> 24);
  }

  /**
   * Bytes 8·Index..8·Index+7, least significant first.
   */
  public final static void save_UINT64(byte[] Value, int Index, long Key) {
    int p = Index << 3;
    Value[p + 0] = (byte) ((int) (Key & (long) 255) & 255);
    Value[p + 1] = (byte) ((int) ((Key & (long) 65280) >>> 8) & 255);
    Value[p + 2] = (byte) ((int) ((Key & (long) 16711680) >>> 16) & 255);
    Value[p + 3] = (byte) ((int) ((Key & (long) 4278190080L) >>> 24) & 255);
    long l_Key = Key;
    Value[p + 4] = (byte) ((int) ((l_Key & (long) 1095216660480L) >>> 32) & 255);
    Value[p + 5] = (byte) ((int) ((l_Key & (long) 280375465082880L) >>> 40) & 255);
    Value[p + 6] = (byte) ((int) ((l_Key & (long) 71776119061217280L) >>> 48) & 255);
    Value[p + 7] = (byte) ((int) ((l_Key & (long) -72057594037927936L) >>> 56) & 255);
  }

  /**
   * Unlike save_UINT32, Index is a byte offset and the order is big-endian: 0x11223344 at 0 writes
   * 11 22 33 44.
   */
  public final static void store_UINT32_REVERSED(byte[] Value, int Index, int key) {
    Value[(Index + 3) + 0] = (byte) (key & (int) 255);
    Value[(Index + 3) - 1] = (byte) ((key & (int) 65280) >>> 8);
    Value[(Index + 3) - 2] = (byte) ((key & (int) 16711680) >>> 16);
    Value[(Index + 3) - 3] = (byte) ((key & (int) 4278190080L) >>> 24);
  }

  /**
   * Swaps the two 32-bit halves and passes each half through SBUtils.swapUInt32.
   */
  public final static long swapUInt64(long X) {
    int XL = (int) X;
    int XR = (int) (X >>> 32);
    int R = SBUtils.swapUInt32(XL);
    int L = SBUtils.swapUInt32(XR);
    return ((long) L & 0xffffffffL) | (((long) R & 0xffffffffL) << 32);
  }

  /** Frame of the NH routines: key and data with their base offsets, and the word indices K, D. */
  static class NhAuxVars {
    byte[] NH_Key;
    byte[] Buf;
    /**
     * Byte position of word Index is Kx + 4·(K + Index), or Dx + 4·(D + Index) for data.
     */
    int Kx;
    int Dx;
    int K;
    int D;
    int hiddenK;
    int hiddenD;
    int hiddenKx;
    int hiddenDx;
  }

  /**
   * Adds nothing to NhAuxVars; each NH width has its own frame type for its Get_Buf/Get_Key pair.
   */
  static final class NhAux4Vars extends NhAuxVars {
  }

  static final class NhAux8Vars extends NhAuxVars {
  }

  static final class NhAux12Vars extends NhAuxVars {
  }

  static final class NhAux16Vars extends NhAuxVars {
  }
}
