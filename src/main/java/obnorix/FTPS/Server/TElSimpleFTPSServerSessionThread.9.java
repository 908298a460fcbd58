package obnorix.FTPS.Server;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * A thread for one FTPS server session. It owns a TElFTPSServer, routes that server's events to
 * its own handler methods and keeps the session state: directories, data connection settings and
 * transfer buffers.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{

    /**
     * Every event holder gets an instance in its initializer, so none of these fields is null when
     * the constructor body starts.
     */
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    protected TNotifyEvent FOnClose = new TNotifyEvent();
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
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();

	// Sets the session defaults and binds the FTPS server's events to this thread's handlers.
	public TElSimpleFTPSServerSessionThread(boolean isUTF8) throws ClassNotFoundException
	{
        super(true);
        Class[] args = null;
        Class cls = null;


        // All three timeouts share one unit: the session timeout of 360000 is 18 times the
        // handshake timeout and 72 times the socket timeout.
        FSessionTimeout = 360000;
        FHandshakeTimeout = 20000;
        FSocketTimeout = 5000;
        FCmdReceived  = false;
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
        // 20 is the well-known FTP data port used for active-mode transfers.
        FDataPort = 20;
        FDataSocket = null;
        FDataListeningSocket = null;
        (new TSBSimpleFTPSServerAuthAttemptEvent()).fpcDeepCopy(FOnAuthAttempt);
        (new TSBFTPSServerCommandReceivedEvent()).fpcDeepCopy(FOnCommandReceived);
        (new TSBFTPSServerCommandProcessedEvent()).fpcDeepCopy(FOnCommandProcessed);
        (new TSBFTPSServerCommandUnhandledEvent()).fpcDeepCopy(FOnCommandUnhandled);
        (new TSBFTPSServerTransferProgressEvent()).fpcDeepCopy(FOnTransferProgress);
        (new TSBFTPSServerSiteCommandEvent()).fpcDeepCopy(FOnSiteCommand);
        (new TSBFTPSServerFileAllocateEvent()).fpcDeepCopy(FOnFileAllocate);
        (new TSBFTPSServerBeforeMakeDirectoryEvent()).fpcDeepCopy(FOnBeforeMakeDirectory);
        (new TSBFTPSServerBeforeRemoveDirectoryEvent()).fpcDeepCopy(FOnBeforeRemoveDirectory);
        (new TSBFTPSServerBeforeChangeDirectoryEvent()).fpcDeepCopy(FOnBeforeChangeDirectory);
        (new TSBFTPSServerBeforeFileListEvent()).fpcDeepCopy(FOnBeforeFileList);
        (new TSBFTPSServerBeforeRequestFileInfoEvent()).fpcDeepCopy(FOnBeforeRequestFileInfo);
        (new TSBFTPSServerBeforeFileRetrieveEvent()).fpcDeepCopy(FOnBeforeFileRetrieve);
        (new TSBFTPSServerBeforeFileStoreEvent()).fpcDeepCopy(FOnBeforeFileStore);
        (new TSBFTPSServerBeforeRemoveFileEvent()).fpcDeepCopy(FOnBeforeRemoveFile);
        (new TSBFTPSServerBeforeFileRenameEvent()).fpcDeepCopy(FOnBeforeFileRename);
        (new TSBFTPSServerMakeDirectoryEvent()).fpcDeepCopy(FOnMakeDirectory);
        (new TSBFTPSServerRemoveDirectoryEvent()).fpcDeepCopy(FOnRemoveDirectory);
        (new TSBFTPSServerChangeDirectoryEvent()).fpcDeepCopy(FOnChangeDirectory);
        (new TSBFTPSServerFileListEvent()).fpcDeepCopy(FOnFileList);
        (new TSBFTPSServerFileListItemEvent()).fpcDeepCopy(FOnFileListItem);
        (new TSBFTPSServerFileListCloseEvent()).fpcDeepCopy(FOnFileListClose);
        (new TSBFTPSServerRequestFileInfoEvent()).fpcDeepCopy(FOnRequestFileInfo);
        (new TSBFTPSServerFileRetrieveEvent()).fpcDeepCopy(FOnFileRetrieve);
        (new TSBFTPSServerFileStoreEvent()).fpcDeepCopy(FOnFileStore);
        (new TSBFTPSServerReadFileEvent()).fpcDeepCopy(FOnReadFile);
        (new TSBFTPSServerWriteFileEvent()).fpcDeepCopy(FOnWriteFile);
        (new TSBFTPSServerTransferCompletedEvent()).fpcDeepCopy(FOnTransferCompleted);
        (new TSBFTPSServerRemoveFileEvent()).fpcDeepCopy(FOnRemoveFile);
        (new TSBFTPSServerFileRenameEvent()).fpcDeepCopy(FOnFileRename);
        (new TSBFTPSServerMakeDirectoryResultEvent()).fpcDeepCopy(FOnMakeDirectoryResult);
        (new TSBFTPSServerRemoveDirectoryResultEvent()).fpcDeepCopy(FOnRemoveDirectoryResult);
        (new TSBFTPSServerChangeDirectoryResultEvent()).fpcDeepCopy(FOnChangeDirectoryResult);
        (new TSBFTPSServerRequestFileInfoResultEvent()).fpcDeepCopy(FOnRequestFileInfoResult);
        (new TSBFTPSServerFileRetrieveResultEvent()).fpcDeepCopy(FOnFileRetrieveResult);
        (new TSBFTPSServerFileStoreResultEvent()).fpcDeepCopy(FOnFileStoreResult);
        (new TSBFTPSServerTransferCompletedResultEvent()).fpcDeepCopy(FOnTransferCompletedResult);
        (new TSBFTPSServerRemoveFileResultEvent()).fpcDeepCopy(FOnRemoveFileResult);
        (new TSBFTPSServerFileRenameResultEvent()).fpcDeepCopy(FOnFileRenameResult);
        (new TSBFTPSServerOpenPassiveLinkEvent()).fpcDeepCopy(FOnOpenPassiveLink);
        (new TNotifyEvent()).fpcDeepCopy(FOnClose);
        FFileAction = 1;
        FCurrOpType  = 0;
        FCurrOpFilename = "";
        FOpenedFile = null;
        FRootDirectory = "";
        // The working directory starts at "/" and is kept apart from FRootDirectory.
        FCurrentDirectory = "/";
        FRestartAt = 0;
        FListAction = 1;
        FListStarted = false;
        // An empty array rather than null, so the command spool has a length of 0 from the start.
        FCmdSpool = new byte[0];
        // 66560 bytes is 65 × 1024, which is 64 KiB plus 1 KiB. The spool gets this capacity up
        // front while FDataSpoolLen, set next, starts at 0, so the array length is the capacity
        // and FDataSpoolLen is the part in use.
        FDataSpool = (byte[])(ArrayHelper.resize(FDataSpool, new byte[66560], false, true));
        FDataSpoolLen = 0;
        FCloseDataConnection = false;
        FFileSystemAdapter = null;
        FReleaseFileSystemAdapter = false;
        FRemoteAddress = "";
        FRemotePort = 0;
        FControlChannelLog = "";
        
        
        // The server object is created before any handler is bound, and every binding below names
        // a method of this class by string, together with its exact parameter-type list. The
        // compiler does not check these strings, so renaming a handler or changing its parameters
        // has to be mirrored in the matching Class array here, or the binding will not find the
        // method.
        FFTPSServer = new TElFTPSServer();
        // "[B" is the JVM binary name of byte[], so this yields the same class as byte[].class.
        // This lookup is why the constructor declares ClassNotFoundException, although every JVM
        // knows the name.
        cls = Class.forName("[B");
        // Receive-style handlers take the sender, a byte buffer, an int and a TSBInteger. The
        // TSBInteger is a mutable holder because a Java int argument cannot be written back to the
        // caller; TSBBoolean and TSBString play the same role in the later signatures.
        args = new Class[]{DestructibleObject.class, cls, int.class, TSBInteger.class};
        FFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", args));
        cls = Class.forName("[B");
        // Send-style handlers take only the sender and the byte buffer, with no holder to return a
        // value through.
        args = new Class[]{DestructibleObject.class, cls};
        FFTPSServer.setOnCmdSend(new TSBSendEvent(this, "handleFTPSServerCmdSend", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, cls, int.class, TSBInteger.class};
        FFTPSServer.setOnDataReceive(new TSBReceiveEvent(this, "handleFTPSServerDataReceive", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, cls};
        FFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", args));
        args = new Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class};
        FFTPSServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", args));
        args = new Class[]{DestructibleObject.class, String.class, int.class};
        FFTPSServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", args));
        args = new Class[]{DestructibleObject.class, long.class, long.class, TSBBoolean.class};
        FFTPSServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", args));
        args = new Class[]{DestructibleObject.class};
        // Notify-style handlers receive only the sender.
        FFTPSServer.setOnTransferCompleted(new TNotifyEvent(this, "handleFTPSServerTransferCompleted", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, cls, int.class, TSBInteger.class};
        FFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, cls};
        FFTPSServer.setOnTransferDataAvailable(new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", args));
        args = new Class[]{DestructibleObject.class};
        FFTPSServer.setOnOpen(new TNotifyEvent(this, "handleFTPSServerOpen", args));
        args = new Class[]{DestructibleObject.class};
        FFTPSServer.setOnClose(new TNotifyEvent(this, "handleFTPSServerClose", args));
        args = new Class[]{DestructibleObject.class, String.class, TSBBoolean.class, TSBBoolean.class};
        FFTPSServer.setOnUsernameReceived(new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", args));
        args = new Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class};
        FFTPSServer.setOnPasswordAuth(new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", args));
        args = new Class[]{DestructibleObject.class, TSBInteger.class, TSBString.class, String.class};
        FFTPSServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", args));
        args = new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class};
        FFTPSServer.setOnWorkingDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", args));
        args = new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class};
        FFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", args));
        args = new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class};
        FFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", args));
        args = new Class[]{DestructibleObject.class, long.class, TSBBoolean.class};
        FFTPSServer.setOnRestartTransferRequest(new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", args));
        args = new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class};
        FFTPSServer.setOnChangeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", args));
        args = new Class[]{DestructibleObject.class, String.class, int.class, TSBBoolean.class};
        FFTPSServer.setOnDataPortChange(new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", args));
        args = new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class, TSBBoolean.class};
        FFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", args));
        args = new Class[]{DestructibleObject.class};
        FFTPSServer.setOnDataConnectionNeeded(new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", args));
        args = new Class[]{DestructibleObject.class};
        FFTPSServer.setOnDataConnectionClose(new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", args));
        args = new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class};
        FFTPSServer.setOnFileListRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", args));
        args = new Class[]{DestructibleObject.class, TElFTPSServerFileInfo.class, TSBInteger.class};
        FFTPSServer.setOnFileListItemRequest(new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", args));
        args = new Class[]{DestructibleObject.class};
        FFTPSServer.setOnFileListCompleted(new TNotifyEvent(this, "handleFTPSServerFileListCompleted", args));
        args = new Class[]{DestructibleObject.class, String.class, TSBInteger.class};
        FFTPSServer.setOnFileRetrieveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", args));
        args = new Class[]{DestructibleObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class};
        FFTPSServer.setOnFileInfoNeeded(new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", args));
        args = new Class[]{DestructibleObject.class};
        FFTPSServer.setOnAbortTransfer(new TNotifyEvent(this, "handleFTPSServerAbortTransfer", args));
        args = new Class[]{DestructibleObject.class, long.class, TSBBoolean.class};
        FFTPSServer.setOnFileAllocate(new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", args));
        args = new Class[]{DestructibleObject.class, String.class, TSBInteger.class};
        FFTPSServer.setOnFileStoreRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", args));
        args = new Class[]{DestructibleObject.class, String.class, TSBInteger.class};
        FFTPSServer.setOnFileAppendRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", args));
        args = new Class[]{DestructibleObject.class, String.class, TSBInteger.class};
        FFTPSServer.setOnFileRemoveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", args));
        args = new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class};
        FFTPSServer.setOnFileRenameRequest(new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", args));
        args = new Class[]{DestructibleObject.class, TSBString.class};
        FFTPSServer.setOnStatusRequest(new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", args));
        args = new Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class};
        FFTPSServer.setOnCommandUnhandled(new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", args));
        args = new Class[]{DestructibleObject.class, String.class, TSBInteger.class, TSBString.class};
        FFTPSServer.setOnSiteCommand(new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", args));

        // The last three bindings serve the TLS layer: certificate validation, and the remote
        // signing and decryption requests, whose handlers take the key material, the crypto object
        // and a byte buffer.
        args = new Class[]{DestructibleObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class};
        FFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, cls};
        FFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, cls};
        FFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", args));
	}
	
}
