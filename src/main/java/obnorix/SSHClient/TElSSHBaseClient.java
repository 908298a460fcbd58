/*
 * Wraps an SSH client engine (FClient) in a socket-based component. Most getters and setters
 * forward straight to FClient, while the do* methods receive FClient's callbacks and relay them to
 * user-assigned handlers stored here. The constructor binds each FClient event to the matching do*
 * method by name and parameter types, so the engine calls into this object and this object calls
 * into user code. Handlers are set and read by copying into and out of stored event objects.
 * renegotiateCiphers runs the message loop until doCiphersNegotiated or doError ends it, and
 * Destroy frees FClient and the tunnel list before the base class.
 */
package obnorix.SSHClient;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.IElSSHAuthHandlerContainer;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHAuthHandler;
import obnorix.SSHCommon.TElSSHClass;
import obnorix.SSHCommon.TElSSHCustomKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHTunnelList;
import obnorix.SSHCommon.TSBSSHAuthOrder;
import obnorix.SSHCommon.TSSHAuthenticationAttemptEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import obnorix.SSHCommon.TSSHAuthenticationStartEvent;
import obnorix.SSHCommon.TSSHBannerEvent;
import obnorix.SSHCommon.TSSHCloseConnectionEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHKeyValidateEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;
import obnorix.SSHCommon.TSSHReceiveEvent;
import obnorix.SSHCommon.TSSHSendEvent;
import obnorix.SSLClient.TElBaseSocketClient;

/**
 * Handler management for the container interface is delegated to FClient, so handlers added or
 * removed here are held by the engine.
 */
public class TElSSHBaseClient extends TElBaseSocketClient implements IElSSHAuthHandlerContainer
{
  @Override
  public final void addAuthHandler(TElSSHAuthHandler handler)
  {
	  FClient.addAuthHandler(handler);
  }

  /**
   * Called by FClient through the binding made in the constructor. It passes this component, not
   * the engine, as sender to the user handler, and does nothing when no handler method is
   * assigned; the other do* relays follow the same pattern.
   */
  public final void doAuthenticationAttempt(EventSender sender/*unused*/, int maxAttemptsAllowed, EventSender AuthHandler) {	
      TSSHAuthenticationAttemptEvent ev = FOnAuthenticationAttempt;
      if (ev.method.method != null)
          ev.invoke(this, maxAttemptsAllowed, AuthHandler);
  }
  
  /**
   * remainingAuthAttempts is passed on exactly as the engine reports it; with no handler nothing
   * else happens here.
   */
  public final void doAuthenticationFailed(EventSender sender/*unused*/, int remainingAuthAttempts) {	
	  TSSHAuthenticationFailedEvent ev = FOnAuthenticationFailed;
      if (ev.method.method != null)
          ev.invoke(this, remainingAuthAttempts);
  }
  
  public final void doAuthenticationKeyboard(EventSender sender/*unused*/, TElStringList SEENotice, boolean[] echo, TElStringList response) {	
	  // A null echo yields an empty copy, so the handler never gets a null array. Because the
	  // handler works on a new array, its edits to echo flags never reach the engine's array.
	  boolean echoCopy[] = new boolean[ (echo == null) ? 0 : echo.length ];    
      ArrayHelper.copy( echo, echoCopy);
      // The prompt name and instruction are cached before the handler runs, so getKbdIntName and
      // getKbdIntInstruction return the current prompt when called from inside it.
      FKbdIntName = FClient.getKbdIntName();
      FKbdIntInstruction = FClient.getKbdIntInstruction();
      TSSHAuthenticationKeyboardEvent ev = FOnAuthenticationKeyboard;
      if (ev.method.method != null)
          ev.invoke(this, SEENotice, echoCopy, response);
  }
  
  public final void doAuthenticationStart(EventSender sender/*unused*/, int authType) {
	  TSSHAuthenticationStartEvent ev = FOnAuthenticationStart;
      if (ev.method.method != null)
          ev.invoke(this, authType);
  }
  
  public final void doAuthenticationSuccess(EventSender sender/*unused*/) {
    TNotifyEvent ev = FOnAuthenticationSuccess;
    if (ev.method.method != null)
      ev.invoke(this);
  }
  
  /**
   * banner and language arrive as raw bytes and are passed to the handler without decoding.
   */
  public final void doBanner(EventSender sender/*unused*/, byte[] banner, byte[] language)
  {
      TSSHBannerEvent ev = FOnBanner;
      if (ev.method.method != null)
          ev.invoke(this, banner, language);
  }
  
  public final void doCiphersNegotiated(EventSender sender/*unused*/)
  {
    // Setting FRenegDone is what ends the wait loop in renegotiateCiphers. It is set before the
    // handler check, so the flag is raised whether or not a handler is assigned.
    FRenegDone = true;
    TNotifyEvent ev = FOnCiphersNegotiated;
    if (ev.method.method != null)
      ev.invoke(this);
  }

  /**
   * Chooses how intCloseSocket closes the socket on both the normal-close path and the error path.
   * It is read at close time, so a change takes effect on the next close.
   */
  protected boolean FSocketSilentClose;
  
  public final void doCloseConnection(EventSender sender/*unused*/)
  {
    // The close is reported as a normal one while the socket is closed. The caller's flag is
    // restored in finally even if intCloseSocket or the handler throws.
    boolean SavedReportClosing = FReportClosing;
    FReportClosing = true;
    try {
    	boolean SilentClose = FSocketSilentClose;
        intCloseSocket(SilentClose);
        TSBCloseConnectionEvent ev = FOnCloseConnection;
        if (ev.method.method != null)
        	ev.invoke(this, obnorix.Base.TSBCloseReason.crClose);
    } finally {
    	FReportClosing = SavedReportClosing;
    }
  }
  
  @Override
  public void doDataAvailable() {
    FClient.dataAvailable();
  }

  /**
   * The code is recorded first, so renegotiateCiphers sees a non-zero FErrorCode and leaves its
   * loop. FReportClosing is cleared so the close that follows runs with the flag off, the opposite
   * of doCloseConnection.
   */
  public final void doError(EventSender sender/*unused*/, int errorCode)
  {
    FErrorCode = errorCode;
    FReportClosing = false;
    boolean SilentClose = FSocketSilentClose;
    intCloseSocket(SilentClose);
    TSBErrorEvent ev = FOnError;
    if (ev.method.method != null)
      ev.invoke(this, errorCode, true, true);
  }
  
  /**
   * The handler receives the engine's algorithm list itself, not a copy, unlike the echo array in
   * doAuthenticationKeyboard.
   */
  public final void doKexInitReceived(EventSender sender/*unused*/, TElStringList algorithms) {	
    TSSHKexInitReceivedEvent ev = FOnKexInitReceived;
    if (ev.method.method != null)
      ev.invoke(this, algorithms);
  }
  
  /**
   * When a handler is assigned, it alone decides through validate, and the trusted-key check below
   * is skipped. Either way this method leaves validate unchanged.
   */
  public final void doKeyValidate(EventSender sender/*unused*/, TElSSHKey serverKey, TSBBoolean validate) {
	  TSSHKeyValidateEvent ev = FOnKeyValidate;
	  if (ev.method.method != null)
		  ev.invoke(this, serverKey, validate);
	  else {
    // Without a handler, validation is left to the trusted key storage, which must be set.
  	  if (getTrustedKeys() == null) 
		 throw new EElSSHBaseClientError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
	  }

  }
  
  /**
   * Without a handler, newPassword and cancel are left exactly as the engine supplied them.
   */
  public final void doPasswordChangeRequest(EventSender sender/*unused*/, String instructionText, TSBString newPassword, TSBBoolean cancel) {	
      TSSHPasswordChangeRequestEvent ev = FOnPasswordChangeRequest;
      if (ev.method.method != null)
          ev.invoke(this, instructionText, newPassword, cancel);
  }
  
  /**
   * With no handler, the answer defaults to true and is copied into the caller-supplied result
   * holder so the engine can read it. A handler instead sets result itself.
   */
  public final void doPrivateKeyNeeded(EventSender sender/*unused*/, TElSSHKey serverKey, TSBBoolean result) {	
      TSSHPrivateKeyNeededEvent ev = FOnPrivateKeyNeeded;
      if (ev.method.method == null)
          TSBBoolean.assign(true).fpcDeepCopy(result);
      else
          ev.invoke(this, serverKey, result);
  }
  
  public final int getAuthAttempts()
  {
      return FClient.getAuthAttempts();
  }
  
  @Override
  public final TElSSHAuthHandler getAuthHandler(int Index)
  {
      return FClient.getAuthHandler(Index);
  }
  
  public final TSBSSHAuthOrder getAuthOrder()
  {
      TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
      result = FClient.getSSHAuthOrder();
      return result;
  }
  
  public final int getAuthTypePriorities(int authType)
  {
      return FClient.getAuthTypePriority(authType);
  }
  
  public final int getAuthenticationTypes()
  {
      return FClient.getAuthenticationTypes();
  }
  
  public final boolean getAutoAdjustCiphers()
  {
      return FClient.getAutoAdjustCiphers();
  }
  
  public final TSBSSHCertAuthMode getCertAuthMode()
  {
      TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
      result = FClient.getCertAuthMode();
      return result;
  }
  
  public final String getClientHostname()
  {
      return FClient.getClientHostName();
  }
  
  public final String getClientUsername()
  {
      return FClient.getClientUserName();
  }
  
  /**
   * Kept on this object rather than in FClient. The constructor sets it to 60000, and the setter
   * stores any value without checking its range.
   */
  protected int FCommandTimeout;

  public int getCommandTimeout()
  {
      return FCommandTimeout;
  }
  
  public final boolean getCompressionAlgorithm(short algo)
  {
      return FClient.getCompressionAlgorithm(algo);
  }
  
  public final short getCompressionAlgorithmCS()
  {
      return FClient.getCompressionAlgorithmClientToServer();
  }
  
  /**
   * Alias of getCompressionAlgorithmCS. The same CS/ClientToServer and SC/ServerToClient pairing
   * is used for the encryption and MAC directions below.
   */
  public final short getCompressionAlgorithmClientToServer()
  {
      return getCompressionAlgorithmCS();
  }
  
  public final int getCompressionAlgorithmPriority(short Algorithm)
  {
      return FClient.getCompressionAlgorithmPriorities(Algorithm);
  }
  
  public final short getCompressionAlgorithmSC()
  {
      return FClient.getCompressionAlgorithmServerToClient();
  }
  
  public final short getCompressionAlgorithmServerToClient()
  {
      return getCompressionAlgorithmSC();
  }
  
  public final int getCompressionLevel()
  {
      return FClient.getCompressionLevel();
  }
  
  /**
   * Exposes the engine as the container's control, so code holding the interface reaches FClient
   * directly.
   */
  @Override
  public final TElSSHClass getControl() {
	  return FClient;
  }
  
  public final TElCustomCryptoProviderManager getCryptoProviderManager()
  {
      return FClient.getCryptoProviderManager();
  }
  
  public final int getDefaultWindowSize()
  {
      return FClient.getDefaultWindowSize();
  }
  
  public final boolean getEncryptionAlgorithm(short algo)
  {
      return FClient.getEncryptionAlgorithm(algo);
  }
  
  public final short getEncryptionAlgorithmCS()
  {
      return FClient.getEncryptionAlgorithmClientToServer();
  }
  
  public final short getEncryptionAlgorithmClientToServer()
  {
      return getEncryptionAlgorithmCS();
  }
  
  public final int getEncryptionAlgorithmPriority(short Algorithm)
  {
      return FClient.getEncryptionAlgorithmPriorities(Algorithm);
  }
  
  public final short getEncryptionAlgorithmSC()
  {
      return FClient.getEncryptionAlgorithmServerToClient();
  }
  
  public final short getEncryptionAlgorithmServerToClient()
  {
      return getEncryptionAlgorithmSC();
  }
  
  public final String getErrorString()
  {
      return FClient.getErrorString();
  }
  
  public final boolean getForceCompression()
  {
      return FClient.getForceCompression();
  }
  
  /**
   * Each handler field starts as an empty event object and is only ever copied into, never
   * replaced. That lets the do* methods read it without a null check on the field itself.
   */
  protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
  
  /**
   * Returns a fresh copy, so changing the returned object leaves the stored handler untouched; use
   * the matching setter to change it. The other handler getters work the same way.
   */
  public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
  {
    TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
    FOnAuthenticationFailed.fpcDeepCopy(result);
    return result;
  }
  
  /**
   * Null until the first keyboard-interactive prompt arrives, then holds the latest prompt's
   * instruction; it is released in Destroy.
   */
  protected String FKbdIntInstruction;

  public String getKbdIntInstruction()
  {
    return FKbdIntInstruction;
  }
  
  protected String FKbdIntName;

  public String getKbdIntName()
  {
    return FKbdIntName;
  }
  
  public final short getKexAlgorithm()
  {
      return FClient.getKexAlgorithm();
  }
  
  public final boolean getKexAlgorithm(short algo)
  {
      return FClient.getKexAlgorithm(algo);
  }
  
  public final int getKexAlgorithmPriority(short Algorithm)
  {
      return FClient.getKexAlgorithmPriorities(Algorithm);
  }
  
  public final TElSSHCustomKeyStorage getKeyStorage()
  {
      return FClient.getKeyStorage();
  }
  
  public final boolean getMACAlgorithm(short algo)
  {
      return FClient.getMACAlgorithm(algo);
  }
  
  public final int getMACAlgorithmPriority(short Algorithm)
  {
      return FClient.getMacAlgorithmPriorities(Algorithm);
  }
  
  public final short getMacAlgorithmCS()
  {
      return FClient.getMacAlgorithmClientToServer();
  }
  
  public final short getMacAlgorithmClientToServer()
  {
      return getMacAlgorithmCS();
  }
  
  public final short getMacAlgorithmSC()
  {
      return FClient.getMacAlgorithmServerToClient();
  }
  
  public final short getMacAlgorithmServerToClient()
  {
      return getMacAlgorithmSC();
  }
  
  public final int getMaxSSHPacketSize()
  {
      return FClient.getMaxSSHPacketSize();
  }
  
  public final int getMinWindowSize()
  {
      return FClient.getMinWindowSize();
  }
  
  public final boolean getObfuscateHandshake()
  {
      return FClient.getObfuscateHandshake();
  }
  
  public final String getObfuscationPassword()
  {
      return FClient.getObfuscationPassword();
  }
  
  protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
  
  public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
  {
    TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
    FOnAuthenticationKeyboard.fpcDeepCopy(result);
    return result;
  }
  
  protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
  
  public TNotifyEvent getOnAuthenticationSuccess()
  {
      TNotifyEvent result = new TNotifyEvent();
      FOnAuthenticationSuccess.fpcDeepCopy(result);
    return result;
  }
  
  protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
  
  public TSSHAuthenticationStartEvent getOnAuthenticationStart()
  {
      TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
      FOnAuthenticationStart.fpcDeepCopy(result);
    return result;
  }
  
  protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
  
  public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
  {
    TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
    FOnAuthenticationAttempt.fpcDeepCopy(result);
    return result;
  }
    
  protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
  
  public TSSHBannerEvent getOnBanner()
  {
    TSSHBannerEvent result = new TSSHBannerEvent();
    FOnBanner.fpcDeepCopy(result);
    return result;
  }
  
  protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();
  
  public TSSHKeyValidateEvent getOnKeyValidate()
  {
    TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
    FOnKeyValidate.fpcDeepCopy(result);
    return result;
  }
  
  protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
  
  public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded()
  {
    TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
    FOnPrivateKeyNeeded.fpcDeepCopy(result);
    return result;
  }
  
  protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
  
  public TNotifyEvent getOnCiphersNegotiated()
  {
      TNotifyEvent result = new TNotifyEvent();
      FOnCiphersNegotiated.fpcDeepCopy(result);
    return result;
  }
  
  protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
  
  public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest()
  {
    TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
    FOnPasswordChangeRequest.fpcDeepCopy(result);
    return result;
  }
  
  protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
  
  public TSSHKexInitReceivedEvent getOnKexInitReceived()
  {
      TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
      FOnKexInitReceived.fpcDeepCopy(result);
    return result;
  }
  
  public final String getPassword()
  {
      return FClient.getPassword();
  }
  
  public final short getPublicKeyAlgorithm()
  {
      return FClient.getPublicKeyAlgorithm();
  }
  
  public final boolean getPublicKeyAlgorithm(short algo)
  {
      return FClient.getPublicKeyAlgorithm(algo);
  }
  
  public final int getPublicKeyAlgorithmPriority(short Algorithm)
  {
      return FClient.getPublicKeyAlgorithmPriorities(Algorithm);
  }
  
  public final boolean getRequestPasswordChange()
  {
      return FClient.getRequestPasswordChange();
  }
  
  /**
   * Alias of getAuthOrder. The aoDefault value is overwritten before the return, so the result is
   * always FClient's order.
   */
  public final TSBSSHAuthOrder getSSHAuthOrder()
  {
      TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
      result = getAuthOrder();
      return result;
  }
  
  public final String getServerCloseReason()
  {
      return FClient.getServerCloseReason();
  }
  
  public final TElSSHKey getServerKey()
  {
      return FClient.getServerKey();
  }
  
  public final String getServerSoftwareName()
  {
      return FClient.getServerSoftwareName();
  }
  
  public final String getSoftwareName()
  {
      return FClient.getSoftwareName();
  }
  
  public final TElSSHCustomKeyStorage getTrustedKeys()
  {
      return FClient.getTrustedKeys();
  }
  
  public final String getUsername()
  {
      return FClient.getUserName();
  }
  
  @Override
  public void intClose(boolean bForce)
  {
    try
    {
      // With FCheckActiveOnClose false, the constructor default, the engine is closed even when it
      // is inactive; when true, an inactive engine is left alone.
      if (!FCheckActiveOnClose || FClient.getActive())
        FClient.close(bForce);
    }
    catch (Exception e)
    {
      // The exception is rethrown only when the default handler returns true, in which case the
      // base close below is skipped. Otherwise the base close still runs.
      if (SBBaseClasses.defaultExceptionHandler(e))
		throw e;
    }
    super.intClose(bForce);
  }
  
  @Override
  public final void removeAuthHandler(TElSSHAuthHandler handler)
  {
	  FClient.removeAuthHandler(handler);
  }

  public final void renegotiateCiphers()
  {
    // Renegotiation needs a live session, so an inactive engine is rejected before any state is
    // changed.
    if (!FClient.getActive())
      throw new EElSSHBaseClientError("SSH component not connected");
    // Both flags are reset before the request, so a completion or error left over from an earlier
    // run cannot end the wait loop early.
    FErrorCode = 0;
    
    FRenegDone = false;
    FClient.renegotiateCiphers();
    
    // Blocks until doCiphersNegotiated sets FRenegDone or any error sets FErrorCode. For example,
    // if doMessageLoop returns false, 501 is stored, doError closes the socket and fires OnError,
    // and the loop ends on its next check.
    while (!FRenegDone && (FErrorCode == 0)) 
    {
      if (!doMessageLoop(false)) {
        FErrorCode = 501;
        doError(this, 501);
      }
    }
  }

  public final void setAuthAttempts(int value)
  {
      FClient.setAuthAttempts(value);
  }
  
  public final void setAuthOrder(TSBSSHAuthOrder value)
  {
	  FClient.setSSHAuthOrder(value);
  }
  
  public final void setAuthTypePriorities(int AuthType, int value)
  {
	  FClient.setAuthTypePriorities(AuthType, value);
  }
  
  public final void setAuthenticationTypes(int value)
  {
	  FClient.setAuthenticationTypes(value);
  }
  
  public final void setAutoAdjustCiphers(boolean value)
  {
	  FClient.setAutoAdjustCiphers(value);
  }
  
  public final void setCertAuthMode(TSBSSHCertAuthMode value)
  {
	  FClient.setCertAuthMode(value);
  }
  
  public final void setClientHostname(String value)
  {
	  FClient.setClientHostName(value);
  }
  
  public final void setClientUsername(String value)
  {
	  FClient.setClientUserName(value);
  }

public void setCommandTimeout(int value)
  {
    FCommandTimeout = value;
  }

 public final void setCompressionAlgorithm(short algo, boolean value)
  {
	  FClient.setCompressionAlgorithm(algo, value);
  }

public final void setCompressionAlgorithmPriority(short algo, int value)
  {
	  FClient.setCompressionAlgorithmPriorities(algo, value);
  }
  
  public final void setCompressionLevel(int value)
  {
	  FClient.setCompressionLevel(value);
  }
  
  public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
  {
	  FClient.setCryptoProviderManager(value);
  }
  
  public final void setDefaultWindowSize(int value)
  {
	  FClient.setDefaultWindowSize(value);
  }
  
  public final void setEncryptionAlgorithm(short algo, boolean value)
  {
	  FClient.setEncryptionAlgorithm(algo, value);
  }
  
  public final void setEncryptionAlgorithmPriority(short algo, int value)
  {
	  FClient.setEncryptionAlgorithmPriorities(algo, value);
  }
  
  public final void setForceCompression(boolean value)
  {
	  FClient.setForceCompression(value);
  }
  
  public final void setKexAlgorithm(short algo, boolean value)
  {
	  FClient.setKexAlgorithm(algo, value);
  }
  
  public final void setKexAlgorithmPriority(short algo, int value)
  {
	  FClient.setKexAlgorithmPriorities(algo, value);
  }
  
  public final void setKeyStorage(TElSSHCustomKeyStorage value)
  {
	  FClient.setKeyStorage(value);
  }
  
  public final void setMACAlgorithm(short algo, boolean value)
  {
	  FClient.setMACAlgorithm(algo, value);
  }
  
  public final void setMACAlgorithmPriority(short algo, int value)
  {
	  FClient.setMacAlgorithmPriorities(algo, value);
  }
  
  public final void setMaxSSHPacketSize(int value)
  {
	  FClient.setMaxSSHPacketSize(value);
  }
  
  public final void setMinWindowSize(int value)
  {
	  FClient.setMinWindowSize(value);
  }
  
  public final void setObfuscateHandshake(boolean value)
  {
	  FClient.setObfuscateHandshake(value);
  }
  
  public final void setObfuscationPassword(String value)
  {
	  FClient.setObfuscationPassword(value);
  }
  
  /**
   * Copies value's contents into the existing field, so later changes to value do not reach this
   * component. A null value throws NullPointerException; the other handler setters behave the same
   * way.
   */
  public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationAttempt);
  }
  
  public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationFailed);
  }
  
  public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationKeyboard);
  }

  public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationStart);
  }

  public void setOnAuthenticationSuccess(TNotifyEvent value)
  {
      value.fpcDeepCopy(FOnAuthenticationSuccess);
    }
  
  public void setOnBanner(TSSHBannerEvent value)
  {
    value.fpcDeepCopy(FOnBanner);
  }

  public void setOnCiphersNegotiated(TNotifyEvent value)
  {
      value.fpcDeepCopy(FOnCiphersNegotiated);
    }
  
  public void setOnKexInitReceived(TSSHKexInitReceivedEvent value)
  {
    value.fpcDeepCopy(FOnKexInitReceived);
  }
  
  public void setOnKeyValidate(TSSHKeyValidateEvent value)
  {
    value.fpcDeepCopy(FOnKeyValidate);
  }
  
  public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value)
  {
    value.fpcDeepCopy(FOnPasswordChangeRequest);
  }
  
  public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value)
  {
    value.fpcDeepCopy(FOnPrivateKeyNeeded);
  }

  public final void setPassword(String value)
  {
	  FClient.setPassword(value);
  }

  public final void setPublicKeyAlgorithm(short algo, boolean value)
  {
	  FClient.setPublicKeyAlgorithm(algo, value);
  }

  public final void setPublicKeyAlgorithmPriority(short algo, int value)
  {
	  FClient.setPublicKeyAlgorithmPriorities(algo, value);
  }

  public final void setRequestPasswordChange(boolean value)
  {
	  FClient.setRequestPasswordChange(value);
  }

  public final void setSSHAuthOrder(TSBSSHAuthOrder value)
  {
      setAuthOrder(value);
  }
  
  public final void setSoftwareName(String value)
  {
	  FClient.setSoftwareName(value);
  }
  
  public final void setTrustedKeys(TElSSHCustomKeyStorage value)
  {
	  FClient.setTrustedKeys(value);
  }
  
  public final void setUsername(String value)
  {
	  FClient.setUserName(value);
  }
  
  /**
   * The engine used by every forwarding getter and setter. It is created with this object, owned
   * by it and freed in Destroy.
   */
  protected TElSSHClient FClient = new TElSSHClient();
  protected TElCustomSSHTunnel FTunnel;  
  /**
   * Owned here and handed to the engine in the constructor; Destroy frees it after FClient.
   */
  protected TElSSHTunnelList FTunnelList;
  protected boolean FCheckActiveOnClose;
  
  @SuppressWarnings({"rawtypes","unchecked"})
  public TElSSHBaseClient() throws ClassNotFoundException {
    super();
    // The tunnel list has to exist before the engine can be given it, so it is created first.
    FTunnelList = new TElSSHTunnelList();
    FClient.setTunnelList(FTunnelList);
    
  	// Integer.TYPE is the primitive int class. The do* methods take int, not Integer, so each
  	// parameter-type list has to use it to match their signatures.
  	Class intTypeClassObj = Integer.TYPE;
    // Each binding names a method of this class as a string plus its parameter types. The compiler
    // does not check the string, so renaming a do* method or changing its parameters means
    // updating the matching line here.
    FClient.setOnError(new obnorix.SSHCommon.TSSHErrorEvent(this, "doError", new Class[] {EventSender.class, intTypeClassObj}));
    FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this, "doAuthenticationFailed", new Class[] {EventSender.class, intTypeClassObj}));
    FClient.setOnAuthenticationSuccess(new TNotifyEvent(this, "doAuthenticationSuccess", new Class[] {EventSender.class}));
    // Class.forName("[Z") is the Java binary name of boolean[], matching the echo parameter; "[B"
    // in the lines below likewise names byte[].
    FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this, "doAuthenticationKeyboard", 
    		new Class[] {EventSender.class, TElStringList.class, Class.forName("[Z"), TElStringList.class}));
    FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this, "doAuthenticationStart", new Class[] {EventSender.class, intTypeClassObj}));
    FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this, "doAuthenticationAttempt", new Class[] {EventSender.class, intTypeClassObj, EventSender.class}));
    FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "doCloseConnection", new Class[] {EventSender.class}));
    FClient.setOnSend(new TSSHSendEvent(this, "doSend", new Class[] {EventSender.class, Class.forName("[B")}));
    FClient.setOnReceive(new TSSHReceiveEvent(this, "doReceive", new Class[] {EventSender.class, Class.forName("[B"), intTypeClassObj, TSBInteger.class}));
    FClient.setOnKeyValidate(new TSSHKeyValidateEvent(this, "doKeyValidate", new Class[] {EventSender.class, TElSSHKey.class, TSBBoolean.class}));
    FClient.setOnBanner(new TSSHBannerEvent(this, "doBanner", new Class[] {EventSender.class, Class.forName("[B"), Class.forName("[B")}));
    FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this, "doPrivateKeyNeeded", new Class[] {EventSender.class, TElSSHKey.class, TSBBoolean.class}));
    FClient.setOnCiphersNegotiated(new TNotifyEvent(this, "doCiphersNegotiated", new Class[] {EventSender.class}));
    FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this, "doPasswordChangeRequest", 
    		new Class[] {EventSender.class, String.class, TSBString.class, TSBBoolean.class}));
    FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "doKexInitReceived", new Class[] {EventSender.class, TElStringList.class}));
   
    // Sets the defaults: the standard SSH port, an authentication-type mask passed through
    // setAuthenticationTypes, and a command timeout of 60000. All of them can be changed through
    // the setters afterwards.
    FPort = 22;
    setAuthenticationTypes(22);
    FCommandTimeout = 60000;
    // Leaving FCheckActiveOnClose false makes intClose call FClient.close without first checking
    // that the engine is active.
    FCheckActiveOnClose = false;
    FCheckConnectedInCanReceive = true;
  }

  @Override
  public void Destroy()
  {
	    // Single-element arrays act as by-reference holders: freeAndNil receives the holder, and
	    // whatever it leaves in slot 0 is written back to the field.
	    Object[] clientRef = {FClient};
	    SBUtils.freeAndNil(clientRef);
	    FClient = (TElSSHClient) clientRef[0];
	    Object[] tunnelListRef = {FTunnelList};
	    SBUtils.freeAndNil(tunnelListRef);
	    FTunnelList = (TElSSHTunnelList) tunnelListRef[0];
	    // The keyboard-interactive strings go through the same holder pattern, this time using
	    // releaseString.
	    String[] nameRef = new String[1];
	    ArrayHelper.initStrings(nameRef, 0);
	    nameRef[0] = FKbdIntName;
	    SBUtils.releaseString(nameRef);
	    FKbdIntName = nameRef[0];
	    String[] instructionRef = new String[1];
	    ArrayHelper.initStrings(instructionRef, 0);
	    instructionRef[0] = FKbdIntInstruction;
	    SBUtils.releaseString(instructionRef);
	    FKbdIntInstruction = instructionRef[0];

    // The base class is destroyed last, after everything this class owns has been released.
    super.Destroy();
  }
  
  /**
   * Set false by renegotiateCiphers and true by doCiphersNegotiated; the wait loop polls it
   * together with FErrorCode.
   */
  protected boolean FRenegDone;
}
