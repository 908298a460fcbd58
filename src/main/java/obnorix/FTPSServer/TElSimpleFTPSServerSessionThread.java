/*
 * Runs one FTPS client connection as a thread around a TElFTPSServer protocol object: execute
 * pumps that object, and its callbacks land in the handle* methods here. Receive callbacks read
 * the control and data sockets directly. Send callbacks only queue bytes in FCmdSpool and
 * FDataSpool, which the execute loop drains before it checks the handshake and session timeouts.
 * File, directory and listing requests first pass a Before event whose action picks the file
 * system adapter (paths resolved by appendToCurrentDirectory and localPathForPath), the
 * application's On events (action 2) or a refusal (action 3). The open file, restart offset and
 * listing cursor are fields shared by the request, data, completion and abort handlers, and
 * cleanup releases everything after OnClose.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ProcVarType;
import app.crypto.support.SystemUnit;
import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBObject;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import app.crypto.support.ClassTypeDescriptor;

/**
 * Runs one client session on its own thread. It owns a TElFTPSServer protocol object, routes that
 * object's events to the handle* methods of this class, and exposes its own set of FOn* events to
 * whoever configures the session.
 *
 * One session thread per connection. It owns its own TElFTPSServer protocol object, FFTPSServer.
 * Its callbacks are bound by name to this instance's handleFTPSServer* methods, so all of them run
 * against this session's state.
 *
 * One session of the simple FTPS server, run on its own thread. It holds the event handlers the
 * session calls, and it keeps the state of the transfer or directory listing in progress so that
 * an abort can close it.
 *
 * This session thread serves directory listing, file removal and renaming requests. Each request
 * first passes its Before event, which can let the file system adapter handle it, hand it to the
 * matching event, or refuse it.
 *
 * Session thread of a simple FTPS server. It answers the callbacks of its TElFTPSServer either
 * through a cloned file system adapter or, when FFileAction is 2, by forwarding file operations to
 * the On* events.
 *
 * Per-session thread for the simple FTPS server. It holds the control socket, the data and
 * listening sockets, speed limits, timeouts, and one event instance per server event.
 *
 * Per-connection session thread. It holds the control socket, the data sockets, the directory
 * state, transfer progress and the event handlers that the handlers below call to let the
 * application take over.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread 
{
    /**
     * Runs the typed-constant helper once when the class loads; the helper's body is empty, so
     * loading does nothing else here.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * True only while handleFTPSServerFileAppendRequest is running
     * handleFTPSServerFileStoreRequest. The store path passes it to the Before and OnFileStore
     * events and uses it to pick the open mode for an existing file. The append handler resets it
     * in a finally block.
     */
    protected boolean FAppend;
    /**
     * Entries of the directory being listed through the adapter. handleFTPSServerFileListRequest
     * creates it, the item handler hands it out from FDirListIndex, and it is freed when its last
     * entry is given out, when the listing completes or when it is aborted.
     */
    protected TElVFSEntryInformationList FDirList; // TElVFSEntryInformationList
    /**
     * Set instead of FDirList when the listed path names a single file, and also used as scratch
     * by handleFTPSServerFileInfoNeeded. The item, completed and abort handlers test it for null
     * to tell a one-file listing from a directory listing.
     */
    protected TElVFSEntryInformation FDirListEntry; // TElVFSEntryInformation
    /**
     * Next position in FDirList to hand out; reset to 0 when a listing starts, completes or is
     * aborted.
     */
    protected int FDirListIndex; // int
	/**
	 * This field holds the tick count of the last activity on the control or data channel.
	 */
    protected int FLastActivityTime;
    /**
     * Identifier stored by setSessionId and returned by getSessionId; none of the session logic in
     * this class reads it.
     */
    protected long FSessionId;
    /**
     * Called by handleFTPSServerPasswordAuth after the built-in check, with allowed already set,
     * so the handler can overturn the decision in either direction.
     */
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    /**
     * Called with the reply code and text passed by reference just before a reply goes out, so the
     * handler may rewrite either of them.
     */
    protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
	/**
	 * Fires when a new command is received from the client.
	 */
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	/**
	 * Fires after an FTP-server's command has been processed.
	 */
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    /**
     * Passed straight through from the protocol object with its cancel flag, so the handler can
     * stop a transfer by setting it.
     */
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    /**
     * The only handling a site command gets in this class; without a handler errorCode and
     * response stay as the protocol object passed them in.
     */
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    /**
     * Fired from execute when an exception in the loop is not rethrown by the default handler,
     * just before the control socket is closed.
     */
    protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
    /**
     * Fired in execute's finally block before cleanup runs, so the handler still sees the sockets,
     * the protocol object and the session state.
     */
    protected TNotifyEvent FOnClose = new TNotifyEvent();
	/**
	 * Fires when storage space for a file is to be allocated.
	 */
    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
    /**
     * Each Before event is called with an action value preset to 1. Setting it to 3 refuses the
     * request with 104449 and skips the Result event, 2 sends the work to the matching On event,
     * and any other value leaves it to the file system adapter.
     */
    protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
    protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
	/**
	 * Fires before the session proceeds to changing a current directory.
	 */
    protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
    protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
    protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
    protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
    protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
    protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
    protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
    /**
     * These On events do the work when the Before event chose action 2; when the matching handler
     * is missing, the request fails with 103474.
     */
    protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
    protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
	/**
	 * Fires when the user enters the specified directory.
	 */
    protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
    /**
     * A listing with action 2 is served by three events: FOnFileList starts it, FOnFileListItem is
     * asked for one entry per call, and FOnFileListClose ends it on completion or abort, where a
     * nonzero close code is thrown.
     */
    protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
    protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
    protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
    protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
    /**
     * Data source and sink for transfers with action 2. FOnReadFile fills download buffers and
     * ends the transfer by returning 0 bytes. FOnWriteFile receives each uploaded chunk, and a
     * nonzero code throws.
     */
    protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
    protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
	/**
	 * Lets the application know a file have been uploaded or downloaded.
	 */
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    /**
     * Notification only, fired after a transfer's file has been closed by either the adapter or
     * FOnTransferCompleted; it receives no error code.
     */
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    /**
     * The Result events fire after each request has been handled, whichever path it took and
     * including the read-only refusal, but not after a Before event refused it with action 3.
     */
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
    protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
    protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
    protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
    protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
    /**
     * Receives each client certificate after handleFTPSServerCertificateValidate has preset the
     * result to cvInvalid with reason 0; the result stays that way unless this handler changes it.
     */
    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
    /**
     * These two events let the application perform key operations for the protocol object; when
     * one is unassigned the matching handle* method returns an empty byte array.
     */
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
	/**
	 * Fires when a command that cannot be handled by the component is received from the client.
	 */
    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
    /**
     * Server that created this session. It supplies the protocol object, security options, socket
     * settings, read-only flag, user list and the file system adapter to clone. Login, the
     * read-only checks and data connections use it directly, so it must be non-null for them.
     */
    protected TElSimpleFTPSServer FOwner;
    /**
     * Idle limit once a command has arrived: every pass of the execute loop closes the session
     * when the time since FLastActivityTime exceeds it. 0 disables the check.
     */
    protected int FSessionTimeout;
    /**
     * Connect timeout passed to FDataSocket.connect for active-mode data connections in
     * openDataConnection.
     */
    protected int FSocketTimeout;
    /**
     * Idle limit that applies only until FCmdReceived becomes true; 0 disables it. The session
     * timeout is checked in the same pass when this one has not expired, so before the first
     * command the smaller of the two decides.
     */
    protected int FHandshakeTimeout;
	/**
	 * The control channel socket.
	 */
    protected TElSocket FSocket;
    /**
     * Copied onto each data socket when it is opened, so a change reaches only later data
     * connections. A login for a user with a nonzero limit overwrites the value.
     */
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    /**
     * Port range for passive listening sockets; both ends are 0 after construction.
     */
    protected int FDataPortRangeFrom;
    protected int FDataPortRangeTo;
    /**
     * When true, active-mode data connections go to the control connection's remote address,
     * whatever address the client named.
     */
    protected boolean FAutoAdjustPortAddress;
    /**
     * Lets the user name anonymous log in through handleFTPSServerPasswordAuth without an entry in
     * the owner's user list.
     */
    protected boolean FAllowAnonymous;
    /**
     * Records whether the last accepted login took the anonymous path; every named-user attempt
     * sets it back to false.
     */
    protected boolean FAnonymousLogin;
	/**
	 * The address for a data channel.
	 */
    protected String FDataAddress;
    /**
     * Local interface for the listener opened by handleFTPSServerPassiveModeRequest; the extended
     * passive handler binds to the control socket's bound address instead.
     */
    protected String FListenAddress;
    /**
     * When non-empty, this address is reported to the client by handleFTPSServerPassiveModeRequest
     * in place of the listener's own address.
     */
    protected String FPassiveModeAddress;
	/**
	 * The port for a data channel connection.
	 */
    protected int FDataPort;
	/**
	 * A data channel socket.
	 */
    protected TElSocket FDataSocket;
	/**
	 * If the PASV mode is active, used to receive the data connection.
	 */
    protected TElSocket FDataListeningSocket;
	/**
	 * Current file action.
	 */
    protected int FFileAction;
    /**
     * Kind of the current file operation: 0 after construction, 1 after a retrieve request, 2
     * after a store request. Nothing in this class resets it.
     */
    protected int FCurrOpType;
    /**
     * The path as the client sent it, recorded by the retrieve and store handlers before any
     * resolving.
     */
    protected String FCurrOpFilename;
	/**
	 * The currently opened file.
	 */
    protected EventSender FOpenedFile;
    /**
     * Root passed to the file system adapter as its base path, either directly by setRootDirectory
     * or when login clones the adapter.
     */
    protected String FRootDirectory;
	/**
	 * Current directory for the user.
	 */
    protected String FCurrentDirectory;
	/**
	 * Restart position.
	 */
    protected long FRestartAt; // Int64
    /**
     * Action chosen for the current listing; 2 means the On events serve the item and close calls,
     * any other value means FDirList or FDirListEntry does.
     */
    protected int FListAction;
    /**
     * True while a listing has been started and not ended; the item handler clears it after the
     * last adapter entry, and the completed and abort handlers clear it too.
     */
    protected boolean FListStarted; // Boolean
	/**
	 * A buffer of data to be sent over the control channel.
	 */
    protected byte[] FCmdSpool;
	/**
	 * A buffer of data to be sent over the data channel.
	 */
    protected byte[] FDataSpool;
	/**
	 * A number of bytes in the buffer to be actually used.
	 */
    protected int FDataSpoolLen;
	/**
	 * Set when the data connection is to be closed.
	 */
    protected boolean FCloseDataConnection;
	/**
	 * Custom filesystem adapter.
	 */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * When true, cleanup frees FFileSystemAdapter. handleFTPSServerPasswordAuth sets it for the
     * adapter it clones; setReleaseFileSystemAdapter sets it for one supplied from outside.
     */
    protected boolean FReleaseFileSystemAdapter;
    /**
     * Captured from the control socket once, in the socket constructor, and reported by
     * getConnectionInfo.
     */
    protected String FRemoteAddress;
    protected int FRemotePort;
	/**
	 * Control channel logging data.
	 */
    protected String FControlChannelLog;
    /**
     * Outgoing binding applied to active-mode data sockets; setLocalBinding assigns into this
     * object rather than replacing it.
     */
    protected TElClientSocketBinding FLocalBinding;
    /**
     * Protocol object for this connection; its callbacks are bound by name to the handle* methods,
     * and cleanup frees it.
     */
    protected TElFTPSServer FFTPSServer; // TElFTPSServer
    /**
     * Holds the client certificate most recently passed to handleFTPSServerCertificateValidate; it
     * is cleared when the protocol object opens and exported by getConnectionInfo.
     */
    protected TElMemoryCertStorage FClientChain;
	/**
	 * This flag is set when a command is received on control connection.
	 */
    protected boolean FCmdReceived;



    /**
     * Answers an extended passive request: drops any previous listener, binds a new one on the
     * control socket's local address with port 0 inside the configured range, and returns the
     * bound port. Protocol "1" is served only over an IPv4 control connection and "2" only over
     * IPv6. Example: protocol "2" on an IPv4 control socket fails the second clause of the check,
     * so nothing is bound and bSuccess stays false.
     */
    public final void handleFTPSServerExtPassiveModeRequest(EventSender sender, String protocol, TSBInteger port, TSBBoolean bSuccess)
    {
        // bSuccess starts false so every exit that does not reach the end of the try block,
        // including a protocol mismatch, reports failure.
        TSBBoolean.assign(false).fpcDeepCopy(bSuccess);
        // The previous listener is freed before the protocol check, so even a mismatched request
        // leaves the session without one.
        if (FDataListeningSocket != null)
        {
            Object[] holder = new Object[] { FDataListeningSocket };
            SBUtils.freeAndNil(holder);
            FDataListeningSocket = (TElSocket)holder[0];
        }
        // each log line is built into message[0]
        String[] message = new String[1];
        // Passes when protocol is neither "1" nor "2", when it is "1" and the control socket is
        // not IPv6, or when it is "2" and the control socket is IPv6.
        if (((! protocol.equals("1") || (!FSocket.getUsingIPv6())) && (! protocol.equals("2") || FSocket.getUsingIPv6())))
        {
            FDataListeningSocket = new TElSocket();
            FDataListeningSocket.getListenBinding().setLocalIntfAddress(FSocket.getBoundAddress());
            // Port 0 combined with the range leaves the port to the bind step; getBoundPort
            // reports the one chosen.
            FDataListeningSocket.getListenBinding().setPort(0);
            FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
            FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
            // The listener uses IPv6 when protocol "2" asks for it or when the control connection
            // already uses IPv6; dual stack then follows the owner's socket settings.
            FDataListeningSocket.setUseIPv6((protocol.equals("2") || FSocket.getUsingIPv6()));
            if (FDataListeningSocket.getUseIPv6())
            {
                FDataListeningSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());
            }

            // Debug text is built only when a dumper is installed with a nonzero level; the same
            // guard wraps every logging block in this class.
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "Protocol: ", protocol);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "BoundAddress: ", FSocket.getBoundAddress());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "UseIPv6: ", SBUtils.sbBoolToStr(FDataListeningSocket.getUseIPv6()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
            }

            try
            {
                // bind and listen return 0 on success; any other value becomes an exception, so
                // the catch below handles both failures the same way.
                if (FDataListeningSocket.bind() != 0)
                {
                    throw new EElSimpleFTPSServerError("Failed to bind server socket");
                }

                if (FDataListeningSocket.listen() != 0)
                {
                    throw new EElSimpleFTPSServerError("Failed to bind server socket");
                }

                // The port is written back only after listen succeeded, so a failed request leaves
                // the caller's value untouched.
                TSBInteger.assign(FDataListeningSocket.getBoundPort()).fpcDeepCopy(port);
                TSBBoolean.assign(true).fpcDeepCopy(bSuccess);

            }
            catch(java.lang.Exception e)
            {
                // An exception the default handler does not claim terminates this thread and
                // returns with bSuccess still false.
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
                terminate();
                return;
            }

            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "Port: ", SBStrUtils.intToStr(TSBInteger.assign(port)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(bSuccess)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
            }


        }

    }

    /**
     * Answers a file information request for one path. After the Before event, action 3 refuses
     * with 104449, action 2 hands the request to OnRequestFileInfo (103474 without a handler), and
     * any other action asks the adapter about the resolved path and converts its answer into
     * fileInfo. The Result event then sees the final errorCode.
     */
    public final void handleFTPSServerFileInfoNeeded(EventSender sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode)
    {
        TSBInteger ecAction = new TSBInteger();
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
        String[] message = new String[1];
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "Path: ", path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileInfoNeeded", message[0]);
        }

        KMIPCertificateValueReader.setResult(104448, errorCode, 1, ecAction);
        if (FOnBeforeRequestFileInfo.method.method != null)
        {
            FOnBeforeRequestFileInfo.invoke(this, path, ecAction);
            if (ecAction.value == 3)
            {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }

        }

        // Any action other than 2, including the value 1 left when no Before handler is set, sends
        // the request to the adapter.
        if (ecAction.value != 2)
        {
            // The path is resolved against the current directory here; localPathForPath resolves
            // it once more, which leaves an absolute normalized path unchanged.
            String LocalPath = localPathForPath(appendToCurrentDirectory(path));
            // FDirListEntry is used as scratch for the adapter's answer and freed in the finally
            // block, so the field is null when this method returns.
            FDirListEntry = new TElVFSEntryInformation();
            try
            {
                // A nonzero adapter result leaves errorCode at its earlier value and fileInfo
                // unfilled.
                if (FFileSystemAdapter.getEntryInformation(LocalPath, FDirListEntry) == 0)
                {
                    convertFileAttributes(FDirListEntry, fileInfo);
                    TSBInteger.assign(0).fpcDeepCopy(errorCode);
                }

            }

            finally
            {
                Object[] holder = new Object[] { FDirListEntry };
                SBUtils.freeAndNil(holder);
                FDirListEntry = (TElVFSEntryInformation)holder[0];
            }

        }
        else
        {
            // Action 2: OnRequestFileInfo fills fileInfo and errorCode itself; with no handler the
            // request fails with 103474.
            if (FOnRequestFileInfo.method.method != null)
            {
                FOnRequestFileInfo.invoke(this, path, fileInfo, errorCode);
            }
            else
            {
                TSBInteger.assign(103474).fpcDeepCopy(errorCode);
            }

        }

        // The Result event runs after both the adapter and the event path, but a refusal by the
        // Before event returned earlier and never reaches it.
        if (FOnRequestFileInfoResult.method.method != null)
        {
            FOnRequestFileInfoResult.invoke(this, path, fileInfo, errorCode);
        }

        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
        String[] message = new String[1];
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Name: ", fileInfo.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Size: ", SBStrUtils.intToStr(fileInfo.getSize()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo UnixPermissions: ", SBStrUtils.intToStr(fileInfo.getUnixPermissions()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo FileType: ", SBStrUtils.intToStr(fileInfo.getFileType().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo CreationDate: ", SBUtils.dateTimeToString(fileInfo.getCreationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo ModificationDate: ", SBUtils.dateTimeToString(fileInfo.getModificationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Owner: ", fileInfo.getOwner());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Group: ", fileInfo.getGroup());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
        }

    }

    /**
     * Removes every entry whose file type ordinal is 2, the ordinal convertFileAttributes reports
     * as a directory, so a masked listing shows files only. It walks from the last index down, so
     * each removal shifts only entries already visited. The loop reads index Count - 1 before its
     * first check, so info must hold at least one entry; the only caller checks that.
     */
    public static final void suppressDirectories(SimpleFTPSServerNestedVars nestedVars, TElVFSEntryInformationList info)
    {
        int i = info.getCount() - 1;
        do
        {
            {
                if (info.getItem(i).getFileType().fpcOrdinal() == 2)
                    info.remove(i);
            }
        }while(!(--i < 0));

    }

	/**
	 * Creates an instance with only the declared field initializers: the event fields hold fresh
	 * handlers, while sockets, owner, protocol object and spools stay null.
	 */
	public TElSimpleFTPSServerSessionThread()
	{
		
	}

    /**
     * Builds a live session for an accepted control socket: sets the defaults, takes the protocol
     * object from the owner when it offers one, and binds every protocol callback to a method of
     * this object by name and parameter types.
     */
    public TElSimpleFTPSServerSessionThread(TElSocket ASocket, TElSimpleFTPSServer AOwner) throws ClassNotFoundException {
        super(true);

        FOwner = AOwner;
        // Default limits: session timeout 360000 (written as 60000 * 6 in the boolean
        // constructor), socket connect timeout 5000 and handshake timeout 20000. The two idle
        // limits are compared in execute with tick differences from SBUtils.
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

        // Active-mode data connections default to the client's control address and port 20 until
        // handleFTPSServerDataPortChange replaces them.
        FDataAddress = ASocket.getRemoteIPAddress();
        FListenAddress = "";
        FPassiveModeAddress = "";
        FDataPort = 20;
        FDataSocket = null;
        FDataListeningSocket = null;
        // Reset every event field to an empty handler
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

        // Files and listings start with action 1, the adapter, until a request handler records
        // another value; the current directory starts at the virtual root "/".
        FFileAction = 1;
        FCurrOpType = 0;
        FCurrOpFilename = "";
        FOpenedFile = null;
        FRootDirectory = "";
        FCurrentDirectory = "/";
        FRestartAt = 0;
        FListAction = 1;
        FListStarted = false;
        // The control spool starts empty and grows to fit each reply. The data spool starts with
        // 65536 + 1024 = 66560 bytes of capacity, and FDataSpoolLen tracks how much of it holds
        // data.
        FCmdSpool = new byte[ 0];
        FDataSpool = (byte[]) ArrayHelper.setLength(FDataSpool, new byte[ 65536 + 1024], false, true);
        FDataSpoolLen = 0;
        FCloseDataConnection = false;
        FFileSystemAdapter = null;
        FReleaseFileSystemAdapter = false;

        // Remote address and port are taken from the socket once, here, and reported later by
        // getConnectionInfo.
        FRemoteAddress = ASocket.getRemoteIPAddress();
        FRemotePort = ASocket.getPort();
        FControlChannelLog = "";
        FLocalBinding = new TElClientSocketBinding();
        // An owner may supply its own protocol object through createServerObject; a null answer,
        // or no owner, falls back to a plain TElFTPSServer.
        if (FOwner != null)
            FFTPSServer = FOwner.createServerObject();
        if (FFTPSServer == null)
            FFTPSServer = new TElFTPSServer();

        // Each binding names a method of this class and its exact parameter types, so a signature
        // change in a handle* method must be mirrored here. Class.forName("[B") is the JVM name of
        // byte[], which is why the constructor declares ClassNotFoundException.
        FFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FFTPSServer.setOnCmdSend(new TSBSendEvent(this, "handleFTPSServerCmdSend", new Class[]{EventSender.class, Class.forName("[B")}));
        FFTPSServer.setOnDataReceive(new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", new Class[]{EventSender.class, Class.forName("[B")}));
        FFTPSServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}));
        FFTPSServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", new Class[]{EventSender.class, String.class, int.class}));
        FFTPSServer.setOnCommandUnhandled(new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}));
        FFTPSServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", new Class[]{EventSender.class, long.class, long.class, TSBBoolean.class}));
        FFTPSServer.setOnTransferCompleted(new TNotifyEvent(this, "handleFTPSServerTransferCompleted", new Class[]{EventSender.class}));
        FFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FFTPSServer.setOnTransferDataAvailable(new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", new Class[]{EventSender.class, Class.forName("[B")}));
        FFTPSServer.setOnOpen(new TNotifyEvent(this, "handleFTPSServerOpen", new Class[]{EventSender.class}));
        FFTPSServer.setOnClose(new TNotifyEvent(this, "handleFTPSServerClose", new Class[]{EventSender.class}));
        FFTPSServer.setOnUsernameReceived(new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", new Class[]{EventSender.class, String.class, TSBBoolean.class, TSBBoolean.class}));
        FFTPSServer.setOnPasswordAuth(new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}));
        FFTPSServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", new Class[]{EventSender.class, TSBInteger.class, TSBString.class, String.class}));
        FFTPSServer.setOnWorkingDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnRestartTransferRequest(new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", new Class[]{EventSender.class, long.class, TSBBoolean.class}));
        FFTPSServer.setOnChangeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnDataPortChange(new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", new Class[]{EventSender.class, String.class, int.class, TSBBoolean.class}));
        FFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class, TSBBoolean.class}));
        FFTPSServer.setOnDataConnectionNeeded(new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", new Class[]{EventSender.class}));
        FFTPSServer.setOnDataConnectionClose(new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", new Class[]{EventSender.class}));

        FFTPSServer.setOnFileListRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", new Class[]{EventSender.class, TSBString.class, TSBInteger.class}));
        FFTPSServer.setOnFileListItemRequest(new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", new Class[]{EventSender.class, TElFTPSServerFileInfo.class, TSBInteger.class}));
        FFTPSServer.setOnFileListCompleted(new TNotifyEvent(this, "handleFTPSServerFileListCompleted", new Class[]{EventSender.class}));

        FFTPSServer.setOnFileRetrieveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));

        FFTPSServer.setOnFileInfoNeeded(new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", new Class[]{EventSender.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class}));
        FFTPSServer.setOnAbortTransfer(new TNotifyEvent(this, "handleFTPSServerAbortTransfer", new Class[]{EventSender.class}));
        FFTPSServer.setOnFileAllocate(new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", new Class[]{EventSender.class, long.class, TSBBoolean.class}));
        FFTPSServer.setOnFileStoreRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnFileAppendRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnFileRemoveRequest(new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", new Class[]{EventSender.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnFileRenameRequest(new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", new Class[]{EventSender.class, String.class, String.class, TSBInteger.class}));
        FFTPSServer.setOnStatusRequest(new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", new Class[]{EventSender.class, TSBString.class}));
        FFTPSServer.setOnExtPassiveModeRequest(new TSBFTPSServerExtPassiveModeRequestEvent(this, "handleFTPSServerExtPassiveModeRequest", new Class[]{EventSender.class, String.class, TSBInteger.class, TSBBoolean.class}));
        FFTPSServer.setOnSiteCommand(new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", new Class[]{EventSender.class, String.class, TSBInteger.class, TSBString.class}));

        FFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));

        FFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
        FFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));

        // The protocol object shares the owner's security options; without an owner it keeps its
        // own.
        if (FOwner != null)
            FFTPSServer.setSecurityOptions(FOwner.getSecurityOptions());

        // Storage for the client certificate chain, filled by handleFTPSServerCertificateValidate
        // and released by cleanup.
        FClientChain = new TElMemoryCertStorage();
    }
/**
 * Builds a session with no socket and no owner: empty remote address, port 0, and a new
 * TElFTPSServer whose callbacks are bound to this object. The boolean create factory ends here.
 */
public TElSimpleFTPSServerSessionThread(boolean startSuspended) throws ClassNotFoundException
	{
		super(true);
		// Fresh handler objects are assigned first and then overwritten with empty handlers by the
		// deep copies further down, so every event field ends up unassigned.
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
		FCurrentDirectory = "/";
		FRestartAt = 0L;
		FListAction = 1;
		FListStarted = false;
		FCmdSpool = new byte[0];
		// 65 * 1024 = 66560 bytes, the same starting capacity as the socket constructor gives the
		// data spool.
		FDataSpool = (byte[])ArrayHelper.resize(FDataSpool,new byte[65 * 1024],false,true);
		FDataSpoolLen = 0;
		FCloseDataConnection = false;
		FFileSystemAdapter = null;
		FReleaseFileSystemAdapter = false;
		FRemoteAddress = "";
		FRemotePort = 0;
		FControlChannelLog = "";
		// No owner is consulted here, so the protocol object is always a plain TElFTPSServer with
		// its own security options.
		FFTPSServer = new TElFTPSServer();
		FFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class}));
		FFTPSServer.setOnCmdSend(new TSBSendEvent(this, "handleFTPSServerCmdSend", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnDataReceive(new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class}));
		FFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBBoolean.class}));
		FFTPSServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", new java.lang.Class[] {EventSender.class, java.lang.String.class, int.class}));
		FFTPSServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", new java.lang.Class[] {EventSender.class, long.class, long.class, TSBBoolean.class}));
		FFTPSServer.setOnTransferCompleted(new TNotifyEvent(this, "handleFTPSServerTransferCompleted", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), int.class, TSBInteger.class}));
		FFTPSServer.setOnTransferDataAvailable(new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnOpen(new TNotifyEvent(this, "handleFTPSServerOpen", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnClose(new TNotifyEvent(this, "handleFTPSServerClose", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnUsernameReceived(new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBBoolean.class, TSBBoolean.class}));
		FFTPSServer.setOnPasswordAuth(new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", new java.lang.Class[] {EventSender.class, java.lang.String.class, java.lang.String.class, TSBBoolean.class}));
		FFTPSServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", new java.lang.Class[] {EventSender.class, TSBInteger.class, TSBString.class, java.lang.String.class}));
		FFTPSServer.setOnWorkingDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnMakeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnRemoveDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnRestartTransferRequest(new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", new java.lang.Class[] {EventSender.class, long.class, TSBBoolean.class}));
		FFTPSServer.setOnChangeDirectoryRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
		FFTPSServer.setOnDataPortChange(new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", new java.lang.Class[] {EventSender.class, java.lang.String.class, int.class, TSBBoolean.class}));
		FFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class, TSBBoolean.class}));
		FFTPSServer.setOnDataConnectionNeeded(new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnDataConnectionClose(new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", new java.lang.Class[] {EventSender.class}));
		FFTPSServer.setOnFileListRequest(new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class}));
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
		FFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", new java.lang.Class[] {EventSender.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));
		FFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", new java.lang.Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, java.lang.Class.forName("[B")}));
		FFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", new java.lang.Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, java.lang.Class.forName("[B")}));
	}
	// Dispatches to the virtual class constructor of the given session thread class
	public static TElSimpleFTPSServerSessionThread create(java.lang.Class t, TElSocket socket, TElSimpleFTPSServer owner) 
	{
		// The method is looked up on t by the name create__fpcvirtualclassmethod__ with parameters
		// (Class, TElSocket, TElSimpleFTPSServer) and called with the socket and owner; this
		// class's own version returns a thread built by the socket constructor.
		VirtualCreateMethod method;
		method = new VirtualCreateMethod();
		new VirtualCreateMethod(t,"create__fpcvirtualclassmethod__",new java.lang.Class[] {java.lang.Class.class, TElSocket.class, TElSimpleFTPSServer.class}).fpcDeepCopy(method);
		return method.invoke(socket, owner);
	}

	/**
	 * Typed wrapper over ProcVarType whose invoke passes one boolean and casts the result to a
	 * session thread; the boolean create overload uses it.
	 */
	public static final class VirtualCreateProcVar extends ProcVarType
	{
		public VirtualCreateProcVar()
		{
		}

		public VirtualCreateProcVar(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public VirtualCreateProcVar(MethodPointer methodPointer)
		{
			super(methodPointer);
		}

		public final TElSimpleFTPSServerSessionThread invoke(boolean _no_dump_union)
		{
			return (TElSimpleFTPSServerSessionThread)invokeObjectFunc(new Object[] { _no_dump_union });
		}
	}

	/**
	 * Same lookup as the socket factory, but for the boolean form; with this class itself it ends
	 * in the boolean constructor.
	 */
	public static TElSimpleFTPSServerSessionThread create(Class vmthclass, boolean _no_dump_union)
	{
		// resolves the create method of the given class at run time
		VirtualCreateProcVar procVar = new VirtualCreateProcVar();
		new VirtualCreateProcVar(vmthclass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class }).fpcDeepCopy(procVar);
		return (TElSimpleFTPSServerSessionThread)procVar.invoke(_no_dump_union);
	}

	/**
	 * Target of the socket factory's lookup; builds the thread with the socket constructor.
	 */
	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class vmthclass, TElSocket asocket, TElSimpleFTPSServer aServer) throws ClassNotFoundException
	{
		return new TElSimpleFTPSServerSessionThread(asocket, aServer);
	}

	/**
	 * Target of the boolean factory's lookup; builds the thread with the boolean constructor.
	 */
	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class vmthclass, boolean _no_dump_union) throws ClassNotFoundException
	{
		return new TElSimpleFTPSServerSessionThread(_no_dump_union);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Only delegates to TElThread; sockets, adapter and protocol object are released by cleanup
	 * when execute ends.
	 */
	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Resolves a client path to a normalized absolute virtual path. '/' and '\' both separate
	 * segments and empty segments are dropped; a relative path is prefixed with the segments of
	 * FCurrentDirectory. "." segments are removed and each ".." removes itself and the segment
	 * before it. Example: current "/pub/docs" with "../img/./a.png" gives pub, docs, .., img, .,
	 * a.png and resolves to "/pub/img/a.png". A ".." with nothing before it returns "", and no
	 * segments left gives "/".
	 */
	public final String appendToCurrentDirectory(String Path)
	{
    	String Result;
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Path: " + (Path == null ? "" : Path));
    	// An empty or null Path means the current directory itself, returned as is without
    	// normalizing or logging a result.
    	if ((Path == null ? 0 : Path.length()) != 0)
    	{
    		TElStringList directories = new TElStringList();
    		try
    		{
    			int beginPos;
    			int endPos;
    			// a relative path starts from the current directory
    			if (Path.charAt(0) != '/' && Path.charAt(0) != '\\')
    			{
    				// Positions are 1-based, so charAt(beginPos - 1) reads position beginPos. One
    				// separator is skipped per pass, and repeated separators yield empty ranges
    				// that are not added.
    				beginPos = 1;
    				while ((FCurrentDirectory == null ? 0 : FCurrentDirectory.length()) >= beginPos)
    				{
    					if (FCurrentDirectory.charAt(beginPos - 1) == '/' || FCurrentDirectory.charAt(beginPos - 1) == '\\')
    						beginPos++;
    					endPos = beginPos;
    					while ((FCurrentDirectory == null ? 0 : FCurrentDirectory.length()) >= endPos)
    					{
    						if (FCurrentDirectory.charAt(endPos - 1) == '/' || FCurrentDirectory.charAt(endPos - 1) == '\\')
    							break;
    						endPos++;
    					}
    					if (beginPos < endPos)
    						directories.add(SBStrUtils.stringSubstring(FCurrentDirectory, beginPos, endPos - beginPos));
    					beginPos = endPos;
    				}
    			}
    			// The path's own segments are split the same way and appended after any segments
    			// taken from the current directory.
    			beginPos = 1;
    			while ((Path == null ? 0 : Path.length()) >= beginPos)
    			{
    				if (Path.charAt(beginPos - 1) == '/' || Path.charAt(beginPos - 1) == '\\')
    					beginPos++;
    				endPos = beginPos;
    				while ((Path == null ? 0 : Path.length()) >= endPos)
    				{
    					if (Path.charAt(endPos - 1) == '/' || Path.charAt(endPos - 1) == '\\')
    						break;
    					endPos++;
    				}
    				if (beginPos < endPos)
    					directories.add(SBStrUtils.stringSubstring(Path, beginPos, endPos - beginPos));
    				beginPos = endPos;
    			}
    			// dirIndex advances only past ordinary segments; after a removal the element that
    			// moved into dirIndex is examined again.
    			int dirIndex = 0;
    			while (directories.getCount() > dirIndex)
    			{
    				if ("..".equals(directories.getString(dirIndex)))
    				{
    					// Example: current "/" and Path "../x" give the segments .., x; the ".."
    					// sits at index 0, so the result is "". localPathForPath later maps ""
    					// back to the current directory.
    					if (dirIndex == 0)
    					{
    						Result = "";
    						return Result;
    					}
    					else
    					{
    						// drop ".." together with the entry before it
    						directories.removeAt(dirIndex);
    						dirIndex--;
    						directories.removeAt(dirIndex);
    					}
    				}
    				else
    					if (".".equals(directories.getString(dirIndex)))
    						directories.removeAt(dirIndex);
    					else
    						dirIndex++;
    			}
    			if (directories.getCount() == 0)
    				Result = "/";
    			else
    			{
	    			// Each remaining segment is written as "/" followed by the segment, so the
	    			// result always starts with '/' and never ends with one.
	    			StringBuffer sb = new StringBuffer();
    				int stop = directories.getCount() - 1;
    				if (stop >= 0)
    				{
    					int i = -1;
    					do
    					{
    						i++;
    						sb.append("/");
    						sb.append(directories.getString(i));
    					}
    					while (stop > i);
    				}
    				Result = sb.toString();
    			}
    		}
    		finally
    		{
    			// The list is freed in finally, so the early return for a leading ".." also
    			// releases it.
    			Object[] directoriesRef = { directories };
    			SBUtils.freeAndNil(directoriesRef);
    			directories = (TElStringList) directoriesRef[0];
    		}
    		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Result: " + Result);
    	}
    	else
    		Result = FCurrentDirectory;
		return Result;
	}

	/**
	 * Returns the owner's read-only flag and, when it is set, writes 103443 into ErrCode. Each
	 * modifying handler calls it after its Before event, skips the work when it returns true, and
	 * still fires its Result event with that code.
	 */
	public final boolean checkReadOnly(TSBInteger ErrCode)
	{
		boolean Result;
		Result = FOwner.getReadOnly();
		if (Result)
			TSBInteger.assign(103443).fpcDeepCopy(ErrCode);
		return Result;
	}

	/**
	 * Releases everything the session holds, in this order: the data connection or pending
	 * listener, the protocol object's open state, the file system adapter only if this session
	 * owns it, then the local binding, protocol object, control socket and client chain. execute
	 * calls it in a finally block after OnClose.
	 */
	public void cleanup()
	{
		if (getDataConnectionOpened() || (FDataListeningSocket != null))
			closeDataConnection();
		if (FFTPSServer.getActive())
			FFTPSServer.close();
		// An adapter set through setFileSystemAdapter is freed only if FReleaseFileSystemAdapter
		// was set as well; the one cloned at login always sets the flag.
		if (FReleaseFileSystemAdapter)
		{
			Object[] adapterRef = { FFileSystemAdapter };
			SBUtils.freeAndNil(adapterRef);
			FFileSystemAdapter = (TElCustomFileSystemAdapter) adapterRef[0];
		}
		// freeAndNil works through a one-element array; reading the array back afterwards leaves
		// each field null.
		Object[] bindingRef = { FLocalBinding };
		SBUtils.freeAndNil(bindingRef);
		FLocalBinding = (TElClientSocketBinding) bindingRef[0];
		Object[] serverRef = { FFTPSServer };
		SBUtils.freeAndNil(serverRef);
		FFTPSServer = (TElFTPSServer) serverRef[0];
		Object[] socketRef = { FSocket };
		SBUtils.freeAndNil(socketRef);
		FSocket = (TElSocket) socketRef[0];
		Object[] chainRef = { FClientChain };
		SBUtils.freeAndNil(chainRef);
		FClientChain = (TElMemoryCertStorage) chainRef[0];
	}

	/**
	 * Discards unsent data by zeroing FDataSpoolLen (the spool keeps its capacity), then closes
	 * and frees the listening socket and the data socket, each only if present. Callers that need
	 * spooled data sent first set FCloseDataConnection instead, which the execute loop honours
	 * once the spool is empty.
	 */
	public final void closeDataConnection()
	{
		FDataSpoolLen = 0;
		if (FDataListeningSocket != null)
		{
			FDataListeningSocket.close(true);
			Object[] listeningRef = { FDataListeningSocket };
			SBUtils.freeAndNil(listeningRef);
			FDataListeningSocket = (TElSocket) listeningRef[0];
		}
		if (FDataSocket != null)
		{
			FDataSocket.close(true);
			Object[] dataRef = { FDataSocket };
			SBUtils.freeAndNil(dataRef);
			FDataSocket = (TElSocket) dataRef[0];
		}
	}

	/**
	 * Copies a file system entry into a protocol file info. The name is always copied; size (flag
	 * 1), type (4), modification date (8) and creation date (16) are copied only when ElDestInfo
	 * already includes that flag. The included set is then replaced by exactly what was copied
	 * plus 2 for the name. Example: a destination including 1 and 8 ends with 2 | 1 | 8 = 11.
	 */
	public final void convertFileAttributes(TElVFSEntryInformation ElSourceInfo, TElFTPSServerFileInfo ElDestInfo)
	{
		int FInfoFlags = 0;
		ElDestInfo.setName(ElSourceInfo.getName());
		FInfoFlags = FInfoFlags | 2;
		if (ElDestInfo.attributeIncluded(1))
		{
			ElDestInfo.setSize(ElSourceInfo.getSize());
			FInfoFlags = FInfoFlags | 1;
		}
		if (ElDestInfo.attributeIncluded(4))
		{
			// Ordinal 2 is the one entry type mapped to fstDirectory; every other type is reported
			// as a plain file.
			if (ElSourceInfo.getFileType().fpcOrdinal() == 2)
				ElDestInfo.setFileType(TSBFTPSServerFileType.fstDirectory);
			else
				ElDestInfo.setFileType(TSBFTPSServerFileType.fstFile);
			FInfoFlags = FInfoFlags | 4;
		}
		if (ElDestInfo.attributeIncluded(8))
		{
			ElDestInfo.setModificationDate(ElSourceInfo.getDateModified());
			FInfoFlags = FInfoFlags | 8;
		}
		if (ElDestInfo.attributeIncluded(16))
		{
			ElDestInfo.setCreationDate(ElSourceInfo.getDateCreated());
			FInfoFlags = FInfoFlags | 16;
		}
		ElDestInfo.setIncludedAttributes(FInfoFlags);
	}

	/**
	 * Runs the session: opens the protocol object and loops while the thread is not terminated and
	 * the object is active. Each pass lets the protocol object read and process input, which calls
	 * the handle* callbacks, then drains the control and data spools to their sockets, performs a
	 * deferred data close and checks the timeouts. OnClose and cleanup run on every exit,
	 * including exceptions.
	 */
	@Override
	public void execute()
	{
		try
		{
			try
			{
				try
				{
					int buf = 0;
					int sent = 0;
					// Activity time starts when the session opens, so the handshake timeout counts
					// from the start of the connection.
					FLastActivityTime = (int) SBUtils.getTickCount();
					FFTPSServer.open();
					while (!getTerminated() && FFTPSServer.getActive())
					{
						{
							// dataAvailable drives the receive callbacks; replies and data
							// produced while processing land in FCmdSpool and FDataSpool through
							// handleFTPSServerCmdSend and handleFTPSServerDataSend.
							FFTPSServer.dataAvailable();
							if (((FCmdSpool != null ? FCmdSpool.length : 0) > 0))
							{
								// socket state 4 is the connected state
								if (FSocket.getState() == 4)
								{
									if (FSocket.canSend(0))
									{
										buf = (FCmdSpool != null ? FCmdSpool.length : 0);
										int[] buf_ = new int[] { buf };
										// send may take fewer bytes than offered; buf_ carries the
										// offered length in and the sent count out.
										int result_ = FSocket.send(FCmdSpool, 0, buf, buf_);
										buf = buf_[0];
										sent = buf;
										if (result_ == 0)
										{
											if ((sent > 0))
											{
												FLastActivityTime = (int) SBUtils.getTickCount();
												// Unsent bytes move to the front and the array
												// shrinks to the remainder. Example: 100 spooled
												// bytes with 60 sent move bytes 60 to 99 down to 0
												// to 39 and leave a 40-byte spool.
												if (((FCmdSpool != null ? FCmdSpool.length : 0) > sent))
													SBUtils.sbMove(FCmdSpool, sent, FCmdSpool, 0, (FCmdSpool != null ? FCmdSpool.length : 0) - sent);
												FCmdSpool = (byte[])SystemUnit.resizeArray(FCmdSpool, new byte[(FCmdSpool != null ? FCmdSpool.length : 0) - sent], false, true);
											}
										}
										else
										{
											// A control channel send error closes the protocol
											// object and leaves the loop at once; the finally
											// blocks still fire OnClose and run cleanup.
											FFTPSServer.close();
											break;
										}
									}
								}
							}
							// Data goes out only while a data socket is connected; until then it
							// waits in the spool.
							if ((FDataSpoolLen > 0) && getDataConnectionOpened())
							{
								if (FDataSocket.canSend(0))
								{
									buf = FDataSpoolLen;
									int[] sent_ = new int[] { buf };
									int result_ = FDataSocket.send(FDataSpool,0,FDataSpoolLen,sent_);
									sent = sent_[0];
									if (result_ == 0)
									{
										if ((sent > 0))
										{
											FLastActivityTime = (int) SBUtils.getTickCount();
											// Unlike the control spool, the data spool keeps its
											// capacity; only FDataSpoolLen shrinks.
											if ((FDataSpoolLen > sent))
												SBUtils.sbMove(FDataSpool, sent, FDataSpool, 0, FDataSpoolLen - sent);
											FDataSpoolLen = FDataSpoolLen - sent;
										}
									}
									else
									{
										// A data send error ends the transfer on the protocol side
										// before the local sockets are freed, and whatever was
										// still spooled is discarded.
										FFTPSServer.closeDataConnection();
										FFTPSServer.transferDataFinished();
										closeDataConnection();
									}
								}
							}
							// A close requested by handleFTPSServerDataConnectionClose takes
							// effect only after the last spooled byte has been sent.
							if (getDataConnectionOpened() && FCloseDataConnection && (FDataSpoolLen == 0))
								closeDataConnection();
							// timeouts are compared as unsigned values
							if (((!FCmdReceived && FHandshakeTimeout != 0) && (Integer.compareUnsigned((int)SBUtils.tickDiff(FLastActivityTime, (int) SBUtils.getTickCount()), FHandshakeTimeout) > 0)))
							{
								FFTPSServer.close();
							}
							else
							{
								if ((FSessionTimeout != 0) && (Integer.compareUnsigned((int)SBUtils.tickDiff(FLastActivityTime, (int) SBUtils.getTickCount()), FSessionTimeout) > 0))
								{
									FFTPSServer.close();
								}
								else
								{
									// A control socket that has left the connected state closes
									// the protocol object, so this pass falls through to closing
									// the socket and leaving the loop.
									if (FSocket.getState() != 4 && FFTPSServer.getActive())
										FFTPSServer.close();
									if (!getTerminated())
									{
										if (FFTPSServer.getActive())
										{
											// The short sleep keeps the idle loop from spinning;
											// this is the only path that continues the loop, and
											// every other outcome of the pass reaches the socket
											// close and break below.
											SBThreading.sleep(1);
											continue;
										}
									}
									else
										FFTPSServer.close();
								}
							}
							FSocket.close(true);
							break;
						}
					}
				}
				catch (Exception exc)
				{
					// An exception the default handler does not rethrow is passed to OnException
					// and the control socket is closed; the loop is not resumed.
					if (SBBaseClasses.defaultExceptionHandler(exc))
						throw exc;
					if (FOnException.method.method != null)
						FOnException.invoke(TElSimpleFTPSServerSessionThread.this, exc);
					FSocket.close(true);
				}
			}
			finally
			{
				// OnClose runs inside its own try/finally so cleanup happens even if the handler
				// throws.
				try
				{
					if (FOnClose.method.method != null)
						FOnClose.invoke(TElSimpleFTPSServerSessionThread.this);
				}
				finally
				{
					cleanup();
				}
			}
		}
		catch (Throwable undeclared)
		{
			// rethrow lets checked exceptions from the callbacks leave execute, which declares
			// none, without being wrapped.
			throw rethrow(undeclared);
		}
	}

	public boolean getAllowAnonymous()
	{
		return FAllowAnonymous;
	}

	public boolean getAnonymousLogin()
	{
		return FAnonymousLogin;
	}

	public boolean getAutoAdjustPortAddress()
	{
		return FAutoAdjustPortAddress;
	}

	/**
	 * Returns the session's own storage object; it is cleared when the protocol object opens and
	 * on each certificate validation.
	 */
	public TElMemoryCertStorage getClientChain()
	{
		return FClientChain;
	}

	/**
	 * Fills Info with the remote address and port captured at construction and with the SSL state
	 * of the control or the data channel from the protocol object, which is skipped once cleanup
	 * has freed that object. With ClientCerts given, the stored client certificate is exported
	 * into it.
	 */
	public final void getConnectionInfo(boolean ControlChannel, TElSimpleSSLServerConnectionInfo Info, TElMemoryCertStorage ClientCerts)
	{
		Info.setAddress(FRemoteAddress);
		Info.setPort(FRemotePort);
		if (FFTPSServer != null)
		{
			if (ControlChannel)
				Info.getConnectionInfo().assign(FFTPSServer.getControlChannelSSLConnectionInfo());
			else
				Info.getConnectionInfo().assign(FFTPSServer.getDataChannelSSLConnectionInfo());
		}
		if (ClientCerts != null)
			FClientChain.exportTo(ClientCerts);
	}

	public String getControlChannelLog()
	{
		return FControlChannelLog;
	}

	public String getCurrOpFilename()
	{
		return FCurrOpFilename;
	}

	public int getCurrOpType()
	{
		return FCurrOpType;
	}

	public String getCurrentDirectory()
	{
		return FCurrentDirectory;
	}

	/**
	 * True only while a data socket exists and is in state 4, the same state the control loop
	 * requires before sending.
	 */
	public final boolean getDataConnectionOpened()
	{
		return ((FDataSocket != null) && (FDataSocket.getState() == 4));
	}

	public int getDataPortRangeFrom()
	{
		return FDataPortRangeFrom;
	}

	public int getDataPortRangeTo()
	{
		return FDataPortRangeTo;
	}

	public TElFTPSServer getFTPSServer()
	{
		return FFTPSServer;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public int getHandshakeTimeout()
	{
		return FHandshakeTimeout;
	}

	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	public String getListenAddress()
	{
		return FListenAddress;
	}

	/**
	 * Returns a new event object filled from the stored handler with fpcDeepCopy, not the stored
	 * object itself; every getOn* accessor in this class follows the same pattern.
	 */
	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
	{
		TSBSimpleFTPSServerAuthAttemptEvent _d_Result = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory()
	{
		TSBFTPSServerBeforeChangeDirectoryEvent _d_Result = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList()
	{
		TSBFTPSServerBeforeFileListEvent _d_Result = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename()
	{
		TSBFTPSServerBeforeFileRenameEvent _d_Result = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve()
	{
		TSBFTPSServerBeforeFileRetrieveEvent _d_Result = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore()
	{
		TSBFTPSServerBeforeFileStoreEvent _d_Result = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory()
	{
		TSBFTPSServerBeforeMakeDirectoryEvent _d_Result = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory()
	{
		TSBFTPSServerBeforeRemoveDirectoryEvent _d_Result = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile()
	{
		TSBFTPSServerBeforeRemoveFileEvent _d_Result = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo() {
		TSBFTPSServerBeforeRequestFileInfoEvent t = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply() {
		TSBFTPSServerBeforeSendReplyEvent t = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate() {
		TSBFTPSServerCertificateValidateEvent t = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory() {
		TSBFTPSServerChangeDirectoryEvent t = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult() {
		TSBFTPSServerChangeDirectoryResultEvent t = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(t);
		return t;
	}

	public TNotifyEvent getOnClose() {
		TNotifyEvent t = new TNotifyEvent();
		FOnClose.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed() {
		TSBFTPSServerCommandProcessedEvent t = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived() {
		TSBFTPSServerCommandReceivedEvent t = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled() {
		TSBFTPSServerCommandUnhandledEvent t = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerExceptionEvent getOnException() {
		TSBFTPSServerExceptionEvent t = new TSBFTPSServerExceptionEvent();
		FOnException.fpcDeepCopy(t);
		return t;
	}

	/**
	 * Cancels the running transfer and listing. FRestartAt is cleared first. An open file is
	 * closed through the adapter, or for action 2 reported to OnTransferCompleted, and then
	 * OnTransferCompletedResult fires. A started adapter listing is freed, or for action 2 closed
	 * through OnFileListClose. A nonzero code from either On event throws, which stops the rest of
	 * the abort.
	 */
	public final void handleFTPSServerAbortTransfer(EventSender Sender) {
		TSBInteger Error;

		Error = new TSBInteger();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initString(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "ListStarted: ", SBUtils.sbBoolToStr(FListStarted));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerAbortTransfer", message[0]);
		}
		FRestartAt = 0L;

		if (FOpenedFile != null) {
			TSBInteger.assign(0).fpcDeepCopy(Error);
			// Any action other than 2 means the handle came from the adapter and is closed there.
			if (FFileAction != 2) {
				FFileSystemAdapter.fileClose(FOpenedFile);
				FOpenedFile = null;
			} else {
				// FOpenedFile is cleared before the event runs, so even a throwing close leaves no
				// file marked open.
				FOpenedFile = null;

				// Without an OnTransferCompleted handler the close fails with 103474 and the abort
				// throws.
				if (FOnTransferCompleted.method.method == null) TSBInteger.assign(103474).
						fpcDeepCopy(Error);
				else FOnTransferCompleted.invoke(this, Error);
				if (TSBInteger.not_equal(Error, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(Error), "Close operation failed due to error %d",
							TSBInteger.assign(Error));
			}

			if (FOnTransferCompletedResult.method.method != null) FOnTransferCompletedResult.invoke(this);
		}

		if (FListStarted) {
			if (FListAction != 2) {
				// freeAndNil clears the reference through a one-element array
				if (FDirListEntry == null) {
					Object holder[] = {FDirList};
					SBUtils.freeAndNil(holder);
					FDirList = (TElVFSEntryInformationList) (holder[0]);
				} else {
					Object holder[] = {FDirListEntry};
					SBUtils.freeAndNil(holder);
					FDirListEntry = (TElVFSEntryInformation) (holder[0]);
				}
				FListStarted = false;
				FDirListIndex = 0;
			} else {
				// For event listings the flag is cleared before OnFileListClose runs, so a failing
				// close still leaves the listing ended.
				TSBInteger.assign(0).fpcDeepCopy(Error);
				FListStarted = false;
				if (FOnFileListClose.method.method == null)
					TSBInteger.assign(103474).fpcDeepCopy(Error);
				else
					FOnFileListClose.invoke(this, Error);
				if (TSBInteger.not_equal(Error, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(Error),
							"Close operation failed due to error %d", TSBInteger.assign(Error));
			}
		}

	}

	/**
	 * Lets OnBeforeSendReply rewrite a reply before it is sent. Code and Reply are passed by
	 * reference, so the values logged afterwards are the ones the handler left. The last parameter
	 * is logged as the command.
	 */
	public final void handleFTPSServerBeforeSendReply(EventSender Sender, TSBInteger Code, TSBString Reply,
													   String User) {

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initString(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Command: ", User);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerBeforeSendReply", message[0]);
		}
		if (FOnBeforeSendReply.method.method != null) FOnBeforeSendReply.invoke(this, Code, Reply, User);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] codeMessage = new String[1];
			ArrayHelper.initString(codeMessage, 0);
			codeMessage[0] = "";
			ArrayHelper.concat(codeMessage, "Code: ", SBStrUtils.intToStr(Code.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerBeforeSendReply", codeMessage[0]);
			String[] replyMessage = new String[1];
			ArrayHelper.initString(replyMessage, 0);
			replyMessage[0] = "";
			ArrayHelper.concat(replyMessage, "Reply: ", Reply.value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerBeforeSendReply", replyMessage[0]);
		}

	}

	/**
	 * Records the client certificate and asks OnCertificateValidate to judge it. Result is preset
	 * to cvInvalid with reason 0, and only the handler can change it. The chain is cleared first,
	 * so it holds only the certificate from the latest call. Failed is passed through unchanged.
	 */
	public final void handleFTPSServerCertificateValidate(EventSender Sender, TElX509Certificate Certificate,
														   boolean Failed, TElX509CertificateValidateResult Result) {
		Result.Validity = TSBCertificateValidity.cvInvalid;
		Result.Reason = 0;
		FClientChain.clear();
		FClientChain.add(Certificate, false);

		if (FOnCertificateValidate.method.method != null) FOnCertificateValidate.invoke(this, Certificate, Failed,
				Result);
	}

	/**
	 * Returns the control socket itself; it is null after cleanup.
	 */
	public TElSocket getSocket() {
		return FSocket;
	}

	public int getOutgoingSpeedLimit() {
		return FOutgoingSpeedLimit;
	}

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate() {
		TSBFTPSServerFileAllocateEvent t = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(t);
		return t;
	}

	public String getPassiveModeAddress() {
		return FPassiveModeAddress;
	}

	public boolean getReleaseFileSystemAdapter() {
		return FReleaseFileSystemAdapter;
	}

	public TSBFTPSServerFileListEvent getOnFileList() {
		TSBFTPSServerFileListEvent t = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(t);
		return t;
	}

	/**
	 * Returns the live binding object, so changes to it affect the next active-mode data
	 * connection.
	 */
	public TElClientSocketBinding getOutgoingLocalBinding() {
		return FLocalBinding;
	}

	public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory() {
		TSBFTPSServerRemoveDirectoryEvent t = new TSBFTPSServerRemoveDirectoryEvent();
		FOnRemoveDirectory.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileListCloseEvent getOnFileListClose() {
		TSBFTPSServerFileListCloseEvent t = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo() {
		TSBFTPSServerRequestFileInfoEvent t = new TSBFTPSServerRequestFileInfoEvent();
		FOnRequestFileInfo.fpcDeepCopy(t);
		return t;
	}

	public long getSessionId() {
		return FSessionId;
	}

	public String getRootDirectory() {
		return FRootDirectory;
	}

	public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult() {
		TSBFTPSServerMakeDirectoryResultEvent t = new TSBFTPSServerMakeDirectoryResultEvent();
		FOnMakeDirectoryResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerTransferProgressEvent getOnTransferProgress() {
		TSBFTPSServerTransferProgressEvent t = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(t);
		return t;
	}

	public int getSessionTimeout() {
		return FSessionTimeout;
	}

	public TSBFTPSServerReadFileEvent getOnReadFile() {
		TSBFTPSServerReadFileEvent t = new TSBFTPSServerReadFileEvent();
		FOnReadFile.fpcDeepCopy(t);
		return t;
	}

	public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt() {
		TSBSSLRemoteDecryptEvent t = new TSBSSLRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult() {
		TSBFTPSServerRemoveFileResultEvent t = new TSBFTPSServerRemoveFileResultEvent();
		FOnRemoveFileResult.fpcDeepCopy(t);
		return t;
	}

	public TSBSSLRemoteSignEvent getOnRemoteSign() {
		TSBSSLRemoteSignEvent t = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult() {
		TSBFTPSServerRemoveDirectoryResultEvent t = new TSBFTPSServerRemoveDirectoryResultEvent();
		FOnRemoveDirectoryResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerSiteCommandEvent getOnSiteCommand() {
		TSBFTPSServerSiteCommandEvent t = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileListItemEvent getOnFileListItem() {
		TSBFTPSServerFileListItemEvent t = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve() {
		TSBFTPSServerFileRetrieveEvent t = new TSBFTPSServerFileRetrieveEvent();
		FOnFileRetrieve.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerWriteFileEvent getOnWriteFile() {
		TSBFTPSServerWriteFileEvent t = new TSBFTPSServerWriteFileEvent();
		FOnWriteFile.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult() {
		TSBFTPSServerTransferCompletedResultEvent t = new TSBFTPSServerTransferCompletedResultEvent();
		FOnTransferCompletedResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult() {
		TSBFTPSServerRequestFileInfoResultEvent t = new TSBFTPSServerRequestFileInfoResultEvent();
		FOnRequestFileInfoResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRenameEvent getOnFileRename() {
		TSBFTPSServerFileRenameEvent t = new TSBFTPSServerFileRenameEvent();
		FOnFileRename.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult() {
		TSBFTPSServerFileRenameResultEvent t = new TSBFTPSServerFileRenameResultEvent();
		FOnFileRenameResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult() {
		TSBFTPSServerFileRetrieveResultEvent t = new TSBFTPSServerFileRetrieveResultEvent();
		FOnFileRetrieveResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileStoreEvent getOnFileStore() {
		TSBFTPSServerFileStoreEvent t = new TSBFTPSServerFileStoreEvent();
		FOnFileStore.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult() {
		TSBFTPSServerFileStoreResultEvent t = new TSBFTPSServerFileStoreResultEvent();
		FOnFileStoreResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory() {
		TSBFTPSServerMakeDirectoryEvent t = new TSBFTPSServerMakeDirectoryEvent();
		FOnMakeDirectory.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRemoveFileEvent getOnRemoveFile() {
		TSBFTPSServerRemoveFileEvent t = new TSBFTPSServerRemoveFileEvent();
		FOnRemoveFile.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted() {
		TSBFTPSServerTransferCompletedEvent t = new TSBFTPSServerTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(t);
		return t;
	}

	public int getSocketTimeout() {
		return FSocketTimeout;
	}
	
	/**
	 * Changes the session's current directory. With the adapter the path is resolved and accepted
	 * only when the adapter reports the mapped directory exists, else 103427. Example: at "/" the
	 * request ".." resolves to "", localPathForPath maps that to the current directory, and when
	 * it exists the current directory becomes "/". With action 2 OnChangeDirectory decides.
	 */
	public final void handleFTPSServerChangeDirectoryRequest(EventSender sender, TSBString directory, TSBInteger errorCode)
	{
		TSBInteger allowAus = new TSBInteger();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Directory: ", directory.value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", message[0]);
		}
		
		// Any pending restart offset is dropped, as in most request handlers.
		FRestartAt = 0;
		
		TSBInteger.assign(1).fpcDeepCopy(allowAus);
		
		if (FOnBeforeChangeDirectory.method.method != null)
		{
			FOnBeforeChangeDirectory.invoke(TElSimpleFTPSServerSessionThread.this, TSBString.assign(directory), allowAus);
			// 3: the handler rejected the directory change
			if (TSBInteger.equal(allowAus, 3))
			{
				TSBInteger.assign(104449).fpcDeepCopy(errorCode);
				return;
			}
		}
		
		// 2: the directory change is left to the OnChangeDirectory handler
		if (!TSBInteger.equal(allowAus, 2))
		{
			String path2 = appendToCurrentDirectory(TSBString.assign(directory));
			boolean val = FFileSystemAdapter.directoryExists(localPathForPath(path2));
			if (val)
			{
				// An empty resolved path comes from a ".." above the root and is stored as "/".
				if (path2 == null || path2.length() <= 0)
				   path2 = "/";
				FCurrentDirectory = path2;
				TSBInteger.assign(0).fpcDeepCopy(errorCode);
			}
			else
				TSBInteger.assign(103427).fpcDeepCopy(errorCode);
		}
		else if (FOnChangeDirectory.method.method != null)
		{
			// On 0 the directory string the handler left becomes FCurrentDirectory exactly as
			// given, without resolving or normalizing.
			FOnChangeDirectory.invoke(TElSimpleFTPSServerSessionThread.this, directory, errorCode);
			if (TSBInteger.equal(errorCode, 0))
				FCurrentDirectory = TSBString.assign(directory);
		}
		else
			TSBInteger.assign(103474).fpcDeepCopy(errorCode);
		// The Result event fires after the adapter path, the event path and a missing handler
		// alike.
		if (FOnChangeDirectoryResult.method.method != null)
			FOnChangeDirectoryResult.invoke(TElSimpleFTPSServerSessionThread.this, TSBString.assign(directory), errorCode);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Directory: ", directory.value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", message1[0]);
		}
	}

	/**
	 * Only clears the restart offset; sockets and files are released by cleanup when the loop
	 * ends.
	 */
	public final void handleFTPSServerClose(EventSender sender)
	{
		FRestartAt = 0;
	}
	
	/**
	 * Reads control channel bytes for the protocol object. When the control socket is connected
	 * and can receive, up to maxSize bytes go into buffer and their count into written; a socket
	 * error throws, a count of 0 closes the protocol object, and a positive count refreshes
	 * FLastActivityTime. Otherwise written is 0.
	 */
	public final void handleFTPSServerCmdReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		int maxReceive = 0;
		// 4: the socket is connected
		if (FSocket.getState() == 4 && (FSocket.canReceive(maxReceive)))
		{
			// receive reports through one-element arrays; the buffer and the count are read back
			// from them after the call.
			byte[][] lba = new byte[1][];
			ArrayHelper.initByteArrays(lba, 0);
			lba[0] = buffer;
			int[] la = new int[1];
			int err = FSocket.receive(lba, maxSize, la);
			buffer = lba[0];
			maxReceive = la[0];
			if (err != 0)
				throw new EElSimpleFTPSServerError("Control channel transfer error");
			else if (maxReceive <= 0)
			{
				// A negative count leaves the protocol object open and is still passed on as
				// written.
				if (maxReceive == 0)
					FFTPSServer.close();
			}
			else
				FLastActivityTime = (int)SBUtils.getTickCount();
			TSBInteger.assign(maxReceive).fpcDeepCopy(written);
		}
		else
			TSBInteger.assign(0).fpcDeepCopy(written);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "Buffer:");
			// The dump covers all maxSize bytes of buffer, not only the bytes received.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", buffer, 0, maxSize);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "MaxSize: ", SBStrUtils.intToStr(maxSize));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "Written: ", SBStrUtils.intToStr(written.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", message1[0]);
		}
	}

	/**
	 * Queues outgoing control bytes for execute to send. The spool grows by exactly the buffer's
	 * length and the buffer is copied after the old content, so replies go out in order. Example:
	 * 10 queued bytes plus a 5-byte reply give a 15-byte spool with the reply at offset 10.
	 */
	public final void handleFTPSServerCmdSend(EventSender sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int oldLen = FCmdSpool != null ? FCmdSpool.length : 0;
		FCmdSpool = (byte[])ArrayHelper.resizeArray(FCmdSpool, new byte[oldLen + ((buffer != null) ? buffer.length : 0)], false, true);
		
		SBUtils.sbMove(buffer, 0, FCmdSpool, oldLen, (buffer != null) ? buffer.length : 0);
	}
	
	/**
	 * Appends ">>>", the command and CRLF to FControlChannelLog, then passes the command and its
	 * error code to OnCommandProcessed.
	 */
	public final void handleFTPSServerCommandProcessed(EventSender sender, String command, int errorCode)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Input: ";
			parts[1] = command;
			parts[2] = " ";
			parts[3] = SBStrUtils.intToStr(errorCode);
			ArrayHelper.concatAll(message, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", message[0]);
		}
		
		String[] log = new String[1];
		ArrayHelper.initStrings(log, 0);
		log[0] = FControlChannelLog;
		String[] logParts = new String[4];
		ArrayHelper.initStrings(logParts, 0);
		logParts[0] = FControlChannelLog;
		logParts[1] = ">>>";
		logParts[2] = command;
		logParts[3] = "\r\n";
		ArrayHelper.concatAll(log, logParts);
		FControlChannelLog = log[0];
		
		if (FOnCommandProcessed.method.method != null)
			FOnCommandProcessed.invoke(TElSimpleFTPSServerSessionThread.this, command, errorCode);
	}

	/**
	 * Marks that a command has arrived, which stops the execute loop from applying the handshake
	 * timeout, appends "<<<" and the command to the log, and lets OnCommandReceived see the
	 * command, its parameters and the analyzed flag by reference.
	 */
	public final void handleFTPSServerCommandReceived(EventSender sender, String command, String parameters, TSBBoolean analyzed)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Input: ";
			parts[1] = command;
			parts[2] = " ";
			parts[3] = parameters;
			ArrayHelper.concatAll(message, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", message[0]);
		}
		
		FCmdReceived = true;
		String[] log = new String[1];
		ArrayHelper.initStrings(log, 0);
		log[0] = FControlChannelLog;
		String[] logParts = new String[4];
		ArrayHelper.initStrings(logParts, 0);
		logParts[0] = FControlChannelLog;
		logParts[1] = "<<<";
		logParts[2] = command;
		logParts[3] = "\r\n";
		ArrayHelper.concatAll(log, logParts);
		FControlChannelLog = log[0];
		
		if (FOnCommandReceived.method.method != null)
			FOnCommandReceived.invoke(TElSimpleFTPSServerSessionThread.this, command, parameters, analyzed);
	}
	
	/**
	 * Passed straight through; without a handler processed stays as the protocol object set it.
	 */
	public final void handleFTPSServerCommandUnhandled(EventSender sender, String verb, String param, TSBBoolean processed)
	{
		if (FOnCommandUnhandled.method.method != null)
			FOnCommandUnhandled.invoke(TElSimpleFTPSServerSessionThread.this, verb, param, processed);
	}
	
	/**
	 * Called when the protocol object ends a data connection. The socket is not closed here:
	 * FCloseDataConnection makes execute close it once spooled data is sent. An open file is then
	 * closed the same way as in handleFTPSServerTransferCompleted, with OnTransferCompleted for
	 * action 2 and a throw on a nonzero code.
	 */
	public final void handleFTPSServerDataConnectionClose(EventSender sender)
	{
		TSBInteger result = new TSBInteger();
		if (getDataConnectionOpened())
			FCloseDataConnection = true;
		if (FOpenedFile != null)
		{
			TSBInteger.assign(0).fpcDeepCopy(result);
			if (FFileAction == 2)
			{
				FOpenedFile = null;
				if (FOnTransferCompleted.method.method != null)
				{
					FOnTransferCompleted.invoke(TElSimpleFTPSServerSessionThread.this, result);
				}
				else
					TSBInteger.assign(103474).fpcDeepCopy(result);
				
				if (TSBInteger.not_equal(result, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(result), "Close operation failed due to error %d", TSBInteger.assign(result));
			}
			else
			{
				FFileSystemAdapter.fileClose(FOpenedFile);
				FOpenedFile = null;
			}
			
			if (FOnTransferCompletedResult.method.method != null)
				FOnTransferCompletedResult.invoke(TElSimpleFTPSServerSessionThread.this);
		}
	}

	/**
	 * Reports the data connection state to the protocol object, trying to open a connection first
	 * when none is open. Passive mode with a listener still waiting, or active mode with a data
	 * socket in a nonzero state, counts as pending. In active mode a failed connect frees the data
	 * socket, so the answer is disconnected.
	 */
	public final TSBFTPSConnectionStatus handleFTPSServerDataConnectionNeeded(EventSender sender)
	{
		TSBFTPSConnectionStatus status = TSBFTPSConnectionStatus.fcsDisconnected;
		
		if (!getDataConnectionOpened())
		{
			openDataConnection();
			status = TSBFTPSConnectionStatus.fcsDisconnected;
			if (getDataConnectionOpened())
				status = TSBFTPSConnectionStatus.fcsConnected;
			else if ((FFTPSServer.getPassiveMode() && FDataListeningSocket != null) ||
					(!FFTPSServer.getPassiveMode() && FDataSocket != null && FDataSocket.getState() != 0))
				status = TSBFTPSConnectionStatus.fcsPending;
		}
		else
			status = TSBFTPSConnectionStatus.fcsConnected;
		return status;
	}
	
	/**
	 * Handles a data port change: stores the client's address and port, connects at once and
	 * always reports acceptance. openDataConnection may still use the control connection's remote
	 * address instead of address, and a failed connect is not reported here; the next data
	 * connection check finds no socket.
	 */
	public final void handleFTPSServerDataPortChange(EventSender sender, String address, int port, TSBBoolean accept)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Address: ", address);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "Port: ", SBStrUtils.intToStr(port));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", message1[0]);
		}
		FRestartAt = 0;
		FDataAddress = address;
		FDataPort = port;
		openDataConnection();
		TSBBoolean.assign(true).fpcDeepCopy(accept);
	}
	
	/**
	 * Feeds data channel bytes to the protocol object. A connected socket that can receive fills
	 * buffer and written; 0 bytes makes the protocol object close the data connection, a positive
	 * count refreshes the activity time, and an error throws.
	 */
	public final void handleFTPSServerDataReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		// In passive mode an accept is tried on every receive callback until a data socket exists.
		if (FFTPSServer.getPassiveMode() && FDataListeningSocket != null && FDataSocket == null)
			openDataConnection();
		int state = 0;
		if (FDataSocket != null)
			state = FDataSocket.getState();
		// 4: the socket is connected
		if (state != 4 || (!FDataSocket.canReceive(0)))
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			// receive writes the byte count straight into written.
			int err = FDataSocket.receive(buffer, maxSize, written);
			if (err == 0)
			{
				if (TSBInteger.greater(written, 0))
					FLastActivityTime = (int)SBUtils.getTickCount();
				else if (TSBInteger.equal(written, 0))
					FFTPSServer.closeDataConnection();
			}
			else
				throw new EElSimpleFTPSServerError("Data channel transfer error");
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", buffer, 0, maxSize);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "MaxSize: ", SBStrUtils.intToStr(maxSize));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "Written: ", SBStrUtils.intToStr(written.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", message1[0]);
		}
	}

	/**
	 * Queues outgoing data bytes after the FDataSpoolLen bytes already waiting; execute sends them
	 * once the data socket is connected.
	 */
	public final void handleFTPSServerDataSend(EventSender sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int oldSpoolLen = FDataSpoolLen;
		int newLen = oldSpoolLen + ((buffer != null) ? buffer.length : 0);
		if (((FDataSpool != null) ? FDataSpool.length : 0) < newLen)
		{
			// Grow the buffer by at least 16 KB
			int oldLen = FDataSpool != null ? FDataSpool.length : 0;
			// Example: a 66560-byte spool holding 60000 bytes and a 10000-byte buffer need 70000,
			// so capacity becomes max(70000, 66560 + 16384) = 82944.
			FDataSpool = (byte[])ArrayHelper.resizeArray(FDataSpool, new byte[(int)SBUtils.max((long)newLen, oldLen + 16384)], false, true);
		}
		SBUtils.sbMove(buffer, 0, FDataSpool, oldSpoolLen, (buffer != null) ? buffer.length : 0);
		FDataSpoolLen = newLen;
	}

	/**
	 * Answers an allocation request and clears the restart offset; without OnFileAllocate every
	 * size is allowed.
	 */
	public final void handleFTPSServerFileAllocate(EventSender sender, long size, TSBBoolean allowAus)
	{
		FRestartAt = 0;
		if (FOnFileAllocate.method.method == null)
			TSBBoolean.assign(true).fpcDeepCopy(allowAus);
		else
			FOnFileAllocate.invoke(TElSimpleFTPSServerSessionThread.this, size, allowAus);
	}
	
	/**
	 * Runs the store handler with FAppend set, which opens an existing file with mode 0x0002, then
	 * for adapter uploads moves to the end of the file. FAppend is cleared in finally even when
	 * the store throws.
	 */
	public final void handleFTPSServerFileAppendRequest(EventSender sender, String path, TSBInteger errorCode)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Path: ", path);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest", message[0]);
		}
		FRestartAt = 0;
		FAppend = true;
		try
		{
			handleFTPSServerFileStoreRequest(sender, path, errorCode);
			// Example: appending to a 5000-byte file with offset 0, the store handler seeks to 0
			// and this seek moves to 5000. It runs only after a successful open with action
			// exactly 1; for action 2 OnFileStore gets the append flag instead.
			if (TSBInteger.equal(errorCode, 0) && FFileAction == 1)
				FFileSystemAdapter.fileSeek(FOpenedFile, 0L, TSBFileSeekOrigin.sfsoEnd);
		}
		finally
		{
			FAppend = false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest", message[0]);
		}
	}	
    
    /**
     * Ends a listing after the protocol object has sent it. An adapter listing frees whatever is
     * left of FDirList or the one-file entry; an event listing is closed through OnFileListClose,
     * whose nonzero code, or 103474 without a handler, is thrown. Nothing happens when no listing
     * is started, such as after the item handler freed an exhausted list.
     */
    public final void handleFTPSServerFileListCompleted(EventSender Sender) {
    	TSBInteger FtpSrvError = new TSBInteger();
    	
    	TElDumper dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray;
            String[] info = new String[1];
            ArrayHelper.initElement(info, 0);
            info[0] = "";
            tempStringArray=info;
            ArrayHelper.append(tempStringArray, "ListStarted: ", SBUtils.sbBoolToStr(FListStarted));
            
    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListCompleted", 
    				 tempStringArray[0]); 
    	}
    	
    	FRestartAt = 0;
    	if (FListStarted) 
    	{
    		if (FListAction != 2) 
    		{ 
    			if (FDirListEntry == null) 
    			{
    				if (FDirList != null)
    				{
    					Object[] tempObjectArray;
                        Object[] objInfo = new Object[1];
                        objInfo[0] = FDirList;
                        tempObjectArray=objInfo;
                        
                        SBUtils.freeAndNil(tempObjectArray);
                        FDirList = (TElVFSEntryInformationList) tempObjectArray[0];
    				}
    			}
    			else 
    			{
    				Object[] tempObjectArray;
                    Object[] objInfo = new Object[1];
                    objInfo[0] = FDirListEntry;
                    tempObjectArray=objInfo;
                    
                    SBUtils.freeAndNil(tempObjectArray);
                    FDirListEntry = (TElVFSEntryInformation) tempObjectArray[0];
    			}
    			
    			FDirListIndex = 0;
    			FListStarted = false;
    		} 
    		else 
    		{
    			TSBInteger.assign(0).fpcDeepCopy(FtpSrvError);
                FListStarted = false;
                TSBFTPSServerFileListCloseEvent FtpSrvListCloseEv;
                FtpSrvListCloseEv = FOnFileListClose;
 
                if (FtpSrvListCloseEv.method.method == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(FtpSrvError);
                } else {
                    FtpSrvListCloseEv.invoke(this, FtpSrvError);
                }
                
                if (TSBInteger.not_equal(FtpSrvError, 0)) 
                {
                	throw new EElSimpleFTPSServerError(TSBInteger.assign(FtpSrvError),
   					     "Close operation failed due to error %d",
   					     TSBInteger.assign(FtpSrvError)
   					     );
                }
    		}
    	}
    }
    
    /**
     * Hands the protocol object the next listing entry. ErrorCode starts at 104448 and keeps it
     * when there is nothing more to give; 0 means FileInfo was filled. Example: entries ".", "..",
     * "a", "b" for a command other than LIST: the first call skips to "a" and returns it, the
     * second returns "b" and frees the list, and the third finds no listing and returns 104448.
     */
    public final void handleFTPSServerFileListItemRequest(EventSender Sender, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode) {
    	
    	FRestartAt = 0;
    	TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
    	
    	if (FListStarted) 
    		{
    			if (FListAction != 2) 
    			{
    				if (FDirListEntry == null) 
    				{
    					// Unless the command is LIST, the "." and ".." entries are skipped
    					boolean FinishedParsing =  ArrayHelper.compare(FFTPSServer.getLastTransferCommand(), "LIST") == 0;
    					while (!FinishedParsing) 
    					{
    						if ((FDirList.getCount() > FDirListIndex) && ((ArrayHelper.compare(FDirList.getItem(FDirListIndex).getName(), ".") == 0) || (ArrayHelper.compare(FDirList.getItem(FDirListIndex).getName(), "..") == 0)))
    						{ 
    							FDirListIndex = (FDirListIndex + 1);
    						}
    						else 
    						{
    							FinishedParsing = true;
    						}
    					}
    					
    					// After the skip the index may equal Count, in which case nothing is
    					// filled and the listing ends just below.
    					if (FDirList.getCount() > FDirListIndex) 
    					{
    						convertFileAttributes(FDirList.getItem(FDirListIndex), FileInfo);
    						FDirListIndex = (FDirListIndex + 1);
    						TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
    					}
    					
    					// The list is freed as soon as its last entry is handed out, so
    					// handleFTPSServerFileListCompleted later finds FListStarted false.
    					if (FDirList.getCount() <= FDirListIndex) 
    					{
    						FListStarted = false;
    						Object[] tempObjectArray;
    	                    Object[] objInfo = new Object[1];
    	                    objInfo[0] = FDirList;
    	                    tempObjectArray=objInfo;
    	                    
    	                    SBUtils.freeAndNil(tempObjectArray);
    	                    FDirList = (TElVFSEntryInformationList) tempObjectArray[0];
    					}
    				}
    				else 
    				{
    					// A one-file listing yields its single entry once and then ends.
    					convertFileAttributes(FDirListEntry, FileInfo);
    					Object[] tempObjectArray;
	                    Object[] objInfo = new Object[1];
	                    objInfo[0] = FDirListEntry;
	                    tempObjectArray=objInfo;
	                    
	                    SBUtils.freeAndNil(tempObjectArray);
	                    FDirListEntry = (TElVFSEntryInformation) tempObjectArray[0];
	                    
    					FListStarted = false;
    					TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
    				}
    			}
    			else 
    			{
    				// Event listings stay started until completed or aborted; OnFileListItem
    				// signals that it has no more entries through ErrorCode.
    				TSBFTPSServerFileListItemEvent FtpSrvListItemEv;
    				FtpSrvListItemEv = FOnFileListItem;
        				
        			if (FtpSrvListItemEv.method.method != null)
        			{
        				FtpSrvListItemEv.invoke(this, FileInfo, ErrorCode);
        			}
        			else 
        			{
        				TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
        			}
    			}
    		}
    			
    		TElDumper dbgDumper = SBDumper.Dumper;
        	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
        	{
        		String[] tempStringArray;
                String[] info = new String[1];
                ArrayHelper.initElement(info, 0);
                info[0] = "";
                tempStringArray=info;
                ArrayHelper.append(tempStringArray, "FileInfo Name: ", FileInfo.getName());
                
        		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
        				 tempStringArray[0]); 
        		 
        		 String[] tempStringArray1;
                 String[] info1 = new String[1];
                 ArrayHelper.initElement(info1, 0);
                 info1[0] = "";
                 tempStringArray1=info1;
                 ArrayHelper.append(tempStringArray1, "FileInfo Size: ", SBStrUtils.intToStr(FileInfo.getSize()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray1[0]);
                
        		 String[] tempStringArray2;
                 String[] info2 = new String[1];
                 ArrayHelper.initElement(info2, 0);
                 info2[0] = "";
                 tempStringArray2=info2;
                 ArrayHelper.append(tempStringArray2, "FileInfo UnixPermissions: ", SBStrUtils.intToStr(FileInfo.getUnixPermissions()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray2[0]);
        		 
        		 String[] tempStringArray3;
                 String[] info3 = new String[1];
                 ArrayHelper.initElement(info3, 0);
                 info3[0] = "";
                 tempStringArray3=info3;
                 ArrayHelper.append(tempStringArray3, "FileInfo FileType: ", SBStrUtils.intToStr(FileInfo.getFileType().fpcOrdinal()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray3[0]);
        		 
        		 String[] tempStringArray4;
                 String[] info4 = new String[1];
                 ArrayHelper.initElement(info4, 0);
                 info4[0] = "";
                 tempStringArray4=info4;
                 ArrayHelper.append(tempStringArray4, "FileInfo CreationDate: ", SBUtils.dateTimeToString(FileInfo.getCreationDate()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray4[0]);
         		 String[] tempStringArray5;
                 String[] info5 = new String[1];
                 ArrayHelper.initElement(info5, 0);
                 info5[0] = "";
                 tempStringArray5=info5;
                 ArrayHelper.append(tempStringArray5, "FileInfo ModificationDate: ", SBUtils.dateTimeToString(FileInfo.getModificationDate()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray5[0]);
        		 
        		 String[] tempStringArray6;
                 String[] info6 = new String[1];
                 ArrayHelper.initElement(info6, 0);
                 info6[0] = "";
                 tempStringArray6=info6;
                 ArrayHelper.append(tempStringArray6, "FileInfo Owner: ", FileInfo.getOwner());
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray6[0]);
        		 
        		 String[] tempStringArray7;
                 String[] info7 = new String[1];
                 ArrayHelper.initElement(info7, 0);
                 info7[0] = "";
                 tempStringArray7=info7;
                 ArrayHelper.append(tempStringArray7, "FileInfo Group: ", FileInfo.getGroup());
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray7[0]);
        		 
        		 String[] tempStringArray8;
                 String[] info8 = new String[1];
                 ArrayHelper.initElement(info8, 0);
                 info8[0] = "";
                 tempStringArray8=info8;
                 ArrayHelper.append(tempStringArray8, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray8[0]);
        	}
    }
    
    /**
     * Starts a listing. After the Before event (3 refuses with 104449), ErrorCode is preset to 0
     * and the chosen action is kept in FListAction for the item, completed and abort handlers.
     * With the adapter a directory or mask is enumerated into FDirList and a single file becomes
     * FDirListEntry; with action 2 OnFileList starts it.
     */
    public final void handleFTPSServerFileListRequest(EventSender Sender, TSBString Directory, TSBInteger ErrorCode) {
    	ListRequestVars vars = new ListRequestVars();
    	
    	TSBInteger FtpSrvAction = new TSBInteger();
    	
    	TElDumper dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray;
            String[] info = new String[1];
            ArrayHelper.initElement(info, 0);
            info[0] = "";
            tempStringArray=info;
            ArrayHelper.append(tempStringArray, "Directory: ", Directory.value);
            
    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", 
    				 tempStringArray[0]); 
    	}
    	
    	FRestartAt = 0;
    	TSBInteger.assign(1).fpcDeepCopy(FtpSrvAction);
    	TSBFTPSServerBeforeFileListEvent FtpSrvBeforeListEv;
    	FtpSrvBeforeListEv = FOnBeforeFileList;
    	
    	if (FtpSrvBeforeListEv.method.method != null) 
    	{
    		FtpSrvBeforeListEv.invoke(this, TSBString.assign(Directory), FtpSrvAction);
    		if (TSBInteger.equal(FtpSrvAction, 3)) 
    		{
    			TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
    			return;
    		}
    	}
    		
    	// From here ErrorCode stays 0 unless the adapter returns a code, so a path that is neither
    	// file nor directory answers 0 with an unstarted listing, which the item handler answers
    	// with 104448.
    	TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
    	FListAction = TSBInteger.assign(FtpSrvAction);
    	
    	if (!TSBInteger.equal(FtpSrvAction, 2)) 
    	{
    		String LocalPath, Wildcard;
    		boolean IsWildcard;
    		
    		// A leading -l option is stripped along with the spaces after it. Example: "-l /pub"
    		// becomes "/pub".
    		if (SBStrUtils.stringStartsWith(TSBString.assign(Directory), "-l"))
    		{
    			TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Directory), "-l", "")).fpcDeepCopy(Directory);
    			if (SBStrUtils.stringStartsWith(TSBString.assign(Directory), " "))
    			{
    				TSBString.assign(SBStrUtils.stringTrimStart(TSBString.assign(Directory))).fpcDeepCopy(Directory);
    			}
    		}
    		 
    		// A '*' past the first position makes the argument a mask inside the current directory
    		if (SBStrUtils.stringIndexOf(TSBString.assign(Directory), '*') < 1) 
    		{
    			LocalPath = localPathForPath(appendToCurrentDirectory(TSBString.assign(Directory)));
    			Wildcard = "*.*";
    			IsWildcard = false;
    		}
    		else 
    		{
    			// A mask always lists the current directory; the argument serves only as the mask.
    			LocalPath = localPathForPath(FCurrentDirectory);
    			Wildcard = TSBString.assign(Directory);
    			IsWildcard = true;
    		}
    				
    		// Enumeration runs for any mask and for an existing directory; only a plain argument
    		// that is not a directory is checked as a file.
    		if ((!FFileSystemAdapter.directoryExists(LocalPath)) && (IsWildcard == false)) 
    		{
    			if (FFileSystemAdapter.fileExists(LocalPath)) 
    			{
    				FDirListEntry = new TElVFSEntryInformation();
    				
    				// A failed entry lookup frees the scratch entry and leaves ErrorCode holding
    				// the adapter's code.
    				TSBInteger.assign(FFileSystemAdapter.getEntryInformation(LocalPath, FDirListEntry)).fpcDeepCopy(ErrorCode);
    				if (!TSBInteger.not_equal(ErrorCode, 0)) 
    				{
    					FListStarted = true;
    				}
    				else 
    				{
    					Object[] tempObjectArray;
    	                Object[] objInfo = new Object[1];
    	                objInfo[0] = FDirListEntry;
    	                tempObjectArray=objInfo;
    	                
    	                SBUtils.freeAndNil(tempObjectArray);
    	                FDirListEntry = (TElVFSEntryInformation) tempObjectArray[0];
    				}
    			}
    		}
    		else 
    		{
    			FDirList = new TElVFSEntryInformationList();
    			TSBInteger.assign(FFileSystemAdapter.enumDirectoryEntries(LocalPath, Wildcard, false, FDirList)).fpcDeepCopy(ErrorCode);
    			if (TSBInteger.equal(ErrorCode, 0)) 
    			{
    				// Masked listings drop directories; suppressDirectories relies on the nonzero
    				// count checked here.
    				if ((IsWildcard) && (FDirList.getCount() > 0))
    				{
    					suppressDirectories(vars, FDirList);
    				}

    				FListStarted = true;
    				FDirListIndex = 0;
    			}
    		}
    		
    		String[] pathHolder = new String[1];
    		ArrayHelper.initElement(pathHolder, 0);
    		pathHolder[0] = LocalPath;
    		SBUtils.releaseString(pathHolder);
    		String[] wildcardHolder = new String[1];
    		ArrayHelper.initElement(wildcardHolder, 0);
    		wildcardHolder[0] = Wildcard;
    		SBUtils.releaseString(wildcardHolder);
    	}
    	else 
    	{
    		TSBFTPSServerFileListEvent FtpSrvListEv;
    		FtpSrvListEv = FOnFileList;
        				
    			// Action 2: OnFileList decides; only an answer of 0 marks the listing started, so
    			// a failed start sends no item requests to OnFileListItem.
    			if (FtpSrvListEv.method.method == null) 
    			{
    				TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
    			}
    			else 
    			{
    				FtpSrvListEv.invoke(this, Directory, ErrorCode);
    				if (TSBInteger.equal(ErrorCode, 0))
    					FListStarted = true;
    			}
    		}
    		
    		dbgDumper = SBDumper.Dumper;
        	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
        	{
        		String[] tempStringArray1;
                String[] info1 = new String[1];
                ArrayHelper.initElement(info1, 0);
                info1[0] = "";
                tempStringArray1=info1;
                ArrayHelper.append(tempStringArray1, "Directory: ", Directory.value);
                dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", 
                				 tempStringArray1[0]);
        		
        		 String[] tempStringArray2;
                 String[] info2 = new String[1];
                 ArrayHelper.initElement(info2, 0);
                 info2[0] = "";
                 tempStringArray2=info2;
                 ArrayHelper.append(tempStringArray2, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", 
                				 tempStringArray2[0]);
        	}
    }
    
    
    /**
     * Deletes a file. The Before event can refuse with 104449 before the restart offset is
     * touched; then a read-only server answers 103443. With the adapter the resolved file must
     * exist (103426 if not) and the delete result becomes ErrorCode; with action 2 OnRemoveFile
     * does the work, or 103474 without a handler. The Result event runs on every path except
     * refusal.
     */
    public final void handleFTPSServerFileRemoveRequest(EventSender Sender, String Filename, TSBInteger ErrorCode) {
    	TSBInteger FtpSrvAction = new TSBInteger();
    	
    	TElDumper dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray;
            String[] info = new String[1];
            ArrayHelper.initElement(info, 0);
            info[0] = "";
            tempStringArray=info;
            ArrayHelper.append(tempStringArray, "Path: ", Filename);
            
    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", 
    				 tempStringArray[0]); 
    	}
    	
    	TSBInteger.assign(1).fpcDeepCopy(FtpSrvAction);
    	
        TSBFTPSServerBeforeRemoveFileEvent FtpSrvBeforeRemoveEv;
        FtpSrvBeforeRemoveEv = FOnBeforeRemoveFile;
        
        if (FtpSrvBeforeRemoveEv.method.method != null) 
        {
        	FtpSrvBeforeRemoveEv.invoke(this, Filename, FtpSrvAction);
        		if (TSBInteger.equal(FtpSrvAction, 3)) 
        		{
        			TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
        			return;
        		}	
        }
        
        // The restart offset is cleared only once the Before event has let the request through.
        FRestartAt = 0;
        if (!checkReadOnly(ErrorCode)) 
        {
	        // 104448 is preset; the adapter branch always overwrites it, while OnRemoveFile may
	        // leave it.
	        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
	
	        if (!TSBInteger.equal(FtpSrvAction, 2)) 
	        {
	        	String LocalFileName; 
	        	LocalFileName = localPathForPath(appendToCurrentDirectory(Filename));
	        	
	        	if (!FFileSystemAdapter.fileExists(LocalFileName)) 
	        	{
	        		TSBInteger.assign(103426).fpcDeepCopy(ErrorCode);
	        	}
	        	else 
	        	{
	        		TSBInteger.assign(FFileSystemAdapter.fileDelete(LocalFileName)).fpcDeepCopy(ErrorCode);
	        	}
	        }
	        else 
	        {
	        	TSBFTPSServerRemoveFileEvent FtpSrvRemoveEv;
	            FtpSrvRemoveEv = FOnRemoveFile;
	            if (FtpSrvRemoveEv.method.method == null)
	            {
	            	TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
	            }
	            else 
	            {
	                FtpSrvRemoveEv.invoke(this, Filename, ErrorCode);
	            }
	        }
        }
        
        TSBFTPSServerRemoveFileResultEvent FtpSrvRemoveResEv;
        FtpSrvRemoveResEv = FOnRemoveFileResult;
        
    	if (FtpSrvRemoveResEv.method.method != null) 
            FtpSrvRemoveResEv.invoke(this, Filename, ErrorCode);
    	
    	dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray2;
            String[] info2 = new String[1];
            ArrayHelper.initElement(info2, 0);
            info2[0] = "";
            tempStringArray2=info2;
            ArrayHelper.append(tempStringArray2, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", 
            				 tempStringArray2[0]);
    	}
    }
    
    /**
     * Renames a file. After the Before event (3 refuses with 104449) and the read-only check, the
     * adapter path resolves both names against the current directory and moves the file, using
     * fileMove's result as ErrorCode; action 2 hands both names, unresolved, to OnFileRename.
     */
    public final void handleFTPSServerFileRenameRequest(EventSender Sender, String OldName, String NewName, TSBInteger ErrorCode) {
    	
    		TSBInteger FtpSrvAction = new TSBInteger();
    	
	    	TElDumper dbgDumper = SBDumper.Dumper;
	    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
	    	{
	    		String[] tempStringArray;
	            String[] info = new String[1];
	            ArrayHelper.initElement(info, 0);
	            info[0] = "";
	            tempStringArray=info;
	            ArrayHelper.append(tempStringArray, "OldName: ", OldName);
	            
	    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", 
	    				 tempStringArray[0]); 
	    		 
	    		 String[] tempStringArray1;
	             String[] info1 = new String[1];
	             ArrayHelper.initElement(info1, 0);
	             info1[0] = "";
	             tempStringArray1=info1;
	             ArrayHelper.append(tempStringArray1, "NewName: ", NewName);
	             dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", 
	                				 tempStringArray1[0]);
	    	}
	    	
	    	TSBInteger.assign(1).fpcDeepCopy(FtpSrvAction);
	    	
            TSBFTPSServerBeforeFileRenameEvent FtpSrvBeforeRenameEv;
            FtpSrvBeforeRenameEv = FOnBeforeFileRename;
	        
	        if (FtpSrvBeforeRenameEv.method.method != null) 
	        {
	        	FtpSrvBeforeRenameEv.invoke(this, OldName, NewName, FtpSrvAction);
	        		if (TSBInteger.equal(FtpSrvAction, 3)) 
	        		{
	        			TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
	        			return;
	        		}
	        }
	        
        	FRestartAt = 0;
        	
        	if (!checkReadOnly(ErrorCode)) 
        	{
        		String LocalOldName, LocalNewName;
	        	
		        if (!TSBInteger.equal(FtpSrvAction, 2)) 
		        {
		        	LocalOldName = localPathForPath(appendToCurrentDirectory(OldName));
	        		LocalNewName = localPathForPath(appendToCurrentDirectory(NewName));
		        	TSBInteger.assign(FFileSystemAdapter.fileMove(LocalOldName, LocalNewName)).fpcDeepCopy(ErrorCode);
		        }
		        else 
		        {
		        	// ErrorCode is set to 0 before OnFileRename runs, so a handler that leaves it
		        	// alone reports success.
		        	TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
		        	TSBFTPSServerFileRenameEvent FtpSrvRenameEv;
		            FtpSrvRenameEv = FOnFileRename;
		            if (FtpSrvRenameEv.method.method == null) 
		            {
		            	TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
		            }
		            else 
		            {
		                FtpSrvRenameEv.invoke(this, OldName, NewName, ErrorCode);
		            }
		        }
        	}
	        
	        TSBFTPSServerFileRenameResultEvent FtpSrvRenameResultEv;
	        FtpSrvRenameResultEv = FOnFileRenameResult;
	        
        	if (FtpSrvRenameResultEv.method.method != null)
               FtpSrvRenameResultEv.invoke(this, OldName, NewName, ErrorCode);
        	
        	dbgDumper = SBDumper.Dumper;
        	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
        	{
        		String[] tempStringArray2;
                String[] info2 = new String[1];
                ArrayHelper.initElement(info2, 0);
                info2[0] = "";
                tempStringArray2=info2;
                ArrayHelper.append(tempStringArray2, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", 
                				 tempStringArray2[0]);
        	}
    }

    /**
     * <p>
     * Handles FileRetrieve request from client.
     * </p>
     *
     * @param Path Path of the file to be transferred.
     * @param ErrorCode Error code.
     */
    public final void handleFTPSServerFileRetrieveRequest(EventSender Sender, final String Path, TSBInteger ErrorCode) {
        // Opens the file a download reads from. The Before event receives the restart offset and
        // can refuse with 0x19801, which is 104449 as in the other handlers. The operation is
        // recorded as type 1 with the client's path. With the adapter the file opens in mode 1
        // denying writes; with action 2 OnFileRetrieve opens it. Success leaves FOpenedFile
        // non-null, which the data callbacks test.
        TSBInteger action = new TSBInteger();
        String s, curdir;
        TElDumper dmp = SBDumper.Dumper;

        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Path: ", Path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", msg[0]);
        }

        action.value = 1;

        if (FOnBeforeFileRetrieve.method.method != null) {
            FOnBeforeFileRetrieve.invoke(this, Path, FRestartAt, action);

            if (action.value == 3) {
                ErrorCode.value = 0x19801;
                return;
            }
        }

        // 0x19800 (104448) remains the result when the resolved local path is empty, or when the
        // open throws and the exception is swallowed.
        ErrorCode.value = 0x19800;
        FFileAction = TSBInteger.assign(action);
        FCurrOpType = 1;
        FCurrOpFilename = Path;

        if (action.value != 2) {
            s = appendToCurrentDirectory(Path);
            curdir = localPathForPath(s);

            if (((curdir) != null ? curdir.length() : 0) > 0) {
                try {
                    TElVFSOutputFileHandle handle = new TElVFSOutputFileHandle();
                    ErrorCode.value = FFileSystemAdapter.fileOpen(curdir, 1, TSBFileShareMode.ssmDenyWrite, handle);

                    if (ErrorCode.value == 0) {
                        FOpenedFile = handle.Handle;

                        // The restart offset is applied only when it is below the file size.
                        // Example: restart 1000 on a 5000-byte file seeks to 1000; restart 6000 on
                        // that file leaves the position where the open put it. The offset is
                        // cleared only after a successful open.
                        if (FRestartAt > 0)
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) > FRestartAt)
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);

                        FRestartAt = 0;
                    }
                }
                catch (Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex))
                        throw ex;
                }
            }
        }
        else if (FOnFileRetrieve.method.method == null) {
            ErrorCode.value = 0x19432;
        }
        else {
            FOnFileRetrieve.invoke(this, Path, FRestartAt, ErrorCode);

            if (ErrorCode.value == 0) {
                // FOpenedFile gets a new EventSender so the non-null checks in the data and
                // completion callbacks treat the file as open while OnReadFile supplies the bytes.
                FOpenedFile = new EventSender();
                FRestartAt = 0;
            }
        }

        if (FOnFileRetrieveResult.method.method != null)
            FOnFileRetrieveResult.invoke(this, Path, ErrorCode);

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", msg[0]);
        }
    }

    /**
     * <p>
     * Handles FileStore request from client.
     * </p>
     *
     * @param Path Path of the file to be transferred.
     * @param ErrorCode Error code.
     */
    public final void handleFTPSServerFileStoreRequest(EventSender Sender, final String Path, TSBInteger ErrorCode) {
        // Opens the file an upload writes to. After the Before event, which sees the restart
        // offset and the append flag, and the read-only check, the operation is recorded as type
        // 2. A missing file opens with mode 4; an existing one with 0x0012 for an upload from
        // offset 0 without append, or 0x0002 for an append or a restart. Action 2 passes the same
        // data to OnFileStore.
        TSBInteger action = new TSBInteger();
        String s, localfname;
        int openmode;
        TElDumper dmp = SBDumper.Dumper;

        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Path: ", Path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileStoreRequest", msg[0]);
        }

        action.value = 1;

        if (FOnBeforeFileStore.method.method != null) {
            FOnBeforeFileStore.invoke(this, Path, FRestartAt, FAppend, action);

            if (action.value == 3) {
                ErrorCode.value = 0x19801;
                return;
            }
        }

        if (!checkReadOnly(ErrorCode)) {
            ErrorCode.value = 0x19800;
            FFileAction = TSBInteger.assign(action);
            FCurrOpType = 2;
            FCurrOpFilename = Path;

            if (action.value != 2) {
                s = appendToCurrentDirectory(Path);
                localfname = localPathForPath(s);

                if (((localfname) != null ? localfname.length() : 0) > 0) {
                    try {
                        TElVFSOutputFileHandle handle = new TElVFSOutputFileHandle();

                        if (!FFileSystemAdapter.fileExists(localfname))
                            ErrorCode.value = FFileSystemAdapter.fileOpen(localfname, 4, TSBFileShareMode.ssmExclusive, handle);
                        else {
                            if (!FAppend && (FRestartAt == 0)) openmode = 0x0012;
                            else openmode = 0x0002;

                            ErrorCode.value = FFileSystemAdapter.fileOpen(localfname, openmode, TSBFileShareMode.ssmExclusive, handle);
                        }

                        FOpenedFile = handle.Handle;

                        if (ErrorCode.value == 0) {
                            // Position after the open: the restart offset when it is below the
                            // file size, otherwise the end. Example: restart 1000 on a 5000-byte
                            // file seeks to 1000; a new, empty file with offset 0 seeks to its
                            // end, position 0.
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) > FRestartAt)
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);
                            else
                                FFileSystemAdapter.fileSeek(FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);

                            FRestartAt = 0;
                        }
                    }
                    catch (Exception ex) {
                        if (SBBaseClasses.defaultExceptionHandler(ex))
                            throw ex;

                        // A swallowed exception resets ErrorCode to 0x19800, so a partly completed
                        // open is not reported as success.
                        ErrorCode.value = 0x19800;
                    }
                }
            }
            else if (FOnFileStore.method.method == null)
                ErrorCode.value = 0x19432;
            else {
                FOnFileStore.invoke(this, Path, FRestartAt, FAppend, ErrorCode);

                if (ErrorCode.value == 0) {
                    // As with retrieve, a new EventSender marks the file open so OnWriteFile
                    // receives the uploaded chunks.
                    FOpenedFile = new EventSender();
                    FRestartAt = 0;
                }
            }
        }

        if (FOnFileStoreResult.method.method != null)
            FOnFileStoreResult.invoke(this, Path, ErrorCode);

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileStoreRequest", msg[0]);
        }
    }

    /**
     * <p>
     * Handles MakeDirectory request from client.
     * </p>
     *
     * @param Directory Directory path.
     * @param ErrorCode Error code.
     */
    public final void handleFTPSServerMakeDirectoryRequest(EventSender Sender, TSBString Directory, TSBInteger ErrorCode) {
        // Creates a directory. After the Before event and the read-only check, ErrorCode starts at
        // 0. The adapter path resolves the name, writes the resolved virtual path back into
        // Directory so the Result event and the protocol object see it, and returns the adapter's
        // code. A name that resolves to "", a ".." above the root, creates nothing and reports 0.
        TSBInteger action = new TSBInteger();
        String s;
        TElDumper dmp = SBDumper.Dumper;

        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Directory: ", Directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerMakeDirectoryRequest", msg[0]);
        }

        action.value = 1;

        if (FOnBeforeMakeDirectory.method.method != null) {
            FOnBeforeMakeDirectory.invoke(this, TSBString.assign(Directory), action);

            if (action.value == 3) {
                ErrorCode.value = 0x19801;
                return;
            }
        }

        FRestartAt = 0;

        if (!checkReadOnly(ErrorCode)) {
            ErrorCode.value = 0;

            if (action.value != 2) {
                s = appendToCurrentDirectory(TSBString.assign(Directory));

                if ((s != null ? s.length() : 0) > 0) {
                    // Only the adapter path rewrites Directory; with action 2 OnMakeDirectory
                    // receives the name as the client sent it.
                    Directory.value = s;
                    s = localPathForPath(Directory.value);

                    if ((s != null ? s.length() : 0) > 0) {
                        ErrorCode.value = FFileSystemAdapter.directoryMake(s);
                    }
                }
            }
            else if (FOnMakeDirectory.method.method == null)
                ErrorCode.value = 0x19432;
            else {
                FOnMakeDirectory.invoke(this, Directory, ErrorCode);
            }
        }

        if (FOnMakeDirectoryResult.method.method != null)
            FOnMakeDirectoryResult.invoke(this, TSBString.assign(Directory), ErrorCode);

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Directory: ", Directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerMakeDirectoryRequest", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initElement(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat(msg1, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerMakeDirectoryRequest", msg1[0]);
        }
    }

    /**
     * <p>
     * Resets the restart offset and clears the client certificate chain.
     * </p>
     */
    public final void handleFTPSServerOpen(EventSender Sender) {
        FRestartAt = 0;
        FClientChain.clear();
    }

    /**
     * <p>
     * Handles PassiveMode request from client.
     * </p>
     *
     * @param Address Where to put server address for client connection (if success).
     * @param Port Where to put server port for client connection (if success).
     * @param Success Where to put result (is server started or not).
     */
    public final void handleFTPSServerPassiveModeRequest(EventSender Sender, TSBString Address, TSBInteger Port, TSBBoolean Success) {
        // Answers a passive mode request with a new IPv4 listener on FListenAddress inside the
        // configured port range; on success Port holds the bound port and Success is true.
        TElDumper dmp;

        // Any earlier listener is freed first, so only the latest passive request keeps one.
        Success.value = false;
        if (FDataListeningSocket != null) {
            Object[] tmp = new Object[1];
            tmp[0] = FDataListeningSocket;
            SBUtils.freeAndNil(tmp);
            FDataListeningSocket = (TElSocket)tmp[0];
        }

        FDataListeningSocket = new TElSocket();
        FDataListeningSocket.getListenBinding().setLocalIntfAddress(FListenAddress);
        FDataListeningSocket.getListenBinding().setPort(0);
        FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
        FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
        FDataListeningSocket.setUseIPv6(false);
        FDataListeningSocket.getListenBinding().setDualStack(FOwner.FSocketSettings.getDualStack());

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ListenAddress: ", FListenAddress);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initElement(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat(msg1, "DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initElement(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat(msg2, "DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg2[0]);
        }

        try {
            if (FDataListeningSocket.bind() != 0)
                throw new EElSimpleFTPSServerError("Failed to bind server socket");

            if (FDataListeningSocket.listen() != 0)
                throw new EElSimpleFTPSServerError("Failed to bind server socket");

            Port.value = FDataListeningSocket.getBoundPort();

            if (((FPassiveModeAddress) != null ? FPassiveModeAddress.length() : 0) <= 0) {
                if (ArrayHelper.compare(FDataListeningSocket.getBoundAddress(), "0.0.0.0") != 0)
                    Address.value = FDataListeningSocket.getBoundAddress();
                else Address.value = FSocket.getBoundAddress();
            }
            else Address.value = FPassiveModeAddress;

            Success.value = true;
        }
        catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex))
                throw ex;

            // An exception the default handler does not claim terminates this thread, with Success
            // still false.
            terminate();
            return;
        }

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Address: ", Address.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initElement(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat(msg1, "Port: ", SBStrUtils.intToStr(Port.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initElement(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat(msg2, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg2[0]);
        }
    }

    /**
     * Decides a login. An anonymous name with anonymous access allowed starts as allowed. Other
     * names are looked up in the owner's user list under its lock; a found user's password
     * decides, and its base path and nonzero speed limits are applied whether or not the password
     * matched. OnAuthAttempt then has the last word. An accepted login without an adapter gets a
     * clone of the owner's current adapter rooted at FRootDirectory, owned by this session.
     */
    public final void handleFTPSServerPasswordAuth(EventSender sender, String username, String password, TSBBoolean allowed) throws CloneNotSupportedException {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Login: ", username);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "Password: ", SBUtils.stringOfChar('*', password == null ? 0 : password.length()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", line2[0]);
        }
        // The name is lower-cased before the comparison, so Anonymous and ANONYMOUS match as well.
        if (this.getAllowAnonymous() && SBUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0) {
            TSBBoolean.assign(true).fpcDeepCopy(allowed);
            if (this.FOnAuthAttempt.method.method != null) {
                this.FOnAuthAttempt.invoke(this, username, password, allowed);
            }
            if (TSBBoolean.assign(allowed)) {
                this.FAnonymousLogin = true;
            }
        } else {
            // The lock is released in finally, so a throwing password check cannot leave the user
            // list locked.
            this.FOwner.getUsers().lock();
            try {
                TElFTPSUser user = this.FOwner.getUsers().findFTPSUser(username);
                if (user == null) {
                    TSBBoolean.assign(false).fpcDeepCopy(allowed);
                } else {
                    TSBBoolean.assign(user.isValidPassword(password)).fpcDeepCopy(allowed);
                    if (!SBStrUtils.stringIsEmpty(user.getBasePath())) {
                        this.setRootDirectory(user.getBasePath());
                    }
                    if (user.getIncomingSpeedLimit() != 0) {
                        this.setIncomingSpeedLimit(user.getIncomingSpeedLimit());
                    }
                    if (user.getOutgoingSpeedLimit() != 0) {
                        this.setOutgoingSpeedLimit(user.getOutgoingSpeedLimit());
                    }
                }
            }
            finally {
                this.FOwner.getUsers().unlock();
            }
            if (this.FOnAuthAttempt.method.method != null) {
                this.FOnAuthAttempt.invoke(this, username, password, allowed);
            }
            this.FAnonymousLogin = false;
        }
        // The root directory must already be set here: it reaches the clone as its base path only
        // at this point, while setRootDirectory updates an adapter that already exists directly.
        if (TSBBoolean.and(allowed, this.FFileSystemAdapter == null)) {
            this.FFileSystemAdapter = (TElCustomFileSystemAdapter)this.FOwner.currentFSAdapter().clone();
            this.FFileSystemAdapter.setBasePath(this.FRootDirectory);
            this.FReleaseFileSystemAdapter = true;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", line[0]);
        }
    }

    /**
     * Returns OnRemoteDecrypt's result, or an empty array when no handler is set.
     */
    public final byte[] handleFTPSServerRemoteDecrypt(EventSender sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] decrypted = new byte[0];
        if (this.FOnRemoteDecrypt.method.method != null) {
            decrypted = this.FOnRemoteDecrypt.invoke(this, keyMaterial, crypto, data);
        }
        return decrypted;
    }

    /**
     * Returns OnRemoteSign's result, or an empty array when no handler is set.
     */
    public final byte[] handleFTPSServerRemoteSign(EventSender sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] signature = new byte[0];
        if (this.FOnRemoteSign.method.method != null) {
            signature = this.FOnRemoteSign.invoke(this, keyMaterial, crypto, data);
        }
        return signature;
    }

    /**
     * Removes a directory. After the Before event (3 refuses with 104449) and the read-only check,
     * the adapter path removes the resolved directory, answering 103427 when the mapped path is
     * empty or not an existing directory; action 2 hands the request to OnRemoveDirectory, or
     * 103474 without a handler.
     */
    public final void handleFTPSServerRemoveDirectoryRequest(EventSender sender, TSBString directory, TSBInteger errorCode) {
        TSBInteger cont = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", line[0]);
        }
        TSBInteger.assign(1).fpcDeepCopy(cont);
        if (this.FOnBeforeRemoveDirectory.method.method != null) {
            this.FOnBeforeRemoveDirectory.invoke(this, TSBString.assign(directory), cont);
            if (TSBInteger.equal(cont, 3)) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        this.FRestartAt = 0L;
        if (!this.checkReadOnly(errorCode)) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (TSBInteger.equal(cont, 2)) {
                if (this.FOnRemoveDirectory.method.method != null) {
                    this.FOnRemoveDirectory.invoke(this, directory, errorCode);
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
            } else {
                String path = this.appendToCurrentDirectory(TSBString.assign(directory));
                // If the path resolves to empty, errorCode stays 0.
                if ((path == null ? 0 : path.length()) > 0) {
                    path = this.localPathForPath(path);
                    if ((path == null ? 0 : path.length()) > 0 && this.FFileSystemAdapter.directoryExists(path)) {
                        TSBInteger.assign(this.FFileSystemAdapter.directoryRemove(path)).fpcDeepCopy(errorCode);
                    } else {
                        TSBInteger.assign(103427).fpcDeepCopy(errorCode);
                    }
                }
            }
        }
        if (this.FOnRemoveDirectoryResult.method.method != null) {
            this.FOnRemoveDirectoryResult.invoke(this, TSBString.assign(directory), errorCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", line2[0]);
        }
    }

    /**
     * Stores the restart offset and always allows it. Most other request handlers reset FRestartAt
     * to 0, so the offset reaches a retrieve or store only if no such request comes in between.
     */
    public final void handleFTPSServerRestartTransferRequest(EventSender sender, long startFrom, TSBBoolean allowed) {
        this.FRestartAt = startFrom;
        TSBBoolean.assign(true).fpcDeepCopy(allowed);
    }

    /**
     * Passes the site command to OnSiteCommand after clearing the restart offset; the handler sets
     * errorCode and response by reference.
     */
    public final void handleFTPSServerSiteCommand(EventSender sender, String command, TSBInteger errorCode, TSBString response) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Parameters: ", command);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", line[0]);
        }
        this.FRestartAt = 0L;
        if (this.FOnSiteCommand.method.method != null) {
            this.FOnSiteCommand.invoke(this, command, errorCode, response);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "Response: ", response.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", line2[0]);
        }
    }

    /**
     * Answers every status request with the text OK and clears the restart offset.
     */
    public final void handleFTPSServerStatusRequest(EventSender sender, TSBString statusString) {
        this.FRestartAt = 0L;
        TSBString.assign("OK").fpcDeepCopy(statusString);
    }

    /**
     * Closes the file of a finished transfer: through the adapter for any action but 2, otherwise
     * by reporting to OnTransferCompleted, whose nonzero code, or 103474 without a handler, is
     * thrown. OnTransferCompletedResult fires after a close that did not throw. Nothing happens
     * when no file is open, so a second completion for the same transfer has no effect.
     */
    public final void handleFTPSServerTransferCompleted(EventSender sender) {
        TSBInteger errorCode = new TSBInteger();
        if (this.FOpenedFile != null) {
            if (this.FFileAction != 2) {
                this.FFileSystemAdapter.fileClose(this.FOpenedFile);
                this.FOpenedFile = null;
            } else {
                this.FOpenedFile = null;
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                if (this.FOnTransferCompleted.method.method != null) {
                    this.FOnTransferCompleted.invoke(this, errorCode);
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
            if (this.FOnTransferCompletedResult.method.method != null) {
                this.FOnTransferCompletedResult.invoke(this);
            }
        }
    }

    /**
     * Writes one uploaded chunk to the open file, through fileWrite or, for action 2, OnWriteFile;
     * any nonzero code throws. With no file open the chunk is not written anywhere.
     */
    public final void handleFTPSServerTransferDataAvailable(EventSender sender, byte[] buffer) {
        TSBInteger errorCode = new TSBInteger();
        if (this.FOpenedFile != null) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", buffer, 0, buffer == null ? 0 : buffer.length);
            }
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (this.FFileAction != 2) {
                this.FFileSystemAdapter.fileWrite(this.FOpenedFile, buffer, 0, buffer == null ? 0 : buffer.length, errorCode);
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            } else {
                if (this.FOnWriteFile.method.method != null) {
                    this.FOnWriteFile.invoke(this, buffer, errorCode);
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
        }
    }

    /**
     * Supplies the next chunk of a download. With the adapter it reads up to maxSize bytes and
     * signals the protocol object that the data is finished once the read position reaches the
     * file size. With action 2 OnReadFile fills the buffer, and a 0-byte answer ends the transfer.
     * With no file open, bytesWritten is 0.
     */
    public final void handleFTPSServerTransferDataNeeded(EventSender sender, byte[] buffer, int maxSize, TSBInteger bytesWritten) {
        TSBInteger errorCode = new TSBInteger();
        if (this.FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (this.FFileAction != 2) {
                // The spool holds data not yet sent; at 262144 bytes or more nothing is read.
                // Example: with 300000 bytes spooled this call reports 0 bytes, and reading
                // resumes once execute has sent enough to drop below 262144.
                if (this.FDataSpoolLen >= 262144) {
                    TSBInteger.assign(0).fpcDeepCopy(bytesWritten);
                } else {
                    TSBInteger.assign(this.FFileSystemAdapter.fileRead(this.FOpenedFile, buffer, 0, maxSize, errorCode)).fpcDeepCopy(bytesWritten);
                    if (TSBInteger.not_equal(errorCode, 0)) {
                        throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", TSBInteger.assign(errorCode));
                    }
                    // The end is detected by comparing position with size after the read, so an
                    // adapter download ends on the call that reads the last byte rather than on a
                    // later empty read.
                    if (this.FFileSystemAdapter.fileGetSize(this.FOpenedFile) == this.FFileSystemAdapter.fileGetPosition(this.FOpenedFile)) {
                        this.FFTPSServer.transferDataFinished();
                    }
                }
            } else {
                if (this.FOnReadFile.method.method != null) {
                    this.FOnReadFile.invoke(this, buffer, maxSize, bytesWritten, errorCode);
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", TSBInteger.assign(errorCode));
                }
                // For event transfers the only end signal is a 0-byte answer from OnReadFile.
                if (TSBInteger.equal(bytesWritten, 0)) {
                    this.FFTPSServer.transferDataFinished();
                }
            }
        } else {
            TSBInteger.assign(0).fpcDeepCopy(bytesWritten);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", buffer, 0, maxSize);
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "MaxSize: ", SBStrUtils.intToStr(maxSize));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "Written: ", SBStrUtils.intToStr(bytesWritten.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", line2[0]);
        }
    }

    /**
     * Passed straight through; the handler can set cancel.
     */
    public final void handleFTPSServerTransferProgress(EventSender sender, long bytesTransferred, long bytesTotal, TSBBoolean cancel) {
        if (this.FOnTransferProgress.method.method != null) {
            this.FOnTransferProgress.invoke(this, bytesTransferred, bytesTotal, cancel);
        }
    }

    /**
     * Accepts every user name; the decision is made later in handleFTPSServerPasswordAuth. A
     * password is required for every name except anonymous, for which passwordRequired is set to
     * the AllowAnonymous flag.
     */
    public final void handleFTPSServerUsernameReceived(EventSender sender, String username, TSBBoolean passwordRequired, TSBBoolean allowed) {
        if (SBUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0) {
            TSBBoolean.assign(this.getAllowAnonymous()).fpcDeepCopy(passwordRequired);
        } else {
            TSBBoolean.assign(true).fpcDeepCopy(passwordRequired);
        }
        TSBBoolean.assign(true).fpcDeepCopy(allowed);
    }

    /**
     * Answers a working directory request with the current virtual directory and error 0, clearing
     * the restart offset.
     */
    public final void handleFTPSServerWorkingDirectoryRequest(EventSender sender, TSBString directory, TSBInteger errorCode) {
        this.FRestartAt = 0L;
        TSBString.assign(this.FCurrentDirectory).fpcDeepCopy(directory);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
    }

    /**
     * Turns a client path into the adapter's form. It is resolved again with
     * appendToCurrentDirectory, which leaves absolute normalized paths unchanged and turns "" into
     * the current directory, then every '/' is replaced with the adapter's path separator.
     * Example: "/pub/a.txt" with separator '\' becomes "\pub\a.txt".
     */
    public final String localPathForPath(String virtualPath) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Path: ", virtualPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", line[0]);
        }
        virtualPath = this.appendToCurrentDirectory(virtualPath);
        // A non-empty path needs FFileSystemAdapter, which login sets if nothing else did.
        if ((virtualPath == null ? 0 : virtualPath.length()) > 0) {
            int sz = virtualPath == null ? 0 : virtualPath.length();
            if (sz >= 1) {
                int i = 0;
                // replace every '/' (1-based position i) with the adapter's path separator
                do {
                    ++i;
                    if (virtualPath.charAt(i - 1) != '/') continue;
                    // setChar takes the 1-based position i, matching the charAt(i - 1) test above.
                    virtualPath = ArrayHelper.setChar(virtualPath, i, this.FFileSystemAdapter.getPathSeparator());
                } while (sz > i);
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Result: ", virtualPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", line[0]);
        }
        return virtualPath;
    }

	// Active mode connects out to the client's data port; passive mode accepts on the listening socket.
	public final void  openDataConnection()
	{
		TSBObject o;

		o = new TSBObject();
		// Active mode: a new socket takes the owner's socket settings and IPv6 choice, the
		// session's speed limits and outgoing binding, and connects with FSocketTimeout.
		if (!FFTPSServer.getPassiveMode())
		{
			FDataSocket = new TElSocket();
			FDataSocket.applySettings(FOwner.getSocketSettings());
			FDataSocket.setUseIPv6(FOwner.getUseIPv6());
			// An empty or null client address, AutoAdjustPortAddress being on, or a client address
			// other than the control connection's remote IP makes the data connection go to that
			// remote IP.
			if (((null == FDataAddress) ? 0 : FDataAddress.length()) <= 0 || getAutoAdjustPortAddress() || !FDataAddress.equals(FSocket.getRemoteIPAddress()))
			{
				FDataSocket.setAddress(FSocket.getRemoteIPAddress());
			}
			else
				FDataSocket.setAddress(FDataAddress);
			FDataSocket.setPort(FDataPort);
			FDataSocket.setIncomingSpeedLimit(FIncomingSpeedLimit);
			FDataSocket.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
			FDataSocket.setOutgoingLocalBinding(FLocalBinding);
			// result starts at -1, so a connect that throws counts as a failure and the socket is
			// freed, leaving FDataSocket null.
			int result = -1;
			try
			{
				result = FDataSocket.connect(FSocketTimeout);
			}
			catch (Throwable e) {}
			if (result != 0)
			{
				Object[] dummy = {FDataSocket};
				SBUtils.freeAndNil(dummy);
				FDataSocket = (TElSocket) dummy[0];
			}
		}
		else
		{
			// Passive mode: one accept on the listener; when o.value comes back null, FDataSocket
			// stays null and the connection is still pending.
			if (null != FDataListeningSocket)
			{
				FDataListeningSocket.accept(1, o);
				FDataSocket = (TElSocket) o.value;
				if (null != FDataSocket)
				{
					FDataSocket.setIncomingSpeedLimit(FIncomingSpeedLimit);
					FDataSocket.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
					FDataSocket.applySettings(FOwner.getSocketSettings());
					// With the global quick-disposal flag set, the listener is freed after its
					// first accepted connection, so it serves that one only.
					if (SBSimpleFTPSServer.G_FTPQuickListeningSocketDisposal)
					{
						Object[] dummy = {FDataListeningSocket};
						SBUtils.freeAndNil(dummy);
						FDataListeningSocket = (TElSocket) dummy[0];
					}
				}
			}
		}
		// Any earlier deferred close is cancelled so it cannot close the socket just opened.
		FCloseDataConnection = false;
	}

	/**
	 * Typed MethodPointer whose invoke passes a socket and an owner and casts the result to a
	 * session thread.
	 */
	public final static class VirtualClassMethod1 extends MethodPointer
	{
		public VirtualClassMethod1() { super(); }
		public VirtualClassMethod1(Object target, String methodName, Class[] parameterTypes) { super(target, methodName, parameterTypes); }
		public VirtualClassMethod1(ClassTypeDescriptor descriptor) { super(descriptor); }

		public final TElSimpleFTPSServerSessionThread invoke(TElSocket socket, TElSimpleFTPSServer owner)
		{
			return (TElSimpleFTPSServerSessionThread)invokeObjectFunc(new Object[]{socket, owner});
		}
	}

	/**
	 * Typed MethodPointer whose invoke passes one boolean and casts the result to a session
	 * thread.
	 */
	public final static class VirtualClassMethod2 extends MethodPointer
	{
		public VirtualClassMethod2() { super(); }
		public VirtualClassMethod2(Object target, String methodName, Class[] parameterTypes) { super(target, methodName, parameterTypes); }
		public VirtualClassMethod2(ClassTypeDescriptor descriptor) { super(descriptor); }

		public final TElSimpleFTPSServerSessionThread invoke(boolean autoPortAdjust)
		{
			return (TElSimpleFTPSServerSessionThread)invokeObjectFunc(new Object[]{autoPortAdjust});
		}
	}

	// Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Read by the user name and password handlers when a login arrives, so it affects the next
	 * login.
	 */
	public void setAllowAnonymous(boolean value)
	{
		FAllowAnonymous = value;
	}
;
	/**
	 * Read by openDataConnection each time an active-mode data connection is made.
	 */
	public void setAutoAdjustPortAddress(boolean value)
	{
		FAutoAdjustPortAddress = value;
	}
;
	/**
	 * Trims the path with pathTrim and falls back to "/" when nothing remains; the value is
	 * neither resolved nor checked against the adapter.
	 */
	public final void setCurrentDirectory(String path)
	{
		FCurrentDirectory = SBStrUtils.pathTrim(path);
		if (((null == FCurrentDirectory) ? 0 : FCurrentDirectory.length()) == 0)
			FCurrentDirectory = "/";
	}
;
	public void setDataPortRangeFrom(int value)
	{
		FDataPortRangeFrom = value;
	}
;
	public void setDataPortRangeTo(int value)
	{
		FDataPortRangeTo = value;
	}
;
	/**
	 * Only stores the adapter: its base path and FReleaseFileSystemAdapter are left as they are,
	 * so ownership is set separately. Login clones the owner's adapter only while this field is
	 * null.
	 */
	public void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}
;
	/**
	 * 0 turns off the limit before the first command; it is read on every pass of the execute
	 * loop.
	 */
	public void setHandshakeTimeout(int value)
	{
		FHandshakeTimeout = value;
	}
;
	/**
	 * Applied when a data socket is opened; a login for a user with a nonzero limit overwrites it.
	 */
	public void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
	}
;
	/**
	 * Used only by handleFTPSServerPassiveModeRequest for the listener's local interface.
	 */
	public void setListenAddress(String value)
	{
		FListenAddress = value;
	}
;
	/**
	 * Assigns value into the existing FLocalBinding object, so the field must exist; the socket
	 * constructor creates it.
	 */
	public final void setLocalBinding(TElClientSocketBinding value)
	{
		FLocalBinding.assign(value);
	}
;
	/**
	 * Writes handler into the existing FOnAuthAttempt object instead of replacing the field; each
	 * setOn* method below stores its handler the same way.
	 */
	public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent handler)
	{
		handler.fpcDeepCopy(FOnAuthAttempt);
	}
;
	/**
	 * Runs before a directory change with action preset to 1; 3 refuses and 2 hands the change to
	 * OnChangeDirectory.
	 */
	public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeChangeDirectory);
	}
;
	/**
	 * Receives the listing argument before any -l stripping; its action also decides who serves
	 * the item and close calls.
	 */
	public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileList);
	}
;
	/**
	 * Receives both names as the client sent them, before the restart offset is cleared and before
	 * the read-only check.
	 */
	public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileRename);
	}
;
	/**
	 * Receives the pending restart offset along with the path, before the open.
	 */
	public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileRetrieve);
	}
;
	/**
	 * Receives the restart offset and the append flag; a refusal leaves FAppend handling to the
	 * append handler's finally block.
	 */
	public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileStore);
	}
;
	/**
	 * Runs before the read-only check, so a refusal here answers 104449 even on a read-only
	 * server.
	 */
	public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeMakeDirectory);
	}
;
	public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeRemoveDirectory);
	}
;
	/**
	 * Runs before the restart offset is cleared and before the read-only check.
	 */
	public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeRemoveFile);
	}
;
	/**
	 * A refusal here skips both the adapter lookup and OnRequestFileInfoResult.
	 */
	public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeRequestFileInfo);
	}
;
	/**
	 * Can rewrite the reply code and text; the logged values are the ones it leaves.
	 */
	public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeSendReply);
	}
;
	/**
	 * Without a handler every client certificate result stays cvInvalid with reason 0.
	 */
	public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent handler)
	{
		handler.fpcDeepCopy(FOnCertificateValidate);
	}
;
	/**
	 * On success the directory string this handler leaves becomes FCurrentDirectory as is, and
	 * later relative paths are resolved against it.
	 */
	public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnChangeDirectory);
	}
;
	public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent handler)
	{
		handler.fpcDeepCopy(FOnChangeDirectoryResult);
	}
;
	/**
	 * Fired before cleanup, while the sockets and protocol object still exist.
	 */
	public void setOnClose(TNotifyEvent handler)
	{
		handler.fpcDeepCopy(FOnClose);
	}
;
	/**
	 * Receives each processed command and its error code after the ">>>" line has been logged.
	 */
	public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent handler)
	{
		handler.fpcDeepCopy(FOnCommandProcessed);
	}
;
	public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent handler)
	{
		handler.fpcDeepCopy(FOnCommandReceived);
	}
;
	/**
	 * Called only for commands the protocol object does not handle itself; processed is passed by
	 * reference.
	 */
	public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent handler)
	{
		handler.fpcDeepCopy(FOnCommandUnhandled);
	}
;
	/**
	 * Fired only for exceptions the default handler does not rethrow, just before the control
	 * socket is closed.
	 */
	public void setOnException(TSBFTPSServerExceptionEvent handler)
	{
		handler.fpcDeepCopy(FOnException);
	}
;
	/**
	 * Without a handler every allocation size is allowed.
	 */
	public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent handler)
	{
		handler.fpcDeepCopy(FOnFileAllocate);
	}
;
	/**
	 * Starts an action-2 listing; only an answer of 0 marks it started.
	 */
	public void setOnFileList(TSBFTPSServerFileListEvent handler)
	{
		handler.fpcDeepCopy(FOnFileList);
	}
;
	/**
	 * Ends an action-2 listing on completion or abort; a nonzero code, or no handler at all, makes
	 * the caller throw.
	 */
	public void setOnFileListClose(TSBFTPSServerFileListCloseEvent handler)
	{
		handler.fpcDeepCopy(FOnFileListClose);
	}
;
	/**
	 * Called once per entry of an action-2 listing until completion or abort.
	 */
	public void setOnFileListItem(TSBFTPSServerFileListItemEvent handler)
	{
		handler.fpcDeepCopy(FOnFileListItem);
	}
;
	/**
	 * ErrorCode is preset to 0 before this handler runs.
	 */
	public void setOnFileRename(TSBFTPSServerFileRenameEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRename);
	}
;
	public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRenameResult);
	}
;
	/**
	 * On 0 the session marks a file open, and the download then reads from OnReadFile.
	 */
	public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRetrieve);
	}
;
	public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRetrieveResult);
	}
;
	/**
	 * Receives the restart offset and the append flag; on 0 the upload then writes through
	 * OnWriteFile.
	 */
	public void setOnFileStore(TSBFTPSServerFileStoreEvent handler)
	{
		handler.fpcDeepCopy(FOnFileStore);
	}
;
	public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileStoreResult);
	}
;
	/**
	 * Receives the directory name unresolved, as the client sent it.
	 */
	public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnMakeDirectory);
	}
;
	public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent handler)
	{
		handler.fpcDeepCopy(FOnMakeDirectoryResult);
	}
;
	/**
	 * Fills download buffers for action 2; a 0-byte answer ends the transfer and a nonzero code
	 * throws.
	 */
	public void setOnReadFile(TSBFTPSServerReadFileEvent handler)
	{
		handler.fpcDeepCopy(FOnReadFile);
	}
;
	/**
	 * Without a handler the decrypt callback returns an empty array.
	 */
	public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoteDecrypt);
	}
;
	public void setOnRemoteSign(TSBSSLRemoteSignEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoteSign);
	}
;
	/**
	 * errorCode is preset to 0 before this handler runs.
	 */
	public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveDirectory);
	}
;
	public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveDirectoryResult);
	}
;
	/**
	 * errorCode is preset to 104448 before this handler runs.
	 */
	public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveFile);
	}
;
	public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveFileResult);
	}
;
	/**
	 * Fills fileInfo for action 2; with no handler the request fails with 103474.
	 */
	public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent handler)
	{
		handler.fpcDeepCopy(FOnRequestFileInfo);
	}
;
	public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent handler)
	{
		handler.fpcDeepCopy(FOnRequestFileInfoResult);
	}
;
	/**
	 * SITE requests reach only this handler; nothing else in the session interprets them.
	 */
	public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent handler)
	{
		handler.fpcDeepCopy(FOnSiteCommand);
	}
;
	/**
	 * Called with an error code preset to 0 from the completion, data-connection-close and abort
	 * handlers; a nonzero code or no handler makes the caller throw.
	 */
	public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent handler)
	{
		handler.fpcDeepCopy(FOnTransferCompleted);
	}
;
	public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent handler)
	{
		handler.fpcDeepCopy(FOnTransferCompletedResult);
	}
;
	/**
	 * Receives progress figures and may set cancel.
	 */
	public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent handler)
	{
		handler.fpcDeepCopy(FOnTransferProgress);
	}
;
	/**
	 * Receives each uploaded chunk for action 2; a nonzero code throws.
	 */
	public void setOnWriteFile(TSBFTPSServerWriteFileEvent handler)
	{
		handler.fpcDeepCopy(FOnWriteFile);
	}
;
	/**
	 * Same as setLocalBinding; the binding is used by active-mode data connections.
	 */
	public final void setOutgoingLocalBinding(TElClientSocketBinding value)
	{
		setLocalBinding(value);
	}
;
	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
	}
;
	/**
	 * Only handleFTPSServerPassiveModeRequest reports it; the extended passive handler returns a
	 * port alone.
	 */
	public void setPassiveModeAddress(String value)
	{
		FPassiveModeAddress = value;
	}
;
	/**
	 * Decides whether cleanup frees the adapter; login sets it to true for the adapter it clones.
	 */
	public void setReleaseFileSystemAdapter(boolean value)
	{
		FReleaseFileSystemAdapter = value;
	}
;
	/**
	 * Trims and stores the root and passes it on as base path when an adapter exists; without one
	 * it is applied when login clones an adapter.
	 */
	public final void setRootDirectory(String path)
	{
		FRootDirectory = SBStrUtils.pathTrim(path);
		if (null != FFileSystemAdapter)
			FFileSystemAdapter.setBasePath(FRootDirectory);
	}
;
	/**
	 * Stored only; the session logic here never reads it.
	 */
	public void setSessionId(long value)
	{
		FSessionId = value;
	}
;
	/**
	 * Checked on every pass of the execute loop against the time since the last activity; 0
	 * disables it.
	 */
	public void setSessionTimeout(int value)
	{
		FSessionTimeout = value;
	}
;
	/**
	 * Used only as the connect timeout for active-mode data connections.
	 */
	public void setSocketTimeout(int value)
	{
		FSocketTimeout = value;
	}
}
