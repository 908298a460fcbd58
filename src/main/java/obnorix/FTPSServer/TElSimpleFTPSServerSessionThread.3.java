package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * One session thread per connection. It owns its own TElFTPSServer protocol object, FFTPSServer.
 * Its callbacks are bound by name to this instance's handleFTPSServer* methods, so all of them run
 * against this session's state.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
	/**
	 * Each event field is non-null once the constructor has run. The constructor gives every field
	 * its own instance, then resets it in place.
	 */
	protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt;
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived;
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed;
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress;
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand;
	protected TNotifyEvent FOnClose;
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate;
	protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory;
	protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory;
	protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory;
	protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList;
	protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo;
	protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve;
	protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore;
	protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile;
	protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename;
	protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory;
	protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory;
	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory;
	protected TSBFTPSServerFileListEvent FOnFileList;
	protected TSBFTPSServerFileListItemEvent FOnFileListItem;
	protected TSBFTPSServerFileListCloseEvent FOnFileListClose;
	protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo;
	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve;
	protected TSBFTPSServerFileStoreEvent FOnFileStore;
	protected TSBFTPSServerReadFileEvent FOnReadFile;
	protected TSBFTPSServerWriteFileEvent FOnWriteFile;
	protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted;
	protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult;
	protected TSBFTPSServerRemoveFileEvent FOnRemoveFile;
	protected TSBFTPSServerFileRenameEvent FOnFileRename;
	protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult;
	protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult;
	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult;
	protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult;
public TElSimpleFTPSServerSessionThread(boolean startSuspended) throws ClassNotFoundException
	{
		super(true);
		// Every field needs a real object here. The deep-copy step below writes into the object
		// the field already holds; its return value is never assigned back to the field.
		FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
		FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
		FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
		FOnClose = new TNotifyEvent();
		FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
		FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
		FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
		FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
		FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
		FOnFileList = new TSBFTPSServerFileListEvent();
		FOnFileListItem = new TSBFTPSServerFileListItemEvent();
		FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
		FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
		FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
		FOnFileStore = new TSBFTPSServerFileStoreEvent();
		FOnReadFile = new TSBFTPSServerReadFileEvent();
		FOnWriteFile = new TSBFTPSServerWriteFileEvent();
		FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
		FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
		FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
		FOnFileRename = new TSBFTPSServerFileRenameEvent();
		FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
		FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
		FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
		// 60000 * 6 = 360000, six times the 60000 factor. That is eighteen times the handshake
		// timeout (20000) and seventy-two times the per-socket timeout (5000), so the session
		// limit is by far the longest of the three.
		FSessionTimeout = 60000 * 6;
		FHandshakeTimeout = 20000;
		FSocketTimeout = 5000;
		FCmdReceived = false;
		FSocket = null;
		FIncomingSpeedLimit = 0;
		FOutgoingSpeedLimit = 0;
		FDataPortRangeFrom = 0;
		FDataPortRangeTo = 0;
		FAutoAdjustPortAddress = false;
		FAllowAnonymous = false;
		FAnonymousLogin = false;
		FDataAddress = "";
		FListenAddress = "";
		FPassiveModeAddress = "";
		// 20 is the standard FTP default port for the data connection in active mode.
		FDataPort = 20;
		FDataSocket = null;
		FDataListeningSocket = null;
		// Reset every event handler to an empty event
		new TSBSimpleFTPSServerAuthAttemptEvent().fpcDeepCopy(FOnAuthAttempt);
		new TSBFTPSServerCommandReceivedEvent().fpcDeepCopy(FOnCommandReceived);
		new TSBFTPSServerCommandProcessedEvent().fpcDeepCopy(FOnCommandProcessed);
		new TSBFTPSServerCommandUnhandledEvent().fpcDeepCopy(FOnCommandUnhandled);
		new TSBFTPSServerTransferProgressEvent().fpcDeepCopy(FOnTransferProgress);
		new TSBFTPSServerSiteCommandEvent().fpcDeepCopy(FOnSiteCommand);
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
		new TNotifyEvent().fpcDeepCopy(FOnClose);
		FFileAction = 1;
		FCurrOpType = 0;
		FCurrOpFilename = "";
		FOpenedFile = null;
		FRootDirectory = "";
		// Navigation starts at "/". The current directory is kept as a path of its own, apart from
		// FRootDirectory.
		FCurrentDirectory = "/";
		// The restart offset starts at zero, so a transfer begins at the first byte until a
		// restart request changes it.
		FRestartAt = 0L;
		FListAction = 1;
		FListStarted = false;
		// The command spool starts as a zero-length array rather than null.
		FCmdSpool = new byte[0];
		// FDataSpool is still null when this runs, since it is only a field default. The call
		// allocates 65 * 1024 = 66560 bytes. This is the buffer's capacity. FDataSpoolLen, set to
		// 0 next, is the count of bytes actually in use, so code must go by FDataSpoolLen and not
		// by the array length.
		FDataSpool = (byte[])ArrayHelper.resize(FDataSpool,new byte[65 * 1024],false,true);
		FDataSpoolLen = 0;
		FCloseDataConnection = false;
		// No file system adapter is attached yet. The release flag is false, so the session owns
		// nothing that would need releasing at this point.
		FFileSystemAdapter = null;
		FReleaseFileSystemAdapter = false;
		FRemoteAddress = "";
		FRemotePort = 0;
		FControlChannelLog = "";
		// Each session creates its own protocol object. Nothing here is shared with other
		// sessions.
		FFTPSServer = new TElFTPSServer();
		// Handlers are named by string and located by parameter types at run time. A rename or
		// signature change of a handleFTPSServer* method is therefore not caught by the compiler,
		// and the Class array must match the method's parameters exactly. "[B" is the JVM name for
		// byte[]. Class.forName can throw ClassNotFoundException, which is why the constructor
		// declares it.
		FFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class}));
		FFTPSServer.setOnCmdSend(new TSBSendEvent(this, "handleFTPSServerCmdSend", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnDataReceive(new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class}));
		FFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBBoolean.class}));
		FFTPSServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", new java.lang.Class[] {EventSender.class, java.lang.String.class, int.class}));
		FFTPSServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", new java.lang.Class[] {EventSender.class, long.class, long.class, TSBBoolean.class}));
		FFTPSServer.setOnTransferCompleted(new TNotifyEvent(this, "handleFTPSServerTransferCompleted", new java.lang.Class[] {EventSender.class}));
		// Data-needed uses the receive signature (buffer, max length, TSBInteger written count),
		// so the handler fills the buffer and reports how many bytes it wrote. Data-available uses
		// the send signature and only hands a buffer over.
		FFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class}));
		FFTPSServer.setOnTransferDataAvailable(new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnOpen(new TNotifyEvent(this, "handleFTPSServerOpen", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnClose(new TNotifyEvent(this, "handleFTPSServerClose", new java.lang.Class[] {EventSender.class}));
		// The two TSBBoolean parameters are out-values the handler sets for the protocol object to
		// read back after the call.
		FFTPSServer.setOnUsernameReceived(new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBBoolean.class, TSBBoolean.class}));
		FFTPSServer.setOnPasswordAuth(new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBBoolean.class}));
		// Reply code and text are passed as TSBInteger and TSBString, so the handler can change
		// both before the reply goes out.
		FFTPSServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", new java.lang.Class[] {EventSender.class, TSBInteger.class, TSBString.class, java.lang.String.class}));
		FFTPSServer.setOnWorkingDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnRestartTransferRequest(new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", new java.lang.Class[] {EventSender.class, long.class, TSBBoolean.class}));
		FFTPSServer.setOnChangeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnDataPortChange(new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", new java.lang.Class[] {EventSender.class, java.lang.String.class, int.class, TSBBoolean.class}));
		// Address, port and flag are all boxed here, letting the handler supply the passive-mode
		// endpoint instead of only observing it.
		FFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class, TSBBoolean.class}));
		FFTPSServer.setOnDataConnectionNeeded(new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnDataConnectionClose(new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnFileListRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		// The handler fills the supplied TElFTPSServerFileInfo for one list entry and reports
		// through TSBInteger.
		FFTPSServer.setOnFileListItemRequest(new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", new java.lang.Class[] {EventSender.class, TElFTPSServerFileInfo.class, TSBInteger.class}));
		FFTPSServer.setOnFileListCompleted(new TNotifyEvent(this, "handleFTPSServerFileListCompleted", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnFileRetrieveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileInfoNeeded(new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", new java.lang.Class[] {EventSender.class, java.lang.String.class, TElFTPSServerFileInfo.class, TSBInteger.class}));
		FFTPSServer.setOnAbortTransfer(new TNotifyEvent(this, "handleFTPSServerAbortTransfer", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnFileAllocate(new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", new java.lang.Class[] {EventSender.class, long.class, TSBBoolean.class}));
		FFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnFileRetrieveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileStoreRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileRemoveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileRenameRequest(new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileStoreRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileAppendRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileRemoveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnFileRenameRequest(new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBInteger.class}));
		FFTPSServer.setOnStatusRequest(new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", new java.lang.Class[] {EventSender.class, TSBString.class}));
		FFTPSServer.setOnCommandUnhandled(new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBBoolean.class}));
		FFTPSServer.setOnSiteCommand(new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class, TSBString.class}));
		// Unlike most handlers, the middle argument here is a plain boolean, so the handler can
		// read it but cannot change it. Any result has to go through the
		// TElX509CertificateValidateResult object.
		FFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", new java.lang.Class[] {EventSender.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));
		// The last argument for remote sign and remote decrypt is byte[], again resolved through
		// Class.forName.
		FFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", new java.lang.Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", new java.lang.Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, java.lang.Class.forName("[B")}));
	}
	// Dispatches to the virtual class constructor of the given session thread class
	public static TElSimpleFTPSServerSessionThread create(java.lang.Class<? extends TElSimpleFTPSServerSessionThread> t, TElSocket socket, TElSimpleFTPSServer owner) 
	{
		VirtualCreateMethod method;
		// The empty VirtualCreateMethod is filled in place by the deep copy on the next line,
		// following the same pattern as the event fields.
		method = new VirtualCreateMethod();
		new VirtualCreateMethod(t,"create__fpcvirtualclassmethod__",new java.lang.Class[] {java.lang.Class.class, TElSocket.class, TElSimpleFTPSServer.class}).fpcDeepCopy(method);
		// Only socket and owner are passed here, not t; the class argument is not included in this
		// call. The result is returned as is, with no cast or null check.
		return method.invoke(socket, owner);
	}
}
