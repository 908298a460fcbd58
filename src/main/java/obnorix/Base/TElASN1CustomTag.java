package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * <pre>
 * ASN.1 custom tag.
 *
 * The <b>TElASN1CustomTag</b> class is used as a base to build ASN.1 objects.
 * </pre>
 */
public class TElASN1CustomTag extends DestructibleObject {
  protected long FTagContentSize;
  protected int FTagHeaderSize;
  protected byte FTagId;
  protected long FTagOffset;
  protected long FTagSize;
  protected boolean FUndefSize;
  protected boolean FWriteHeader;
  protected short FDepth;
  protected boolean FReadOnly;
  protected TElASN1CustomTag FRootTag;

  /**
  // <pre>
  // Loads the object data from an ASN.1 tag in DER form, serialized to an in-memory buffer.
  //
  // Parameters:
  // Buffer - the buffer, containing the object to load
  // Incomplete - true if partial ASN.1 data is to be loaded, false otherwise
  //
  // Return value:
  // true if the object was successfully loaded, false otherwise.
  // </pre>
  */
  public boolean loadFromBuffer(byte[] Buffer, boolean Incomplete) {
    boolean result;
    result = false;
    return result;
  }

  /**
  // <pre>
  // Loads the object data from an ASN.1 tag in DER format, serialized to an arbitrary stream.
  //
  // Parameters:
  // Stream - stream, containing the object to load
  // Incomplete - true if partial ASN.1 data is to be loaded, false otherwise
  // Size - data size, in bytes, to read from the stream
  //
  // Return value:
  // true if the object was successfully loaded, false otherwise.
  // </pre>
  */
  public boolean loadFromStream(TElStream Stream, boolean Incomplete, long Size) {
    boolean result;
    result = false;
    return result;
  }

  /**
  // <pre>
  // Loads the object data from an ASN.1 tag in DER format, serialized to an in-memory buffer fragment.
  //
  // The fragment is copied out of the buffer before it is loaded.
  // An EElASN1RestrictionViolationError is raised if Size exceeds the maximum ASN.1 buffer length.
  //
  // Parameters:
  // Buffer - the buffer, containing the object to load
  // Offset - offset in the buffer at which the ASN.1 data starts
  // Size - data size, in bytes, to read from the buffer
  // Incomplete - true if partial ASN.1 data is to be loaded, false otherwise
  //
  // Return value:
  // true if the object was successfully loaded, false otherwise.
  // </pre>
  */
  public boolean loadFromBuffer(byte[] Buffer, int Offset, int Size,
      boolean Incomplete) {
    boolean result;
    byte[] B;
    B = new byte[0];
    // The size limit is checked before anything is allocated, so an oversized request throws 518
    // instead of allocating. Offset is not range-checked here.
    if (SBASN1Tree.G_MaxASN1BufferLength < Size) {
      throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
    }
    try {
      // The fragment is copied into its own array so the two-argument loadFromBuffer sees the data
      // from index 0. The copy is released in finally whether the load returns or throws.
      B = SBBufferUtils.newByteArray(Size);
      SBBufferUtils.sbMove(Buffer, Offset, B, 0, Size);
      result = loadFromBuffer(B, Incomplete);
    }
    finally {
      byte[][] tmpArray = new byte[1][];
      ArrayHelper.clearSlot(tmpArray, 0);
      tmpArray[0] = B;
      SBUtils.releaseArray(tmpArray);
    }
    return result;
  }

  /**
  // <pre>
  // Saves the object data as binary DER encoding in an in-memory buffer.
  //
  // Parameters:
  // Buffer - output buffer
  // Size - size of the output buffer. Returns actual data size needed, including the case when the buffer passed was of insufficient size.
  //
  // Return value:
  // true if the data was successfully saved to the buffer and fits into the buffer given. false if any error occurs, including the case when the buffer is of insufficient size to hold the data.
  // </pre>
  */
  public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size) {
    boolean result;
    // One-element arrays stand in for by-reference parameters. Size.value is copied back even when
    // the save fails, so the caller learns the size it needs.
    int[] tmp_Size = new int[] {Size.value};
    byte[][] tmp_Buffer = new byte[1][];
    ArrayHelper.clearSlot(tmp_Buffer, 0);
    tmp_Buffer[0] = Buffer;
    result = saveToBuffer(tmp_Buffer, tmp_Size);
    Size.value = tmp_Size[0];
    return result;
  }

  /**
  // <pre>
  // Saves the object data as binary DER encoding in an in-memory buffer.
  //
  // Parameters:
  // Buffer - output buffer
  // Offset - offset in the buffer at which the data is to be saved
  // Size - size of the output buffer. Returns actual data size needed, including the case when the buffer passed was of insufficient size.
  //
  // Return value:
  // true if the data was successfully saved to the buffer and fits into the buffer given. false if any error occurs, including the case when the buffer is of insufficient size to hold the data.
  // </pre>
  */
  public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
    boolean result;
    result = false;
    return result;
  }

  /**
  // <pre>
  // Saves the object data as binary DER encoding in an in-memory buffer.
  //
  // The buffer is enlarged to Size if it is shorter. When Size is non-zero,
  // the buffer is cut to the number of bytes written afterwards.
  //
  // Parameters:
  // Buffer - output buffer
  // Size - size of the output buffer. Returns actual data size needed, including the case when the buffer passed was of insufficient size.
  //
  // Return value:
  // true if the data was successfully saved to the buffer and fits into the buffer given. false if any error occurs, including the case when the buffer is of insufficient size to hold the data.
  // </pre>
  */
  public final boolean saveToBuffer(byte[][] Buffer, int[] Size) {
    boolean result;
    // A null buffer counts as length 0. When the buffer is shorter than Size it is replaced by a
    // new array of Size bytes, and its old contents are not kept.
    int len = (Buffer[0] != null) ? Buffer[0].length : 0;
    if (len < Size[0]) {
      Buffer[0] = SBBufferUtils.newByteArray(Size[0]);
    }
    // This is decided from the requested size before the save call overwrites Size[0]. A call with
    // Size 0 only reports the needed length and does not cut the buffer.
    boolean trim = Size[0] != 0;
    byte[][] tmpBuffer = new byte[1][];
    ArrayHelper.clearSlot(tmpBuffer, 0);
    tmpBuffer[0] = Buffer[0];
    int[] tmpSize = new int[] {Size[0]};
    result = saveToBuffer(tmpBuffer, 0, tmpSize);
    Buffer[0] = tmpBuffer[0];
    Size[0] = tmpSize[0];
    if (trim) {
      Buffer[0] = (byte[]) ArrayHelper.append(Buffer[0], new byte[Size[0]], false, true);
    }
    return result;
  }

  /**
  // <pre>
  // Saves the object data as binary DER encoding in an in-memory buffer.
  //
  // Parameters:
  // Buffer - output buffer
  // Offset - offset in the buffer at which the data is to be saved
  // Size - size of the output buffer. Returns actual data size needed, including the case when the buffer passed was of insufficient size.
  //
  // Return value:
  // true if the data was successfully saved to the buffer and fits into the buffer given. false if any error occurs, including the case when the buffer is of insufficient size to hold the data.
  // </pre>
  */
  public boolean saveToBuffer(byte[][] Buffer, int Offset, int[] Size) {
    boolean result;
    result = false;
    return result;
  }

  /**
  // <pre>
  // Saves the object data as binary DER encoding to a stream.
  //
  // Parameters:
  // Stream - the stream to save data to
  // </pre>
  */
  public void saveToStream(TElStream Stream) {
  }

  /**
  // <pre>
  // Loads the object data from a buffer.
  //
  // Buffer data is expected to be a valid ASN.1 DER stream.
  //
  // Parameters:
  // Buffer - the raw data containing the DER stream
  //
  // Return value:
  // true if the operation is successful, false otherwise.
  // </pre>
  */
  public final boolean loadFromBuffer(byte[] Buffer) {
    boolean result;
    result = loadFromBuffer(Buffer, false);
    return result;
  }

  /**
  // <pre>
  // Loads the object from a Stream.
  //
  // Data in the stream is expected to be a valid ASN.1 DER stream.
  //
  // Parameters:
  // Stream - the stream containing the DER tree
  // Size - number of bytes to read
  //
  // Return value:
  // true if the operation is successful, false otherwise.
  // </pre>
  */
  public final boolean loadFromStream(TElStream Stream, long Size) {
    boolean result;
    result = loadFromStream(Stream, false, Size);
    return result;
  }

  /**
  // <pre>
  // Loads the object data from a buffer fragment.
  //
  // Buffer data is expected to be a valid ASN.1 DER stream.
  //
  // Parameters:
  // Buffer - the raw data containing the DER stream
  // Offset - offset in the buffer at which the data is to start
  // Size - buffer size
  //
  // Return value:
  // true if the operation is successful, false otherwise.
  // </pre>
  */
  public final boolean loadFromBuffer(byte[] Buffer, int Offset, int Size) {
    boolean result;
    result = loadFromBuffer(Buffer, Offset, Size, false);
    return result;
  }

  public final void checkNotReadOnly() {
    if (FReadOnly) {
      throw new EElASN1Error(525, "Cannot modify a read-only tag");
    }
  }

  public final boolean checkType(byte ATagId, boolean Constrained) {
    // Both the full tag byte and the constructed flag must match. The flag comes from
    // getIsConstrained, not from bit 0x20 of the stored id.
    return (FTagId & 0xFF) == (ATagId & 0xFF) && getIsConstrained() == Constrained;
  }

  /**
  // <pre>
  // Generates ASN.1 tag DER encoding header for a content length given.
  //
  // Parameters:
  // ContentLength - ASN.1 tag content length
  //
  // Return value:
  // ASN.1 tag encoding header
  // </pre>
  */
  public final byte[] composeHeader(long ContentLength) {
    byte[] result;
    int i;
    long l;
    long llength;
    int a;
    long b;
    result = new byte[0];
    try {
      // DER short form is used for lengths up to 127. Longer lengths use long form, where l ends
      // as 1 plus the number of length bytes. For example, 300 (0x012C) gives l = 3.
      if (ContentLength > 127) {
        b = ContentLength;
        l = 1;
        while (b > 0) {
          {
            b = b >>> 8;
            l++;
          }
        }
      }
      else {
        l = 1;
      }
      llength = l;
      // The header is one tag byte plus l length bytes, so only single-byte tag ids can be encoded
      // here.
      result = (byte[]) ArrayHelper.append(result, new byte[(int)(llength + 1)], false, true);
      result[0] = (byte)(getTagId() & 0xFF);
      if (llength != 1) {
        // In long form the first length byte is 0x80 plus the count of length bytes that follow.
        // For example, 300 gives 0x82 0x01 0x2C, and 128 gives 0x81 0x80.
        result[1] = (byte)((int)(127 + llength) & 0xFF);
        i = (int)llength;
        if (i >= 2) {
          a = 1;
          do {
            a++;
            // Length bytes are written big-endian. The byte at index a takes bits shifted by (l -
            // a) * 8, so the last byte holds the low 8 bits.
            result[a] = (byte)((int)(ContentLength >>> ((int)(llength - a) << 3)) & 0xFF);
          } while (!(i <= a));

        }
      }
      else {
        // In short form the length is the single byte after the tag. For example, 5 gives {tag,
        // 0x05}.
        result[1] = (byte)(ContentLength & 0xFF);
      }

      // The caller receives a copy. The working array is passed to releaseArray in finally after
      // the copy is made.
      return SBBufferUtils.cloneArray(result);
    }
    finally {
      byte[][] tmpArray = new byte[1][];
      ArrayHelper.clearSlot(tmpArray, 0);
      tmpArray[0] = result;
      SBUtils.releaseArray(tmpArray);
    }
  }

  public static void fpc_init_typed_consts_helper() {

  }

  static {
    fpc_init_typed_consts_helper();
  }

  public boolean getConstrained() {
    return false;
  }

  /**
  // <pre>
  // True if the object's data size is unknown in advance. This property is read-only.
  // </pre>
  */
  public boolean unknownSize() {
    return false;
  }

  /**
  // <pre>
  // Depth level of an ASN.1 tag in the tree.
  // </pre>
  */
  public short getDepth() {
    return FDepth;
  }

  /**
  // <pre>
  // Size of object's data when serialized, including header, in bytes.
  //
  // Return value:
  // Size needed for the object to be saved.
  // </pre>
  */
  public long getEncodedLen() {
    long result;
    result = 0;
    return result;
  }

  /**
  // <pre>
  // Indicates whether the contents are encapsulated (constructive) or not (primitive).
  // </pre>
  */
  public boolean getIsConstrained() {
    return getConstrained();
  }

  /**
  // <pre>
  // Indicates whether the object is read-only or not.
  // </pre>
  */
  public boolean getReadOnly() {
    return FReadOnly;
  }

  /**
  // <pre>
  // Size of object's data serving as object content, without the header, in bytes.
  // </pre>
  */
  public long getTagContentSize() {
    return FTagContentSize;
  }

  /**
  // <pre>
  // Size of object's header in the DER-encoded stream, in bytes.
  // </pre>
  */
  public int getTagHeaderSize() {
    return FTagHeaderSize;
  }

  /**
  // <pre>
  // ASN.1 tag ID.
  //
  // The tag ID is the raw first byte of the DER encoding.
  // </pre>
  */
  public byte getTagId() {
    return (byte)(FTagId & 0xFF);
  }

  /**
  // <pre>
  // ASN.1 tag number.
  //
  // This property keeps the low five bits of the tag ID. To check whether the tag is constructed, use the <b>IsConstrained</b> property.
  // </pre>
  */
  public final byte getTagNum() {
    // Only the low five bits of the id are kept. For example, 0x30 gives 16, and 0xA0 gives 0.
    return (byte)(((short)((short)((int)(FTagId & 0xFF) & 31) & 255)) & 0xFF);
  }

  /**
  // <pre>
  // Offset of tag in the buffer / stream it was loaded from.
  // </pre>
  */
  public long getTagOffset() {
    return FTagOffset;
  }

  /**
  // <pre>
  // Total size of object, including header, in bytes.
  // </pre>
  */
  public long getTagSize() {
    return FTagSize;
  }

  /**
  // <pre>
  // Indicates that the object is of undetermined size.
  // </pre>
  */
  public boolean getUndefSize() {
    return FUndefSize;
  }

  /**
  // <pre>
  // Indicates whether object's serialization should include its header bytes or not.
  // </pre>
  */
  public boolean getWriteHeader() {
    return FWriteHeader;
  }

  public String internalToString(TSBASN1DisplayFormat Format) {
    String result;
    // Offset and size are cast to int for display only, so values above the int range print
    // wrapped.
    result = SBStrUtils.format("%8d", new Object[] { Integer.valueOf((int) FTagOffset) });
    result = result + SBStrUtils.format(":d=%-2d ", new Object[] { Integer.valueOf(FDepth) });

    result = result + SBStrUtils.format("hl=%-2d", new Object[] { Integer.valueOf(FTagHeaderSize) });
    if (!FUndefSize) {
      result = result + SBStrUtils.format("l=%8d", new Object[] { Integer.valueOf((int) FTagSize) });
    }
    else {
      result = result + "l=inf     ";
    }
    result = result + " ";
    if (!getIsConstrained()) {
      result = result + "prim";
    }
    else {
      result = result + "cons";
    }
    result = result + ": ";
    {
      // This loop indents the name by FDepth spaces. With depth 0 the upper bound is -1 and no
      // space is added.
      for (int upper = (int)(short)(FDepth - 1), step = 1, i = 0; (step > 0)
          ? (i <= upper) : (i >= upper); i += step) {
        result = result + " ";
      }
    }
    result = result + SBASN1Tree.getTagDisplayName(FTagId & 0xFF);
    return result;
  }

  public void setTagId(byte value) {
    FTagId = (byte)(value & 0xFF);
  }

  public void setUndefSize(boolean value) {
    FUndefSize = value;
  }

  public void setWriteHeader(boolean value) {
    FWriteHeader = value;
  }

  /**
   * A new tag writes its header, sits at depth 0, is writable and has no root tag.
   */
  public TElASN1CustomTag() {
    super();
    FWriteHeader = true;

    FDepth = 0;

    FReadOnly = false;

    FRootTag = null;

  }

}
