/*
 * Implements the RC4 stream cipher over a TRC4Context, whose TK holds the 256-byte state and whose
 * K and L hold the two indexes between calls. initialize runs expandKey on the key, zeroes both
 * indexes and copies the expanded state into TK. encrypt and decrypt then XOR the keystream into
 * the data, continuing from the saved state, so a message split across calls gives the same output
 * as one call. Both overload pairs run identical steps for encrypt and decrypt, since XOR with the
 * same keystream undoes itself.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBRC4 {
  /**
   * Capacity-checked form: OutBytes[0] carries the caller's output capacity in and the byte count
   * out. When the capacity is smaller, nothing is written, the context stays unchanged, false is
   * returned and OutBytes[0] is set to InBytes as the needed size.
   */
  public static final boolean decrypt(TRC4Context Context, byte[] InBuffer, int InBytes, byte[][] OutBuffer, int[] OutBytes) {
    boolean result;
    int I;
    int J;
    int Z;
    int I6;
    result = false;
    // unsigned comparison of the output capacity with the input length
    if ((OutBytes[0] ^ 0x80000000) >= (InBytes ^ 0x80000000)) {
      I = /*Unsigned bytes to int*/ (int)(Context.K & 255);
      J = /*Unsigned bytes to int*/ (int)(Context.L & 255);
      if (InBytes - 1 >= 0) {
        Z = 0;
        do {
          // One keystream step: advance I, add TK[I] to J, swap TK[I] and TK[J], then XOR the
          // input byte with TK[(TK[I] + TK[J]) & 255]. Right after initialize, the first step uses
          // I = 1.
          I = I + 1 & 255;
          J = (/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + J) & 255;
          I6 = Context.TK[I] & 255;
          Context.TK[I] = (byte)( Context.TK[J] & 255);
          Context.TK[J] = (byte)( I6);
          OutBuffer[0][Z] = (byte)( ((Context.TK[(/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + (Context.TK[J] & 255)) & 255] & 255) ^ (InBuffer[Z] & 255)) & 255);
          ++Z;
        } while (Z < InBytes);
      }
      // Save both indexes so the next call continues the same keystream; with InBytes 0 they are
      // stored unchanged.
      Context.L = (byte)( J);
      Context.K = (byte)( I);
      OutBytes[0] = InBytes;
      result = true;
    }
    else {
      OutBytes[0] = InBytes;
    }
    return result;
  }

  /**
   * Same steps and the same capacity and return rules as the capacity-checked decrypt.
   */
  public static final boolean encrypt(TRC4Context Context, byte[] InBuffer, int InBytes, byte[][] OutBuffer, int[] OutBytes) {
    boolean result;
    int I;
    int J;
    int Z;
    int I6;
    result = false;
    // unsigned comparison of the output capacity with the input length
    if ((OutBytes[0] ^ 0x80000000) >= (InBytes ^ 0x80000000)) {
      I = /*Unsigned bytes to int*/ (int)(Context.K & 255);
      J = /*Unsigned bytes to int*/ (int)(Context.L & 255);
      if (InBytes - 1 >= 0) {
        Z = 0;
        do {
          I = I + 1 & 255;
          J = (/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + J) & 255;
          I6 = Context.TK[I] & 255;
          Context.TK[I] = (byte)( Context.TK[J] & 255);
          Context.TK[J] = (byte)( I6);
          OutBuffer[0][Z] = (byte)( ((Context.TK[(/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + (Context.TK[J] & 255)) & 255] & 255) ^ (InBuffer[Z] & 255)) & 255);
          ++Z;
        } while (Z < InBytes);
      }
      Context.L = (byte)( J);
      Context.K = (byte)( I);
      OutBytes[0] = InBytes;
      result = true;
    }
    else {
      OutBytes[0] = InBytes;
    }
    return result;
  }

  /**
   * Resizing form: OutBuffer[0] is passed through ArrayHelper.resizeArray with a new
   * InBytes-length array, and result is never set to false.
   */
  public static final boolean decrypt(TRC4Context Context, byte[] InBuffer, byte[][] OutBuffer, int InBytes) {
    boolean result;
    int I;
    int J;
    int Z;
    int I6;
    result = true;
    OutBuffer[0] = (byte[])ArrayHelper.resizeArray(OutBuffer[0], new byte[InBytes], false, true);
    I = /*Unsigned bytes to int*/ (int)(Context.K & 255);
    J = /*Unsigned bytes to int*/ (int)(Context.L & 255);
    // InBytes itself counts down as the loop counter while Z counts up, so both stop after the
    // original InBytes bytes; a value of 0 or less skips the loop.
    if (InBytes - 1 >= 0) {
      Z = 0;
      do {
        I = I + 1 & 255;
        J = (/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + J) & 255;
        I6 = Context.TK[I] & 255;
        Context.TK[I] = (byte)( Context.TK[J] & 255);
        Context.TK[J] = (byte)( I6);
        OutBuffer[0][Z] = (byte)( ((Context.TK[(/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + (Context.TK[J] & 255)) & 255] & 255) ^ (InBuffer[Z] & 255)) & 255);
        ++Z;
      } while (--InBytes > 0);
    }
    Context.L = (byte)( J);
    Context.K = (byte)( I);
    return result;
  }

  /**
   * Same steps as the resizing decrypt overload, including the countdown of InBytes and the saved
   * indexes.
   */
  public static final boolean encrypt(TRC4Context Context, byte[] InBuffer, byte[][] OutBuffer, int InBytes) {
    boolean result;
    int I;
    int J;
    int Z;
    int I6;
    result = true;
    OutBuffer[0] = (byte[])ArrayHelper.resizeArray(OutBuffer[0], new byte[InBytes], false, true);
    I = /*Unsigned bytes to int*/ (int)(Context.K & 255);
    J = /*Unsigned bytes to int*/ (int)(Context.L & 255);
    if (InBytes - 1 >= 0) {
      Z = 0;
      do {
        I = I + 1 & 255;
        J = (/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + J) & 255;
        I6 = Context.TK[I] & 255;
        Context.TK[I] = (byte)( Context.TK[J] & 255);
        Context.TK[J] = (byte)( I6);
        OutBuffer[0][Z] = (byte)( ((Context.TK[(/*Unsigned bytes to int*/ (int)(Context.TK[I] & 255) + (Context.TK[J] & 255)) & 255] & 255) ^ (InBuffer[Z] & 255)) & 255);
        ++Z;
      } while (--InBytes > 0);
    }
    Context.L = (byte)( J);
    Context.K = (byte)( I);
    return result;
  }

  /**
   * Runs the RC4 key schedule into ExpandedKey, which must hold at least 256 bytes. Keys of 1 to
   * 32 bytes are accepted; null or any other length throws EElEncryptionError.
   */
  public static final void expandKey(byte[] Key, byte[] ExpandedKey) {
    byte I;
    int Y;
    int Z;
    int KeyBytes;
    byte[] BA;
    BA = new byte[256];
    KeyBytes = (Key != null) ? Key.length : 0;
    if ((KeyBytes <= 0) || (KeyBytes > 32)) {
      throw new EElEncryptionError("Invalid key size [%d bits]");
    }
    // Fill ExpandedKey with the identity 0..255 and BA with the key repeated cyclically, eight
    // entries per pass; for example, a 3 byte key k0 k1 k2 gives BA = k0 k1 k2 k0 k1 k2 and so on.
    // Because 256 is a multiple of 8, the 32 passes cover every index exactly once.
    Z = 0;
    do {
      ExpandedKey[Z] = (byte)( Z & 255);
      BA[Z] = (byte)( Key[Z % KeyBytes] & 255);
      ExpandedKey[Z + 1] = (byte)( (Z + 1) & 255);
      BA[Z + 1] = (byte)( Key[(Z + 1) % KeyBytes] & 255);
      ExpandedKey[Z + 2] = (byte)( (Z + 2) & 255);
      BA[Z + 2] = (byte)( Key[(Z + 2) % KeyBytes] & 255);
      ExpandedKey[Z + 3] = (byte)( (Z + 3) & 255);
      BA[Z + 3] = (byte)( Key[(Z + 3) % KeyBytes] & 255);
      ExpandedKey[Z + 4] = (byte)( (Z + 4) & 255);
      BA[Z + 4] = (byte)( Key[(Z + 4) % KeyBytes] & 255);
      ExpandedKey[Z + 5] = (byte)( (Z + 5) & 255);
      BA[Z + 5] = (byte)( Key[(Z + 5) % KeyBytes] & 255);
      ExpandedKey[Z + 6] = (byte)( (Z + 6) & 255);
      BA[Z + 6] = (byte)( Key[(Z + 6) % KeyBytes] & 255);
      ExpandedKey[Z + 7] = (byte)( (Z + 7) & 255);
      BA[Z + 7] = (byte)( Key[(Z + 7) % KeyBytes] & 255);
      Z += 8;
    } while (Z <= 255);
    Y = 0;
    Z = 0;
    do {
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z] & 255) + Y) + (BA[Z] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z] & 255);
      ExpandedKey[Z] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 1] & 255) + Y) + (BA[Z + 1] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 1] & 255);
      ExpandedKey[Z + 1] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 2] & 255) + Y) + (BA[Z + 2] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 2] & 255);
      ExpandedKey[Z + 2] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 3] & 255) + Y) + (BA[Z + 3] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 3] & 255);
      ExpandedKey[Z + 3] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 4] & 255) + Y) + (BA[Z + 4] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 4] & 255);
      ExpandedKey[Z + 4] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 5] & 255) + Y) + (BA[Z + 5] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 5] & 255);
      ExpandedKey[Z + 5] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 6] & 255) + Y) + (BA[Z + 6] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 6] & 255);
      ExpandedKey[Z + 6] = (byte)( I);
      Y = (int)(((/*Unsigned bytes to int*/ (int)(ExpandedKey[Z + 7] & 255) + Y) + (BA[Z + 7] & 255)) & 255);
      I = (byte)( ExpandedKey[Y] & 255);
      ExpandedKey[Y] = (byte)( ExpandedKey[Z + 7] & 255);
      ExpandedKey[Z + 7] = (byte)( I);
      Z += 8;
    } while (Z <= 255);
  }

  /**
   * Must run on a context before encrypt or decrypt. It expands the key into a fresh 256-byte
   * array, zeroes both indexes and copies the array into Context.TK, which must hold 256 bytes, so
   * the keystream starts at its first byte.
   */
  public static final void initialize(TRC4Context Context, byte[] Key) {
    byte[] ExpandedKey;
    ExpandedKey = new byte[256];
    expandKey(Key, ExpandedKey);
    Context.L = 0;
    Context.K = 0;
    SBBufferUtils.sbMove(ExpandedKey, 0, Context.TK, 0, 256);
  }

  /**
   * Returns true and leaves the context untouched.
   */
  public static final boolean nFinalize(TRC4Context Context) {
    boolean result;
    result = true;
    return result;
  }

}
