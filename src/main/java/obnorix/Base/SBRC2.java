/*
 * Implements the RC2 block cipher on 64-bit blocks, plus the ASN.1 encoding that carries its IV
 * and effective key bits. expandKey must run first: it turns a 1 to 128 byte key into 64
 * sixteen-bit round words. encrypt and decrypt then read those words for one block held as two
 * ints, A[0] with the low two words and B[0] with the high two. RC2Box is filled once by the
 * static initializer and is used only by expandKey. parseASN1Params and writeASN1Params map
 * between an effective key bit count and its encoded integer.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBRC2 {
  /**
   * Eight bytes, the size of the block that encrypt and decrypt process as two 32-bit halves.
   */
  public static final byte TRC2BufferSize = 8;
  /**
   * Word count of the key schedule: 16 rounds times 4 words per round, indexed as (round << 2) +
   * 0..3.
   */
  public static final byte TRC2ExpandedKeyLength = 64;
  /**
   * 256-entry table filled by the static initializer; expandKey indexes it with values masked to
   * 0..255, so every lookup stays in range.
   */
  static byte[] RC2Box;


  /**
   * Inverts encrypt by running rounds 15 down to 0 and handling the words in the order 3, 2, 1, 0.
   * Each word is rotated right by 5, 3, 2 or 1 (left by 11, 13, 14 or 15 within 16 bits), and then
   * the same mixing term that encrypt added is subtracted.
   */
  public static final void decrypt(int[] A, int[] B, short[] ExpandedKey) {
    int Value0;
    int Value1;
    int Value2;
    int Value3;
    // Unpack the block into four 16-bit words, taking the low half of each int first.
    Value0 = A[0] & 65535;
    Value1 = A[0] >>> 16 & 65535;
    Value2 = B[0] & 65535;
    Value3 = B[0] >>> 16 & 65535;
    {
      int i = 16;
      do {
        --i;
        // The trailing & 65535 keeps the difference in 16 bits, so a negative result wraps like an
        // unsigned word; for example, 3 - 5 gives 65534.
        Value3 = ((Value3 << 11 | Value3 >>> 5) & 65535) - ((~Value2 & 65535 & Value0 & 65535) + (Value1 & Value2 & 65535) + (ExpandedKey[(i << 2) + 3] & 65535)) & 65535;
        Value2 = ((Value2 << 13 | Value2 >>> 3) & 65535) - ((~Value1 & 65535 & Value3 & 65535) + (Value0 & Value1 & 65535) + (ExpandedKey[(i << 2) + 2] & 65535)) & 65535;
        Value1 = ((Value1 << 14 | Value1 >>> 2) & 65535) - ((~Value0 & 65535 & Value2 & 65535) + (Value3 & Value0 & 65535) + (ExpandedKey[(i << 2) + 1] & 65535)) & 65535;
        Value0 = ((Value0 << 15 | Value0 >>> 1) & 65535) - ((~Value3 & 65535 & Value1 & 65535) + (Value2 & Value3 & 65535) + (ExpandedKey[(i << 2)] & 65535)) & 65535;
        // Undo the mash after round 11 and after round 5, because the rounds run backwards here: 5
        // rounds, mash, 6 rounds, mash, 5 rounds, mirroring encrypt's mash after its rounds 4 and
        // 10.
        if ((i == 5) || (i == 11)) {
          // Value3 is left unmasked until the end and may go negative; only its low 6 bits are
          // read as an index, and two's complement keeps those bits correct.
          Value3 = Value3 - (ExpandedKey[Value2 & 63] & 65535);
          Value2 = Value2 - (ExpandedKey[Value1 & 63] & 65535) & 65535;
          Value1 = Value1 - (ExpandedKey[Value0 & 63] & 65535) & 65535;
          Value0 = Value0 - (ExpandedKey[Value3 & 63] & 65535) & 65535;
          Value3 = Value3 & 65535;
        }
      } while (i > 0);
    }
    // Repack the words with the same layout used when unpacking the input.
    A[0] = (Value1 << 16 | Value0);
    B[0] = (Value3 << 16 | Value2);
  }

  /**
   * Runs 16 mixing rounds, i = 0..15. In each round, every word in turn is combined by
   * IntMath.sumFour with two bitwise functions of the other words and round word 4i+k. The result
   * is cut to 16 bits and rotated left by 1, 2, 3 or 5.
   */
  public static final void encrypt(int[] A, int[] B, short[] ExpandedKey) {
    int Value0;
    int Value1;
    int Value2;
    int Value3;
    Value0 = A[0] & 65535;
    Value1 = A[0] >>> 16 & 65535;
    Value2 = B[0] & 65535;
    Value3 = B[0] >>> 16 & 65535;
    {
      // Starts at -1 so that the pre-increment makes the first round 0; the loop ends after round
      // 15.
      int i = (0 - 1);
      do {
        ++i;
        Value0 = (IntMath.sumFour(~Value3 & 65535 & Value1 & 65535, Value0, Value2 & Value3 & 65535, ExpandedKey[(i << 2)] & 65535) & 65535);
        Value0 = (Value0 << 1 | Value0 >>> 15) & 65535;
        Value1 = (IntMath.sumFour(~Value0 & 65535 & Value2 & 65535, Value1, Value3 & Value0 & 65535, ExpandedKey[(i << 2) + 1] & 65535) & 65535);
        Value1 = (Value1 << 2 | Value1 >>> 14) & 65535;
        Value2 = (IntMath.sumFour(~Value1 & 65535 & Value3 & 65535, Value2, Value0 & Value1 & 65535, ExpandedKey[(i << 2) + 2] & 65535) & 65535);
        Value2 = (Value2 << 3 | Value2 >>> 13) & 65535;
        Value3 = (IntMath.sumFour(~Value2 & 65535 & Value0 & 65535, Value3, Value1 & Value2 & 65535, ExpandedKey[(i << 2) + 3] & 65535) & 65535);
        Value3 = (Value3 << 5 | Value3 >>> 11) & 65535;
        // Mash after rounds 4 and 10 (the 5th and 11th). Each word adds the schedule word selected
        // by the low 6 bits of the word before it, and Value0 uses the current Value3.
        if ((i == 4) || (i == 10)) {
          Value0 = Value0 + (ExpandedKey[Value3 & 63] & 65535);
          Value1 = Value1 + (ExpandedKey[Value0 & 63] & 65535);
          Value2 = Value2 + (ExpandedKey[Value1 & 63] & 65535);
          Value3 = Value3 + (ExpandedKey[Value2 & 63] & 65535) & 65535;
          // The other three sums are masked only after all four additions; the indexes read only
          // bits 0 to 5, which a carry above bit 15 cannot change.
          Value2 = Value2 & 65535;
          Value1 = Value1 & 65535;
          Value0 = Value0 & 65535;
        }
      } while (i < 15);
    }
    A[0] = (Value1 << 16 | Value0);
    B[0] = (Value3 << 16 | Value2);
  }

  /**
   * Builds the 64-word schedule from a 1 to 128 byte key in a 128-byte work buffer. Shorter or
   * longer keys, including null, throw EElEncryptionError, and ExpandedKey must hold at least 64
   * entries.
   */
  public static final void expandKey(byte[] Key, short[] ExpandedKey) {
    byte[] Buf;
    byte Value0;
    int i;
    int KeyLen;
    int Bits;
    int T;
    int TM;
    Buf = new byte[128];
    KeyLen = (Key != null) ? Key.length : 0;
    if ((KeyLen <= 0) || (KeyLen > 128)) {
      throw new EElEncryptionError("Invalid key size [%d bits]");
    }
    Bits = KeyLen << 3;
    T = KeyLen;
    // Bits is always a whole number of bytes, so Bits & 7 is 0 and TM is 255 >>> 0 = 255. For
    // example, a 5 byte key gives Bits 40 and TM 255, and T is later recomputed as 5.
    TM = 255 >>> (int)((8 - (Bits & 7)) % 8) & 255;
    for (i = 0; i < 128; ++i) {
      Buf[i] = 0;
    }
    if (KeyLen - 1 >= 0) {
      i = 0;
      do {
        Buf[i] = (byte)( Key[i] & 255);
        ++i;
      } while (KeyLen > i);
    }
    // Stretch the key to 128 bytes through the permutation table
    if (T <= 127) {
      do {
        // Each new byte is the table entry at (the byte KeyLen positions back + the previous byte)
        // & 255. With a 128-byte key, T starts at 128 and this loop is skipped.
        Buf[T] = (byte)( RC2Box[(int)(Buf[T - KeyLen] & 255) + (/*Unsigned bytes to int*/ (int)(Buf[T - 1] & 255)) & 255] & 255);
        if (T >= 127) {
          break;
        }
        ++T;
      } while (true);
    }
    // Reduce the effective key length and mix backwards
    T = (Bits + 7) >>> 3;
    // Replace the first byte of the last T bytes with its table image under mask TM.
    Value0 = RC2Box[(TM & (/*Unsigned bytes to int*/ (int)(Buf[128 - T] & 255))) & 255];
    Buf[128 - T] = (byte)( Value0 & 255);
    if (127 - T >= 0) {
      i = 127 - T;
      do {
        // Walks from index 127 - T down to 0, deriving each byte from its right neighbour and the
        // byte T positions later. For a 128-byte key, 127 - T is -1 and nothing runs.
        Buf[i] = (byte)( RC2Box[(/*Unsigned bytes to int*/ (int)(Buf[i + 1] & 255) ^ /*Unsigned bytes to int*/ (int)(Buf[i + T] & 255)) & 255] & 255);
        if (i <= 0) {
          break;
        }
        --i;
      } while (true);
    }
    i = (0 - 1);
    do {
      ++i;
      // Pack bytes 2i and 2i+1 little-endian into word i, for i = 0..63; Bits is reused as the
      // high-byte temporary.
      T = i << 1;
      Bits = ((Buf[T + 1] & 255) << 8 & 65535);
      ExpandedKey[i] = (short)( ((Buf[T] & 255) + Bits & 65535));
    } while (i < 63);
  }

  /**
   * Reads a DER SEQUENCE holding an optional INTEGER followed by an OCTET STRING. Returns true
   * only when the buffer holds exactly one SEQUENCE element and both fields check out, and
   * EffKeyBits[0] may already be written when false comes back.
   */
  public static final boolean parseASN1Params(byte[] Value, byte[][] IV, int[] EffKeyBits) {
    boolean result;
    TElASN1ConstrainedTag Tag;
    TElASN1ConstrainedTag Seq;
    int I;
    int S;
    result = false;
    Tag = TElASN1ConstrainedTag.createInstance();
    try {
      if (!Tag.loadFromBuffer(Value, 0, (Value != null) ? Value.length : 0) || (Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)( 48), true)) {
        return result;
      }
      Seq = (TElASN1ConstrainedTag) (Tag.getField(0));
      if (Seq.getCount() < 1) {
        return result;
      }
      I = 0;
      if (!Seq.getField(I).checkType((byte)( 2), false)) {
        EffKeyBits[0] = 32;
      }
      else {
        S = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (Seq.getField(I)));
        // Map the stored integer: 160 gives 40, 120 gives 64 and 58 gives 128. Any value from 256
        // up is taken as the bit count itself, and any other value below 256 fails the parse.
        switch (S) {
          case 160:
            EffKeyBits[0] = 40;
            break;
          case 120:
            EffKeyBits[0] = 64;
            break;
          case 58:
            EffKeyBits[0] = 128;
            break;
          default:
            if (S >= 256) {
              EffKeyBits[0] = S;
            }
            else {
              return result;
            }
        }
        ++I;
      }
      // The IV field must sit at index I; if it is missing or is not an OCTET STRING, the method
      // returns false.
      if ((Seq.getCount() <= I) || !Seq.getField(I).checkType((byte)( 4), false)) {
        return result;
      }
      IV[0] = ((TElASN1SimpleTag) (Seq.getField(I))).getContent();
      result = true;
    }
    finally {
      // Runs on every return path. Tag goes through a one-element holder so that
      // SBUtils.freeAndNil can reset the reference, which is then read back.
      Object[] ptr__Tag = new Object[]{Tag};
      SBUtils.freeAndNil(ptr__Tag);
      Tag = (TElASN1ConstrainedTag)ptr__Tag[0];
    }
    return result;
  }

  /**
   * Counterpart of parseASN1Params. EffKeyBits 32 writes no INTEGER; 128, 64 and 40 are written as
   * 58, 120 and 160, and any other value is written unchanged. The IV follows as an OCTET STRING.
   */
  public static final void writeASN1Params(byte[] IV, int EffKeyBits, byte[][] Value) {
    TElASN1ConstrainedTag Tag;
    int I;
    TElASN1SimpleTag Child;
    byte[][] ptr__Value;
    Tag = TElASN1ConstrainedTag.createInstance();
    try {
      Tag.setTagId((byte)( 48));
      if (EffKeyBits != 32) {
        I = EffKeyBits;
        switch (I) {
          case 128:
            EffKeyBits = 58;
            break;
          case 64:
            EffKeyBits = 120;
            break;
          case 40:
            EffKeyBits = 160;
            break;
        }
        Child = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        Child.setTagId((byte)( 2));
        SBASN1Tree.asn1WriteInteger(Child, EffKeyBits);
      }
      Child = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
      Child.setTagId((byte)( 4));
      Child.setContent(IV);
      // Serialize with a holder for Value[0] and a Size starting at 0, resize Value[0] to the
      // reported Size, and repeat the call into that buffer; the last resize cuts Value[0] to the
      // final Size.
      ptr__Value = new byte[][]{Value[0]};
      int[] Size = new int[]{0};
      Tag.saveToBuffer(ptr__Value, Size);
      Value[0] = ptr__Value[0];
      Value[0] = (byte[])ArrayHelper.resizeArray(Value[0], new byte[Size[0]], false, true);
      ptr__Value = new byte[][]{Value[0]};
      Tag.saveToBuffer(ptr__Value, Size);
      Value[0] = ptr__Value[0];
      Value[0] = (byte[])ArrayHelper.resizeArray(Value[0], new byte[Size[0]], false, true);
    }
    finally {
      Object[] ptr__Tag = new Object[]{Tag};
      SBUtils.freeAndNil(ptr__Tag);
      Tag = (TElASN1ConstrainedTag)ptr__Tag[0];
    }
  }

  // PITABLE of RFC 2268, section 2
  static {
    String pi = "d978f9c419ddb5ed28e9fd794aa0d89dc67e37832b76538e624c6488448bfba2179a59f587b34f1361456d8d09817d32bd8f40eb86b77b0bf09521225c6b4e82"
        + "54d66593ce60b21c7356c014a78cf1dc1275ca1f3bbee4d1423dd430a33cb6266fbf0eda4669075727f21d9bbc944303f811c7f690ef3ee706c3d52fc8661ed7"
        + "08e8eade8052eef784aa72ac354d6a2a961ad2715a1549744b9fd05e0418a4ecc2e0416e0f51cbcc2491af50a1f47039997c3a8523b8b47afc02365b25559731"
        + "2d5dfa98e38a92ae05df2910676cbac9d300e6cfe19ea82c6316013f58e289a90d38341bab33ffb0bb480c5fb9b1cd2ec5f3db47e5a59c770aa62068fe7fc1ad";
    // Each pair of hex digits becomes one byte, so the 512 digits fill the 256 entries.
    RC2Box = new byte[256];
    for (int i = 0; i < 256; i++)
      RC2Box[i] = (byte) Integer.parseInt(pi.substring(2 * i, 2 * i + 2), 16);
  }
}
