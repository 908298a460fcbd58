/*
 * Acts as a write-only stream that pushes every written byte into a TElProtectedObjectReader built
 * over a destination stream, and re-raises that reader's parsing callbacks as its own events with
 * this stream as sender. The constructor binds each reader event to one of the handleReader*
 * methods by method name and parameter types. Each handler fires the matching user event only when
 * a handler is assigned. Length and position both report the running count of written bytes,
 * reading throws, and the position and length setters do nothing. Destroy frees the reader and,
 * only if requested at construction, the destination stream.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBSeekOrigin;

public class TElProtectedObjectDownloadStream extends TElStream {
    
    /**
     * Raised from the reader's object-body begin and end callbacks, with this stream as sender.
     */
    TNotifyEvent FOnObjectReadBegin = new TNotifyEvent();
    TNotifyEvent FOnObjectReadEnd = new TNotifyEvent();
    
    TSBProtectedObjectReadEvent FOnObjectRead = new TSBProtectedObjectReadEvent();
    
    TSBProtectedObjectMetadataReceivedEvent FOnMetadataReceived = new TSBProtectedObjectMetadataReceivedEvent();
    TSBProtectedObjectMetadataObjectNameReceivedEvent FOnMetadataObjectNameReceived = new TSBProtectedObjectMetadataObjectNameReceivedEvent();
    TSBProtectedObjectMetadataReceivedEvent FOnTrailerReceived = new TSBProtectedObjectMetadataReceivedEvent();
    
    TNotifyEvent FOnHeaderProcessed = new TNotifyEvent();
    
    /**
     * Lets a user handler supply or replace the stream the reader writes to.
     */
    TSBProtectedObjectOutputStreamNeededEvent FOnOutputStreamNeeded = new TSBProtectedObjectOutputStreamNeededEvent();
    
    /**
     * Passed to the reader as its target; Destroy frees it only when FReleaseDestStream is true,
     * otherwise the caller keeps ownership.
     */
    TElStream FDestStream;
    
    long FRead;
    /**
     * Running total of the count arguments given to write; it is returned as both length and
     * position.
     */
    long FWritten;
    boolean FReleaseDestStream;
    TElProtectedObjectReader FReader;
    
    /**
     * Slot held for the caller; it starts null and Destroy does not free it.
     */
    DestructibleObject FTag;
    
    public TElProtectedObjectReader getReader() {
        
        
        return FReader;
    }
    
    public DestructibleObject getTag() {
        
        
        return FTag;
    }
    
    /**
     * Like every handleReader* method, this copies the field to a local and fires only when a
     * target method is set, so an unassigned event is a silent no-op.
     */
    public final void handleReaderHeaderProcessed(DestructibleObject sender) {
        TNotifyEvent temp = FOnHeaderProcessed;
        if (temp.method.method != null) temp.invoke(this);
    }
    
    public final void handleReaderMDObjectNameReceived(DestructibleObject sender) {
        TSBProtectedObjectMetadataObjectNameReceivedEvent temp = FOnMetadataObjectNameReceived;
        // The name is read from the reader at the moment of the callback, not cached here.
        if (temp.method.method != null) temp.invoke(this, FReader.getExternalMetadataObjectName());
    }
    
    public final void handleReaderMDReceived(DestructibleObject sender) {
        TSBProtectedObjectMetadataReceivedEvent temp = FOnMetadataReceived;
        if (temp.method.method != null) temp.invoke(this, FReader.getMetadata());
    }
    
    public final void handleReaderObjectBodyBegin(DestructibleObject sender) {
        TNotifyEvent temp = FOnObjectReadBegin;
        if (temp.method.method != null) temp.invoke(this);
    }
    
    public final void handleReaderObjectBodyBlock(DestructibleObject sender, byte[] data, int offset, int size) {
        TSBProtectedObjectReadEvent temp = FOnObjectRead;
        if (temp.method.method != null) temp.invoke(this, data, offset, size);
    }
    
    public final void handleReaderObjectBodyEnd(DestructibleObject sender) {
        if (FOnObjectReadEnd.method.method != null) FOnObjectReadEnd.invoke(this);
    }
    
    /**
     * outputStream is a one-element array used as an out parameter. The handler gets a fresh array
     * seeded with the reader's current value, and whatever it leaves in slot 0 is copied back for
     * the reader to use. With no handler assigned, the reader's array is left as it was.
     */
    public final void handleReaderOutputStreamNeeded(DestructibleObject sender, TElStream[] outputStream) {
        TSBProtectedObjectOutputStreamNeededEvent temp = FOnOutputStreamNeeded;
        if (temp.method.method != null) {
            TElStream[] wrappedParam_outputStream = new TElStream[] {outputStream[0]};
            temp.invoke(this, wrappedParam_outputStream);
            outputStream[0] = wrappedParam_outputStream[0];
        }
    }
    
    public final void handleReaderTrailerReceived(DestructibleObject sender) {
        TSBProtectedObjectMetadataReceivedEvent temp = FOnTrailerReceived;
        if (temp.method.method != null) temp.invoke(this, FReader.getTrailer());
    }
    
    public void setTag(DestructibleObject newValue) {
        
        FTag = newValue;
    }
    
    /**
     * Declares ClassNotFoundException only because the byte[] parameter type below is looked up
     * with Class.forName.
     */
    public TElProtectedObjectDownloadStream(TElStream destStream, boolean releaseDestStream) throws ClassNotFoundException  {
        super();
        
        FDestStream = destStream;
        FRead = 0;
        FWritten = 0;
        FReleaseDestStream = releaseDestStream;
        FReader = new  TElProtectedObjectReader(FDestStream);
        FReader.setOnMetadataReceived(new TNotifyEvent(this, "handleReaderMDReceived", new Class[] {DestructibleObject.class}));
        FReader.setOnMetadataObjectNameReceived(new TNotifyEvent(this, "handleReaderMDObjectNameReceived", new Class[] {DestructibleObject.class}));
        FReader.setOnTrailerReceived(new TNotifyEvent(this, "handleReaderTrailerReceived", new Class[] {DestructibleObject.class}));
        FReader.setOnHeaderProcessed(new TNotifyEvent(this, "handleReaderHeaderProcessed", new Class[] {DestructibleObject.class}));
        FReader.setOnObjectBodyBegin(new TNotifyEvent(this, "handleReaderObjectBodyBegin", new Class[] {DestructibleObject.class}));
        FReader.setOnObjectBodyEnd(new TNotifyEvent(this, "handleReaderObjectBodyEnd", new Class[] {DestructibleObject.class}));
        // "[B" is the JVM name of byte[], so this list matches
        // handleReaderObjectBodyBlock(DestructibleObject, byte[], int, int).
        FReader.setOnObjectBodyBlock(new TSBProtectedObjectBodyBlockEvent(this, "handleReaderObjectBodyBlock", new Class[] {DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
        FReader.setOnOutputStreamNeeded(new TSBProtectedObjectOutputStreamNeededEvent(this, "handleReaderOutputStreamNeeded", new Class[] {DestructibleObject.class, TElStream[].class}));
        
        FTag = null;
    }
    
    @Override
    public void Destroy() {
        
        
        // The reference goes into a one-element array so freeAndNil can act on it, and the field
        // is then reassigned from that slot.
        Object[] readerRef = new Object[] {FReader};
        SBUtils.freeAndNil(readerRef);
        FReader = (TElProtectedObjectReader)readerRef[0];
        // The destination is released only when the constructor was told to; otherwise the caller
        // must free it.
        if (FReleaseDestStream) {
            Object[] destStreamRef = new Object[] {FDestStream};
            SBUtils.freeAndNil(destStreamRef);
            FDestStream = (TElStream)destStreamRef[0];
        }
        super.Destroy();
    }
    
    /**
     * Tolerates a null reader, so it can be called without failing when FReader holds null.
     */
    public final void flushCachedData() {
        
        if (FReader != null)
            FReader.flushCachedData();
    }
    
    public TElStream getDestStream() {
        
        
        return FDestStream;
    }
    
    @Override
    public long getLength() {
        
        
        return FWritten;
    }
    
    /**
     * Each event getter copies the stored handler into a new event object instead of returning the
     * field itself.
     */
    public TNotifyEvent getOnHeaderProcessed() {
        
        
        TNotifyEvent toReturn = new TNotifyEvent();
        FOnHeaderProcessed.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TSBProtectedObjectMetadataObjectNameReceivedEvent getOnMetadataObjectNameReceived() {
        
        
        TSBProtectedObjectMetadataObjectNameReceivedEvent toReturn = new TSBProtectedObjectMetadataObjectNameReceivedEvent();
        FOnMetadataObjectNameReceived.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TSBProtectedObjectMetadataReceivedEvent getOnMetadataReceived() {
        
        
        TSBProtectedObjectMetadataReceivedEvent toReturn = new TSBProtectedObjectMetadataReceivedEvent();
        FOnMetadataReceived.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TSBProtectedObjectReadEvent getOnObjectRead() {
        
        
        TSBProtectedObjectReadEvent toReturn = new TSBProtectedObjectReadEvent();
        FOnObjectRead.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TNotifyEvent getOnObjectReadBegin() {
        
        
        TNotifyEvent toReturn = new TNotifyEvent();
        FOnObjectReadBegin.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TNotifyEvent getOnObjectReadEnd() {
        
        
        TNotifyEvent toReturn = new TNotifyEvent();
        FOnObjectReadEnd.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TSBProtectedObjectOutputStreamNeededEvent getOnOutputStreamNeeded() {
        
        
        TSBProtectedObjectOutputStreamNeededEvent toReturn = new TSBProtectedObjectOutputStreamNeededEvent();
        FOnOutputStreamNeeded.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    public TSBProtectedObjectMetadataReceivedEvent getOnTrailerReceived() {
        
        
        TSBProtectedObjectMetadataReceivedEvent toReturn = new TSBProtectedObjectMetadataReceivedEvent();
        FOnTrailerReceived.fpcDeepCopy(toReturn);
        
        return toReturn;
    }
    
    @Override
    public long getPosition() {
        
        
        return FWritten;
    }
    
    @Override
    public int read(byte[] buffer, int offset, int count) {
        
        // The stream only accepts writes, so every read call throws.
        throw new EElProtectedObjectDownloadStreamError("Stream not readable");
    }
    
    @Override
    public long seek(long offset, TSBSeekOrigin origin) {
        
        
        long toReturn = 0;
        
        // Only a zero offset with origin ordinal 2 or 1 reports the bytes written. Every other
        // combination returns 0 and moves nothing. For example, after 300 bytes, seek(0, ordinal
        // 1) gives 300, while seek(10, ordinal 1) gives 0.
        if ((origin.fpcOrdinal() == 2) && (offset == 0))
            return FWritten;
        if ((origin.fpcOrdinal() == 1) && (offset == 0))
            return FWritten;
        
        return toReturn;
    }
    
    @Override
    public void setLength(long value) {
        // do nothing
    }
    
    /**
     * Each event setter copies newValue into the existing field, so the reader bindings made in
     * the constructor stay in place. A null newValue throws NullPointerException.
     */
    public void setOnHeaderProcessed(TNotifyEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnHeaderProcessed);
    }
    
    public void setOnMetadataObjectNameReceived(TSBProtectedObjectMetadataObjectNameReceivedEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnMetadataObjectNameReceived);
    }
    
    public void setOnMetadataReceived(TSBProtectedObjectMetadataReceivedEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnMetadataReceived);
    }
    
    public void setOnObjectRead(TSBProtectedObjectReadEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnObjectRead);
    }
    
    public void setOnObjectReadBegin(TNotifyEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnObjectReadBegin);
    }
    
    public void setOnObjectReadEnd(TNotifyEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnObjectReadEnd);
    }
    
    public void setOnOutputStreamNeeded(TSBProtectedObjectOutputStreamNeededEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnOutputStreamNeeded);
    }
    
    public void setOnTrailerReceived(TSBProtectedObjectMetadataReceivedEvent newValue) {
        
        
        newValue.fpcDeepCopy(FOnTrailerReceived);
    }
    
    @Override
    public void setPosition(long value) {
        // do nothing
    }
    
    @Override
    public void write(byte[] buffer, int offset, int count) {
        
        
        // The slice buffer[offset, offset+count) is cloned and passed from index 0. For example,
        // write(buf, 5, 10) hands the reader a 10-byte copy of buf[5..14] and adds 10 to FWritten.
        // FWritten is updated only after the reader's write returns, so a throwing write leaves
        // the count unchanged.
        FReader.write(SBBufferUtils.cloneArray(buffer, offset, count), 0, count);
        FWritten += count;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Its body is empty, so the static initializer that calls it has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
