/*
 * Holds the content of an ASN.1 tag from one of four source kinds: a byte buffer, a range inside a
 * root tag's buffer, a range of a stream, or a virtual block supplied on demand by a callback. One
 * of the init methods picks the kind in FSourceType and fills only the fields that kind uses.
 * getSize, read and toBuffer then switch on that kind: read copies a window at a position relative
 * to the content start, and toBuffer builds the whole content as one array. clone and cloneVirtual
 * copy the setup of this object into another instance, and Destroy releases the owned buffer.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElASN1DataSource extends DestructibleObject {
  /**
   * Used only by the dstBuffer kind; its length is the content size.
   */
  protected byte[] FContent;
  /**
   * Start of the content inside the root tag's buffer or the stream; Position arguments to read
   * are added to it.
   */
  protected long FContentOffset;
  protected TElASN1ConstrainedTag FContentRefRootTag;
  protected long FContentSize;
  protected TElStream FContentStream;
  /**
   * When true, stream reads run until the stream yields nothing instead of being bounded by
   * FContentSize.
   */
  protected boolean FUnknownSize;
  protected TSBASN1VirtualDataNeededEvent FOnVirtualDataNeeded;
  protected TSBASN1DataSourceType FSourceType;
  /**
   * When true, a virtual source reads as empty even if a handler is set.
   */
  protected boolean FSkipVirtualData;

  /**
   * Sets only the reference fields; FUnknownSize and FSkipVirtualData keep whatever values they
   * had before.
   */
  public final void init(TElASN1ConstrainedTag RootTag, long Offset, long Size) {
    FSourceType = TSBASN1DataSourceType.dstReference;
    FContentRefRootTag = RootTag;
    FContentOffset = Offset;
    FContentSize = Size;
  }

  public final void init(TElStream Stream, long Offset, long Size) {
    FUnknownSize = false;
    FSourceType = TSBASN1DataSourceType.dstStream;
    FContentStream = Stream;
    FContentOffset = Offset;
    // A Size of 0 means the rest of the stream from Offset; for a 100-byte stream and Offset 30
    // this gives 70.
    FContentSize = (Size == 0) ? SBStreams.streamSize(Stream) - Offset : Size;
    FSkipVirtualData = false;
  }

  /**
   * With a known size the content runs from the stream's current position to its end; with an
   * unknown size, offset and size are 0 and reads start wherever the stream currently is.
   */
  public final void init(TElStream Stream, boolean UnknownSize) {
    FSourceType = TSBASN1DataSourceType.dstStream;
    FContentStream = Stream;
    FUnknownSize = UnknownSize;
    FSkipVirtualData = false;
    long contentSize;
    if (!UnknownSize) {
      FContentOffset = Stream.getPosition();
      contentSize = SBStreams.streamSize(Stream) - FContentOffset;
    }
    else {
      contentSize = 0;
      FContentOffset = 0;
    }
    FContentSize = contentSize;
  }

  public final void init(byte[] Content) {
    FUnknownSize = false;
    FSourceType = TSBASN1DataSourceType.dstBuffer;
    // Copies the array, unlike initNoCopy, so later changes by the caller do not reach the
    // content.
    FContent = SBBufferUtils.cloneArray(Content);
    FSkipVirtualData = false;
  }

  public final void init(byte[] Content, int Offset, int Size) {
    FUnknownSize = false;
    FSourceType = TSBASN1DataSourceType.dstBuffer;
    // Sizes FContent to Size bytes, then copies that many bytes from Content starting at Offset.
    FContent = (byte[]) ArrayHelper.append(FContent, new byte[Size], false, true);
    SBBufferUtils.sbMove(Content, Offset, FContent, 0, (FContent != null) ? FContent.length : 0);
    FSkipVirtualData = false;
  }

  public static void fpc_init_typed_consts_helper() {

  }

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void Destroy() {
    // The array is passed through a one-slot holder so releaseArray can clear it, and the field
    // takes back whatever the slot then holds.
    byte[][] tmpArray = new byte[1][];
    ArrayHelper.clearSlot(tmpArray, 0);
    tmpArray[0] = FContent;
    SBUtils.releaseArray(tmpArray);
    FContent = tmpArray[0];
    super.Destroy();
  }

  /**
   * Writes this object's setup into the argument. Buffer content is copied, while a reference
   * source shares its root tag and a stream source shares its stream.
   */
  public final void clone(TElASN1DataSource Source) {
    Source.FSourceType = FSourceType;
    Source.FUnknownSize = FUnknownSize;
    Source.FSkipVirtualData = FSkipVirtualData;
    switch (FSourceType) {
      case dstBuffer:
      Source.FContent = SBBufferUtils.cloneArray(FContent);

      break;

      case dstReference:
      Source.FContentRefRootTag = FContentRefRootTag;
      Source.FContentOffset = FContentOffset;
      Source.FContentSize = FContentSize;

      break;

      case dstStream:
      Source.FContentStream = FContentStream;
      Source.FContentOffset = FContentOffset;
      Source.FContentSize = FContentSize;

      break;

      case dstVirtual:
      Source.FContentSize = FContentSize;
      // The handler is copied into the holder that the argument's constructor created.
      FOnVirtualDataNeeded.fpcDeepCopy(Source.FOnVirtualDataNeeded);

      break;

    }
  }

  /**
   * Turns the argument into a virtual source of the same size without copying any handler, so it
   * returns no data until a handler is set on it.
   */
  public final void cloneVirtual(TElASN1DataSource Source) {
    long contentSize;
    Source.FSourceType = TSBASN1DataSourceType.dstVirtual;
    Source.FUnknownSize = FUnknownSize;
    Source.FSkipVirtualData = FSkipVirtualData;
    switch (FSourceType) {
      case dstBuffer:
      contentSize = ((FContent != null) ? FContent.length : 0);

      break;

      case dstReference:
      case dstStream:
      contentSize = FContentSize;

      break;

      // For a virtual source the argument becomes virtual, but its FContentSize is left as it was.
      default:

      return;
    }
    Source.FContentSize = contentSize;
  }

  /**
   * Returns a copy, so changing the result does not alter the stored handler.
   */
  public TSBASN1VirtualDataNeededEvent getOnVirtualDataNeeded() {
    TSBASN1VirtualDataNeededEvent result = new TSBASN1VirtualDataNeededEvent();
    FOnVirtualDataNeeded.fpcDeepCopy(result);
    return result;
  }

  public final long getSize() {
    switch (FSourceType) {
      case dstBuffer:
      return (FContent != null) ? FContent.length : 0;

      case dstReference:
      case dstStream:
      case dstVirtual:
      return FContentSize;

      default:
      return 0;

    }
  }

  public boolean getSkipVirtualData() {
    return FSkipVirtualData;
  }

  public TSBASN1DataSourceType getSourceType() {
    return FSourceType;
  }

  public boolean getUnknownSize() {
    return FUnknownSize;
  }

  public final void initNoCopy(byte[] Content) {
    FUnknownSize = false;
    FSourceType = TSBASN1DataSourceType.dstBuffer;
    FContent = Content;
    FSkipVirtualData = false;
  }

  public final void initVirtual(long Size) {
    FUnknownSize = false;
    FSourceType = TSBASN1DataSourceType.dstVirtual;
    FSkipVirtualData = false;
    FContentSize = Size;
  }

  /**
   * Position is counted from the content start, and the result is the number of bytes copied. For
   * example, with 10 bytes of buffer content, Position 6 and Count 8, min(4, 8) gives 4 bytes.
   */
  public final TSBInteger read(byte[] Target, int Offset, int Count, long Position) {
    TSBInteger result = new TSBInteger();
    switch (FSourceType) {
      case dstBuffer:
      TSBInteger.assign((int)SBUtils.min(((FContent != null) ? FContent.length : 0) - Position, Count)).fpcDeepCopy(result);
      SBBufferUtils.sbMove(FContent, (int)(Position), Target, Offset, TSBInteger.assign(result));

      break;

      case dstReference:
      {
        long dataLen;
        if (FContentRefRootTag == null) {
          throw new EElASN1Error(519, "Internal error");
        }
        else {
          dataLen = (FContentRefRootTag.FBuffer != null) ? FContentRefRootTag.FBuffer.length : 0;
        }
        // Rejects a reference range that runs past the end of the root tag's buffer before
        // anything is copied.
        if (FContentOffset + FContentSize > dataLen) {
          throw new EElASN1Error(519, "Internal error");
        }
        TSBInteger.assign((int)SBUtils.min(FContentSize - Position, Count)).fpcDeepCopy(result);
        SBBufferUtils.sbMove(FContentRefRootTag.FBuffer, (int)(FContentOffset + Position), Target, Offset, TSBInteger.assign(result));

      }

      break;

      case dstStream:
      if (!FUnknownSize) {
        TSBInteger.assign((int)SBUtils.min(FContentSize - Position, Count)).fpcDeepCopy(result);
        // The stream is repositioned on every call, so reads do not depend on where an earlier
        // read left it.
        SBStreams.streamSetPosition(FContentStream, FContentOffset + Position);
        TSBInteger.assign(SBStreams.streamReadAvailable(FContentStream, new byte[][] { Target }, Offset, TSBInteger.assign(result))).fpcDeepCopy(result);
      }
      else {
        // With an unknown size, Position is ignored and up to Count bytes are read from the
        // current stream position.
        TSBInteger.assign(Count).fpcDeepCopy(result);
        TSBInteger.assign(SBStreams.streamReadAvailable(FContentStream, new byte[][] { Target }, Offset, TSBInteger.assign(result))).fpcDeepCopy(result);
      }

      break;

      case dstVirtual:
      // The result starts at 0 and only the handler can raise it; without a handler, or when
      // skipping, nothing is read.
      if ((!FSkipVirtualData) && (FOnVirtualDataNeeded.method.method != null)) {
        TSBInteger.assign(0).fpcDeepCopy(result);
        FOnVirtualDataNeeded.invoke(this, Position, Target, Offset, Count, result);
      }
      else {
        TSBInteger.assign(0).fpcDeepCopy(result);
      }

      break;

    }
    return result;
  }

  public void setOnVirtualDataNeeded(TSBASN1VirtualDataNeededEvent value) {
    value.fpcDeepCopy(FOnVirtualDataNeeded);
  }

  public void setSkipVirtualData(boolean value) {
    FSkipVirtualData = value;
  }

  /**
   * Returns the whole content as a new array, using the same per-kind range checks as read.
   */
  public final byte[] toBuffer() {
    byte[] result;
    byte[] temp;
    TSBInteger int_;
    int_ = new TSBInteger();
    result = new byte[0];
    temp = new byte[0];
    switch (FSourceType) {
      case dstBuffer:
      result = SBBufferUtils.cloneArray(FContent);

      break;

      case dstReference:
      {
        long dataLen;
        if (FContentRefRootTag == null) {
          throw new EElASN1Error(519, "Internal error");
        }
        else {
          dataLen = (FContentRefRootTag.FBuffer != null) ? FContentRefRootTag.FBuffer.length : 0;
        }
        if (FContentOffset + FContentSize > dataLen) {
          throw new EElASN1Error(519, "Internal error");
        }
        result = (byte[]) ArrayHelper.append(result, new byte[(int)FContentSize], false, true);
        SBBufferUtils.sbMove(FContentRefRootTag.FBuffer, (int)(FContentOffset), result, 0, (result != null) ? result.length : 0);
      }

      break;

      case dstStream:
      if (FUnknownSize) {
        // read in 32 KB chunks until the stream yields nothing more
        result = new byte[0];
        temp = (byte[]) ArrayHelper.append(temp, new byte[32768], false, true);
        try {
          do {
            int oldLen = ((result != null) ? result.length : 0);

            byte[][] tmpArray = new byte[][] { temp };
            int readCount = SBStreams.streamReadAvailable(FContentStream, tmpArray, 0, 32768);
            temp = tmpArray[0];
            TSBInteger.assign(readCount).fpcDeepCopy(int_);
            // The result grows by each chunk; for 40000 bytes the passes read 32768, then 7232,
            // then 0, which ends the loop.
            if (TSBInteger.greater(int_, 0)) {
              result = (byte[]) ArrayHelper.append(result, new byte[TSBInteger.assign(TSBInteger.plus(oldLen, int_))], false, true);
              SBBufferUtils.sbMove(temp, 0, result, oldLen, TSBInteger.assign(int_));
            }

          } while (!(TSBInteger.equal(int_, 0)));

        }
        finally {
          byte[][] tmpArray = new byte[1][];
          ArrayHelper.clearSlot(tmpArray, 0);
          tmpArray[0] = temp;
          SBUtils.releaseArray(tmpArray);
          temp = tmpArray[0];
        }
      }
      else {
        // The array is allocated at the expected size and then cut to the count actually read, so
        // a shorter stream gives a shorter result.
        result = (byte[]) ArrayHelper.append(result, new byte[(int)FContentSize], false, true);
        FContentStream.setPosition(FContentOffset);
        byte[][] tmpArray = new byte[][] { result };
        int readCount = SBStreams.streamReadAvailable(FContentStream, tmpArray, 0, ((result != null) ? result.length : 0));
        result = tmpArray[0];
        TSBInteger.assign(readCount).fpcDeepCopy(int_);
        result = (byte[]) ArrayHelper.append(result, new byte[TSBInteger.assign(int_)], false, true);
      }

      break;

      case dstVirtual:
      if ((FSkipVirtualData) || (FOnVirtualDataNeeded.method.method == null)) {
        result = SBBufferUtils.cloneArray(SBUtils.emptyArray());
      }
      else {
        // The handler fills a block of FContentSize bytes starting at position 0; the result keeps
        // that length whatever count the handler reports.
        temp = (byte[]) ArrayHelper.append(temp, new byte[(int)FContentSize], false, true);
        TSBInteger.assign(0).fpcDeepCopy(int_);
        FOnVirtualDataNeeded.invoke(this, 0, temp, 0, (temp != null) ? temp.length : 0, int_);
        result = (byte[]) ArrayHelper.append(temp, new byte[(int)FContentSize], false, true);
      }

      break;

      default:
      result = SBBufferUtils.cloneArray(SBUtils.emptyArray());

    }
    return result;
  }

  /**
   * Starts as a buffer source with no content, so getSize returns 0 until an init method is
   * called.
   */
  public TElASN1DataSource() {
    super();
    FOnVirtualDataNeeded = new TSBASN1VirtualDataNeededEvent();
    FSourceType = TSBASN1DataSourceType.dstBuffer;
    FSkipVirtualData = false;
  }

}
