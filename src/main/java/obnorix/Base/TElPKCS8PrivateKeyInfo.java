/*
 * Reads and writes a PKCS#8 PrivateKeyInfo: a SEQUENCE holding a version INTEGER, an
 * AlgorithmIdentifier and the key bytes in an OCTET STRING. loadFromBuffer parses DER into a
 * TElASN1ConstrainedTag tree and fills the three byte-array fields, and loadFromStream buffers a
 * stream and passes it on. saveToBuffer rebuilds the same tree from the fields and works out the
 * output length with the caller through an in/out count. saveToStream calls saveToBuffer twice,
 * once for the size and once to encode. loadFromBuffer and saveToBuffer each build their own tag
 * tree and free it in a finally block.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.InputStream;
import java.io.OutputStream;

public class TElPKCS8PrivateKeyInfo extends DestructibleObject  {
  /**
   * Algorithm bytes filled from the AlgorithmIdentifier on load and passed to
   * saveAlgorithmIdentifier on save, together with the params field below.
   */
  protected byte[] FPrivateKeyAlgorithm;

  protected byte[] FPrivateKeyAlgorithmParams;

  protected byte[] FPrivateKey;

  @Override
  public void Destroy()  
  {
    super.Destroy();
  }

  /**
   * Resets all three fields to empty arrays rather than null; loadFromBuffer calls it first, so
   * nothing from an earlier load survives a later one.
   */
  public final void clear()  
  {
    FPrivateKeyAlgorithm = new byte[0];
    FPrivateKeyAlgorithmParams = new byte[0];
    FPrivateKey = new byte[0];
  }

  /**
   * The getters return the stored array itself, so a caller who changes it changes this object.
   */
  public byte[] getPrivateKey() 
  {
    return FPrivateKey;
  }

  public byte[] getPrivateKeyAlgorithm() 
  {
    return FPrivateKeyAlgorithm;
  }

  public byte[] getPrivateKeyAlgorithmParams() 
  {
    return FPrivateKeyAlgorithmParams;
  }

  /**
   * Returns 0 on success, otherwise a code: 8961 when the bytes do not load as ASN.1, 8962 when
   * the structure has the wrong shape, 8965 when the version is not a single zero byte, or the
   * non-zero result of processAlgorithmIdentifier. Fields not reached before a failure stay empty
   * from clear().
   */
  public final int loadFromBuffer(byte[] buffer, int offset, int count)  
  {
    int result = 0;
    byte[] buf = (byte[])new byte[0];
    TElASN1ConstrainedTag Tag = null;
    SBUtils.emptyArray();
    clear();
    Tag = TElASN1ConstrainedTag.createInstance(); 
    try 
    {
      // A one-pass loop lets each check break to the shared return while the finally still frees
      // Tag.
      do 
      {
        if (!Tag.loadFromBuffer(buffer, offset, count)) 
        {
          result = 8961;
          break;
        } 
        // The input must hold exactly one top-level element, and it must be a constructed
        // SEQUENCE.
        if ((((Tag.getCount() != 1) || (!Tag.getField(0).getIsConstrained())) || ((Tag.getField(0).getTagId() & 0XFF) != SBASN1Tree.SB_ASN1_SEQUENCE)) )
        {
          result = 8962;
          break;
        } 
        TElASN1ConstrainedTag PrivateKeyInfoTag = (TElASN1ConstrainedTag) Tag.getField(0);
        // Three or four elements are accepted, and a fourth is never read; the first must be a
        // primitive INTEGER holding the version.
        if ((((PrivateKeyInfoTag.getCount() < 3) || (PrivateKeyInfoTag.getCount() > 4)) || (PrivateKeyInfoTag.getField(0).getIsConstrained())) || 
            ((PrivateKeyInfoTag.getField(0).getTagId() & 0XFF) != SBASN1Tree.SB_ASN1_INTEGER) )
        {
          result = 8962;
          break;
        } 
        buf = ((TElASN1SimpleTag) PrivateKeyInfoTag.getField(0)).getContent ();
        // The version content must be exactly one byte of value 0: content {0x00} passes, while
        // {0x01} or {0x00, 0x00} gives 8965.
        if ((buf == null) || (buf.length != 1) || (buf[0] & 0XFF) != 0)
        {
          result = 8965;
          break;
        } 
        // single-element arrays carry the by-reference outputs
        byte[][] algorithmRef = new byte[1][];
        ArrayHelper.initializeArray(algorithmRef, 0);
        algorithmRef[0] = FPrivateKeyAlgorithm;
        byte[][] paramsRef = new byte[1][];
        ArrayHelper.initializeArray(paramsRef, 0);
        paramsRef[0] = FPrivateKeyAlgorithmParams;
        result = SBPKCS7Utils.processAlgorithmIdentifier((TElASN1CustomTag) PrivateKeyInfoTag.getField(1), algorithmRef, paramsRef, false);
        // These are written back before result is checked, so a failed algorithm parse can leave
        // partial values in the fields.
        FPrivateKeyAlgorithm = algorithmRef[0];
        FPrivateKeyAlgorithmParams = paramsRef[0];
        if (result != 0)
          break;
        // Field 2 must be a primitive OCTET STRING, and its content becomes the key with no
        // further decoding.
        if ((PrivateKeyInfoTag.getField(2).getIsConstrained()) || ((PrivateKeyInfoTag.getField(2).getTagId() & 0XFF) != SBASN1Tree.SB_ASN1_OCTETSTRING) )
        {
          result = 8962;
          break;
        }
        FPrivateKey = ((TElASN1SimpleTag) PrivateKeyInfoTag.getField(2)).getContent();
      } while (false);
    }
    finally 
    {
      {
        Object[] tagRef = new Object[] { Tag
        };
        try 
        {
          SBUtils.freeAndNil( tagRef );
        }
        finally 
        {
          Tag = (TElASN1ConstrainedTag) tagRef[0];
        }
      }
    }
    return result;
  }

  /**
   * The stream is read with streamToBuffer(input, count), and a null result is parsed as length 0.
   */
  public final int loadFromStream( InputStream input, int count)  
  {
    int result = 0;
    int len = 0;
    byte[] buf = (byte[])new byte[0];
    buf = SBUtils.streamToBuffer(input, count);
    len = (buf == null) ? (0) : buf.length;
    result = loadFromBuffer(buf, 0, len);
    return result;
  }

  /**
   * count is in/out: on entry the room at buffer[offset], on exit the encoded size whether or not
   * it fit. Returns false without writing when the room is too small; for example count 0 with a
   * non-empty encoding returns false and puts the needed size in count[0].
   */
  public final boolean saveToBuffer( byte[] buffer, int offset,  int[] count) 
  {
    boolean result = false;
    TElASN1ConstrainedTag Tag = null;
    result = false;
    byte[] buf = (byte[])new byte[0];
    Tag = TElASN1ConstrainedTag.createInstance(); 
    try 
    {
      do 
      {
        Tag.setTagId((byte) SBASN1Tree.SB_ASN1_SEQUENCE);
        TElASN1SimpleTag tmp = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
        tmp.setTagId((byte) SBASN1Tree.SB_ASN1_INTEGER);
        TElASN1SimpleTag tmp2 = tmp;
        // The version is always written as INTEGER 0, the only version loadFromBuffer accepts.
        tmp2.setContent(SBBufferUtils.getByteArrayFromByte ((byte) 0));
        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)), FPrivateKeyAlgorithm, FPrivateKeyAlgorithmParams, (byte) 0, true);
        TElASN1SimpleTag tmp3 = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
        tmp3.setTagId((byte) SBASN1Tree.SB_ASN1_OCTETSTRING);
        TElASN1SimpleTag tmp4 = tmp3;
        tmp4.setContent(FPrivateKey);
        // first pass only measures the encoded size
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeRef = new int[] { 0 };
        Tag.saveToBuffer (bufRef, sizeRef);
        buf = bufRef[0];
        int size = sizeRef[0];
        // When it fits, the tree is encoded again into an array of exactly size bytes, and that is
        // copied to buffer at offset.
        if (count[0] >= size) 
        {
          buf = (byte[]) ArrayHelper.internalArrayCopy(buf, new byte[size], false, true);
          byte[][] sizedBufRef = new byte[1][];
          ArrayHelper.initializeArray(sizedBufRef, 0);
          sizedBufRef[0] = buf;
          int[] sizedRef = new int[] { size };
          Tag.saveToBuffer (sizedBufRef, sizedRef);
          buf = sizedBufRef[0];
          size = sizedRef[0];
          SBBufferUtils.sbMove(buf, 0, buffer, offset, size);
          result = true;
        } 
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initializeArray(releaseRef, 0);
        releaseRef[0] = buf;
        SBUtils.releaseArray(releaseRef);
        count[0] = size;
      } while (false);
    }
    finally 
    {
      {
        Object[] tagRef = new Object[] { Tag
        };
        try 
        {
          SBUtils.freeAndNil( tagRef );
        }
        finally 
        {
          Tag = (TElASN1ConstrainedTag) tagRef[0];
        }
      }
    }
    return result;
  }

  /**
   * The first saveToBuffer call gets a zero-length buffer and count 0 only to learn the encoded
   * length in lenRef. The second call encodes into a buffer sized from it, and output is written
   * only when that call returns true.
   */
  public final boolean saveToStream(OutputStream output) 
  {
    boolean result = false;
    byte[] buf = (byte[])new byte[0];
    int len = 0;
    int[] sizeRef = new int[1];
    int[] lenRef = new int[] { 0 };
    saveToBuffer (buf, 0, lenRef);
    len = lenRef[0];
    byte[] sized = new byte[len];
    sizeRef[0] = len;
    buf = (byte[]) ArrayHelper.internalArrayCopy(buf, sized, false, true);
    result = saveToBuffer(buf, 0, sizeRef);
    len = sizeRef[0];
    if (result)
    {
      SBStreams.streamWrite(output, buf, 0, len);
      byte[][] releaseRef = new byte[1][];
      ArrayHelper.initializeArray(releaseRef, 0);
      releaseRef[0] = buf;
      SBUtils.releaseArray(releaseRef);
    }
    return result;
  }

  public final void setPrivateKey( byte[] value) 
  {
    FPrivateKey = SBBufferUtils.cloneArray(value);
  }

  public final void setPrivateKeyAlgorithm( byte[] value) 
  {
    FPrivateKeyAlgorithm = SBBufferUtils.cloneArray(value);
  }

  public final void setPrivateKeyAlgorithmParams( byte[] value) 
  {
    FPrivateKeyAlgorithmParams = SBBufferUtils.cloneArray(value);
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
