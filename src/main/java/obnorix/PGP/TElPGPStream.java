/*
 * Drives a pull-style PGP processing pipeline over user-supplied read and write handlers. process
 * binds the internal input and output functions to readInputFromEvent and writeOutputToEvent,
 * resets buffers, starts an optional FPassTo stage whose reads are served from FPassToBuffer, then
 * calls initialize. writeToOutput either queues bytes for that next stage and calls its
 * dataAvailable until the queue drains, or hands them to the output function. processStream points
 * the handlers at its own TElStream readers and writers, calls dataAvailable until FState is 255,
 * then restores the caller's handlers.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPStream extends DestructibleObject
{
  TSBInputFunc FInputFunc;
  TSBOutputFunc FOutputFunc;
  TSBPGPReadEvent FOnRead;
  TSBPGPWriteEvent FOnWrite;
  TNotifyEvent FOnFinish;
  TSBPGPTemporaryStreamEvent FOnTemporaryStream;
  DestructibleObject FReadUserData;
  DestructibleObject FWriteUserData;
  /**
   * Set to 0 by processStream and to 255 by onSelfFinish; onPassToRead and the processStream loop
   * both treat 255 as the end of data.
   */
  int FState;
  byte[] FBuffer;
  boolean FUseOldPackets;
  byte[] FTempBuffer;
  int FTempBufferSize;
  /**
   * Bytes produced by this stage and not yet consumed by FPassTo. writeToPassToBuffer grows it at
   * the tail, and onPassToRead trims it from the front.
   */
  byte[] FPassToBuffer;
  long FProcessedLength;
  boolean FIgnoreDataPacketLengthTag;
  TElPGPStream FPassTo;
  /**
   * Number of bytes onSelfRead may still read during processStream.
   */
  int FBytesLeft;
  boolean FLastChunk;
  
  @Override
  public void Destroy()
  {
    // Each buffer is placed in a one-element holder so releaseArray can replace the reference,
    // which is stored back into the field.
    byte vFBuffer_ua[][] = new byte[1][];
    ArrayHelper.initByteArrayElement(vFBuffer_ua, 0);
    vFBuffer_ua[0] = FBuffer;
    SBUtils.releaseArray(vFBuffer_ua);
    FBuffer = vFBuffer_ua[0];
    
    byte vFPassToBuffer_ua[][] = new byte[1][];
    ArrayHelper.initByteArrayElement(vFPassToBuffer_ua, 0);
    vFPassToBuffer_ua[0] = FPassToBuffer;
    SBUtils.releaseArray(vFPassToBuffer_ua);
    FPassToBuffer = vFPassToBuffer_ua[0];
    
    byte vFTempBuffer_ua[][] = new byte[1][];
    ArrayHelper.initByteArrayElement(vFTempBuffer_ua, 0);
    vFTempBuffer_ua[0] = FTempBuffer;
    SBUtils.releaseArray(vFTempBuffer_ua);
    FTempBuffer = vFTempBuffer_ua[0];
    
    FReadUserData = null;
    FWriteUserData = null;
    FPassTo = null;
    super.Destroy();
  }

  public void dataAvailable()
  {
    
  }
  
  public void processBlock(byte[] buffer, int offset, int processed)
    throws ClassNotFoundException
  {
    
  }

  public final void onEntityTempStream(DestructibleObject Sender, TElPGPCreateStreamEventParams Args)
  {
    // With no handler bound, the request is answered with no stream and no ownership transfer.
    if (FOnTemporaryStream.method.method == null)
    {
      Args.Stream = null;
      Args.FreeOnFinish = false;
    }
    else
      FOnTemporaryStream.invoke(this, Args);
  }

  public final void onPassToRead(
      DestructibleObject sender,
      DestructibleObject userData,
      byte[][] buffer,
      int offset,
      int[] processed,
      TSBBoolean finished)
  {
    // Installed as FPassTo's read handler by process. The offset argument acts as the requested
    // byte count: with 10 queued bytes and offset 4, processed is 4, the other 6 bytes shift to
    // the front and the array shrinks to 6.
    processed[0] = (int) SBUtils.min((long) ((FPassToBuffer != null ? FPassToBuffer.length : 0)), (long) (offset));

    SBBufferUtils.sbMove(FPassToBuffer, 0, buffer[0], 0, processed[0]);
    SBBufferUtils.sbMove(FPassToBuffer, processed[0], FPassToBuffer, 0, ((FPassToBuffer != null ? FPassToBuffer.length: 0) - processed[0]));
    byte temp[] = new byte[(FPassToBuffer != null ? FPassToBuffer.length: 0) - processed[0]];
    FPassToBuffer = (byte[]) ArrayHelper.resize(FPassToBuffer, temp, false, true);
    TSBBoolean.assign(false).fpcDeepCopy(finished);

    // The chained stage is told it is finished only once this stream is in state 255, even if the
    // queue is momentarily empty.
    TSBBoolean.assign((FState == 255)).fpcDeepCopy(finished);
  }
  
  public boolean getIgnoreDataPacketLengthTag()
  {
    return FIgnoreDataPacketLengthTag;
  }
  
  public TNotifyEvent getOnFinish()
  {
    // Returns a separate event object filled from the stored handler rather than the field itself;
    // the other event getters follow the same pattern.
    TNotifyEvent result = new TNotifyEvent();
    FOnFinish.fpcDeepCopy(result);
    return result;
  }
  
  public TSBPGPReadEvent getOnRead()
  {
    TSBPGPReadEvent result = new TSBPGPReadEvent();
    FOnRead.fpcDeepCopy(result);
    return result;
  }
  
  public TSBPGPTemporaryStreamEvent getOnTemporaryStream()
  {
    TSBPGPTemporaryStreamEvent result = new TSBPGPTemporaryStreamEvent();
    FOnTemporaryStream.fpcDeepCopy(result);
    return result;
  }
  
  public TSBPGPWriteEvent getOnWrite()
  {
    TSBPGPWriteEvent result = new TSBPGPWriteEvent();
    FOnWrite.fpcDeepCopy(result);
    return result;
  }
  
  public TElPGPStream getPassTo()
  {
    return FPassTo;
  }
  
  public long getProcessedLength()
  {
    return FProcessedLength;
  }
  
  public boolean getUseOldPackets()
  {
    return FUseOldPackets;
  }
  
  public void initialize()
    throws ClassNotFoundException
  {
    
  }
  
  public void nFinalize()
    throws ClassNotFoundException
  {
    
  }

  public final void onSelfFinish(DestructibleObject sender)
  {
    FState = 255;
  }

  public final void onSelfRead(DestructibleObject Sender, DestructibleObject UserData, byte[][] Buffer, int Size,
    int[] Processed, TSBBoolean Finished)
  {
    TElStream vUserData = (TElStream) UserData;
    // Reads at most FBytesLeft bytes. With 100 left and Size 64, up to 64 are read, and the next
    // call asks for at most 36.
    Processed[0] = vUserData.read(Buffer[0], 0, (int) SBUtils.min((long) Size, (long) FBytesLeft));
    FBytesLeft -= Processed[0];
    // Finished is set once the byte budget is used up or the stream position has reached its size,
    // whichever happens first.
    TSBBoolean.assign((FBytesLeft == 0) || (SBStreams.streamSize(vUserData) <= SBStreams.streamPosition(vUserData))).
      fpcDeepCopy(Finished);
  }

  public final void onSelfWrite(DestructibleObject Sender, DestructibleObject UserData, byte[] Buffer, int Size, int Processed)
  {
    TElStream vUserData = (TElStream) UserData;
    vUserData.write(Buffer, Size, Processed);
  }
  
  public final void process(DestructibleObject inputStream, DestructibleObject outputStream)
  {
    try
    {
      FWriteUserData = outputStream;
      FReadUserData = inputStream;
      // Class.forName with the JVM descriptors "[[B" and "[B" resolves byte[][] and byte[], so the
      // reflective lookup matches the parameter types of readInputFromEvent and
      // writeOutputToEvent.
      new TSBInputFunc(this, "readInputFromEvent", new Class[]{Class.forName("[[B"), int.class, TSBBoolean.class}).fpcDeepCopy(FInputFunc);
      new TSBOutputFunc(this, "writeOutputToEvent", new Class[]{Class.forName("[B"), int.class, int.class}).fpcDeepCopy(FOutputFunc);
      FBuffer = new byte[0];
      
      FPassToBuffer = new byte[0];
      FProcessedLength = 0;
      FLastChunk = false;
      
      if (FPassTo != null)
      {
        // The next stage pulls its input from this stream's FPassToBuffer instead of the caller's
        // read handler, and it is started before this stage's own initialize.
        FPassTo.setOnRead(new TSBPGPReadEvent(this, "onPassToRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
        FPassTo.process(inputStream, outputStream);
      }

      initialize();
    }
    catch (Throwable e)
    {
      // Checked exceptions, such as the ClassNotFoundException from Class.forName, leave through
      // rethrow as undeclared throws.
      throw rethrow(e);
    }
  }
  
  public final int readFromInput(byte[][] buffer, int maxLength, TSBBoolean finished)
  {
    // Returns 0 until process has bound the input function.
    if (FInputFunc.method.method == null)
      return 0;
    
    // The buffer reference travels in a holder so the callee can replace the array; the possibly
    // new array is then written back to the caller's slot.
    byte vbuffer_ua[][] = new byte[1][];
    ArrayHelper.initByteArrayElement(vbuffer_ua, 0);
    vbuffer_ua[0] = buffer[0];
    int result = FInputFunc.invoke(vbuffer_ua, maxLength, finished);
    buffer[0] = vbuffer_ua[0];
    return result;
  }
  
  public final int readInputFromEvent(byte[][] buffer, int offset, TSBBoolean needClose)
  {
    // With no read handler there is no input, so the caller is told to close and gets zero bytes.
    if (FOnRead.method.method == null)
    {
      TSBBoolean.assign(true).fpcDeepCopy(needClose);
      return 0;
    }
    else
    {
      int[] __dummyInt2__ = new int[1];
      byte vbuffer_ua[][] = new byte[1][];
      ArrayHelper.initByteArrayElement(vbuffer_ua, 0);
      vbuffer_ua[0] = buffer[0];
      // The handler reports its byte count through the one-element int array, and that count
      // becomes the return value.
      FOnRead.invoke(this, FReadUserData, vbuffer_ua, offset, __dummyInt2__, needClose);
      buffer[0] = vbuffer_ua[0];
      int result = __dummyInt2__[0];
      return result;
    }
  }
  
  public final void processStream(TElStream inputStream, TElStream outputStream, int amount)
  {
    try
    {
      // The caller's handlers are saved here and put back in the finally block, even if processing
      // throws.
      TSBPGPReadEvent psOnRead = new TSBPGPReadEvent();
      TSBPGPWriteEvent psOnWrite = new TSBPGPWriteEvent();
      TNotifyEvent psOnFinish = new TNotifyEvent();
      FOnRead.fpcDeepCopy(psOnRead);
      FOnWrite.fpcDeepCopy(psOnWrite);
      FOnFinish.fpcDeepCopy(psOnFinish);
      
      FState = 0;
      
      long CurPos = SBStreams.streamPosition(inputStream);
      long Remain = SBStreams.streamSize(inputStream) - CurPos;
      // An amount of 0 means the rest of the stream. At position 10 of a 110-byte stream, amount
      // 30 gives 30 and amount 0 gives 100; the result is narrowed to int.
      FBytesLeft = (amount != 0) ? ((int)SBUtils.min(Remain, amount)) : ((int) Remain);
      
      // Route the events to this stream's own handlers while the stream is processed
      new TSBPGPReadEvent(this, "onSelfRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}).fpcDeepCopy(FOnRead);
      new TSBPGPWriteEvent(this, "onSelfWrite", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}).fpcDeepCopy(FOnWrite);
      new TNotifyEvent(this, "onSelfFinish", new Class[]{DestructibleObject.class}).fpcDeepCopy(FOnFinish);
      process(inputStream, outputStream);
      try
      {
        // Loops until onSelfFinish, reached through the temporarily installed finish handler, sets
        // FState to 255.
        while (FState != 255)
          dataAvailable();
      }
      finally
      {
        psOnRead.fpcDeepCopy(FOnRead);
        psOnWrite.fpcDeepCopy(FOnWrite);
        psOnFinish.fpcDeepCopy(FOnFinish);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  public void setIgnoreDataPacketLengthTag(boolean value)
  {
    FIgnoreDataPacketLengthTag = value;
  }
  
  public void setOnFinish(TNotifyEvent value)
  {
    // The value is copied into the existing field object, so the field reference itself stays the
    // same.
    value.fpcDeepCopy(FOnFinish);
  }
  
  public void setOnRead(TSBPGPReadEvent value)
  {
    value.fpcDeepCopy(FOnRead);
  }
  
  public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent value)
  {
    value.fpcDeepCopy(FOnTemporaryStream);
  }
  
  public void setOnWrite(TSBPGPWriteEvent value)
  {
    value.fpcDeepCopy(FOnWrite);
  }
  
  public final void setPassTo(TElPGPStream value)
  {
    FPassTo = value;
  }
  
  public void setUseOldPackets(boolean value)
  {
    FUseOldPackets = value;
  }
  
  public final void writeOutputToEvent(byte[] Buffer, int Offset, int N)
  {
    if (FOnWrite.method.method != null)
      FOnWrite.invoke(this, FWriteUserData, Buffer, Offset, N);
  }
  
  public final void writeToInternalBuffer(byte[] buffer, int offset, int N)
  {
    // Appends N bytes at the tail: a 5-byte buffer with N of 3 grows to 8 and receives the new
    // bytes starting at index 5.
    byte[] Temp = new byte[(FBuffer != null ? FBuffer.length: 0) + N];
    FBuffer = (byte[]) ArrayHelper.resize(FBuffer, Temp, false, true);
    SBBufferUtils.sbMove(buffer, offset, FBuffer, (FBuffer != null ? FBuffer.length : 0) - N, N);
  }
  
  public void writeToOutput(byte[] buffer, int offset, int N)
  {
    if (FPassTo != null)
    {
      writeToPassToBuffer(buffer, offset, N);
      // The next stage consumes queued bytes through onPassToRead; this loop keeps calling its
      // dataAvailable while any bytes remain queued.
      while (FPassToBuffer != null && FPassToBuffer.length > 0)
        FPassTo.dataAvailable();
    }
    else if (FOutputFunc.method.method != null)
      FOutputFunc.invoke(buffer, offset, N);
  }
  
  public final void writeToPassToBuffer(byte[] buffer, int offset, int N)
  {
    byte[] Temp = new byte[(FPassToBuffer != null ? FPassToBuffer.length: 0) + N];
    FPassToBuffer = (byte[]) ArrayHelper.resize(FPassToBuffer, Temp, false, true);
    SBBufferUtils.sbMove(buffer, offset, FPassToBuffer, (FPassToBuffer != null ? FPassToBuffer.length : 0) - N, N);
  }

  public TElPGPStream()
  {
    // Each handler record is created up front so the method.method checks have an object to
    // inspect before anything is bound.
    FInputFunc = new TSBInputFunc();
    FOutputFunc = new TSBOutputFunc();
    FOnRead = new TSBPGPReadEvent();
    FOnWrite = new TSBPGPWriteEvent();
    FOnFinish = new TNotifyEvent();
    FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();
    
    new TSBOutputFunc().fpcDeepCopy(FOutputFunc);
    FUseOldPackets = false;
    
    // A 128 KiB work buffer is allocated once per instance, and its size is recorded alongside it.
    byte vFTempBuffer_ua[] = new byte[128 * 1024];
    FTempBuffer = (byte[]) ArrayHelper.resize(FTempBuffer, vFTempBuffer_ua, false, true);
    FTempBufferSize = 128 * 1024;
    FProcessedLength = 0;
    FIgnoreDataPacketLengthTag = false;
    
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }

  // Rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to the type parameter is erased, so the original Throwable is thrown unchanged and
    // the compiler accepts it without a throws clause; the RuntimeException return type lets
    // callers write throw rethrow(e).
    throw (T) thrown;
  }
}
