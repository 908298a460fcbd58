/*
 * Holds a directory string value together with its ASN.1 string type, converting between tagged
 * ASN.1 bytes and a Java String. decode reads one tagged element, picks the text conversion by tag
 * and records a matching encoding. encode writes the value back under the tag of the stored
 * encoding. The value and the encoding are the only state, and both can also be set directly; the
 * encoding defaults to printable.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import java.nio.charset.Charset;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1SimpleTag;

public class TElASN1DirectoryString extends DestructibleObject {
  protected String FValue; 
  protected TSBASN1DirectoryStringEncoding FEncoding;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * saveToBuffer is called twice: the first call, with an empty buffer, fills in the size the
   * buffer is then resized to, and the second call writes into it. The result is trimmed to the
   * final reported size before parsing.
   */
  public final void decode(TElASN1SimpleTag AItem) {
    byte[] LBuffer = new byte[0];
    int[] LBufferSize = new int[1]; 

    byte[][] tmp_LBuffer = new byte[1][];
    ArrayHelper.initByteArrays(tmp_LBuffer, 0);
    tmp_LBuffer[0] = LBuffer;

    int[] tmp_LBufferSize = new int[]{0};

    AItem.saveToBuffer(tmp_LBuffer, tmp_LBufferSize);

    LBuffer = tmp_LBuffer[0];
    LBufferSize[0] = tmp_LBufferSize[0];

    LBuffer = (byte[])ArrayHelper.resizeArray(LBuffer, new byte[LBufferSize[0]], false, true);

    tmp_LBuffer = new byte[1][];
    ArrayHelper.initByteArrays(tmp_LBuffer, 0);
    tmp_LBuffer[0] = LBuffer;

    tmp_LBufferSize = LBufferSize;

    AItem.saveToBuffer(tmp_LBuffer, tmp_LBufferSize);

    LBuffer = tmp_LBuffer[0];
    LBufferSize = tmp_LBufferSize;

    LBuffer = (byte[])ArrayHelper.resizeArray(LBuffer, new byte[LBufferSize[0]], false, true);

    decode(LBuffer);

    tmp_LBuffer = new byte[1][];
    ArrayHelper.initByteArrays(tmp_LBuffer, 0);
    tmp_LBuffer[0] = LBuffer;
    SBUtils.releaseArray(tmp_LBuffer);
  }

  public final void decode(final byte[] AItem) {
    int LTag = 0;
    byte[] LBuffer = new byte[0];

    try {
      int[] tmp_LTag = new int[]{LTag};

      // asn1ReadSimpleValue returns the content bytes and reports the element's tag through
      // tmp_LTag.
      LBuffer = SBASN1Tree.asn1ReadSimpleValue(AItem, tmp_LTag);

      LTag = tmp_LTag[0];

    // Tag 28 is read as UTF-32 big-endian and tag 30 as UTF-16. Every other tag, 19 and 20
    // included, goes through stringOfBytes.
    switch ((int) LTag) {
      case 28: { // universal string
        FValue = SBASN1Tree.asn1ReadString(LBuffer, 28);
        break;
      }
      case 12: { // utf8 string
        FValue = SBStrUtils.utf8ToStr(LBuffer);
        break;
      }
      case 30: { // bmp string
        FValue = SBUtils.getStringUTF16(LBuffer, 0, LBuffer == null ? 0 : LBuffer.length);
        break;
      }
      default: {
        FValue = SBUtils.stringOfBytes(LBuffer);
      }
    }

    // The encoding is chosen by tag offsets: 12 maps to UTF8, 20 (12 + 8) to Teletex, 28 (20 + 8)
    // to Universal, 30 (28 + 2) to BMP, and any other tag, 19 included, to Printable. For tag 28,
    // tmp_3 is 16 and tmp_2 is 8, so the Universal branch is taken.
    int tmp_1 = LTag - 12;
    if (tmp_1 == 0) {
      FEncoding = TSBASN1DirectoryStringEncoding.dseUTF8String;
    } else {
      int tmp_2 = LTag - 20;
        int tmp_3 = LTag - 12;
      if (tmp_3 == 8) {
        FEncoding = TSBASN1DirectoryStringEncoding.dseTeletexString;
      } else {
        int tmp_4 = LTag - 28;
        if (tmp_2 == 8) {
          FEncoding = TSBASN1DirectoryStringEncoding.dseUniversalString;
        } else {
          if (tmp_4 == 2) {
            FEncoding = TSBASN1DirectoryStringEncoding.dseBMPString;
          } else {
            FEncoding = TSBASN1DirectoryStringEncoding.dsePrintableString; // the default case
          }
        }
      }
    }

    } finally {
      // The content buffer is released whether or not parsing threw.
      byte[][] tmp_LBuffer = new byte[1][];
      ArrayHelper.initByteArrays(tmp_LBuffer, 0);
      tmp_LBuffer[0] = LBuffer;
      SBUtils.releaseArray(tmp_LBuffer);
    }
  }

  public static void fpc_init_typed_consts_helper() {
    // Nothing is needed here.
  }

  /**
   * Writes a primitive element under the tag for FEncoding, so a value decoded from an unlisted
   * tag is written back as tag 19. Universal strings become UTF-32 big-endian bytes, and a null
   * value gives empty content; a null FEncoding makes the switch throw NullPointerException.
   */
  public final byte[] encode() {
    byte[] ASN1_PrintableString = new byte[0];

    switch (FEncoding) {
    case dseUTF8String:
        ASN1_PrintableString = SBASN1.writePrimitive((byte)12, SBStrUtils.strToUTF8(FValue));
        break;
    case dseTeletexString:
        ASN1_PrintableString = SBASN1.writePrimitive((byte)20, SBUtils.bytesOfString(FValue));
        break;
    case dseUniversalString:
        ASN1_PrintableString = SBASN1.writePrimitive((byte)28,
            FValue == null ? new byte[0] : FValue.getBytes(Charset.forName("UTF-32BE")));
        break;
    case dseBMPString:
        ASN1_PrintableString = SBASN1.writePrimitive((byte)30, SBUtils.getBytesUTF16Str(FValue));
        break;
    case dsePrintableString:
        ASN1_PrintableString = SBASN1.writePrimitive((byte)19, SBUtils.bytesOfString(FValue));
        break;
    }

    return ASN1_PrintableString;
  }

  /**
   * New instances start as printable strings with a null value until decode or setValue assigns
   * one.
   */
  public TElASN1DirectoryString() { 
    super(); 
    FEncoding= TSBASN1DirectoryStringEncoding.dsePrintableString; 
  }

  public TSBASN1DirectoryStringEncoding getEncoding() { 
    return FEncoding;
  }
  public String getValue() { return FValue; }

  public void setEncoding(TSBASN1DirectoryStringEncoding AValue) { 
    FEncoding = AValue; 
  }
  public void setValue(String AValue) { FValue = AValue; }

}
