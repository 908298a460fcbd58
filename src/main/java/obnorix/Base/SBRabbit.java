/*
 * Generates a keystream from a 16-byte key and an optional IV and XORs it into data 16 bytes at a
 * time. rabbit_Init packs the key into eight 16-bit words, expands them into eight state words X
 * and eight counter words C, runs four rounds of counter update and state mixing, and saves a
 * snapshot in Rabbit_Master. rabbit_IVInit restores the working state Rabbit from that snapshot,
 * folds the IV into the counters and runs four more rounds. rabbit_Cipher advances the working
 * state once per block and XORs the extracted keystream into the destination. rabbit_Init must run
 * first; the one-bit Carry carries over from each counter update into the next.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBRabbit
{
  /**
   * WORDSIZE is 2^32, used both as the modulus for 32-bit sums and as the overflow threshold for
   * the counter carry; WORDMASK keeps the low 32 bits of a long.
   */
  static long /*unsigned long*/ WORDSIZE = 4294967296L;
  static long /*unsigned long*/ WORDMASK = 4294967295L;
  /**
   * Eight 32-bit constants that the counter system adds into C on every step; filled once by the
   * static block below.
   */
  static int[/*fixed*/] /*unsigned long[]*/ _Rabbit_CounterSystem$$19$A;

  static
  {
      // Fills the eight counter constants from the packed string; the count argument must match
      // the array length of 8.
      ArrayHelper.unpackInts("\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3",
              _Rabbit_CounterSystem$$19$A = new int[8], 8);
  }
    
  /**
   * Adds x and c as unsigned 32-bit values mod 2^32, squares the sum in a long and XORs the high
   * word with the low word. The square can exceed the signed long range, but long multiplication
   * wraps mod 2^64 and >>> is unsigned, so both halves stay exact. Example: x=0x10000, c=0 gives
   * a=65536, b=2^32, low word 0, high word 1, so the result is 1.
   */
  public static final /*unsigned long*/ int g_Function(RabbitNextStateScope scope, /*unsigned long*/ int x, /*unsigned long*/ int c)
  {
      /*unsigned long*/ long a, b, result = 0L;
      a = ArrayHelper.modulo(WORDSIZE, (x & 4294967295L) + (c & 4294967295L));
      b = (a * a);
      result = ((b & WORDMASK) ^ ((b >>> 32) & WORDMASK));
      return (int)result;
  }
  
  /**
   * Rotates x left by n bits. Java int shifts use only the low five bits of the count, so n=16
   * gives x<<16 | x>>>16, and n=0 gives x | x>>>0, which is x.
   */
  public static final /*unsigned long*/ int rrl(RabbitNextStateScope scope, /*unsigned long*/ int x, /*unsigned char*/ byte n)
  {
      /*unsigned long*/ long result = 0L;
      result = (x << (n & 255) | x >>> (32 - n & 255));
      return (int)result;
  }
  
  /**
   * XORs one 16-byte block of s at dbBlockOffset with keystream and writes it to d[0] at the same
   * offset. Both arrays need at least dbBlockOffset+16 bytes. Each keystream pair comes from the
   * 16-bit halves of two state words and is applied low byte first, so bytes 0 and 1 use the high
   * half of X[5] XORed with the low half of X[0].
   */
  public static final void extract(RabbitCipherScope scope, Rabbit_Instance Rabbit, final /*unsigned char[]*/ byte[] s, /*unsigned char[][]*/ byte[][] d, /*unsigned long*/ int dbBlockOffset)
  {
      /*unsigned short*/ short hivalue;
      // The short is sign-extended when promoted for >>> 8, but the & 255 below keeps only bits 8
      // to 15, which is the needed high byte.
      hivalue = (/*unsigned short*/ short)((Rabbit.X[5] >>> 16) ^ (Rabbit.X[0] & 65535));
      d[0][dbBlockOffset+0] = (byte)((short)(((s[dbBlockOffset+0] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+1] = (byte)((short)(((s[dbBlockOffset+1] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[3] & 65535) ^ (Rabbit.X[0] >>> 16));
      d[0][dbBlockOffset+2] = (byte)((short)(((s[dbBlockOffset+2] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+3] = (byte)((short)(((s[dbBlockOffset+3] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[7] >>> 16) ^ (Rabbit.X[2] & 65535));
      d[0][dbBlockOffset+4] = (byte)((short)(((s[dbBlockOffset+4] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+5] = (byte)((short)(((s[dbBlockOffset+5] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[5] & 65535) ^ (Rabbit.X[2] >>> 16));
      d[0][dbBlockOffset+6] = (byte)((short)(((s[dbBlockOffset+6] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+7] = (byte)((short)(((s[dbBlockOffset+7] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[1] >>> 16) ^ (Rabbit.X[4] & 65535));
      d[0][dbBlockOffset+8] = (byte)((short)(((s[dbBlockOffset+8] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+9] = (byte)((short)(((s[dbBlockOffset+9] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[7] & 65535) ^ (Rabbit.X[4] >>> 16));
      d[0][dbBlockOffset+10] = (byte)((short)(((s[dbBlockOffset+10] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+11] = (byte)((short)(((s[dbBlockOffset+11] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[3] >>> 16) ^ (Rabbit.X[6] & 65535));
      d[0][dbBlockOffset+12] = (byte)((short)(((s[dbBlockOffset+12] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+13] = (byte)((short)(((s[dbBlockOffset+13] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
      hivalue = (/*unsigned short*/ short)((Rabbit.X[1] & 65535) ^ (Rabbit.X[6] >>> 16));
      d[0][dbBlockOffset+14] = (byte)((short)(((s[dbBlockOffset+14] & 255) ^ (hivalue & 255)) & 255));
      d[0][dbBlockOffset+15] = (byte)((short)(((s[dbBlockOffset+15] & 255) ^ ((hivalue >>> 8) & 255)) & 255));
  }
  
  /**
   * Builds four 32-bit words from IV bytes 0 to 7, each from four bytes with the lowest-indexed
   * byte of a pair in the lower position. It XORs each word into two counters four apart, C[i] and
   * C[i+4]. Bytes past index 7 are never read.
   */
  public static final void keyIVInit(RabbitIVInitScope scope, Rabbit_Instance Rabbit, final /*unsigned char[]*/ byte[] IV)
  {
      /*unsigned long*/ int IV01_23, IV03_45, IV06_67, IV02_13;
      IV01_23 = ((/*unsigned long*/ int)(IV[1] & 255) << 8 | (/*unsigned long*/ int)(IV[0] & 255) | (/*unsigned long*/ int)(IV[2] & 255) << 16 | (/*unsigned long*/ int)(IV[3] & 255) << 24);
      IV03_45 = ((/*unsigned long*/ int)(IV[3] & 255) << 8 | (/*unsigned long*/ int)(IV[2] & 255) | (/*unsigned long*/ int)(IV[6] & 255) << 16 | (/*unsigned long*/ int)(IV[7] & 255) << 24);
      IV06_67 = ((/*unsigned long*/ int)(IV[5] & 255) << 8 | (/*unsigned long*/ int)(IV[4] & 255) | (/*unsigned long*/ int)(IV[6] & 255) << 16 | (/*unsigned long*/ int)(IV[7] & 255) << 24);
      IV02_13 = ((/*unsigned long*/ int)(IV[1] & 255) << 8 | (/*unsigned long*/ int)(IV[0] & 255) | (/*unsigned long*/ int)(IV[4] & 255) << 16 | (/*unsigned long*/ int)(IV[5] & 255) << 24);
      Rabbit.C[0] ^= IV01_23;
      Rabbit.C[1] ^= IV03_45;
      Rabbit.C[2] ^= IV06_67;
      Rabbit.C[3] ^= IV02_13;
      Rabbit.C[4] ^= IV01_23;
      Rabbit.C[5] ^= IV03_45;
      Rabbit.C[6] ^= IV06_67;
      Rabbit.C[7] ^= IV02_13;
  }
  
  /**
   * Expands the eight 16-bit key words in K into X and C for j = 0 to 7. Even j: X[j] =
   * K[j+1]:K[j] and C[j] = K[j+4]:K[j+5]. Odd j: X[j] = K[j+5]:K[j+4] and C[j] = K[j]:K[j+1].
   * Indexes wrap mod 8 and the first word is the high half. The ORs do not overlap only because
   * each K value fits in 16 bits, as rabbit_Init ensures.
   */
  public static final void keyInit(RabbitInitScope scope, Rabbit_Instance Rabbit)
  {
      int keyIndex = 255;
      do
      {
          // Starting at 255 makes the first increment wrap to 0.
          keyIndex = (int)((keyIndex + 1) & 255);
          if ((keyIndex % 2) != 1)
          {
              Rabbit.X[keyIndex] = (/*unsigned long*/ int)((/*unsigned long*/ int)(Rabbit.K[(keyIndex + 1) % 8]) << 16 | (/*unsigned long*/ int)(Rabbit.K[keyIndex]));
              Rabbit.C[keyIndex] = (/*unsigned long*/ int)((/*unsigned long*/ int)(Rabbit.K[(keyIndex + 4) % 8]) << 16 | (/*unsigned long*/ int)(Rabbit.K[(keyIndex + 5) % 8]));
          }
          else
          {
              Rabbit.X[keyIndex] = (/*unsigned long*/ int)((/*unsigned long*/ int)(Rabbit.K[(keyIndex + 5) % 8]) << 16 | (/*unsigned long*/ int)(Rabbit.K[(keyIndex + 4) % 8]));
              Rabbit.C[keyIndex] = (/*unsigned long*/ int)((/*unsigned long*/ int)(Rabbit.K[keyIndex]) << 16 | (/*unsigned long*/ int)(Rabbit.K[(keyIndex + 1) % 8]));
          }
      }
      while (!(keyIndex == 7));
  }
  
  /**
   * Adds the previous carry and the matching constant to each counter in 64-bit arithmetic and
   * keeps the low 32 bits. Carry becomes 1 when the sum reaches 2^32. The carry ripples from C[0]
   * to C[7], and the last carry enters C[0] on the next call. Example: C[i]=0xFFFFFFFF, constant
   * 1, carry 0 gives tsum=2^32, so C[i] becomes 0 and Carry becomes 1.
   */
  public static final void _Rabbit_CounterSystem(Rabbit_Instance Rabbit)
  {
      int index = 255;
      /*unsigned long long*/ long tsum = 0;
      do
      {
          index = (int)(((index + 1) & 255));
          tsum = ((long)(Rabbit.Carry & 255) + (Rabbit.C[index] & 4294967295L) + (_Rabbit_CounterSystem$$19$A[index] & 4294967295L));
          Rabbit.Carry = (byte)(((long)(WORDSIZE) > (tsum)? 0 : 1));
          Rabbit.C[index] = (/*unsigned long*/ int)(WORDMASK & tsum);
      }
      while (!(index == 7));
  }
  
  /**
   * All eight g values are computed before any X is overwritten because each new X word reads
   * three of them. Indexes wrap mod 8. For even i, X[i] = g[i] + rot16(g[i-1]) + rot16(g[i-2]).
   * For odd i, X[i] = g[i] + rot8(g[i-1]) + g[i-2]. Each sum is below 3·2^32, so it fits in the
   * long before the mod 2^32 reduction.
   */
  public static final void _Rabbit_NextState(Rabbit_Instance Rabbit)
  {
      RabbitNextStateScope scope = new RabbitNextStateScope();
      /*unsigned long*/ int[/*fixed*/] g = new int[8];
      /*unsigned long long*/ long tsum = 0;
      for (int i = 0; i < 8; i++)
      {
          g[i] = g_Function(scope, Rabbit.X[i], Rabbit.C[i]);
      }
      tsum = (rrl(scope, g[7], (byte)16) & 4294967295L);
      tsum += (g[0] & 4294967295L);
      tsum += (rrl(scope, g[6], (byte)16) & 4294967295L);
      Rabbit.X[0] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (g[7] & 4294967295L);
      tsum += (rrl(scope, g[0], (byte)8) & 4294967295L);
      tsum += (g[1] & 4294967295L);
      Rabbit.X[1] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (rrl(scope, g[1], (byte)16) & 4294967295L);
      tsum += (g[2] & 4294967295L);
      tsum += (rrl(scope, g[0], (byte)16) & 4294967295L);
      Rabbit.X[2] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (g[1] & 4294967295L);
      tsum += (rrl(scope, g[2], (byte)8) & 4294967295L);
      tsum += (g[3] & 4294967295L);
      Rabbit.X[3] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (rrl(scope, g[3], (byte)16) & 4294967295L);
      tsum += (g[4] & 4294967295L);
      tsum += (rrl(scope, g[2], (byte)16) & 4294967295L);
      Rabbit.X[4] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (g[3] & 4294967295L);
      tsum += (rrl(scope, g[4], (byte)8) & 4294967295L);
      tsum += (g[5] & 4294967295L);
      Rabbit.X[5] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (rrl(scope, g[5], (byte)16) & 4294967295L);
      tsum += (g[6] & 4294967295L);
      tsum += (rrl(scope, g[4], (byte)16) & 4294967295L);
      Rabbit.X[6] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
      tsum = (g[5] & 4294967295L);
      tsum += (rrl(scope, g[6], (byte)8) & 4294967295L);
      tsum += (g[7] & 4294967295L);
      Rabbit.X[7] = (/*unsigned long*/ int)ArrayHelper.modulo(WORDSIZE, tsum);
  }
  
  /**
   * Destination is a one-slot holder whose array must already exist and match Source in length, a
   * multiple of 16. Null Source and a null Destination[0] both count as length 0, pass both checks
   * and produce no blocks. A 48-byte input gives BlockCount 3 at offsets 0, 16 and 32. The working
   * state advances with every block, so a later call continues the keystream instead of restarting
   * it.
   */
  public static final void rabbit_Cipher(Rabbit_Context Rabbit_Context, final /*unsigned char[]*/ byte[] Source, /*unsigned char[][]*/ byte[][] Destination)
  {
      RabbitCipherScope scope = new RabbitCipherScope();
      byte[] destinationData = Destination[0];
      int destinationLength = destinationData != null ? destinationData.length : 0;
      if ((Source != null ? Source.length : 0) != destinationLength)
      {
          // sneakyThrow itself throws; the throw keyword only satisfies the compiler's flow
          // checks.
          throw sneakyThrow(new Exception("Source and Destination data vectors must have the same size!"));
      }
      else
      {
          if (destinationLength % 16 != 0)
          {
              throw sneakyThrow(new Exception("Destination data vector must have length based on 16!"));
          }
          else
          {
              /*unsigned long*/ int BlockCount = (/*unsigned long*/ int)(destinationLength >>> 4);
              if (BlockCount >= 1)
              {
                  /*unsigned long*/ int blockIndex = (int)0;
                  do
                  {
                      _Rabbit_CounterSystem(Rabbit_Context.Rabbit);
                      _Rabbit_NextState(Rabbit_Context.Rabbit);
                      // Slot 0 is set to the caller's array before extract runs, so extract writes
                      // straight into Destination[0].
                      byte[][] tmpDestination = new byte[1][];
                      ArrayHelper.initArrays(tmpDestination, 0);
                      tmpDestination[0] = Destination[0];
                      extract(scope, Rabbit_Context.Rabbit, Source, tmpDestination, (/*unsigned long*/ int)(blockIndex << 4));
                      Destination[0] = tmpDestination[0];
                      blockIndex++;
                  }
                  while (!(BlockCount <= blockIndex));
              }
          }
      }
  }
  
  /**
   * Restores the working state from the master snapshot each time, so every IV starts from the
   * same keyed state however much data has been processed. Lengths other than 8 or 16, and null,
   * are rejected.
   */
  public static final void rabbit_IVInit(Rabbit_Context Rabbit_Context, final /*unsigned char[]*/ byte[] IV)
  {
      RabbitIVInitScope scope = new RabbitIVInitScope();
      if (IV == null || (IV.length != 8 && IV.length != 16))
      {
          throw sneakyThrow(new Exception("IV-Key must be 8 or 16 bytes!"));
      }
      else
      {
          for (int i = 0; i < 8; i++)
          {
              Rabbit_Context.Rabbit.X[i] = Rabbit_Context.Rabbit_Master.X[i];
              Rabbit_Context.Rabbit.C[i] = Rabbit_Context.Rabbit_Master.C[i];
          }
          Rabbit_Context.Rabbit.Carry = Rabbit_Context.Rabbit_Master.Carry;
          keyIVInit(scope, Rabbit_Context.Rabbit, IV);
          for (int round = 0; round < 4; round++)
          {
              _Rabbit_CounterSystem(Rabbit_Context.Rabbit);
              _Rabbit_NextState(Rabbit_Context.Rabbit);
          }
      }
  }
  
  /**
   * Accepts exactly 16 bytes and builds each K word from two bytes with the lower-indexed byte in
   * the lower position. Example: Key[0]=0x34, Key[1]=0x12 gives K[0]=0x1234.
   */
  public static final void rabbit_Init(Rabbit_Context Rabbit_Context, final /*unsigned char[]*/ byte[] Key)
  {
      RabbitInitScope scope = new RabbitInitScope();
      if (Key == null || (Key.length != 16))
      {
          throw sneakyThrow(new Exception("Key must be 16-bytes!"));
      }
      else
      {
          for (int i = 0; i < 8; i++)
          {
              Rabbit_Context.Rabbit.K[i] = (/*unsigned long*/ int)((/*unsigned long*/ int)(Key[(i << 1) + 1] & 255) << 8 | (/*unsigned long*/ int)(Key[i << 1] & 255));
          }
          // Clears any carry left from earlier use so it cannot enter the first counter update.
          Rabbit_Context.Rabbit.Carry = 0;
          keyInit(scope, Rabbit_Context.Rabbit);
          for (int round = 0; round < 4; round++)
          {
              _Rabbit_CounterSystem(Rabbit_Context.Rabbit);
              _Rabbit_NextState(Rabbit_Context.Rabbit);
          }
          for (int i = 0; i < 8; i++)
          {
              // XORs each counter with the state word four places away, so C[0] takes X[4] and
              // C[4] takes X[0]. X is only read here, so the loop order does not matter.
              Rabbit_Context.Rabbit.C[i] = (/*unsigned long*/ int)(Rabbit_Context.Rabbit.C[i] ^ Rabbit_Context.Rabbit.X[((i + 4) % 8)]);
          }
          // Saves the keyed state so rabbit_IVInit can restore it.
          for (int i = 0; i < 8; i++)
          {
              Rabbit_Context.Rabbit_Master.X[i] = (/*unsigned long*/ int)Rabbit_Context.Rabbit.X[i];
              Rabbit_Context.Rabbit_Master.C[i] = (/*unsigned long*/ int)Rabbit_Context.Rabbit.C[i];
          }
          Rabbit_Context.Rabbit_Master.Carry = (byte)Rabbit_Context.Rabbit.Carry;
      }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
      // The cast to T is erased at runtime, so the original exception object is thrown unchanged.
      // The RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
  }
}
