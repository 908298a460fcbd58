package obnorix.SSH;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

/**
 * Base for one SSH channel. Subclasses supply the send methods. Changes to buffers and sends go
 * through the parent's FSharedResource write lock.
 */
public abstract class TElSSHTunnelConnection extends DestructibleObject {
  public boolean FDirtyFlag;
  protected int FLocalChannel;
  protected int FRemoteChannel;
  protected int FMaxPacketSize;
  protected int FWindowSize = 0;
  protected int FLocalWindowSize = 0;
  protected int FInternalType;
  protected int FInternalState;
  protected TElCustomSSHTunnel FTunnel;
  protected TSSHDataEvent FOnData = new TSSHDataEvent();
  protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
  protected TSSHChannelCloseEvent FOnClose = new TSSHChannelCloseEvent();
  protected TSSHDataEvent FOnExtendedData = new TSSHDataEvent();
  protected TSSHWindowChangedEvent FOnWindowChanged = new TSSHWindowChangedEvent();
  protected TSSHEOFEvent FOnEOF = new TSSHEOFEvent();
  protected boolean FLocalChannelClosed = false;
  protected boolean FRemoteChannelClosed = false;
  protected boolean FCloseWhenDataIsSent = false;
  protected boolean FSendEOFWhenDataIsSent = false;
  protected TSSHCloseType FCloseType = TSSHCloseType.ctReturn;
  protected TElSSHClass FParent = null;
  protected byte[] FWindowBuffer = new byte[0];
  protected byte[] FExtWindowBuffer = new byte[0];
  /**
   * Number of pending bytes in FWindowBuffer. The array may be longer than this, because its
   * setter grows the array but never shrinks it.
   */
  protected int FWindowBufferLength = 0;
  /**
   * Number of pending bytes in FExtWindowBuffer. The array may be longer than this, as with
   * FWindowBufferLength.
   */
  protected int FExtWindowBufferLength = 0;
  public boolean FLockFlag;
  protected int FExitStatus;
  protected String FExitSignal;
  protected String FExitMessage;
  protected DestructibleObject FData = null;
  protected boolean FUseUTF8 = true;
  protected boolean FReturnExitStatus = false;
  protected boolean FReturnExitSignal = false;
  protected boolean FEOFSent = false;
  protected boolean FExternalDataWindowMgmt = false;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  
  /** 
   *  Closes the channel, reporting the given exit status 
   */
  public final void close(int exitStatus, boolean waitForSend) {
    // The status and its flag are set before delegating, so the shared close path can report them.
    this.FExitStatus = exitStatus;
    this.FReturnExitStatus = true;
    this.close(waitForSend);
  
  }
  
  
  /** 
   *  if useful, holds a data 
   */
  public  DestructibleObject getData() {
    return FData;
  }
  
  
  /** 
   *  if useful, holds a data 
   */
  public  void setData(DestructibleObject value) {
    FData = value;
  }
  
  
  /** 
   *  Closes the channel, reporting the given exit signal and message 
   */
  public final void close(String exitSignal, String exitMessage, boolean waitForSend) {
    // Signal, message and flag are all set before delegating, so the close path can report them
    // together.
    this.FExitSignal = exitSignal;
    this.FExitMessage = exitMessage;
    this.FReturnExitSignal = true;
    this.close(waitForSend);
  
  }
  
  
  /** 
   *  Closes the connection. 
   */
  public final void close(boolean waitForSend) {
    // The whole close runs under the parent's write lock. The finally releases the lock even if
    // the OnClose handler or closeTunnel throws.
    this.FParent.FSharedResource.waitToWrite();
    try {
      // OnClose fires at once if there is no need to wait, or if both the data and extended
      // buffers are empty. Otherwise it does not fire here.
      if ((!waitForSend) || ((this.FWindowBufferLength == 0) && (this.FExtWindowBufferLength == 0))) {
        this.doClose(TSSHCloseType.ctReturn);
      }
      
      // Called in every case; waitForSend is passed on, so the parent can defer the actual close.
      this.FParent.closeTunnel(this, waitForSend);
    }
    finally
{      this.FParent.FSharedResource.done();
    }
    
  }
  
  
  /** 
   *  Implemented in deriving classes 
   */
  public static TElSSHTunnelConnection create(Class clazz) {
    // dispatches to create__fpcvirtualclassmethod__ of the given class
    CreateTunnelInvoker invoker = new CreateTunnelInvoker();
    // Binds an invoker to the given class's create__fpcvirtualclassmethod__ and copies it into the
    // fresh instance. The base version returns null, so the result is null unless the class
    // supplies its own.
    new CreateTunnelInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }
  public static final class CreateTunnelInvoker extends VirtualClassMethodInvoker {
    public CreateTunnelInvoker(MethodRecord method) { super(method); }
    
    public CreateTunnelInvoker() { 
      super();
    }
    
    public CreateTunnelInvoker(
      Object cls, 
      String name, 
      Class[] paramTypes
    ) { 
      super(cls, name, paramTypes);
    }
  
    public final TElSSHTunnelConnection invoke() { 
      return (TElSSHTunnelConnection) 
        super.invokeObjectFunc(new Object [] {
        });
    }
  }
  /** 
   *  Implemented in deriving classes 
   */
  public static  TElSSHTunnelConnection create__fpcvirtualclassmethod__(Class clazz) { 
    return null;
  }
  
  public static void fpc_init_typed_consts_helper(){
  }
  
  @Override
  public void Destroy(){
    String[] local;
    byte[][] local_2;
    if (this.FParent != null) {
      // Unlinks from the parent's channel list first, so the parent stops reaching this object
      // while it is being torn down.
      this.FParent.FChannels.remove(this);
    }
    
    // Each string and buffer goes through a one-element holder so SBUtils can replace the
    // reference. The field then takes whatever the helper left in the holder.
    local = new String [1];
    ArrayHelper.initStrings(local, 0);
    local[0] = this.FExitSignal;
    SBUtils.releaseString(local);
    this.FExitSignal = local[0];
    local = new String [1];
    ArrayHelper.initStrings(local, 0);
    local[0] = this.FExitMessage;
    SBUtils.releaseString(local);
    this.FExitMessage = local[0];
    local_2 = new byte[1][];
    ArrayHelper.initByteArrays(local_2, 0);
    local_2[0] = this.FWindowBuffer;
    SBUtils.releaseArray(local_2);
    this.FWindowBuffer = local_2[0];
    local_2 = new byte[1][];
    ArrayHelper.initByteArrays(local_2, 0);
    local_2[0] = this.FExtWindowBuffer;
    SBUtils.releaseArray(local_2);
    this.FExtWindowBuffer = local_2[0];
    // The base teardown runs last, after all fields owned here have been released.
    super.Destroy();
  }
  
  
  /** 
   *  Implemented in deriving classes 
   */
  public boolean canSend(){
    boolean result = false;
    // The base class always allows sending. Subclasses may restrict it.
    result = true;
    return result;
  }
  
  public abstract void sendData(byte[] data) ;
  
  public abstract void sendData(byte[] data,int offset, int lenght) ;
  
  public abstract void sendData(byte[] data,int offset, int lengthform,byte[] data1,int offset1, int lengthfor) ;
  
  public final void closeLocal(boolean waitForSend){
    this.FParent.FSharedResource.waitToWrite();
    try {
      // Only the regular data buffer is checked here. Pending extended data does not delay the
      // EOF.
      if ((!waitForSend) || (this.FWindowBufferLength <= 0)) {
        this.FParent.sendTunnelEOF(this.FRemoteChannel);
        // FEOFSent is set only when EOF actually goes out. In the deferred branch it stays false,
        // and only FSendEOFWhenDataIsSent records the request.
        this.FEOFSent = true;
      }else {
        this.FSendEOFWhenDataIsSent = true;
      }
    }finally {
      this.FParent.FSharedResource.done();
    }
  }
  
  public void doClose(TSSHCloseType closeType){
    // The tunnel is notified before the user's OnClose handler runs.
    if (this.FTunnel != null) {
      this.FTunnel.doClose(this);
    }
    // The handler is invoked only when one is assigned. Without one, the call does nothing.
    if (this.FOnClose.method.method != null) 
      this.FOnClose.invoke(this, closeType);
  }
  
  public void doData(byte[] buffer){
    // No-op unless an OnData handler is assigned.
    if (this.FOnData.method.method != null) 
      this.FOnData.invoke(this, buffer);
  }
  
  public void doEOF(TSBBoolean cancel){
    // No-op unless an OnEOF handler is assigned. The handler can set cancel, which the caller
    // reads afterwards.
    if (this.FOnEOF.method.method != null) 
      this.FOnEOF.invoke(this, cancel);
  }
  
  public void doExtendedData(byte[] buffer){
    if (this.FOnExtendedData.method.method != null) 
      this.FOnExtendedData.invoke(this, buffer);
  }
  
  public void doWindowChanged(int newCols, int newRows, int newPixWidth, int newPixHeight){
    if (this.FOnWindowChanged.method.method != null) 
      this.FOnWindowChanged.invoke(this, newCols, newRows, newPixWidth, newPixHeight);
  }
  
  public final void sendSignal(byte[] signalName){
    // Sent under the write lock and addressed by the remote channel number.
    this.FParent.FSharedResource.waitToWrite();
    try {
      this.FParent.sendTunnelSignal(this.FRemoteChannel, signalName);
    }finally {
      this.FParent.FSharedResource.done();
    }
  }
  
  public abstract void sendExtendedData(byte[] buffer);
  
  public abstract void sendExtendedData(byte[] buffer,int offset, int lenght);
  
  
  /** 
   *  The type of the close 
   */
  public  TSSHCloseType getCloseType() {
    TSSHCloseType ctReturn = TSSHCloseType.ctReturn;
    return FCloseType;
  }
  
  
  /** 
   *  Indicates if the channel is closed when all the data is sent 
   */
  public  boolean getCloseWhenDataIsSent() {
    return FCloseWhenDataIsSent;
  }
  
  
  /** 
   *  Indicates if EOF (end of data) message was sent 
   */
  public  boolean getEOFSent() {
    return FEOFSent;
  }
  
  
  /** 
   *  Signal message for the remote client on connection closure. 
   */
  public  String getExitMessage() {
    return FExitMessage;
  }
  
  
  /** 
   *  Signal name for the remote client on connection closure. 
   */
  public  String getExitSignal() {
    return FExitSignal;
  }
  
  
  /** 
   *  Exit status for the remote client on connection closure. 
   */
  public  int getExitStatus() {
    return FExitStatus;
  }
  
  public  int getExtWindowBufferLength() {
    return FExtWindowBufferLength;
  }
  
  public  boolean getExternalDataWindowMgmt() {
    return FExternalDataWindowMgmt;
  }
  
  public  boolean getHasUnsentData() {
    boolean result = false;
    // The base class always reports no unsent data.
    result = false;
    return result;
  }
  
  
  /** 
   *  Internal property 
   */
  public  int getInternalState() {
    return FInternalState;
  }
  
  
  /** 
   *  Internal property 
   */
  public  int getInternalType() {
    return FInternalType;
  }
  
  
  /** 
   *  The local number for the channel 
   */
  public  int getLocalChannel() {
    return FLocalChannel;
  }
  
  
  /** 
   *  Indicates if local side has started channel closure 
   */
  public  boolean getLocalChannelClosed() {
    return FLocalChannelClosed;
  }
  
  
  /** 
   *  Current window size for this channel 
   */
  public  int getLocalWindowSize() {
    return FLocalWindowSize;
  }
  
  
  /** 
   *  Maximum packet size for this channel 
   */
  public  int getMaxPacketSize() {
    return FMaxPacketSize;
  }
  
  
  /** 
   *  Called when the channel is closed 
   */
  public  TSSHChannelCloseEvent getOnClose() {
    TSSHChannelCloseEvent wrapperResult = new TSSHChannelCloseEvent(); 
    // Returns a copy, so changing the returned object does not alter the stored handler. The other
    // event getters work the same way.
    FOnClose.fpcDeepCopy(wrapperResult);
    return wrapperResult;
  }
  
  
  /** 
   *  Called when new data is arrived from the peer 
   */
  public  TSSHDataEvent getOnData() {
    TSSHDataEvent wrapperResult = new TSSHDataEvent(); 
    FOnData.fpcDeepCopy(wrapperResult);
    return wrapperResult;
  }
  
  
  /** 
   *  Called when the peer signals end of data 
   */
  public  TSSHEOFEvent getOnEOF() {
    TSSHEOFEvent wrapperResult = new TSSHEOFEvent(); 
    FOnEOF.fpcDeepCopy(wrapperResult);
    return wrapperResult;
  }
  
  
  /** 
   *  Called when an error is arrived from the peer 
   */
  public  TSSHErrorEvent getOnError() {
    TSSHErrorEvent wrapperResult = new TSSHErrorEvent(); 
    FOnError.fpcDeepCopy(wrapperResult);
    return wrapperResult;
  }
  
  
  /** 
   *  Called when new extended data is arrived from the peer 
   */
  public  TSSHDataEvent getOnExtendedData() {
    TSSHDataEvent wrapperResult = new TSSHDataEvent(); 
    FOnExtendedData.fpcDeepCopy(wrapperResult);
    return wrapperResult;
  }
  
  
  /** 
   *  Called when a connected terminal window changes its size 
   */
  public  TSSHWindowChangedEvent getOnWindowChanged() {
    TSSHWindowChangedEvent wrapperResult = new TSSHWindowChangedEvent(); 
    FOnWindowChanged.fpcDeepCopy(wrapperResult);
    return wrapperResult;
  }
  
  
  /** 
   *  Owner SSH object 
   */
  public  TElSSHClass getParent() {
    return FParent;
  }
  
  
  /** 
   *  The remote assigned number for the channel 
   */
  public  int getRemoteChannel() {
    return FRemoteChannel;
  }
  
  
  /** 
   *  Indicates if remote side has started channel closure 
   */
  public  boolean getRemoteChannelClosed() {
    return FRemoteChannelClosed;
  }
  
  
  /** 
   *  If set to true, the Exit Signal information is sent on close. 
   */
  public  boolean getReturnExitSignal() {
    return FReturnExitSignal;
  }
  
  
  /** 
   *  If set to true, the Exit Status information is sent on close. 
   */
  public  boolean getReturnExitStatus() {
    return FReturnExitStatus;
  }
  
  
  /** 
   *  Indicates if EOF is sent when all the data is sent 
   */
  public  boolean getSendEOFWhenDataIsSent() {
    return FSendEOFWhenDataIsSent;
  }
  
  
  /** 
   *  Tunnel object for which the channel is opened 
   */
  public  TElCustomSSHTunnel getTunnel() {
    return FTunnel;
  }
  
  public  boolean getUseUTF8() {
    return FUseUTF8;
  }
  
  public  int getWindowBufferLength() {
    return FWindowBufferLength;
  }
  
  
  /** 
   *  Current window size for this channel 
   */
  public  int getWindowSize() {
    return FWindowSize;
  }
  
  
  /** 
   *  The type of the close 
   *  
   *  @param value New property value 
   */
  public  void setCloseType(TSSHCloseType value) {
    FCloseType = value;
  }
  
  
  /** 
   *  Indicates if the channel is closed when all the data is sent 
   *  
   *  @param value New property value 
   */
  public  void setCloseWhenDataIsSent(boolean value) {
    FCloseWhenDataIsSent = value;
  }
  
  
  /** 
   *  Signal message for the remote client on connection closure. 
   *  
   *  @param value New property value 
   */
  public  void setExitMessage(String value) {
    FExitMessage = value;
  }
  
  
  /** 
   *  Signal name for the remote client on connection closure. 
   *  
   *  @param value New property value 
   */
  public  void setExitSignal(String value) {
    FExitSignal = value;
  }
  
  
  /** 
   *  Exit status for the remote client on connection closure. 
   *  
   *  @param value New property value 
   */
  public  void setExitStatus(int value) {
    FExitStatus = value;
  }
  
  public  void setExtWindowBufferLength(int value){
    // A null array counts as length 0. The array is reallocated to exactly value bytes only when
    // it is too short. Example: with a 16-byte array, setting 40 gives a 40-byte array; setting 10
    // afterwards keeps that array and sets only the length.
    if ((FExtWindowBuffer == null ? 0 : FExtWindowBuffer.length) < value) {
      FExtWindowBuffer = (byte[])ArrayHelper.copyArray(FExtWindowBuffer, new byte[value], false, true);
    }
    
    FExtWindowBufferLength = value;
  }
  
  public  void setExternalDataWindowMgmt(boolean value) {
    FExternalDataWindowMgmt = value;
  }
  
  
  /** 
   *  Internal property 
   *  
   *  @param value New property value 
   */
  public  void setInternalState(int value) {
    FInternalState = value;
  }
  
  
  /** 
   *  Internal property 
   *  
   *  @param value New property value 
   */
  public  void setInternalType(int value) {
    FInternalType = value;
  }
  
  
  /** 
   *  The local number for the channel 
   *  
   *  @param value New property value 
   */
  public  void setLocalChannel(int value) {
    FLocalChannel = value;
  }
  
  
  /** 
   *  Indicates if local side has started channel closure 
   *  
   *  @param value New property value 
   */
  public  void setLocalChannelClosed(boolean value) {
    FLocalChannelClosed = value;
  }
  
  
  /** 
   *  Current window size for this channel 
   *  
   *  @param value New property value 
   */
  public  void setLocalWindowSize(int value) {
    FLocalWindowSize = value;
  }
  
  
  /** 
   *  Maximum packet size for this channel 
   *  
   *  @param value New property value 
   */
  public  void setMaxPacketSize(int value) {
    FMaxPacketSize = value;
  }
  
  
  /** 
   *  Called when the channel is closed 
   *  
   *  @param value New property value 
   */
  public  void setOnClose(TSSHChannelCloseEvent value) {
    // Copies into the existing field object rather than replacing it, so the field is never null.
    // The other event setters work the same way.
    value.fpcDeepCopy(FOnClose);
  }
  
  
  /** 
   *  Called when new data is arrived from the peer 
   *  
   *  @param value New property value 
   */
  public  void setOnData(TSSHDataEvent value) {
    value.fpcDeepCopy(FOnData);
  }
  
  
  /** 
   *  Called when the peer signals end of data 
   *  
   *  @param value New property value 
   */
  public  void setOnEOF(TSSHEOFEvent value) {
    value.fpcDeepCopy(FOnEOF);
  }
  
  
  /** 
   *  Called when an error is arrived from the peer 
   *  
   *  @param value New property value 
   */
  public  void setOnError(TSSHErrorEvent value) {
    value.fpcDeepCopy(FOnError);
  }
  
  
  /** 
   *  Called when new extended data is arrived from the peer 
   *  
   *  @param value New property value 
   */
  public  void setOnExtendedData(TSSHDataEvent value) {
    value.fpcDeepCopy(FOnExtendedData);
  }
  
  
  /** 
   *  Called when a connected terminal window changes its size 
   *  
   *  @param value New property value 
   */
  public  void setOnWindowChanged(TSSHWindowChangedEvent value) {
    value.fpcDeepCopy(FOnWindowChanged);
  }
  
  
  /** 
   *  Owner SSH object 
   *  
   *  @param value New property value 
   */
  public  void setParent(TElSSHClass value){
    FParent = value;
    // value must not be null. The UTF-8 setting is taken from the parent once, here; later changes
    // on the parent are not followed.
    FUseUTF8 = this.FParent.getUseUTF8();
  }
  
  
  /** 
   *  The remote assigned number for the channel 
   *  
   *  @param value New property value 
   */
  public  void setRemoteChannel(int value) {
    FRemoteChannel = value;
  }
  
  
  /** 
   *  Indicates if remote side has started channel closure 
   *  
   *  @param value New property value 
   */
  public  void setRemoteChannelClosed(boolean value) {
    FRemoteChannelClosed = value;
  }
  
  
  /** 
   *  If set to true, the Exit Signal information is sent on close. 
   *  
   *  @param value New property value 
   */
  public  void setReturnExitSignal(boolean value) {
    FReturnExitSignal = value;
  }
  
  
  /** 
   *  If set to true, the Exit Status information is sent on close. 
   *  
   *  @param value New property value 
   */
  public  void setReturnExitStatus(boolean value) {
    FReturnExitStatus = value;
  }
  
  
  /** 
   *  Indicates if EOF is sent when all the data is sent 
   *  
   *  @param value New property value 
   */
  public  void setSendEOFWhenDataIsSent(boolean value) {
    FSendEOFWhenDataIsSent = value;
  }
  
  
  /** 
   *  Tunnel object for which the channel is opened 
   *  
   *  @param value New property value 
   */
  public  void setTunnel(TElCustomSSHTunnel value) {
    FTunnel = value;
  }
  
  public  void setUseUTF8(boolean value) {
    FUseUTF8 = value;
  }
  
  public  void setWindowBufferLength(int value){
    // Same growth rule as setExtWindowBufferLength: grow to exactly value bytes when the array is
    // too short, and never shrink.
    if ((FWindowBuffer == null ? 0 : FWindowBuffer.length) < value) {
      FWindowBuffer = (byte[])ArrayHelper.copyArray(FWindowBuffer, new byte[value], false, true);
    }
    
    FWindowBufferLength = value;
  }
  
  
  /** 
   *  Current window size for this channel 
   *  
   *  @param value New property value 
   */
  public  void setWindowSize(int value) {
    FWindowSize = value;
  }
}
