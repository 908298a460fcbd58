/*
 * Runs an FTP-over-TLS server as one listening thread plus one session thread per accepted client.
 * It holds the configuration, the handler slots and a template TLS server that each new session is
 * set up from. start binds a socket and hands it to the listening thread, whose new-connection
 * callback reaches handleListenerNewConnection; that method may reject the client, otherwise it
 * builds a session thread, wires the server's handlers and settings into it, numbers it and
 * records it in FSessionThreads before resuming it. Each session reports its end through
 * handleSessionThreadClose, which drops it from the list, and stop waits on exactly that removal.
 * FSessionThreads is guarded by FSharedResource: additions and removals take its write side, while
 * lookups such as dropClient and listClients take its read side.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElSocketSettings;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SSL.EElSecureServerError;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

// 
// Basic implementation of a FTP over SSL/TLS Server.
// 
public class TElSimpleFTPSServer extends TSBBaseObject
{
  protected boolean FReadOnly;
  
  /**
   * Each event slot holds a handler that the setters fill by deep copy and that is tested through
   * method.method before it is invoked; a null method means no handler is assigned. Most slots are
   * handed as they are to every new session thread, while the connection, listening, certificate,
   * remote-key and server-object slots are invoked by this class itself.
   */
  protected TSBSimpleFTPSServerBeforeNewConnectionEvent FOnBeforeNewConnection = new TSBSimpleFTPSServerBeforeNewConnectionEvent();
  protected TSBSimpleFTPSServerNewConnectionEvent FOnNewConnection = new TSBSimpleFTPSServerNewConnectionEvent();
  protected TSBSimpleFTPSServerCloseConnectionEvent FOnCloseConnection = new TSBSimpleFTPSServerCloseConnectionEvent();
  protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TSBFTPSServerExceptionEvent FOnSessionException = new TSBFTPSServerExceptionEvent();
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
  protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
  protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
  protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
  protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
  protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
  protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
  protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
  protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
  protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
  protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
  protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
  protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
  protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
  protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
  protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
  protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
  protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
  protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
  protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
  protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
  protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
  protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
  protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
  protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
  protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
  protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
  protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
  protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
  protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
  protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
  protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
  /**
   * Consulted only by createServerObject.
   */
  protected TSBSimpleFTPSServerGetServerObjectEvent FOnGetServerObject = new TSBSimpleFTPSServerGetServerObjectEvent();
  /**
   * Never handed to sessions directly; sessions are bound to handleCertificateValidate, which
   * invokes this slot or throws when it is empty.
   */
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  /**
   * Invoked by handleRemoteSign, which adds the calling session's id; sessions are bound to that
   * method, not to this slot.
   */
  protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
  protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
  protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
  /**
   * Fired by start after bind and listen both succeed and before the listening thread exists.
   */
  protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
  /**
   * Fired from handleListeningStopped with this server as sender.
   */
  protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
  /**
   * True from a successful start until stop finishes; start sets it only after the listening
   * thread is resumed, so a bind or listen failure leaves it false.
   */
  protected boolean FActive;
  protected boolean FImplicitSSL;
  /**
   * Read through getAllowAnonymous each time a session is created, so a change reaches only
   * sessions accepted afterwards.
   */
  protected boolean FAllowAnonymous;
  protected boolean FUseUTF8;
  /**
   * Control-channel port that start gives to the listening socket's binding; 21 by default.
   */
  protected int FPort;
  /**
   * Data-connection port bounds copied into each new session; both are 0 by default.
   */
  protected int FDataPortRangeFrom;
  protected int FDataPortRangeTo;
  /**
   * Passed to each new session as its passive-mode address; empty by default.
   */
  protected String FPassiveModeHost;
  protected boolean FAutoAdjustPortAddress;
  protected boolean FUseIPv6;
  protected String FHost;
  /**
   * Listen address for a session's data connections when non-empty; when it is empty or null,
   * handleListenerNewConnection uses the address the accepted control socket is bound to.
   */
  protected String FDataHost;
  /**
   * The two timeouts are read through their getters when each session is created; existing
   * sessions keep the values they were given.
   */
  protected int FSessionTimeout;
  protected int FHandshakeTimeout;
  /**
   * Set by start and cleared by stop; the thread frees itself on termination, so this reference
   * must not be used after stop.
   */
  protected TElSimpleFTPSServerListeningThread FListeningThread;
  /**
   * Session threads currently known to the server, in acceptance order; each method here that
   * reads or changes the list does so inside an FSharedResource section.
   */
  protected ArrayList FSessionThreads;
  protected TElFTPSServerMessageTable FMessageTable;
  /**
   * Lock guarding FSessionThreads; Destroy frees it after the list, once stop has emptied it.
   */
  protected TElSharedResource FSharedResource;
  protected String FRootDirectory;
  /**
   * Speed limits copied into each new session; both are 0 by default.
   */
  protected int FIncomingSpeedLimit;
  protected int FOutgoingSpeedLimit;
  protected TElCustomFileSystemAdapter FFileSystemAdapter;
  /**
   * Last session id handed out. It is incremented under the write side before each assignment and
   * is never reset by stop or start, so ids start at 1 and are not reused while this object lives.
   */
  protected long FCurSessionId;
  protected int FSecurityOptions;
  /**
   * Owned binding object; setLocalBinding assigns onto it rather than replacing it, and every new
   * session is handed this same object as its outgoing binding.
   */
  protected TElClientSocketBinding FLocalBinding;
  /**
   * Disk adapter created in the constructor and returned by currentFSAdapter whenever no adapter
   * has been set.
   */
  protected TElCustomFileSystemAdapter FDefaultFSAdapter;
  protected TElFTPSUsers FUsers;
  /**
   * Template TLS server: the TLS getters and setters here read and write it, and each new session
   * takes its parameters through assignTLSParamsFromTemplate, so TLS changes reach only sessions
   * accepted later.
   */
  protected TElSSLServer FTplServer;
  /**
   * Applied to each accepted socket before its session is built; start also reads its dual-stack
   * flag for the listening binding.
   */
  protected TElSocketSettings FSocketSettings;
  
  /**
   * Session threads reach this through a reflective binding made in handleListenerNewConnection,
   * so its name and parameter types must stay as that binding lists them. With no handler assigned
   * it throws instead of accepting the certificate, so the session thread that asked for
   * validation gets an exception. With a handler, Valid and ValidateResult are passed on as they
   * are for the handler to decide on.
   */
  final public void handleCertificateValidate(DestructibleObject Sender, TElX509Certificate Certificate, 
      boolean Valid, TElX509CertificateValidateResult ValidateResult)
  {
    if (FOnCertificateValidate.method.method != null)
      FOnCertificateValidate.invoke(Sender, Certificate, Valid, ValidateResult);
    else
      throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. " + "Please handle the OnCertificateValidate "
                                      + "event and implement proper certificate " + "validation code there.");
  }
  
  /**
   * Called by the listening thread for each accepted socket, through the name binding made in
   * start. It runs the before-connection step, then builds and registers a session thread under
   * the write side, announces it through OnNewConnection and resumes it last, so handlers see the
   * session before it is resumed.
   */
  final public void handleListenerNewConnection(DestructibleObject Sender, TElSocket Socket, TSBBoolean Reject)
    throws ClassNotFoundException, EConvertError
  {
    // The frame carries this server into the static do* helpers, which reach every field through
    // frame.$self.
    ListenerNewConnectionFrame frame = new ListenerNewConnectionFrame();
    frame.$self = this;
    // Dumper output is written only when a dumper is installed and its level ordinal is not zero,
    // so the message strings are not built when logging is off.
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Calling DoBeforeNewConnection");
    doBeforeNewConnection(frame, Socket, Reject);
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Reject: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Reject)));
    // Returns with no session created and nothing added to the list when the before-connection
    // step left Reject set.
    if (!TSBBoolean.not(Reject))
      return;
    // Holding the write side makes the id increment and the list addition one step for readers
    // such as listClients and for stop, which also scans the list under this lock.
    FSharedResource.waitToWrite();
    TElSimpleFTPSServerSessionThread st = null;
    try
    {
      // Socket settings are applied before the session thread takes over the socket, so the
      // session works with them from its first read.
      Socket.applySettings(FSocketSettings);
      // The thread is created without running; it is resumed only at the end of this method, after
      // it is listed and announced.
      st = new TElSimpleFTPSServerSessionThread(Socket, frame.$self);
      // With free-on-terminate the thread disposes of itself, so the server keeps only a list
      // reference and drops it in handleSessionThreadClose.
      st.setFreeOnTerminate(true);
      // Bound by method name and parameter types, so renaming handleSessionThreadClose or changing
      // its parameters breaks this binding at run time, not at compile time.
      st.setOnClose(new TNotifyEvent(frame.$self, "handleSessionThreadClose", new Class[]{DestructibleObject.class}));
      // These slots are handed over as they are, so the handler assigned on the server at this
      // moment is what each session calls.
      st.setOnAuthAttempt(FOnAuthAttempt);
      st.setOnCommandReceived(FOnCommandReceived);
      st.setOnCommandProcessed(FOnCommandProcessed);
      st.setOnCommandUnhandled(FOnCommandUnhandled);
      st.setOnTransferProgress(FOnTransferProgress);
      st.setOnException(FOnSessionException);
      st.setOnSiteCommand(FOnSiteCommand);
      st.setOnBeforeSendReply(FOnBeforeSendReply);
      st.setOnFileAllocate(FOnFileAllocate);
      // Certificate validation, remote signing and remote decryption go back through this server's
      // own handle* methods instead of the raw slots, so the server can throw when no validator
      // exists and can add the session id for the key handlers.
      st.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(frame.$self, "handleCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));
      st.setOnBeforeMakeDirectory(FOnBeforeMakeDirectory);
      st.setOnBeforeRemoveDirectory(FOnBeforeRemoveDirectory);
      st.setOnBeforeChangeDirectory(FOnBeforeChangeDirectory);
      st.setOnBeforeFileList(FOnBeforeFileList);
      st.setOnBeforeRequestFileInfo(FOnBeforeRequestFileInfo);
      st.setOnBeforeFileRetrieve(FOnBeforeFileRetrieve);
      st.setOnBeforeFileStore(FOnBeforeFileStore);
      st.setOnBeforeRemoveFile(FOnBeforeRemoveFile);
      st.setOnBeforeFileRename(FOnBeforeFileRename);
      st.setOnMakeDirectory(FOnMakeDirectory);
      st.setOnRemoveDirectory(FOnRemoveDirectory);
      st.setOnChangeDirectory(FOnChangeDirectory);
      st.setOnFileList(FOnFileList);
      st.setOnFileListItem(FOnFileListItem);
      st.setOnFileListClose(FOnFileListClose);
      st.setOnRequestFileInfo(FOnRequestFileInfo);
      st.setOnFileRetrieve(FOnFileRetrieve);
      st.setOnFileStore(FOnFileStore);
      st.setOnReadFile(FOnReadFile);
      st.setOnWriteFile(FOnWriteFile);
      st.setOnTransferCompleted(FOnTransferCompleted);
      st.setOnRemoveFile(FOnRemoveFile);
      st.setOnFileRename(FOnFileRename);
      st.setOnMakeDirectoryResult(FOnMakeDirectoryResult);
      st.setOnRemoveDirectoryResult(FOnRemoveDirectoryResult);
      st.setOnChangeDirectoryResult(FOnChangeDirectoryResult);
      st.setOnRequestFileInfoResult(FOnRequestFileInfoResult);
      st.setOnFileRetrieveResult(FOnFileRetrieveResult);
      st.setOnFileStoreResult(FOnFileStoreResult);
      st.setOnTransferCompletedResult(FOnTransferCompletedResult);
      st.setOnRemoveFileResult(FOnRemoveFileResult);
      st.setOnFileRenameResult(FOnFileRenameResult);
      // Class.forName("[B") is the Java class of byte[], completing the parameter list that the
      // reflective binding must match exactly.
      st.setOnRemoteSign(new TSBSSLRemoteSignEvent(frame.$self, "handleRemoteSign", new Class[]{DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
      st.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(frame.$self, "handleRemoteDecrypt", new Class[]{DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
      st.setOnOpenPassiveLink(FOnOpenPassiveLink);
      // Example: with FDataHost "" the session listens for data on the local address the accepted
      // control socket is bound to; with FDataHost set, that value is used for every session.
      st.setListenAddress(FDataHost != null && FDataHost.length() > 0 ? FDataHost : Socket.getBoundAddress());
      st.setPassiveModeAddress(FPassiveModeHost);
      // Values here are read through non-final getters such as getAllowAnonymous and
      // getRootDirectory at connection time, so a subclass overriding them changes what sessions
      // receive.
      st.setAllowAnonymous(getAllowAnonymous());
      st.setSessionTimeout(getSessionTimeout());
      st.setHandshakeTimeout(getHandshakeTimeout());
      // The session's protocol object is configured from the server settings as they stand now;
      // this class does not re-apply later changes to running sessions.
      st.getFTPSServer().setMessageTable(FMessageTable);
      st.getFTPSServer().setImplicitSSL(FImplicitSSL);
      st.getFTPSServer().assignTLSParamsFromTemplate(FTplServer);
      st.getFTPSServer().setUseUTF8(FUseUTF8);
      st.setRootDirectory(getRootDirectory());
      st.setIncomingSpeedLimit(FIncomingSpeedLimit);
      st.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
      st.setDataPortRangeFrom(FDataPortRangeFrom);
      st.setDataPortRangeTo(FDataPortRangeTo);
      st.setAutoAdjustPortAddress(FAutoAdjustPortAddress);
      st.setOutgoingLocalBinding(FLocalBinding);
      // Example: after three accepted connections FCurSessionId is 3, so the fourth session gets
      // id 4, the value that listClients reports and that dropClient, getConnectionInfo and
      // getControlChannelLog look up.
      FCurSessionId++;
      st.setSessionId(FCurSessionId);
      // Listed before the lock is released, so the OnNewConnection handler called next can already
      // find the session by its id.
      FSessionThreads.add_2(st);
    }
    finally
    {
      // The write lock is released before OnNewConnection runs and before the thread resumes, so
      // the handler never runs while this method holds the lock. A handler that calls listClients
      // or dropClient therefore takes the lock on its own. A failed setup leaves through the
      // exception, with no session announced or resumed.
      FSharedResource.done();
    }
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Calling DoNewConnection");
    doNewConnection(frame, st);
    // Resumed last, after registration and the OnNewConnection handler; if that handler throws,
    // resume is skipped and the session stays listed without having run, and stop's sweep of
    // non-executed threads is what removes such entries.
    st.resume();

  }
  
  /**
   * Reports that listening has ended by forwarding the local address and port to
   * OnListeningStopped, with this server as sender instead of the calling thread; nothing else
   * changes, so FActive keeps its value.
   */
  final public void handleListeningStopped(DestructibleObject Sender, String LocalAddress, int LocalPort)
  {
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListeningStopped", "Received notification from the listening thread that we are no longer listening");
    if (FOnListeningStopped.method.method != null)
      FOnListeningStopped.invoke(this, LocalAddress, LocalPort);
  }
  
  /**
   * Bound by name as each session's remote-decrypt handler. It returns an empty array when
   * OnRemoteDecrypt is unassigned; otherwise the handler gets this server as sender plus the
   * calling session's id, since one handler serves every session. Sender must be a session thread,
   * because it is cast to one to read the id.
   */
  final public byte[] handleRemoteDecrypt(DestructibleObject Sender, TElPublicKeyMaterial PublicKey, TElPublicKeyCrypto PrivateKeyObject, byte[] InData)
  {
    byte[] result = new byte[0];
    if (FOnRemoteDecrypt.method.method != null)
      result = FOnRemoteDecrypt.invoke(TElSimpleFTPSServer.this, ((TElSimpleFTPSServerSessionThread)Sender).getSessionId(), PublicKey, PrivateKeyObject, InData);
    return result;
  }
  
  /**
   * Same routing as handleRemoteDecrypt, for signing: an empty result without a handler, the
   * session id taken from the Sender cast, and the handler's array returned as it is.
   */
  final public byte[] handleRemoteSign(DestructibleObject Sender, TElPublicKeyMaterial PublicKey, TElPublicKeyCrypto PrivateKeyObject, byte[] InData)
  {
    byte[] result = new byte[0];
    if (FOnRemoteSign.method.method != null)
      result = FOnRemoteSign.invoke(TElSimpleFTPSServer.this, ((TElSimpleFTPSServerSessionThread)Sender).getSessionId(), PublicKey, PrivateKeyObject, InData);
    return result;
  }
  
  /**
   * Bound as each session's OnClose. OnCloseConnection runs first, outside the lock and while the
   * session is still listed, so a handler can still look it up by id; the removal under the write
   * side that follows is what lets stop's wait loop finish.
   */
  final public void handleSessionThreadClose(DestructibleObject Sender)
  {
    SessionThreadCloseFrame frame = new SessionThreadCloseFrame();
    frame.$self = this;
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleSessionThreadClose", "Calling DoCloseConnection");
    doCloseConnection(frame, ((TElSimpleFTPSServerSessionThread)Sender));
    FSharedResource.waitToWrite();
    try
    {
      FSessionThreads.remove(Sender);
    }
    finally
    {
      FSharedResource.done();
    }

  }
  
  /**
   * Reject is an in-out flag: it is first reset to false so that a missing handler means accept,
   * then the handler may set it. The handler receives the client's remote IP and the port the
   * accepted socket is bound to.
   */
  public static final void doBeforeNewConnection(ListenerNewConnectionFrame frame, TElSocket Socket, TSBBoolean Reject)
  {
    // fpcDeepCopy writes the value of a fresh false into the caller's Reject object, so the
    // reference the caller tests afterwards stays the same.
    TSBBoolean.assign(false).fpcDeepCopy(Reject);
    if (frame.$self.FOnBeforeNewConnection.method.method != null)
    {
      frame.$self.FOnBeforeNewConnection.invoke(frame.$self, Socket.getRemoteIPAddress(), 
          Socket.getBoundPort(), Reject);
    }
  }
  
  /**
   * Does nothing when no handler is assigned; a handler receives the session thread while it is
   * listed but not yet resumed.
   */
  public static final void doNewConnection(ListenerNewConnectionFrame frame, 
      TElSimpleFTPSServerSessionThread st)
  {
    if (frame.$self.FOnNewConnection.method.method != null)
      frame.$self.FOnNewConnection.invoke(frame.$self, st);
  }
  
  /**
   * The handler gets the closing session thread while it is still in FSessionThreads and before
   * the write side is taken.
   */
  public static final void doCloseConnection(SessionThreadCloseFrame frame, 
      TElSimpleFTPSServerSessionThread st)
  {
    if (frame.$self.FOnCloseConnection.method.method != null)
      frame.$self.FOnCloseConnection.invoke(frame.$self, st);
  }
  
  /**
   * Sets the defaults that start and each new session read: port 21, UTF-8 on, implicit SSL,
   * anonymous logins and IPv6 off, speed limits and data port bounds 0, no custom file-system
   * adapter, and owned objects for the user list, template TLS server, socket settings, binding,
   * message table and lock.
   */
  public TElSimpleFTPSServer()
  {
    super();
    FActive = false;
    FImplicitSSL = false;
    FAllowAnonymous = false;
    FUseUTF8 = true;
    FPort = 21;
    FDataPortRangeFrom = 0;
    FDataPortRangeTo = 0;
    FPassiveModeHost = "";
    FAutoAdjustPortAddress = false;
    FUseIPv6 = false;
    FHost = "";
    FDataHost = "";
    FSessionTimeout = 360000;
    FHandshakeTimeout = 20000;
    FListeningThread = null;
    FSessionThreads = new ArrayList();
    FMessageTable = new TElFTPSServerMessageTable();
    // The table gets its default texts here, so it is ready before the first session receives it.
    FMessageTable.setDefaults();
    FSharedResource = new TElSharedResource();
    FRootDirectory = "";
    FIncomingSpeedLimit = 0;
    FOutgoingSpeedLimit = 0;
    FFileSystemAdapter = null;
    FCurSessionId = 0;
    FSecurityOptions = 0x3F;
    FLocalBinding = new TElClientSocketBinding();
    FDefaultFSAdapter = new TElDiskFileSystemAdapter();
    // Each listed slot is reset by copying a fresh, empty event into it; the slots not listed
    // here, such as the certificate, remote-key, server-object, session-exception and listening
    // ones, keep the empty instances from their field initializers.
    new TSBSimpleFTPSServerBeforeNewConnectionEvent().fpcDeepCopy(FOnBeforeNewConnection);
    new TSBSimpleFTPSServerNewConnectionEvent().fpcDeepCopy(FOnNewConnection);
    new TSBSimpleFTPSServerCloseConnectionEvent().fpcDeepCopy(FOnCloseConnection);
    new TSBSimpleFTPSServerAuthAttemptEvent().fpcDeepCopy(FOnAuthAttempt);
    new TSBFTPSServerCommandReceivedEvent().fpcDeepCopy(FOnCommandReceived);
    new TSBFTPSServerCommandProcessedEvent().fpcDeepCopy(FOnCommandProcessed);
    new TSBFTPSServerTransferProgressEvent().fpcDeepCopy(FOnTransferProgress);
    new TSBFTPSServerCommandUnhandledEvent().fpcDeepCopy(FOnCommandUnhandled);
    new TSBFTPSServerSiteCommandEvent().fpcDeepCopy(FOnSiteCommand);
    new TSBFTPSServerBeforeSendReplyEvent().fpcDeepCopy(FOnBeforeSendReply);
    new TSBFTPSServerFileAllocateEvent().fpcDeepCopy(FOnFileAllocate);
    new TSBFTPSServerBeforeMakeDirectoryEvent().fpcDeepCopy(FOnBeforeMakeDirectory);
    new TSBFTPSServerBeforeRemoveDirectoryEvent().fpcDeepCopy(FOnBeforeRemoveDirectory);
    new TSBFTPSServerBeforeChangeDirectoryEvent().fpcDeepCopy(FOnBeforeChangeDirectory);
    new TSBFTPSServerBeforeFileListEvent().fpcDeepCopy(FOnBeforeFileList);
    new TSBFTPSServerBeforeRequestFileInfoEvent().fpcDeepCopy(FOnBeforeRequestFileInfo);
    new TSBFTPSServerBeforeFileRetrieveEvent().fpcDeepCopy(FOnBeforeFileRetrieve);
    new TSBFTPSServerBeforeFileStoreEvent().fpcDeepCopy(FOnBeforeFileStore);
    new TSBFTPSServerBeforeRemoveFileEvent().fpcDeepCopy(FOnBeforeRemoveFile);
    new TSBFTPSServerBeforeFileRenameEvent().fpcDeepCopy(FOnBeforeFileRename);
    new TSBFTPSServerMakeDirectoryEvent().fpcDeepCopy(FOnMakeDirectory);
    new TSBFTPSServerRemoveDirectoryEvent().fpcDeepCopy(FOnRemoveDirectory);
    new TSBFTPSServerChangeDirectoryEvent().fpcDeepCopy(FOnChangeDirectory);
    new TSBFTPSServerFileListEvent().fpcDeepCopy(FOnFileList);
    new TSBFTPSServerFileListItemEvent().fpcDeepCopy(FOnFileListItem);
    new TSBFTPSServerFileListCloseEvent().fpcDeepCopy(FOnFileListClose);
    new TSBFTPSServerRequestFileInfoEvent().fpcDeepCopy(FOnRequestFileInfo);
    new TSBFTPSServerFileRetrieveEvent().fpcDeepCopy(FOnFileRetrieve);
    new TSBFTPSServerFileStoreEvent().fpcDeepCopy(FOnFileStore);
    new TSBFTPSServerReadFileEvent().fpcDeepCopy(FOnReadFile);
    new TSBFTPSServerWriteFileEvent().fpcDeepCopy(FOnWriteFile);
    new TSBFTPSServerTransferCompletedEvent().fpcDeepCopy(FOnTransferCompleted);
    new TSBFTPSServerRemoveFileEvent().fpcDeepCopy(FOnRemoveFile);
    new TSBFTPSServerFileRenameEvent().fpcDeepCopy(FOnFileRename);
    new TSBFTPSServerMakeDirectoryResultEvent().fpcDeepCopy(FOnMakeDirectoryResult);
    new TSBFTPSServerRemoveDirectoryResultEvent().fpcDeepCopy(FOnRemoveDirectoryResult);
    new TSBFTPSServerChangeDirectoryResultEvent().fpcDeepCopy(FOnChangeDirectoryResult);
    new TSBFTPSServerRequestFileInfoResultEvent().fpcDeepCopy(FOnRequestFileInfoResult);
    new TSBFTPSServerFileRetrieveResultEvent().fpcDeepCopy(FOnFileRetrieveResult);
    new TSBFTPSServerFileStoreResultEvent().fpcDeepCopy(FOnFileStoreResult);
    new TSBFTPSServerTransferCompletedResultEvent().fpcDeepCopy(FOnTransferCompletedResult);
    new TSBFTPSServerRemoveFileResultEvent().fpcDeepCopy(FOnRemoveFileResult);
    new TSBFTPSServerFileRenameResultEvent().fpcDeepCopy(FOnFileRenameResult);
    new TSBFTPSServerOpenPassiveLinkEvent().fpcDeepCopy(FOnOpenPassiveLink);
    FUsers = new TElFTPSUsers();
    FTplServer = new TElSSLServer();
    FSocketSettings = new TElSocketSettings(null);
  }
  
  /**
   * A running server is stopped first, so every session has ended and left the list before the
   * list, the adapters and the lock are freed.
   */
  @Override
  public void Destroy()
  {
    if (getActive())
      stop();
    // Each freeAndNil goes through a one-element array so the helper can clear the slot; writing
    // element 0 back leaves the field holding what the helper left there.
    Object[] danglingObjects = {FUsers};
    SBUtils.freeAndNil(danglingObjects);
    FUsers = (TElFTPSUsers)danglingObjects[0];
    Object[] danglingObjects1 = {FSessionThreads};
    SBUtils.freeAndNil(danglingObjects1);
    FSessionThreads = (ArrayList)danglingObjects1[0];
    Object[] danglingObjects2 = {FDefaultFSAdapter};
    SBUtils.freeAndNil(danglingObjects2);
    FDefaultFSAdapter = (TElCustomFileSystemAdapter)danglingObjects2[0];
    // The adapter given to setFileSystemAdapter is freed here as well, so the server owns it once
    // it is set.
    Object[] danglingObjects3 = {FFileSystemAdapter};
    SBUtils.freeAndNil(danglingObjects3);
    FFileSystemAdapter = (TElCustomFileSystemAdapter)danglingObjects3[0];
    Object[] danglingObjects4 = {FLocalBinding};
    SBUtils.freeAndNil(danglingObjects4);
    FLocalBinding = (TElClientSocketBinding)danglingObjects4[0];
    Object[] danglingObjects5 = {FMessageTable};
    SBUtils.freeAndNil(danglingObjects5);
    FMessageTable = (TElFTPSServerMessageTable)danglingObjects5[0];
    Object[] danglingObjects6 = {FSocketSettings};
    SBUtils.freeAndNil(danglingObjects6);
    FSocketSettings = (TElSocketSettings)danglingObjects6[0];
    Object[] danglingObjects7 = {FTplServer};
    SBUtils.freeAndNil(danglingObjects7);
    FTplServer = (TElSSLServer)danglingObjects7[0];
    // The lock is freed after the session list it guards.
    Object[] danglingObjects8 = {FSharedResource};
    SBUtils.freeAndNil(danglingObjects8);
    FSharedResource = (TElSharedResource)danglingObjects8[0];
    super.Destroy();
  }
  
  /**
   * Applies src onto the existing template object rather than replacing it; sessions accepted
   * afterwards pick up the result, and this class does not push it into running sessions.
   */
  public final void assignTLSParamsFromTemplate(TElSSLServer src)
    throws EConvertError
  {
    FTplServer.assignFromTemplate(src);
  }
  
  /**
   * Applies a predefined TLS configuration to the template only, so it reaches sessions accepted
   * after the call.
   */
  public final void configureTLS(TSBSSLPredefinedConfiguration PredefinedConfiguration)
  {
    FTplServer.configure(PredefinedConfiguration);
  }
  
  /**
   * Asks OnGetServerObject for a server object through a one-element out array. It returns null
   * when no handler is assigned or when the handler leaves the slot empty.
   */
  public TElFTPSServer createServerObject()
  {
    TElFTPSServer Server0 = null;
    if (FOnGetServerObject.method.method != null)
    {
      TElFTPSServer[] ref$Server = new TElFTPSServer[]{null};
      FOnGetServerObject.invoke(this, ref$Server);
      Server0 = ref$Server[0];
    }
    return Server0;
  }
  
  /**
   * Example: before setFileSystemAdapter is called, or after it is given null, this returns the
   * disk adapter made in the constructor.
   */
  public final TElCustomFileSystemAdapter currentFSAdapter()
  {

    return (FFileSystemAdapter == null) ? FDefaultFSAdapter : FFileSystemAdapter;
  }
  
  /**
   * Finds the session by id under the read side and terminates it; the thread leaves
   * FSessionThreads only later, through handleSessionThreadClose, so a listClients call right
   * after may still show it. An unknown id throws, and the finally block releases the lock on both
   * the return and the throw.
   */
  final public void dropClient(long connectionID, boolean forceDisconnect)
  {
    FSharedResource.waitToRead();
    try
    {
      for (int i = 0; i <= FSessionThreads.getCount() - 1; i++)
      {
        if (((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getSessionId() == connectionID)
        {
          ((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).terminate();
          return;
        }
      } 
      throw new EElSimpleFTPSServerError("Wrong connection ID");
    }
    finally
    {
      FSharedResource.done();
    }

  }
  
  public boolean getActive()
  {

    return FActive;
  }
  
  public boolean getAllowAnonymous()
  {

    return FAllowAnonymous;
  }
  
  /**
   * This and the other TLS accessors delegate to FTplServer, so their values describe the template
   * for new sessions rather than any running session.
   */
  public final TSBAuthenticationLevel getAuthenticationLevel()
  {
    TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
    result = FTplServer.getAuthenticationLevel();
    return result;
  }
  
  public boolean getAutoAdjustPortAddress()
  {

    return FAutoAdjustPortAddress;
  }
  
  public final TElCustomCertStorage getCertStorage()
  {

    return FTplServer.getCertStorage();
  }
  
  public final boolean getCipherSuite(short Suite)
  {

    return FTplServer.getCipherSuite(Suite);
  }
  
  public final int getCipherSuitePriority(short Suite)
  {

    return FTplServer.getCipherSuitePriority(Suite);
  }
  
  public final boolean getClientAuthentication()
  {

    return FTplServer.getClientAuthentication();
  }
  
  public final TElCustomCertStorage getClientCertStorage()
  {

    return FTplServer.getClientCertStorage();
  }
  
  public final boolean getCompressionAlgorithm(short AlgorithmID)
  {

    return FTplServer.getCompressionAlgorithm(AlgorithmID);
  }
  
  /**
   * Same lookup as dropClient, but fills the caller's ConnectionInfo and CertStorage from the
   * matching session and passes forceDisconnect to it. An unknown id throws without this method
   * filling anything.
   */
  final public void getConnectionInfo(long connectionID, boolean forceDisconnect, TElSimpleSSLServerConnectionInfo ConnectionInfo
  , TElMemoryCertStorage CertStorage)
  {
    FSharedResource.waitToRead();
    try
    {
      for (int i = 0; i <= FSessionThreads.getCount() - 1; i++)
      {
        if (((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getSessionId() == connectionID)
        {
          ((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getConnectionInfo(forceDisconnect, ConnectionInfo
          , CertStorage);
          return;
        }
      } 
      throw new EElSimpleFTPSServerError("Wrong connection ID");
    }
    finally
    {
      FSharedResource.done();
    }

  }
  
  /**
   * Returns the matching session's control-channel log. The found flag lets the loop break early
   * and still reach the not-found check, and an unknown id throws while the finally block still
   * releases the read side.
   */
  public final String getControlChannelLog(long ConnectionID)
  {
    FSharedResource.waitToRead();
    boolean found = false;
    String result = "";
    try
    {
      for (int i = 0; i <= FSessionThreads.getCount() - 1; i++)
      {
        if (((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getSessionId() == ConnectionID)
        {
          found = true;
          result = ((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getControlChannelLog();
          break;
        }
      } 
      if (!found)
        throw new EElSimpleFTPSServerError("Wrong connection ID");
    }
    finally
    {
      FSharedResource.done();
    }

    return result;
  }
  
  public String getDataHost()
  {

    return FDataHost;
  }
  
  public int getDataPortRangeFrom()
  {

    return FDataPortRangeFrom;
  }
  
  public int getDataPortRangeTo()
  {

    return FDataPortRangeTo;
  }
  
  /**
   * Returns null until an adapter is set, unlike currentFSAdapter, which falls back to the default
   * disk adapter.
   */
  public TElCustomFileSystemAdapter getFileSystemAdapter()
  {

    return FFileSystemAdapter;
  }
  
  public final boolean getForceCertificateChain()
  {

    return FTplServer.getForceCertificateChain();
  }
  
  public int getHandshakeTimeout()
  {

    return FHandshakeTimeout;
  }
  
  public String getHost()
  {

    return FHost;
  }
  
  public boolean getImplicitSSL()
  {

    return FImplicitSSL;
  }
  
  public int getIncomingSpeedLimit()
  {

    return FIncomingSpeedLimit;
  }
  
  /**
   * Returns the server's own table, so edits to it change what sessions created later are given.
   */
  public TElFTPSServerMessageTable getMessageTable()
  {

    return FMessageTable;
  }
  
  /**
   * Event getters return a fresh copy of the slot, so changing the returned object leaves the
   * server unchanged; assign through the matching setter instead.
   */
  public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
  {
    TSBSimpleFTPSServerAuthAttemptEvent dl = new TSBSimpleFTPSServerAuthAttemptEvent();
    FOnAuthAttempt.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory()
  {
    TSBFTPSServerBeforeChangeDirectoryEvent dl = new TSBFTPSServerBeforeChangeDirectoryEvent();
    FOnBeforeChangeDirectory.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList()
  {
    TSBFTPSServerBeforeFileListEvent dl = new TSBFTPSServerBeforeFileListEvent();
    FOnBeforeFileList.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename()
  {
    TSBFTPSServerBeforeFileRenameEvent dl = new TSBFTPSServerBeforeFileRenameEvent();
    FOnBeforeFileRename.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve()
  {
    TSBFTPSServerBeforeFileRetrieveEvent dl = new TSBFTPSServerBeforeFileRetrieveEvent();
    FOnBeforeFileRetrieve.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore()
  {
    TSBFTPSServerBeforeFileStoreEvent dl = new TSBFTPSServerBeforeFileStoreEvent();
    FOnBeforeFileStore.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory()
  {
    TSBFTPSServerBeforeMakeDirectoryEvent dl = new TSBFTPSServerBeforeMakeDirectoryEvent();
    FOnBeforeMakeDirectory.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBSimpleFTPSServerBeforeNewConnectionEvent getOnBeforeNewConnection()
  {
    TSBSimpleFTPSServerBeforeNewConnectionEvent dl = new TSBSimpleFTPSServerBeforeNewConnectionEvent();
    FOnBeforeNewConnection.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory()
  {
    TSBFTPSServerBeforeRemoveDirectoryEvent dl = new TSBFTPSServerBeforeRemoveDirectoryEvent();
    FOnBeforeRemoveDirectory.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile()
  {
    TSBFTPSServerBeforeRemoveFileEvent dl = new TSBFTPSServerBeforeRemoveFileEvent();
    FOnBeforeRemoveFile.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo()
  {
    TSBFTPSServerBeforeRequestFileInfoEvent dl = new TSBFTPSServerBeforeRequestFileInfoEvent();
    FOnBeforeRequestFileInfo.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
  {
    TSBFTPSServerBeforeSendReplyEvent dl = new TSBFTPSServerBeforeSendReplyEvent();
    FOnBeforeSendReply.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
  {
    TSBFTPSServerCertificateValidateEvent dl = new TSBFTPSServerCertificateValidateEvent();
    FOnCertificateValidate.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory()
  {
    TSBFTPSServerChangeDirectoryEvent dl = new TSBFTPSServerChangeDirectoryEvent();
    FOnChangeDirectory.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult()
  {
    TSBFTPSServerChangeDirectoryResultEvent dl = new TSBFTPSServerChangeDirectoryResultEvent();
    FOnChangeDirectoryResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBSimpleFTPSServerCloseConnectionEvent getOnCloseConnection()
  {
    TSBSimpleFTPSServerCloseConnectionEvent dl = new TSBSimpleFTPSServerCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
  {
    TSBFTPSServerCommandProcessedEvent dl = new TSBFTPSServerCommandProcessedEvent();
    FOnCommandProcessed.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
  {
    TSBFTPSServerCommandReceivedEvent dl = new TSBFTPSServerCommandReceivedEvent();
    FOnCommandReceived.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
  {
    TSBFTPSServerCommandUnhandledEvent dl = new TSBFTPSServerCommandUnhandledEvent();
    FOnCommandUnhandled.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileAllocateEvent getOnFileAllocate()
  {
    TSBFTPSServerFileAllocateEvent dl = new TSBFTPSServerFileAllocateEvent();
    FOnFileAllocate.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileListEvent getOnFileList()
  {
    TSBFTPSServerFileListEvent dl = new TSBFTPSServerFileListEvent();
    FOnFileList.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileListCloseEvent getOnFileListClose()
  {
    TSBFTPSServerFileListCloseEvent dl = new TSBFTPSServerFileListCloseEvent();
    FOnFileListClose.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileListItemEvent getOnFileListItem()
  {
    TSBFTPSServerFileListItemEvent dl = new TSBFTPSServerFileListItemEvent();
    FOnFileListItem.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileRenameEvent getOnFileRename()
  {
    TSBFTPSServerFileRenameEvent dl = new TSBFTPSServerFileRenameEvent();
    FOnFileRename.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult()
  {
    TSBFTPSServerFileRenameResultEvent dl = new TSBFTPSServerFileRenameResultEvent();
    FOnFileRenameResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve()
  {
    TSBFTPSServerFileRetrieveEvent dl = new TSBFTPSServerFileRetrieveEvent();
    FOnFileRetrieve.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult()
  {
    TSBFTPSServerFileRetrieveResultEvent dl = new TSBFTPSServerFileRetrieveResultEvent();
    FOnFileRetrieveResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileStoreEvent getOnFileStore()
  {
    TSBFTPSServerFileStoreEvent dl = new TSBFTPSServerFileStoreEvent();
    FOnFileStore.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult()
  {
    TSBFTPSServerFileStoreResultEvent dl = new TSBFTPSServerFileStoreResultEvent();
    FOnFileStoreResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBSimpleFTPSServerGetServerObjectEvent getOnGetServerObject()
  {
    TSBSimpleFTPSServerGetServerObjectEvent dl = new TSBSimpleFTPSServerGetServerObjectEvent();
    FOnGetServerObject.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBTCPServerListeningStartedEvent getOnListeningStarted()
  {
    TSBTCPServerListeningStartedEvent dl = new TSBTCPServerListeningStartedEvent();
    FOnListeningStarted.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBTCPServerListeningStoppedEvent getOnListeningStopped()
  {
    TSBTCPServerListeningStoppedEvent dl = new TSBTCPServerListeningStoppedEvent();
    FOnListeningStopped.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory()
  {
    TSBFTPSServerMakeDirectoryEvent dl = new TSBFTPSServerMakeDirectoryEvent();
    FOnMakeDirectory.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult()
  {
    TSBFTPSServerMakeDirectoryResultEvent dl = new TSBFTPSServerMakeDirectoryResultEvent();
    FOnMakeDirectoryResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBSimpleFTPSServerNewConnectionEvent getOnNewConnection()
  {
    TSBSimpleFTPSServerNewConnectionEvent dl = new TSBSimpleFTPSServerNewConnectionEvent();
    FOnNewConnection.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerOpenPassiveLinkEvent getOnOpenPassiveLink()
  {
    TSBFTPSServerOpenPassiveLinkEvent dl = new TSBFTPSServerOpenPassiveLinkEvent();
    FOnOpenPassiveLink.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerReadFileEvent getOnReadFile()
  {
    TSBFTPSServerReadFileEvent dl = new TSBFTPSServerReadFileEvent();
    FOnReadFile.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBSimpleSSLServerRemoteDecryptEvent getOnRemoteDecrypt()
  {
    TSBSimpleSSLServerRemoteDecryptEvent dl = new TSBSimpleSSLServerRemoteDecryptEvent();
    FOnRemoteDecrypt.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBSimpleSSLServerRemoteSignEvent getOnRemoteSign()
  {
    TSBSimpleSSLServerRemoteSignEvent dl = new TSBSimpleSSLServerRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory()
  {
    TSBFTPSServerRemoveDirectoryEvent dl = new TSBFTPSServerRemoveDirectoryEvent();
    FOnRemoveDirectory.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult()
  {
    TSBFTPSServerRemoveDirectoryResultEvent dl = new TSBFTPSServerRemoveDirectoryResultEvent();
    FOnRemoveDirectoryResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerRemoveFileEvent getOnRemoveFile()
  {
    TSBFTPSServerRemoveFileEvent dl = new TSBFTPSServerRemoveFileEvent();
    FOnRemoveFile.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult()
  {
    TSBFTPSServerRemoveFileResultEvent dl = new TSBFTPSServerRemoveFileResultEvent();
    FOnRemoveFileResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo()
  {
    TSBFTPSServerRequestFileInfoEvent dl = new TSBFTPSServerRequestFileInfoEvent();
    FOnRequestFileInfo.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult()
  {
    TSBFTPSServerRequestFileInfoResultEvent dl = new TSBFTPSServerRequestFileInfoResultEvent();
    FOnRequestFileInfoResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerExceptionEvent getOnSessionException()
  {
    TSBFTPSServerExceptionEvent dl = new TSBFTPSServerExceptionEvent();
    FOnSessionException.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
  {
    TSBFTPSServerSiteCommandEvent dl = new TSBFTPSServerSiteCommandEvent();
    FOnSiteCommand.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted()
  {
    TSBFTPSServerTransferCompletedEvent dl = new TSBFTPSServerTransferCompletedEvent();
    FOnTransferCompleted.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult()
  {
    TSBFTPSServerTransferCompletedResultEvent dl = new TSBFTPSServerTransferCompletedResultEvent();
    FOnTransferCompletedResult.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
  {
    TSBFTPSServerTransferProgressEvent dl = new TSBFTPSServerTransferProgressEvent();
    FOnTransferProgress.fpcDeepCopy(dl);
    return dl;
  }
  
  public TSBFTPSServerWriteFileEvent getOnWriteFile()
  {
    TSBFTPSServerWriteFileEvent dl = new TSBFTPSServerWriteFileEvent();
    FOnWriteFile.fpcDeepCopy(dl);
    return dl;
  }
  
  /**
   * Returns the owned binding itself; every session created afterwards is handed this object.
   */
  public TElClientSocketBinding getOutgoingLocalBinding()
  {

    return FLocalBinding;
  }
  
  public int getOutgoingSpeedLimit()
  {

    return FOutgoingSpeedLimit;
  }
  
  public String getPassiveModeHost()
  {

    return FPassiveModeHost;
  }
  
  public int getPort()
  {

    return FPort;
  }
  
  public boolean getReadOnly()
  {

    return FReadOnly;
  }
  
  public final TElRemoteSigningParams getRemoteSigningParams()
  {

    return FTplServer.getRemoteSigningParams();
  }
  
  public String getRootDirectory()
  {

    return FRootDirectory;
  }
  
  public final int getSecurityOptions()
  {

    return FSecurityOptions;
  }
  
  public final TElSessionPool getSessionPool()
  {

    return FTplServer.getSessionPool();
  }
  
  public int getSessionTimeout()
  {

    return FSessionTimeout;
  }
  
  public TElSocketSettings getSocketSettings()
  {

    return FSocketSettings;
  }
  
  /**
   * Exposes the template TLS server itself, so changes made through it affect sessions accepted
   * afterwards.
   */
  public TElSSLServer getTplServer()
  {

    return FTplServer;
  }
  
  public boolean getUseIPv6()
  {

    return FUseIPv6;
  }
  
  public boolean getUseUTF8()
  {

    return FUseUTF8;
  }
  
  /**
   * The user list is owned by the server and freed in Destroy.
   */
  public TElFTPSUsers getUsers()
  {

    return FUsers;
  }
  
  public final short getVersions()
  {

    return FTplServer.getVersions();
  }
  
  /**
   * Appends one "id|remote address|remote port" line per listed session to clients without
   * clearing it first, all under the read side. Example: session 7 whose client uses remote port
   * 50123 yields "7|", then the address, then "|50123". Sessions already terminated by dropClient
   * still appear until their close handler has removed them.
   */
  final public void listClients(TElStringList clients)
  {
    FSharedResource.waitToRead();
    try
    {
      for (int i = 0; i <= FSessionThreads.getCount() - 1; i++)
      {
        TElSimpleFTPSServerSessionThread st = ((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i));
        String[] ref$s = new String[]{""};
        // Fields are read straight from the session thread objects; holding the read side keeps
        // handleSessionThreadClose from removing an entry during the scan.
        ref$s[0] = SBStrUtils.intToStr(st.FSessionId) + '|' + st.FRemoteAddress + '|' + SBStrUtils.intToStr(st.FRemotePort);
        clients.add(ref$s[0]);
      } 
    }
    finally
    {
      FSharedResource.done();
    }

  }
  
  /**
   * Plain setters such as this one only store the value; sessions read it when they are created,
   * so existing sessions keep their old setting.
   */
  public void setAllowAnonymous(boolean newAllowAnonymous)
  {
    FAllowAnonymous = newAllowAnonymous;
  }
  
  /**
   * TLS setters write into the template server and affect only sessions accepted later.
   */
  public final void setAuthenticationLevel(TSBAuthenticationLevel Level)
  {
    FTplServer.setAuthenticationLevel(Level);
  }
  
  public void setAutoAdjustPortAddress(boolean newAutoAdjustPortAddress)
  {
    FAutoAdjustPortAddress = newAutoAdjustPortAddress;
  }
  
  public final void setCertStorage(TElCustomCertStorage stor)
  {
    FTplServer.setCertStorage(stor);
  }
  
  public final void setCipherSuite(short Suite, boolean Enabled)
  {
    FTplServer.setCipherSuite(Suite, Enabled);
  }
  
  public final void setCipherSuitePriority(short Suite, int priority)
  {
    FTplServer.setCipherSuitePriority(Suite, priority);
  }
  
  public final void setClientAuthentication(boolean newClientAuthentication)
  {
    FTplServer.setClientAuthentication(newClientAuthentication);
  }
  
  public final void setClientCertStorage(TElCustomCertStorage stor)
  {
    FTplServer.setClientCertStorage(stor);
  }
  
  public final void setCompressionAlgorithm(short AlgorithmID, boolean newValue)
  {
    FTplServer.setCompressionAlgorithm(AlgorithmID, newValue);
  }
  
  public void setDataHost(String newDataHost)
  {
    FDataHost = newDataHost;
  }
  
  public void setDataPortRangeFrom(int newDataPortRangeFrom)
  {
    FDataPortRangeFrom = newDataPortRangeFrom;
  }
  
  public void setDataPortRangeTo(int newDataPortRangeTo)
  {
    FDataPortRangeTo = newDataPortRangeTo;
  }
  
  /**
   * The server keeps the given reference and frees it in Destroy; null makes currentFSAdapter fall
   * back to the default disk adapter.
   */
  public final void setFileSystemAdapter(TElCustomFileSystemAdapter adapter)
  {
    FFileSystemAdapter = adapter;
  }
  
  public final void setForceCertificateChain(boolean newForceCertificateChain)
  {
    FTplServer.setForceCertificateChain(newForceCertificateChain);
  }
  
  public void setHandshakeTimeout(int newHandshakeTimeout)
  {
    FHandshakeTimeout = newHandshakeTimeout;
  }
  
  /**
   * Used by start for the listening binding, so a new host takes effect at the next start.
   */
  public void setHost(String newHost)
  {
    FHost = newHost;
  }
  
  public void setImplicitSSL(boolean newImplicitSSL)
  {
    FImplicitSSL = newImplicitSSL;
  }
  
  public void setIncomingSpeedLimit(int newIncomingSpeedLimit)
  {
    FIncomingSpeedLimit = newIncomingSpeedLimit;
  }
  
  /**
   * Assigns onto the owned binding rather than storing the argument, so FLocalBinding stays the
   * object that Destroy frees and that sessions are handed.
   */
  public final void setLocalBinding(TElClientSocketBinding LocalBinding)
  {
    FLocalBinding.assign(LocalBinding);
  }
  
  /**
   * Event setters copy the handler into the existing slot object instead of replacing it; passing
   * a fresh, empty event clears the handler.
   */
  public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent newOnAuthAttempt)
  {
    newOnAuthAttempt.fpcDeepCopy(FOnAuthAttempt);
  }
  
  public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent newOnBeforeChangeDirectory)
  {
    newOnBeforeChangeDirectory.fpcDeepCopy(FOnBeforeChangeDirectory);
  }
  
  public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent newOnBeforeFileList)
  {
    newOnBeforeFileList.fpcDeepCopy(FOnBeforeFileList);
  }
  
  public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent newOnBeforeFileRename)
  {
    newOnBeforeFileRename.fpcDeepCopy(FOnBeforeFileRename);
  }
  
  public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent newOnBeforeFileRetrieve)
  {
    newOnBeforeFileRetrieve.fpcDeepCopy(FOnBeforeFileRetrieve);
  }
  
  public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent newOnBeforeFileStore)
  {
    newOnBeforeFileStore.fpcDeepCopy(FOnBeforeFileStore);
  }
  
  public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent newOnBeforeMakeDirectory)
  {
    newOnBeforeMakeDirectory.fpcDeepCopy(FOnBeforeMakeDirectory);
  }
  
  public void setOnBeforeNewConnection(TSBSimpleFTPSServerBeforeNewConnectionEvent newOnBeforeNewConnection)
  {
    newOnBeforeNewConnection.fpcDeepCopy(FOnBeforeNewConnection);
  }
  
  public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent newOnBeforeRemoveDirectory)
  {
    newOnBeforeRemoveDirectory.fpcDeepCopy(FOnBeforeRemoveDirectory);
  }
  
  public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent newOnBeforeRemoveFile)
  {
    newOnBeforeRemoveFile.fpcDeepCopy(FOnBeforeRemoveFile);
  }
  
  public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent newOnBeforeRequestFileInfo)
  {
    newOnBeforeRequestFileInfo.fpcDeepCopy(FOnBeforeRequestFileInfo);
  }
  
  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent newOnBeforeSendReply)
  {
    newOnBeforeSendReply.fpcDeepCopy(FOnBeforeSendReply);
  }
  
  /**
   * While this is unassigned, handleCertificateValidate throws each time a session asks for
   * certificate validation.
   */
  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent newOnCertificateValidate)
  {
    newOnCertificateValidate.fpcDeepCopy(FOnCertificateValidate);
  }
  
  public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent newOnChangeDirectory)
  {
    newOnChangeDirectory.fpcDeepCopy(FOnChangeDirectory);
  }
  
  public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent newOnChangeDirectoryResult)
  {
    newOnChangeDirectoryResult.fpcDeepCopy(FOnChangeDirectoryResult);
  }
  
  public void setOnCloseConnection(TSBSimpleFTPSServerCloseConnectionEvent newOnCloseConnection)
  {
    newOnCloseConnection.fpcDeepCopy(FOnCloseConnection);
  }
  
  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent newOnCommandProcessed)
  {
    newOnCommandProcessed.fpcDeepCopy(FOnCommandProcessed);
  }
  
  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent newOnCommandReceived)
  {
    newOnCommandReceived.fpcDeepCopy(FOnCommandReceived);
  }
  
  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent newOnCommandUnhandled)
  {
    newOnCommandUnhandled.fpcDeepCopy(FOnCommandUnhandled);
  }
  
  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent newOnFileAllocate)
  {
    newOnFileAllocate.fpcDeepCopy(FOnFileAllocate);
  }
  
  public void setOnFileList(TSBFTPSServerFileListEvent newOnFileList)
  {
    newOnFileList.fpcDeepCopy(FOnFileList);
  }
  
  public void setOnFileListClose(TSBFTPSServerFileListCloseEvent newOnFileListClose)
  {
    newOnFileListClose.fpcDeepCopy(FOnFileListClose);
  }
  
  public void setOnFileListItem(TSBFTPSServerFileListItemEvent newOnFileListItem)
  {
    newOnFileListItem.fpcDeepCopy(FOnFileListItem);
  }
  
  public void setOnFileRename(TSBFTPSServerFileRenameEvent newOnFileRename)
  {
    newOnFileRename.fpcDeepCopy(FOnFileRename);
  }
  
  public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent newOnFileRenameResult)
  {
    newOnFileRenameResult.fpcDeepCopy(FOnFileRenameResult);
  }
  
  public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent newOnFileRetrieve)
  {
    newOnFileRetrieve.fpcDeepCopy(FOnFileRetrieve);
  }
  
  public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent newOnFileRetrieveResult)
  {
    newOnFileRetrieveResult.fpcDeepCopy(FOnFileRetrieveResult);
  }
  
  public void setOnFileStore(TSBFTPSServerFileStoreEvent newOnFileStore)
  {
    newOnFileStore.fpcDeepCopy(FOnFileStore);
  }
  
  public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent newOnFileStoreResult)
  {
    newOnFileStoreResult.fpcDeepCopy(FOnFileStoreResult);
  }
  
  public void setOnGetServerObject(TSBSimpleFTPSServerGetServerObjectEvent newOnGetServerObject)
  {
    newOnGetServerObject.fpcDeepCopy(FOnGetServerObject);
  }
  
  public void setOnListeningStarted(TSBTCPServerListeningStartedEvent newOnListeningStarted)
  {
    newOnListeningStarted.fpcDeepCopy(FOnListeningStarted);
  }
  
  public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent newOnListeningStopped)
  {
    newOnListeningStopped.fpcDeepCopy(FOnListeningStopped);
  }
  
  public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent newOnMakeDirectory)
  {
    newOnMakeDirectory.fpcDeepCopy(FOnMakeDirectory);
  }
  
  public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent newOnMakeDirectoryResult)
  {
    newOnMakeDirectoryResult.fpcDeepCopy(FOnMakeDirectoryResult);
  }
  
  public void setOnNewConnection(TSBSimpleFTPSServerNewConnectionEvent newOnNewConnection)
  {
    newOnNewConnection.fpcDeepCopy(FOnNewConnection);
  }
  
  public void setOnOpenPassiveLink(TSBFTPSServerOpenPassiveLinkEvent newOnOpenPassiveLink)
  {
    newOnOpenPassiveLink.fpcDeepCopy(FOnOpenPassiveLink);
  }
  
  public void setOnReadFile(TSBFTPSServerReadFileEvent newOnReadFile)
  {
    newOnReadFile.fpcDeepCopy(FOnReadFile);
  }
  
  /**
   * The handler is later called with the server as sender plus the session id, not with the
   * session thread.
   */
  public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent newOnRemoteDecrypt)
  {
    newOnRemoteDecrypt.fpcDeepCopy(FOnRemoteDecrypt);
  }
  
  public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent newOnRemoteSign)
  {
    newOnRemoteSign.fpcDeepCopy(FOnRemoteSign);
  }
  
  public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent newOnRemoveDirectory)
  {
    newOnRemoveDirectory.fpcDeepCopy(FOnRemoveDirectory);
  }
  
  public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent newOnRemoveDirectoryResult)
  {
    newOnRemoveDirectoryResult.fpcDeepCopy(FOnRemoveDirectoryResult);
  }
  
  public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent newOnRemoveFile)
  {
    newOnRemoveFile.fpcDeepCopy(FOnRemoveFile);
  }
  
  public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent newOnRemoveFileResult)
  {
    newOnRemoveFileResult.fpcDeepCopy(FOnRemoveFileResult);
  }
  
  public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent newOnRequestFileInfo)
  {
    newOnRequestFileInfo.fpcDeepCopy(FOnRequestFileInfo);
  }
  
  public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent newOnRequestFileInfoResult)
  {
    newOnRequestFileInfoResult.fpcDeepCopy(FOnRequestFileInfoResult);
  }
  
  public void setOnSessionException(TSBFTPSServerExceptionEvent newOnSessionException)
  {
    newOnSessionException.fpcDeepCopy(FOnSessionException);
  }
  
  public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent newOnSiteCommand)
  {
    newOnSiteCommand.fpcDeepCopy(FOnSiteCommand);
  }
  
  public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent newOnTransferCompleted)
  {
    newOnTransferCompleted.fpcDeepCopy(FOnTransferCompleted);
  }
  
  public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent newOnTransferCompletedResult)
  {
    newOnTransferCompletedResult.fpcDeepCopy(FOnTransferCompletedResult);
  }
  
  public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent newOnTransferProgress)
  {
    newOnTransferProgress.fpcDeepCopy(FOnTransferProgress);
  }
  
  public void setOnWriteFile(TSBFTPSServerWriteFileEvent newOnWriteFile)
  {
    newOnWriteFile.fpcDeepCopy(FOnWriteFile);
  }
  
  public final void setOutgoingLocalBinding(TElClientSocketBinding binding)
  {
    setLocalBinding(binding);
  }
  
  public void setOutgoingSpeedLimit(int newOutgoingSpeedLimit)
  {
    FOutgoingSpeedLimit = newOutgoingSpeedLimit;
  }
  
  public void setPassiveModeHost(String newPassiveModeHost)
  {
    FPassiveModeHost = newPassiveModeHost;
  }
  
  /**
   * Read only by start, so a new port takes effect at the next start; calling start on an active
   * server stops it and binds again.
   */
  public void setPort(int newPort)
  {
    FPort = newPort;
  }
  
  public void setReadOnly(boolean newReadOnly)
  {
    FReadOnly = newReadOnly;
  }
  
  public void setRootDirectory(String newRootDirectory)
  {
    FRootDirectory = newRootDirectory;
  }
  
  public final void setSecurityOptions(int val)
  {
    FSecurityOptions = val;
  }
  
  public final void setSessionPool(TElSessionPool newSessionPool)
  {
    FTplServer.setSessionPool(newSessionPool);
  }
  
  public void setSessionTimeout(int newSessionTimeout)
  {
    FSessionTimeout = newSessionTimeout;
  }
  
  /**
   * Applied to the listening socket by start only.
   */
  public void setUseIPv6(boolean newUseIPv6)
  {
    FUseIPv6 = newUseIPv6;
  }
  
  public void setUseUTF8(boolean newUseUTF8)
  {
    FUseUTF8 = newUseUTF8;
  }
  
  public final void setVersions(short newVersions)
  {
    FTplServer.setVersions(newVersions);
  }
  
  /**
   * Checks the license key, stops a running server, then binds and listens on a new socket, and
   * only after that starts the listening thread and sets FActive. A bind or listen failure throws
   * before any thread exists, leaving the server inactive. Calling start on an active server
   * therefore restarts it, and stop ends every existing session first.
   */
  public final void start()
  {
    SBUtils.checkLicenseKey();
    // Throws when a key is set but does not include the package this check asks for; when no key
    // is set, this condition does not throw.
    if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(10)))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Starting server");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Host: " + FHost);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Port: " + SBStrUtils.intToStr(FPort));
    }
    if (getActive())
      stop();
    // The listening socket takes FHost, FPort, FUseIPv6 and the dual-stack flag of FSocketSettings
    // before binding.
    TElSocket newListeningSocket = new TElSocket();
    newListeningSocket.setSocketType(0);
    newListeningSocket.getListenBinding().setLocalIntfAddress(FHost);
    newListeningSocket.getListenBinding().setPort(FPort);
    newListeningSocket.setUseIPv6(FUseIPv6);
    newListeningSocket.getListenBinding().setDualStack(FSocketSettings.getDualStack());
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "UseIPv6: " + SBUtils.sbBoolToStr(getUseIPv6()));
    // A non-zero result from bind or listen counts as failure; both use the same error code, and
    // only the message tells them apart.
    if (newListeningSocket.bind() != 0)
      throw new EElSimpleFTPSServerError(96274, "Failed to bind server socket");
    if (newListeningSocket.listen() != 0)
      throw new EElSimpleFTPSServerError(96274, "Failed to listen on server socket");
    // The handler receives the address and port the socket reports as bound, not the configured
    // FHost and FPort.
    if (FOnListeningStarted.method.method != null)
      FOnListeningStarted.invoke(this, newListeningSocket.getBoundAddress(), newListeningSocket.getBoundPort());
    // The listening thread frees itself when terminated and reports each accepted socket through
    // handleListenerNewConnection, bound by name.
    FListeningThread = new TElSimpleFTPSServerListeningThread(this);
    FListeningThread.setFreeOnTerminate(true);
    FListeningThread.setOnNewConnection(new TSBSimpleFTPSListenerNewConnectionEvent(this, "handleListenerNewConnection", new Class[]{DestructibleObject.class, TElSocket.class, TSBBoolean.class}));
    FListeningThread.setSocket(newListeningSocket);
    // FActive is set after resume, so the thread may already be accepting clients just before
    // FActive reads true.
    FListeningThread.resume();
    FActive = true;
  }
  
  /**
   * When the server is not active this only clears FActive. Otherwise it terminates the listener,
   * terminates every listed session, removes sessions that never ran, then polls until the running
   * ones have removed themselves through handleSessionThreadClose. Because of that wait, stop
   * returns normally only after the close handler of each executed session has run.
   */
  public final void stop()
  {
label2:
    {
      if (!getActive())
        break label2;
      if (SBDumper.Dumper != null
          && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Stop", "Stoping server");
      // The listener frees itself on termination, so the field is cleared at once and not touched
      // again.
      FListeningThread.terminate();
      FListeningThread = null;
      FSharedResource.waitToWrite();
      try
      {
        // Sessions are only told to terminate here; each leaves the list later, on its own thread,
        // through handleSessionThreadClose.
        for (int i = 0; i <= FSessionThreads.getCount() - 1; i++)
          ((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).terminate();
      }
      finally
      {
        FSharedResource.done();
      }

      // drop the threads that were never started
      FSharedResource.waitToWrite();
      try
      {
        int i = 0;
        // The index advances only when nothing was removed, because removal moves the next entry
        // into position i. Example: with A (never ran) then B (ran), index 0 removes A, B moves to
        // 0 and is kept, and i ends at 1.
        while (i < FSessionThreads.getCount())
        {
          // Entries that never executed are removed here, so the wait below depends only on
          // threads that actually ran.
          if (!((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getExecuted())
            FSessionThreads.remove(FSessionThreads.getItem(i));
          else
            i++;
        }
      }
      finally
      {
        FSharedResource.done();
      }

      // wait until the running threads have removed themselves from the list
      for (;;)
      {
        boolean empty;
        // The count is read under the read side and the sleep happens after release, so closing
        // sessions can take the write side and remove themselves between checks.
        FSharedResource.waitToRead();
        try
        {
          empty = FSessionThreads.getCount() == 0;
        }
        finally
        {
          FSharedResource.done();
        }

        if (empty)
          break;
        try
        {
          // Polls every 10 milliseconds until the list is empty.
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          // An interrupt ends the wait by throwing the InterruptedException out of stop, which
          // skips clearing FActive and leaves any remaining sessions listed.
          throw rethrowUnchecked(e);
        }
      } 
    }
    // Reached both when the server was already inactive and after the wait loop has found the list
    // empty.
    FActive = false;
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call site, and since the cast is erased at run
    // time, the original checked exception object is thrown as it is. The RuntimeException return
    // type only lets callers write throw rethrowUnchecked(e); the method never returns normally.
    throw (T)thrown;
  }
 
  /**
   * Empty helper, run once from the static initializer below when the class is initialized.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }

}
