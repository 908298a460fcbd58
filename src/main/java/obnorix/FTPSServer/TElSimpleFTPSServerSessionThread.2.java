package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElMemoryCertStorage;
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
 * Runs one client session on its own thread. It owns a TElFTPSServer protocol object, routes that
 * object's events to the handle* methods of this class, and exposes its own set of FOn* events to
 * whoever configures the session.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {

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

    /**
     * ASocket becomes the control connection. The constructor throws ClassNotFoundException only
     * because of the Class.forName("[B") lookups below, which name the byte[] class.
     */
    public TElSimpleFTPSServerSessionThread(TElSocket ASocket, TElSimpleFTPSServer AOwner) throws ClassNotFoundException {
        super(true);

        FOwner = AOwner;
        // The three timeouts have fixed starting values here. Session timeout is the longest, at
        // 72 times the socket timeout and 18 times the handshake timeout.
        FSessionTimeout = 360000;
        FSocketTimeout = 5000;
        FHandshakeTimeout = 20000;
        FSocket = ASocket;
        FIncomingSpeedLimit = 0;
        FOutgoingSpeedLimit = 0;
        FDataPortRangeFrom = 0;
        FDataPortRangeTo = 0;
        FAutoAdjustPortAddress = false;
        FAllowAnonymous = false;
        FAnonymousLogin = false;

        // Data connections target the peer of the control connection by default, not a separately
        // configured host.
        FDataAddress = ASocket.getRemoteIPAddress();
        // Empty listen and passive-mode addresses mean nothing has been chosen for them yet.
        FListenAddress = "";
        FPassiveModeAddress = "";
        // Port 20 is the standard FTP data port for active-mode transfers.
        FDataPort = 20;
        FDataSocket = null;
        FDataListeningSocket = null;
        // Reset every event field to an empty handler
        new TSBSimpleFTPSServerAuthAttemptEvent().fpcDeepCopy(FOnAuthAttempt);
        // Each line copies a freshly built, handler-less event into the matching field, so no
        // handler set earlier survives construction.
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
        // The session starts at "/" inside an empty root directory, and no file is open.
        FCurrentDirectory = "/";
        FRestartAt = 0;
        FListAction = 1;
        FListStarted = false;
        // The command spool starts empty and holds bytes of the control channel that have not been
        // consumed yet.
        FCmdSpool = new byte[ 0];
        // The data spool is preallocated at 65536 + 1024 = 66560 bytes. FDataSpoolLen, not the
        // array length, tells how many of those bytes hold data, so code reading the spool must
        // stop at FDataSpoolLen.
        FDataSpool = (byte[]) ArrayHelper.setLength(FDataSpool, new byte[ 65536 + 1024], false, true);
        FDataSpoolLen = 0;
        FCloseDataConnection = false;
        FFileSystemAdapter = null;
        FReleaseFileSystemAdapter = false;

        // The peer address and port are captured once, at construction, from the accepted socket.
        FRemoteAddress = ASocket.getRemoteIPAddress();
        FRemotePort = ASocket.getPort();
        FControlChannelLog = "";
        FLocalBinding = new TElClientSocketBinding();
        // The owner may supply its own server object. If there is no owner, or it returns null, a
        // plain TElFTPSServer is used instead. This must come before the wiring below, because
        // every setOn* call dereferences FFTPSServer.
        if (FOwner != null)
            FFTPSServer = FOwner.createServerObject();
        if (FFTPSServer == null)
            FFTPSServer = new TElFTPSServer();

        // Handlers are bound by method name and a Class list, so the compiler does not check them.
        // Each string and its parameter types must match a handle* method of this class exactly,
        // and a rename or signature change shows up only at run time. "[B" is the byte[]
        // parameter.
        FFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FFTPSServer.setOnCmdSend(new TSBSendEvent(this, "handleFTPSServerCmdSend", new Class[]{EventSender.class, Class.forName("[B")}));
        FFTPSServer.setOnDataReceive(new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", new Class[]{EventSender.class, Class.forName("[B")}));
        // These bindings feed this thread's handlers. They are separate from the FOn* fields
        // above, which this thread raises toward its own listeners.
        FFTPSServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}));
        FFTPSServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", new Class[]{EventSender.class, String.class, int.class}));
        FFTPSServer.setOnCommandUnhandled(new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}));
        FFTPSServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", new Class[]{EventSender.class, long.class, long.class, TSBBoolean.class}));
        FFTPSServer.setOnTransferCompleted(new TNotifyEvent(this, "handleFTPSServerTransferCompleted", new Class[]{EventSender.class}));
        // Outgoing transfer data is pulled through TransferDataNeeded in the same buffer, length
        // and count shape as the raw receive events. Incoming transfer data is pushed through
        // TransferDataAvailable.
        FFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FFTPSServer.setOnTransferDataAvailable(new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", new Class[]{EventSender.class, Class.forName("[B")}));
        FFTPSServer.setOnOpen(new TNotifyEvent(this, "handleFTPSServerOpen", new Class[]{EventSender.class}));
        FFTPSServer.setOnClose(new TNotifyEvent(this, "handleFTPSServerClose", new Class[]{EventSender.class}));
        FFTPSServer.setOnUsernameReceived(new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", new Class[]{EventSender.class, String.class, TSBBoolean.class, TSBBoolean.class}));
        FFTPSServer.setOnPasswordAuth(new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}));
        FFTPSServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", new Class[]{EventSender.class, TSBInteger.class, TSBString.class, String.class}));
        // Working, make, remove and change directory requests share one event type. The path comes
        // in a TSBString and the handler's outcome goes back through the TSBInteger.
        FFTPSServer.setOnWorkingDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnRestartTransferRequest(new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", new Class[]{EventSender.class, long.class, TSBBoolean.class}));
        FFTPSServer.setOnChangeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        // DataPortChange carries the address and port requested by the client, together with a
        // TSBBoolean the handler sets to answer the request.
        FFTPSServer.setOnDataPortChange(new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", new Class[]{EventSender.class, String.class, int.class, TSBBoolean.class}));
        FFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class, TSBBoolean.class}));
        FFTPSServer.setOnDataConnectionNeeded(new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", new Class[]{EventSender.class}));
        FFTPSServer.setOnDataConnectionClose(new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", new Class[]{EventSender.class}));

        // File listing reuses the directory-request shape for the start of a listing. After that,
        // one FileListItemRequest fills a TElFTPSServerFileInfo per entry, and FileListCompleted
        // ends the listing.
        FFTPSServer.setOnFileListRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnFileListItemRequest(new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", new Class[]{EventSender.class, TElFTPSServerFileInfo.class, TSBInteger.class}));
        FFTPSServer.setOnFileListCompleted(new TNotifyEvent(this, "handleFTPSServerFileListCompleted", new Class[]{EventSender.class}));

        FFTPSServer.setOnFileRetrieveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));

        FFTPSServer.setOnFileInfoNeeded(new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", new Class[]{EventSender.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class}));
        FFTPSServer.setOnAbortTransfer(new TNotifyEvent(this, "handleFTPSServerAbortTransfer", new Class[]{EventSender.class}));
        FFTPSServer.setOnFileAllocate(new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", new Class[]{EventSender.class, long.class, TSBBoolean.class}));
        FFTPSServer.setOnFileStoreRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));
        // Append goes to its own handler, separate from store, even though both share the same
        // request event type.
        FFTPSServer.setOnFileAppendRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnFileRemoveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnFileRenameRequest(new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", new Class[]{EventSender.class, String.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnStatusRequest(new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", new Class[]{EventSender.class, TSBString.class}));
        FFTPSServer.setOnExtPassiveModeRequest(new TSBFTPSServerExtPassiveModeRequestEvent(this, "handleFTPSServerExtPassiveModeRequest", new Class[]{EventSender.class, String.class, TSBInteger.class, TSBBoolean.class}));
        FFTPSServer.setOnSiteCommand(new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", new Class[]{EventSender.class, String.class, TSBInteger.class, TSBString.class}));

        // Client certificates are checked through this handler. FClientChain is created at the end
        // of the constructor, so it exists before any handshake can begin.
        FFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));

        // Remote sign and remote decrypt hand the private-key operation to this thread's handlers,
        // passing the key material, the crypto object and the input bytes.
        FFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
        FFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));

        // Security options are taken from the owner only when there is one. Without an owner, the
        // server object keeps whatever options it was created with.
        if (FOwner != null)
            FFTPSServer.setSecurityOptions(FOwner.getSecurityOptions());

        FClientChain = new TElMemoryCertStorage();
    }

}
