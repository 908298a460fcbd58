/*
 * Wraps an inner TElStream as a MIME encoding stream. The base behavior maps sizes to themselves,
 * and length, position and seek all report zero. The static methods create, getEncodingName and
 * getSplitOutLenDefault go through invoker objects that call the same-named implementation on a
 * given class, so a subclass can supply its own versions. reInit sets the inner stream, a
 * remaining byte budget (-1 for unlimited) and a line split length, then clears the error flag and
 * line counter. The readFromInnerStream overloads spend that budget, and _CopyTo drains read()
 * into a destination stream.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStream;

public class TElMimeEncodingStream extends TElCustomMIMEStream 
{
  /**
   * Characters counted on the current output line; reInit resets it to zero.
   */
  protected int fCharInLineCount;

  protected boolean fErrorOccured;

  /**
   * Line length at which output is split; reInit replaces a zero with the class default.
   */
  protected int fSplitOnLen;

  protected TElStream fStream;

  /**
   * Remaining bytes that may be read from fStream, or -1 for no limit; each readFromInnerStream
   * call lowers it by the count actually read.
   */
  protected int fStreamLen;

  static 
  {
    fpc_init_typed_consts_helper();
  }

  public TElMimeEncodingStream(TElStream Stream, int BodySize, int SplitOutLen) 
  {
    // reInit calls flush() before it assigns any field, so flush runs here on a still-empty
    // instance.
    reInit(Stream, BodySize, SplitOutLen);
  }

  // Class methods are dispatched by reflection to the implementation of the given class.
  public static TElMimeEncodingStream create(Class cls) 
  {
    CreateInvoker invoker = new CreateInvoker();
    // The invoker is built for cls and the method name, then its state is copied into the empty
    // invoker, and that invoker is the one that gets called.
    new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElMimeEncodingStream create__fpcvirtualclassmethod__(Class cls) 
  {
    // The base version uses the no-argument constructor, so fStream stays unset and reInit is not
    // run.
    return new TElMimeEncodingStream();
  }

  public static TElMimeEncodingStream create(Class cls, TElStream Stream, int BodySize, int SplitOutLen) 
  {
    CreateWithArgsInvoker invoker = new CreateWithArgsInvoker();
    // The parameter-type list selects the four-argument overload below rather than the
    // one-argument one.
    new CreateWithArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElStream.class, int.class, int.class}).fpcDeepCopy(invoker);
    return invoker.invoke(Stream, BodySize, SplitOutLen);
  }

  public static TElMimeEncodingStream create__fpcvirtualclassmethod__(Class cls, TElStream Stream, int BodySize, int SplitOutLen) 
  {
    return new TElMimeEncodingStream(Stream, BodySize, SplitOutLen);
  }

  public TElMimeEncodingStream() 
  {
    super();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  public static String getEncodingName(Class cls) 
  {
    EncodingNameInvoker invoker = new EncodingNameInvoker();
    new EncodingNameInvoker(cls, "getEncodingName__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static String getEncodingName__fpcvirtualclassmethod__(Class cls) 
  {
    // The base class reports an empty encoding name; a subclass may declare its own static
    // version, reached through the invoker.
    return SBStrUtils.EmptyString;
  }

  public static int getSplitOutLenDefault(Class cls) 
  {
    SplitOutLenDefaultInvoker invoker = new SplitOutLenDefaultInvoker();
    new SplitOutLenDefaultInvoker(cls, "getSplitOutLenDefault__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class cls) 
  {
    // The default split length is the first entry of SBMIMEEnc.cSplitOutLenDefByEnc.
    return SBMIMEEnc.cSplitOutLenDefByEnc[0];
  }

  @Override
  public void Destroy() 
  {
    // Flush runs before the base Destroy, while the inner stream reference is still held.
    flush();
    super.Destroy();
  }

  public int getDecodedSize(int size) 
  {
    int result;

    // Non-positive sizes map to 0 and positive sizes are returned unchanged, e.g. 100 gives 100
    // and -5 gives 0.
    if (size <= 0) 
      result = 0;
    else 
      result = size;
    return result;
  }

  public int getEncodedSize(int size) 
  {
    int result;

    // Same rule as getDecodedSize: the base encoding adds no size overhead.
    if (size <= 0) 
      result = 0;
    else 
      result = size;
    return result;
  }

  public boolean getIsErrorOccured() 
  {
    return fErrorOccured;
  }

  @Override
  public long getLength() 
  {
    // No length or position is tracked, and setLength and setPosition do nothing, so _CopyTo
    // depends on read() results rather than on this stream's position.
    return 0;
  }

  @Override
  public void setLength(long value) 
  {
  }

  @Override
  public long getPosition() 
  {
    return 0;
  }

  @Override
  public void setPosition(long value) 
  {
  }

  public int getSplitOnLen() 
  {
    return fSplitOnLen;
  }

  public TElStream getStream() 
  {
    return fStream;
  }

  public void reInit(TElStream Stream, int BodySize, int SplitOutLen) 
  {
    flush();
    fStream = Stream;
    fStreamLen = BodySize;
    fSplitOnLen = SplitOutLen;
    // Zero selects the default for the runtime class, looked up through getSplitOutLenDefault so
    // that a subclass override applies.
    if (SplitOutLen == 0) 
      fSplitOnLen = getSplitOutLenDefault(this.getClass());
    fErrorOccured = false;
    fCharInLineCount = 0;
  }

  @Override
  public long seek(long Offset, TSeekOrigin Origin) 
  {
    return 0;
  }

  public void setSplitOnLen(int value) 
  {
    fSplitOnLen = value;
  }

  public void setStream(TElStream value) 
  {
    // Replacing the stream flushes first, then sets the byte budget to unlimited (-1) and the
    // split length to the class default.
    reInit(value, -1, 0);
  }

  public final int readFromInnerStream(byte[] Buffer, int offset, int count) 
  {
    int result;

    // With a budget set, count is capped to what remains; e.g. with fStreamLen 10 and count 64, at
    // most 10 bytes are read and the budget drops by the number actually read.
    if (fStreamLen != -1) 
    {
      if (fStreamLen < count) 
        count = fStreamLen;
      // A negative count, whether from a negative budget or a negative request, reads nothing and
      // returns 0.
      if (count >= 0) 
        result = (int)fStream.read(Buffer, offset, count);
      else 
        result = 0;
      fStreamLen = (int)(fStreamLen - result);
    }
    else 
      result = (int)fStream.read(Buffer, offset, count);
    return result;
  }

  public final int readFromInnerStream(byte[] Buffer) 
  {
    int result;

    // Reads one byte into Buffer[0] and returns the count from the inner read, or 0 when a set
    // budget is already used up.
    byte[] fBuffer = new byte[1];
    result = 0;
    if (fStreamLen == -1) 
    {
      result = (int)fStream.read(fBuffer, 0, 1);
      if (result == 1) 
        Buffer[0] = (byte)(fBuffer[0] & 255);
    }
    else 
      if ((int)(fStreamLen) >= 1) 
      {
        result = (int)fStream.read(fBuffer, 0, 1);
        if (result == 1) 
          Buffer[0] = (byte)(fBuffer[0] & 255);
        // The budget decreases only by the count the inner read reported.
        fStreamLen = (int)(fStreamLen - result);
      }
    return result;
  }

  @Override
  public long _CopyTo(TElStream dest, long dataSize) 
  {
    long result;

    long fCount;
    int cdBuffSize;
    byte[] cdBuff = new byte[0];
    int cRdCount;
    int cRdBlock;
    int cWrCount;
    int curWriteCount;
    long oldSrcPos;
    result = 0;
    // A negative dataSize copies nothing; zero resets the position and copies until read() yields
    // no data.
    if (dataSize < 0) 
      return result;
    if (dataSize == 0) 
    {
      setPosition(0);
      dataSize = 0x7FFFFFFFFFFFFFFFL;
    }
    fCount = 0;
    // The buffer is 32768 bytes unless a positive budget smaller than that is set, in which case
    // it matches the budget; e.g. fStreamLen 500 gives a 500-byte buffer.
    cdBuffSize = (((int)(fStreamLen) <= 0) || ((int)(fStreamLen) >= 32768)) ? 32768 : (int)fStreamLen;
    cdBuff = (byte[])ArrayHelper.resize(cdBuff, new byte[cdBuffSize], false, true);
    do
    {
      // Each pass asks for no more than the buffer size and no more than what remains of dataSize.
      cRdCount = (int)Math.min(dataSize-fCount, cdBuffSize);
      cRdBlock = (int)read(cdBuff, 0, cRdCount);
      if (cRdBlock <= 0) 
        break;
      curWriteCount = 0;
      do
      {
        // Bytes accepted are measured by the change in dest's position; a destination whose
        // position does not advance stops the inner loop.
        oldSrcPos = (long)dest.getPosition();
        dest.write(cdBuff, curWriteCount, cRdBlock-curWriteCount);
        cWrCount = (int)(dest.getPosition()-oldSrcPos);
        if (cWrCount <= 0) 
          break;
        curWriteCount = (int)(curWriteCount + cWrCount);
        fCount = fCount + cWrCount;
      }
      while (!(cRdBlock <= curWriteCount));
      // A stalled destination ends the whole copy; the result counts only bytes that reached dest.
      if (cWrCount == 0) 
        break;
    }
    while (!(fCount >= dataSize));
    result = fCount;
    return result;
  }
  /**
   * Each invoker subclass passes its arguments to invokeObjectFunc and casts the result to the
   * return type of the static method it targets.
   */
  public static final class SplitOutLenDefaultInvoker extends VirtualClassMethodInvoker {
    public SplitOutLenDefaultInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }
    public SplitOutLenDefaultInvoker(Object owner, String methodName, Class[] paramTypes) {
      super(owner, methodName, paramTypes);
    }
    public SplitOutLenDefaultInvoker() {
    }
    public final int invoke() {
      // The boxed Integer result is unboxed to int.
      return (Integer)invokeObjectFunc(new Object[]{
      });
    }
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }
    public CreateInvoker(Object owner, String methodName, Class[] paramTypes) {
      super(owner, methodName, paramTypes);
    }
    public CreateInvoker() {
    }
    public final TElMimeEncodingStream invoke() {
      return (TElMimeEncodingStream)invokeObjectFunc(new Object[]{
      });
    }
  }

  public static final class CreateWithArgsInvoker extends VirtualClassMethodInvoker {
    public CreateWithArgsInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }
    public CreateWithArgsInvoker(Object owner, String methodName, Class[] paramTypes) {
      super(owner, methodName, paramTypes);
    }
    public CreateWithArgsInvoker() {
    }
    public final TElMimeEncodingStream invoke(TElStream Stream, int BodySize, int SplitOutLen) {
      return (TElMimeEncodingStream)invokeObjectFunc(new Object[]{
        Stream, BodySize, SplitOutLen
      });
    }
  }

  public static final class EncodingNameInvoker extends VirtualClassMethodInvoker {
    public EncodingNameInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }
    public EncodingNameInvoker(Object owner, String methodName, Class[] paramTypes) {
      super(owner, methodName, paramTypes);
    }
    public EncodingNameInvoker() {
    }
    public final String invoke() {
      return (String)invokeObjectFunc(new Object[]{
      });
    }
  }

}
