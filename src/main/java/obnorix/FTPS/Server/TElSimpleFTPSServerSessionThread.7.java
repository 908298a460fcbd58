package obnorix.FTPS.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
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
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * A TElThread subclass that runs one client session. It holds the user-facing event slots and
 * routes the callbacks of its TElFTPSServer to handler methods bound by name.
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

    // Sets up the session state and wires the FTPS server callbacks to this thread's handlers.
    public TElSimpleFTPSServerSessionThread(TElSocket socket, TElSimpleFTPSServer server) throws ClassNotFoundException {
		super(true);

		// The owner supplies the server object and the security options below.
		FOwner = server;

		FSessionTimeout = 360000;
		FSocketTimeout = 5000;
		FHandshakeTimeout = 20000;

		FSocket = socket;

		FIncomingSpeedLimit = 0;
		FOutgoingSpeedLimit = 0;

		FDataPortRangeFrom = 0;
		FDataPortRangeTo = 0;
		FAutoAdjustPortAddress = false;

		FAllowAnonymous = false;
		FAnonymousLogin = false;

		// Until the client sends a port change, the active-mode data connection targets the
		// control connection's remote address.
		FDataAddress = socket.getRemoteIPAddress();
		FListenAddress = "";
		FPassiveModeAddress = "";

		// Port 20 is the standard FTP active-mode data port.
		FDataPort = 20;
		FDataSocket = null;
		FDataListeningSocket = null;

		// Each user event slot is overwritten from a freshly constructed event of the same type,
		// so the session starts with no user handlers attached. FOnCommandUnhandled, the ...Result
		// events, FOnOpenPassiveLink and similar slots are not initialized in the declarations
		// above.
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

		new TSBFTPSServerOpenPassiveLinkEvent().fpcDeepCopy(FOnOpenPassiveLink);
		new TNotifyEvent().fpcDeepCopy(FOnClose);

		FFileAction = 1;
		FCurrOpType = 0;
		FCurrOpFilename = "";
		FOpenedFile = null;
		FRootDirectory = "";
		// The working directory starts at "/" while the root directory is still empty.
		FCurrentDirectory = "/";
		// Zero means no restart offset is pending, so the next transfer starts at the beginning of
		// the file.
		FRestartAt = 0L;
		FListAction = 1;
		FListStarted = false;

        // The command spool starts as an empty array rather than null, so appending to it needs no
        // null check.
        FCmdSpool = new byte[0];
        // The data spool is allocated once at 66560 bytes (65 × 1024). The number of valid bytes
        // is FDataSpoolLen, not the array length.
        FDataSpool = (byte[]) ArrayHelper.resize(FDataSpool, new byte[66560], false, true);
        // Zero means the spool is allocated but holds no pending data yet.
        FDataSpoolLen = 0;

		FCloseDataConnection = false;

		// The session starts without a file-system adapter, and the release flag is off for this
		// initial null.
		FFileSystemAdapter = null;
		FReleaseFileSystemAdapter = false;

		// The remote address and port are read once from the control socket at construction.
		FRemoteAddress = socket.getRemoteIPAddress();
		FRemotePort = socket.getPort();

		FControlChannelLog = "";

		// Each session gets its own local binding object.
		FLocalBinding = new TElClientSocketBinding();
		
		Class[] cl;
        Class[] cl1;
        Class[] cl2;
        Class[] cl3;
        Class[] cl4;
        
        // FOwner may be null. In that case the server object comes from the fallback below, and
        // security options are not copied.
        if (FOwner != null)
            FFTPSServer = FOwner.createServerObject();
        // The fallback also covers an owner whose createServerObject returns null, so FFTPSServer
        // is never null past this point. Every setOn... call below depends on that.
        if (FFTPSServer == null)
            FFTPSServer = new TElFTPSServer();

        // Each handler gets its own parameter type array, since the events keep the reference.
        TElFTPSServer dotNetFTPSServer = FFTPSServer;
        // Receive-style bindings take (sender, byte[], int, TSBInteger). The same four-type layout
        // recurs for command receive, data receive and transfer-data-needed.
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        // "[B" is the JVM binary name for byte[], so this resolves to byte[].class. These lookups
        // are why the constructor declares ClassNotFoundException.
        cl[1] = Class.forName("[B");
        cl[2] = int.class;
        cl[3] = TSBInteger.class;
        // The method name and the Class[] list must match the parameter list of a handler method
        // on this class exactly. Renaming a handler or changing one of its parameter types means
        // changing the matching string and array here too.
        dotNetFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", cl));

        // This reassignment repeats before every binding, but the local always holds the same
        // FFTPSServer instance.
        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[2];
        cl1[0] = DestructibleObject.class;
        cl1[1] = Class.forName("[B");
        // Send-style bindings take only (sender, byte[]), with no length or count argument.
        dotNetFTPSServer.setOnCmdSend(new TSBSendEvent(this, "handleFTPSServerCmdSend", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = Class.forName("[B");
        cl[2] = int.class;
        cl[3] = TSBInteger.class;
        dotNetFTPSServer.setOnDataReceive(new TSBReceiveEvent(this, "handleFTPSServerDataReceive", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[2];
        cl1[0] = DestructibleObject.class;
        cl1[1] = Class.forName("[B");
        dotNetFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = String.class;
        cl[3] = TSBBoolean.class;
        // This binds the server's own event to this thread's handler. It is a different object
        // from the FOnCommandReceived slot reset above.
        dotNetFTPSServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[3];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = int.class;
        dotNetFTPSServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = String.class;
        cl[3] = TSBBoolean.class;
        dotNetFTPSServer.setOnCommandUnhandled(new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        // Transfer progress uses long rather than int, so counts above 2,147,483,647 bytes (the
        // int maximum, just under 2 GiB) still fit.
        cl[1] = long.class;
        cl[2] = long.class;
        cl[3] = TSBBoolean.class;
        dotNetFTPSServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", cl));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnTransferCompleted(new TNotifyEvent(this, "handleFTPSServerTransferCompleted", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = Class.forName("[B");
        cl[2] = int.class;
        cl[3] = TSBInteger.class;
        dotNetFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[2];
        cl1[0] = DestructibleObject.class;
        cl1[1] = Class.forName("[B");
        dotNetFTPSServer.setOnTransferDataAvailable(new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnOpen(new TNotifyEvent(this, "handleFTPSServerOpen", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnClose(new TNotifyEvent(this, "handleFTPSServerClose", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = TSBBoolean.class;
        cl[3] = TSBBoolean.class;
        // The username handler receives the name plus two TSBBoolean holders it can set.
        dotNetFTPSServer.setOnUsernameReceived(new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = String.class;
        cl[3] = TSBBoolean.class;
        dotNetFTPSServer.setOnPasswordAuth(new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = TSBInteger.class;
        cl[2] = TSBString.class;
        cl[3] = String.class;
        dotNetFTPSServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TSBString.class;
        cl1[2] = TSBInteger.class;
        // Working-directory, make-directory, remove-directory, change-directory and file-list
        // requests all share the (sender, TSBString, TSBInteger) signature of
        // TSBFTPSServerDirectoryRequestEvent.
        dotNetFTPSServer.setOnWorkingDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TSBString.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TSBString.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[3];
        cl[0] = DestructibleObject.class;
        // The restart offset is a long, like FRestartAt, so a resume point past the int range is
        // not truncated.
        cl[1] = long.class;
        cl[2] = TSBBoolean.class;
        dotNetFTPSServer.setOnRestartTransferRequest(new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TSBString.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnChangeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = int.class;
        cl[3] = TSBBoolean.class;
        dotNetFTPSServer.setOnDataPortChange(new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", cl));

        dotNetFTPSServer = FFTPSServer;
        cl4 = new Class[4];
        cl4[0] = DestructibleObject.class;
        cl4[1] = TSBString.class;
        cl4[2] = TSBInteger.class;
        cl4[3] = TSBBoolean.class;
        // The passive-mode handler receives a TSBString, a TSBInteger and a TSBBoolean holder, in
        // that order.
        dotNetFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", cl4));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnDataConnectionNeeded(new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnDataConnectionClose(new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TSBString.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnFileListRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TElFTPSServerFileInfo.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnFileListItemRequest(new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnFileListCompleted(new TNotifyEvent(this, "handleFTPSServerFileListCompleted", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = String.class;
        cl1[2] = TSBInteger.class;
        // File retrieve, store, append and remove requests share the (sender, String, TSBInteger)
        // shape of TSBFTPSServerFileRequestEvent.
        dotNetFTPSServer.setOnFileRetrieveRequest(new TSBFTPSServerFileRequestEvent(this,  "handleFTPSServerFileRetrieveRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl4 = new Class[4];
        cl4[0] = DestructibleObject.class;
        cl4[1] = String.class;
        cl4[2] = TElFTPSServerFileInfo.class;
        cl4[3] = TSBInteger.class;
        dotNetFTPSServer.setOnFileInfoNeeded(new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", cl4));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        dotNetFTPSServer.setOnAbortTransfer(new TNotifyEvent(this, "handleFTPSServerAbortTransfer", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[3];
        cl[0] = DestructibleObject.class;
        cl[1] = long.class;
        cl[2] = TSBBoolean.class;
        // The allocation size is a long for the same reason as transfer progress and restart.
        dotNetFTPSServer.setOnFileAllocate(new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = String.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnFileStoreRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = String.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnFileAppendRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[3];
        cl1[0] = DestructibleObject.class;
        cl1[1] = String.class;
        cl1[2] = TSBInteger.class;
        dotNetFTPSServer.setOnFileRemoveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl2 = new Class[4];
        cl2[0] = DestructibleObject.class;
        cl2[1] = String.class;
        cl2[2] = String.class;
        cl2[3] = TSBInteger.class;
        // Rename is the only file request that carries two names, so it uses its own event type.
        dotNetFTPSServer.setOnFileRenameRequest(new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", cl2));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[2];
        cl1[0] = DestructibleObject.class;
        cl1[1] = TSBString.class;
        dotNetFTPSServer.setOnStatusRequest(new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = TSBInteger.class;
        cl[3] = TSBBoolean.class;
        // The extended passive handler takes a plain String where the ordinary passive handler
        // takes a TSBString.
        dotNetFTPSServer.setOnExtPassiveModeRequest(new TSBFTPSServerExtPassiveModeRequestEvent(this, "handleFTPSServerExtPassiveModeRequest", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = TSBInteger.class;
        cl[3] = TSBString.class;
        dotNetFTPSServer.setOnSiteCommand(new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", cl));

        dotNetFTPSServer = FFTPSServer;
        cl4 = new Class[4];
        cl4[0] = DestructibleObject.class;
        cl4[1] = TElX509Certificate.class;
        // This slot is a primitive boolean, not a TSBBoolean, so the handler's third parameter
        // must be declared as boolean.
        cl4[2] = boolean.class;
        cl4[3] = TElX509CertificateValidateResult.class;
        dotNetFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", cl4));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = TElPublicKeyMaterial.class;
        cl[2] = TElPublicKeyCrypto.class;
        cl[3] = Class.forName("[B");
        // Remote sign and remote decrypt use identical signatures and differ only by event type
        // and handler name.
        dotNetFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = TElPublicKeyMaterial.class;
        cl[2] = TElPublicKeyCrypto.class;
        cl[3] = Class.forName("[B");
        dotNetFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", cl));


		// The owner's security options go onto whichever server object was chosen above. Without
		// an owner the server keeps its own defaults.
		if (FOwner != null)
            FFTPSServer.setSecurityOptions(FOwner.getSecurityOptions());

        // The client certificate chain storage starts empty for each session.
        FClientChain = new TElMemoryCertStorage();
	}
	
}
