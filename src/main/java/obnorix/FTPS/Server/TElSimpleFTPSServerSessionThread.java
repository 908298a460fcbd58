/*
 * Runs one FTPS session on its own thread. The socket constructor binds the TElFTPSServer
 * callbacks to this object's handle* methods by name. execute then opens that server and loops: it
 * drains the control and data spools through the sockets and checks timeouts, until the server
 * goes inactive, the thread is terminated, a timeout fires or a control send fails. Request
 * handlers turn protocol requests into file system adapter calls; when a Before* event leaves
 * action 2 they call the matching user event instead, and action 3 refuses with 104449. State
 * shared across calls: FCurrentDirectory resolves client paths, FRestartAt carries a REST offset
 * into the next retrieve or store, FOpenedFile with FFileAction carries a transfer from its
 * request to the data and completion callbacks, and FDirList with FDirListIndex carries a listing
 * across item requests. cleanup runs after execute returns, on every path, and frees the session's
 * sockets, server and certificate chain.
 */
package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Base.IntegerCopier;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.Base.TSBObject;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * implements the control channel communication and command processing for ElSimpleFTPSServer
 *
 * Worker thread for one session of a simple FTPS server. It answers the protocol layer's handle*
 * callbacks and owns the session's data listening socket, opened file and directory listing state.
 *
 * Per-session worker that answers the FTPS server's listing, removal and rename requests. Each
 * request goes first to an optional before-handler that picks an action: 3 rejects, 2 hands the
 * work to an event, and any other value uses the file system adapter. The outcome is reported
 * through errCode.
 *
 * Thread serving one FTPS session. It turns the server's file, directory and passive-mode requests
 * into file system adapter calls or user event handlers.
 *
 * Per-connection thread for TElSimpleFTPSServer. It answers TElFTPSServer callbacks either through
 * its own file system adapter or by passing them to user events.
 *
 * A TElThread subclass that runs one client session. It holds the user-facing event slots and
 * routes the callbacks of its TElFTPSServer to handler methods bound by name.
 *
 * A thread for one FTPS server session. It owns a TElFTPSServer, routes that server's events to
 * its own handler methods and keeps the session state: directories, data connection settings and
 * transfer buffers.
 *
 * Thread serving one FTPS session. It holds the control socket, the data sockets and an FTPS
 * server instance, and releases them in cleanup when execute ends.
 *
 * Per-connection thread of the simple FTPS server. It holds the control and data sockets, the
 * directory state, transfer limits and copies of every event handler for one session.
 *
 * Session thread of the simple FTPS server.
 */
public class TElSimpleFTPSServerSessionThread extends obnorix.Base.TElThread {

	/** The corresponding FTP server. */
    protected TElFTPSServer FFTPSServer;

	/**
	 * Identifier of this session.
	 */
    protected long FSessionId;

    /**
     * Transcript of the control channel. handleFTPSServerCommandReceived appends "<<<" and the
     * command, and handleFTPSServerCommandProcessed appends ">>>" and the command, each followed
     * by CR LF. It starts empty, only grows during the session, and getControlChannelLog returns
     * it.
     */
    protected String FControlChannelLog;

    /**
     * Remote IP of the control socket, captured by the socket constructor; the boolean constructor
     * sets it to "". getConnectionInfo copies it into the info object it fills.
     */
    protected String FRemoteAddress;

    /**
     * Remote port of the control socket, paired with FRemoteAddress; the boolean constructor sets
     * it to 0.
     */
    protected int FRemotePort;

    /**
     * Local binding used for outgoing connections; openDataConnection passes it to each
     * active-mode data socket. setLocalBinding copies values into this existing object with assign
     * instead of replacing it, and cleanup frees it.
     */
    protected TElClientSocketBinding FLocalBinding;

    /**
     * Incoming limit applied to each data socket when openDataConnection creates or accepts it; it
     * does not change sockets that are already open. handleFTPSServerPasswordAuth replaces it with
     * a matched user's limit when that limit is non-zero.
     */
    protected int FIncomingSpeedLimit;

	/**
	 * Speed cap for the data being sent.
	 */
    protected int FOutgoingSpeedLimit;

    /**
     * Idle limit before the first command arrives, compared by execute against tickDiff of
     * SBDateUtils.getTickCount values. It applies only while FCmdReceived is false, and 0 disables
     * it. Default 20000.
     */
    protected int FHandshakeTimeout;

	/**
	 * Session timeout.
	 */
    protected int FSessionTimeout;

	/**
	 * Timeout for reading and writing operations.
	 */
    protected int FSocketTimeout;

    /**
     * Tick count of the last successful receive or send on either channel, cast to int. execute
     * measures both timeouts from it, and execute also sets it just before opening the server, so
     * the handshake limit counts from session start.
     */
    protected int FLastActivityTime;

    /**
     * Control bytes queued by handleFTPSServerCmdSend and sent by execute. The array length always
     * equals the number of bytes still to send, so every append and every partial send resizes it.
     */
    protected byte[] FCmdSpool;

    /**
     * Data bytes queued by handleFTPSServerDataSend. Unlike FCmdSpool, its capacity can exceed its
     * content: FDataSpoolLen marks the used prefix. Both constructors give it 66560 bytes of
     * capacity.
     */
    protected byte[] FDataSpool;

    /**
     * Number of valid bytes at the start of FDataSpool. handleFTPSServerTransferDataNeeded stops
     * reading from the file while it is 262144 or more. closeDataConnection sets it to 0, which
     * discards bytes not yet sent.
     */
    protected int FDataSpoolLen;

	/** The current list action code. */
    protected int FListAction;

	/** If a directory listing was started. */
    protected boolean FListStarted;

    /**
     * Entries enumerated by handleFTPSServerFileListRequest for a directory or pattern listing.
     * This session owns the list and frees it when the last entry is handed out, when the listing
     * completes or when a transfer is aborted.
     */
    protected obnorix.Base.TElVFSEntryInformationList FDirList;

    /**
     * Position of the next FDirList entry to hand out. It is reset to 0 when a listing starts or
     * ends.
     */
    protected int FDirListIndex;

	/** The current (virtual) session directory. */
    protected String FCurrentDirectory;

	/**
	 * Root directory of the session file system; passed to the file system
	 * adapter as its base path.
	 */
    protected String FRootDirectory;

    /**
     * Local interface address the plain passive listening socket binds to; it is empty by default.
     * Extended passive requests do not use it.
     */
    protected String FListenAddress;

    /**
     * Target address for active-mode data connections, set by handleFTPSServerDataPortChange. The
     * socket constructor initialises it to the control peer's IP. openDataConnection uses it only
     * under the rule noted there.
     */
    protected String FDataAddress;

	/**
	 * Address to return in the PASV response.
	 */
    protected String FPassiveModeAddress;

    /**
     * Remote port for active-mode data connections. It is 20 until handleFTPSServerDataPortChange
     * replaces it.
     */
    protected int FDataPort;

    /**
     * Control connection socket. The socket constructor receives it, handleFTPSServerCmdReceive
     * reads from it, execute drains FCmdSpool through it, and cleanup frees it.
     */
    protected obnorix.Base.TElSocket FSocket;

    /**
     * Current data connection. In active mode openDataConnection creates and connects it; in
     * passive mode it is accepted from FDataListeningSocket. It is null when no connection exists,
     * and getDataConnectionOpened also requires it to be in state 4.
     */
    protected obnorix.Base.TElSocket FDataSocket;

    /**
     * Listening socket created by the plain and extended passive handlers. Each new request frees
     * the previous one, so at most one exists, and closeDataConnection closes and frees it.
     */
    protected obnorix.Base.TElSocket FDataListeningSocket;

    /**
     * Lower bound of the port range given to each passive listening socket's binding. Both bounds
     * are 0 by default.
     */
    protected int FDataPortRangeFrom;

    /**
     * Upper bound of the passive port range; it is set beside FDataPortRangeFrom.
     */
    protected int FDataPortRangeTo;

    /**
     * Holds a single entry when a listing names one file instead of a directory. While it is
     * non-null, the listing handlers use it instead of FDirList. handleFTPSServerFileInfoNeeded
     * also uses it as a scratch entry and frees it before returning.
     */
    protected obnorix.Base.TElVFSEntryInformation FDirListEntry;

    /**
     * Deferred close flag. handleFTPSServerDataConnectionClose sets it when a data connection is
     * open, and execute closes the connection only after FDataSpoolLen reaches 0.
     * openDataConnection clears it.
     */
    protected boolean FCloseDataConnection;

	/** The current offset to start transfer at. */
    protected long FRestartAt;

    /**
     * Kind of the last file request: the retrieve handler sets 1, the store handler sets 2, and it
     * is 0 before any such request. getCurrOpType returns it.
     */
    protected int FCurrOpType;

    /**
     * Set by the first received command and never cleared in this class. While it is false,
     * execute also enforces FHandshakeTimeout.
     */
    protected boolean FCmdReceived;

    /**
     * When false, openDataConnection may connect to FDataAddress, provided it equals the control
     * peer's IP. When true, active connections always go to the control peer's IP.
     */
    protected boolean FAutoAdjustPortAddress;

    /**
     * Whether the user name "anonymous", in any letter case, is accepted. The username and
     * password handlers both check it.
     */
    protected boolean FAllowAnonymous;

    /**
     * Set true after an anonymous login that the auth event left allowed, and set false after
     * every named-user attempt.
     */
    protected boolean FAnonymousLogin;

    /**
     * True only while handleFTPSServerFileAppendRequest is calling the store handler. During that
     * call the store handler and its events see the request as an append.
     */
    protected boolean FAppend;

    /**
     * Action chosen for the current transfer by the before-retrieve or before-store event. With 2,
     * data flows through OnReadFile, OnWriteFile and OnTransferCompleted; with any other value it
     * flows through FFileSystemAdapter on FOpenedFile.
     */
    protected int FFileAction;

    /**
     * File name as the client sent it in the last retrieve or store request, before path
     * resolution.
     */
    protected String FCurrOpFilename;

    /**
     * Handle of the transfer in progress. When it is non-null, the data callbacks read or write
     * and the completion handlers close. For action 2 it holds only a placeholder
     * DestructibleObject, which marks the transfer as open.
     */
    protected DestructibleObject FOpenedFile;

    /**
     * Client certificates recorded during TLS validation. It is cleared when the server opens and
     * on every validation call, and getConnectionInfo exports it.
     */
    protected TElMemoryCertStorage FClientChain;

    /**
     * Server that created this session. It supplies the user list, the read-only flag, socket
     * settings, security options and the adapter that is cloned at login.
     */
    protected TElSimpleFTPSServer FOwner;

    /**
     * User event slots follow. Setters copy the given handler into the stored object with
     * fpcDeepCopy, and getters copy it out into a new object. A slot counts as assigned when its
     * method.method is non-null, and each handle* method checks that before invoking.
     */
    protected obnorix.FTPS.Server.TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();

    /**
     * Invoked from handleFTPSServerBeforeSendReply with the reply code and text holders plus the
     * command. The final holder values are what get traced.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();

    /**
     * occurs when a command is received from the client
     */
    protected obnorix.FTPS.Server.TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();

    /**
     * occurs after the server finishes processing a single command from the client
     */
    protected obnorix.FTPS.Server.TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();

	/**
	 * Fires whenever a data transfer progresses.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();

	/**
	 * Fires when the client uses the SITE command.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

    /**
     * Invoked by execute with the caught exception, when the default exception handler does not
     * ask for a rethrow.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();

    /**
     * Invoked in execute's inner finally, after the session loop ends for any reason and before
     * cleanup.
     */
    protected obnorix.Base.TNotifyEvent FOnClose = new TNotifyEvent();

    /**
     * Consulted by handleFTPSServerFileAllocate with the announced size; when it is unassigned,
     * allocation is always accepted.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

    /**
     * The Before* events receive an action holder preset to 1. Returning 3 refuses the request
     * with 104449, 2 hands the work to the matching user event, and any other value uses the file
     * system adapter.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();

    /**
     * Before-event for directory removal. It runs before the read-only check, so its refusal takes
     * priority over 103443.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();

    /**
     * occurs before a directory change requested by the client is handled
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();

    /**
     * Before-event for listings. The action it leaves is also stored in FListAction, which the
     * item, completion and abort handlers read.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();

    /**
     * Before-event for file information. Its action holder starts at 1, while the error code
     * starts at 104448.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();

    /**
     * Before-event for retrieval. It also receives the pending FRestartAt, and the action it
     * leaves becomes FFileAction.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();

    /**
     * Before-event for stores. It receives FRestartAt and FAppend along with the action holder.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();

    /**
     * Before-event for file removal. It runs before FRestartAt is cleared, so a refusal leaves any
     * REST offset in place.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();

    /**
     * Before-event for renames. It receives both names as the client sent them.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();

	/**
	 * Fires when the client requests a directory to be created.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();

	/**
	 * Fires when the client requests a directory to be removed.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();

    /**
     * occurs when the client requests a directory change
     */
    protected obnorix.FTPS.Server.TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();

    /**
     * Produces the listing itself when the before-list action is 2; a result of 0 marks the
     * listing as started.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();

    /**
     * Supplies one listing item per call when FListAction is 2. Without it, each item request gets
     * 103474.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();

    /**
     * Invoked when a handler-produced listing completes or is aborted. A non-zero error from it,
     * or a missing handler (103474), makes the caller throw.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();

	/**
	 * Fires when the client requests information on a file.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();

	/**
	 * Fires when the client requests a file to be retrieved.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();

	/**
	 * Fires when the client requests a file to be stored.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();

	/**
	 * Fires to read file data for transmission.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();

	/**
	 * Fires to write received file data.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();

    /**
     * occurs when a file transfer is complete
     */
	/**
	 * Fires when a file transfer has completed.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();

	/**
	 * Reports the result of a completed file transfer.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();

	/**
	 * Fires when the client requests a file to be removed.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();

    /**
     * Performs renames when the before-rename action is 2. errCode is preset to 0 before it runs.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();

	/**
	 * Reports the result of a directory creation.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();

	/**
	 * Reports the result of a directory removal.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();

    /**
     * Receives the outcome of every change-directory request that was not refused.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();

	/**
	 * Reports the result of a file information request.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();

	/**
	 * Reports the result of a file retrieval.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();

	/**
	 * Reports the result of a file store.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();

	/**
	 * Reports the result of a file removal.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();

    /**
     * Receives the outcome of every rename that was not refused, including the 103443 read-only
     * result.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();

    /**
     * Invoked after the certificate is recorded in FClientChain, with a result preset to invalid
     * and reason 0.
     */
    protected obnorix.FTPS.Server.TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

	/**
	 * Fires when a passive mode data link is opened.
	 */
    protected obnorix.FTPS.Server.TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();

    /**
     * occurs when the command received from the client isn't handled by other events
     */
    protected obnorix.FTPS.Server.TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

	/**
	 * Asks the application to sign data.
	 */
    protected obnorix.SSL.TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

	/**
	 * Asks the application to decrypt data.
	 */
    protected obnorix.SSL.TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

	/** The file system adapter. */
	/**
	 * File system adapter serving this session.
	 */
    protected obnorix.Base.TElCustomFileSystemAdapter FFileSystemAdapter;

	/**
	 * Whether the file system adapter is to be released by the session.
	 */
    protected boolean FReleaseFileSystemAdapter;

    /**
     * Invoker for the static create__fpcvirtualclassmethod__ that create(Class, socket, server)
     * resolves by name on the given class.
     */
    public final static class VirtualClassMethodFactory  extends VirtualClassMethodInvoker {

        public VirtualClassMethodFactory() {
        }

        public VirtualClassMethodFactory(MethodRecord methodRecord) {
            super(methodRecord);
        }

        /**
         * Binds to the method named methodName on target, with the given parameter types.
         */
        public VirtualClassMethodFactory(Object target, String methodName, Class[] methodParameterTypes) {
            super(target, methodName, methodParameterTypes);
        }

        /**
         * Passes socket and server as the call arguments and casts the returned object to this
         * class.
         */
        public final TElSimpleFTPSServerSessionThread invoke(obnorix.Base.TElSocket socket, TElSimpleFTPSServer ftpsServer) {
            return (TElSimpleFTPSServerSessionThread) invokeObjectFunc(new Object[]{socket, ftpsServer});
        }
    }

    static {
        // Runs the typed-constant setup when the class loads; the helper body here is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default or field initialiser. No TElFTPSServer is created and
     * no callbacks are bound.
     */
    public TElSimpleFTPSServerSessionThread() {
    }

    /**
     * Resolves create__fpcvirtualclassmethod__ on clazz, copies the resolved invoker into a fresh
     * one and invokes it. This lets a subclass that declares its own static method of that name
     * return its own type.
     */
    public static TElSimpleFTPSServerSessionThread create(Class clazz, obnorix.Base.TElSocket socket, TElSimpleFTPSServer ftpsServer) {
        VirtualClassMethodFactory invoker = new VirtualClassMethodFactory();
        new VirtualClassMethodFactory(clazz, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.Base.TElSocket.class, TElSimpleFTPSServer.class}).fpcDeepCopy(invoker);
        return invoker.invoke(socket, ftpsServer);
    }

    /**
     * Default factory target: builds an instance through the socket constructor.
     */
    public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class Self, obnorix.Base.TElSocket socket, TElSimpleFTPSServer ftpsServer) throws ClassNotFoundException {
        return new TElSimpleFTPSServerSessionThread (socket, ftpsServer);
    }

    /**
     * Resolves a client path against FCurrentDirectory into a normalised virtual path. Both
     * strings are split on '/' and '\\', empty parts vanish, "." parts are dropped, and ".."
     * removes itself and the part before it. Example: current "/a/b" with path "../c/./d" gives
     * parts a, b, .., c, ., d, then a, c, d, and the result "/a/c/d". A ".." that would go above
     * the root returns "".
     */
    public final String appendToCurrentDirectory(String path) {
        String Result;
        obnorix.Base.TElStringList Parts;
        String CurDirectory;
        int I;
        int J;

        // Trace of the input, written only when a dumper exists and its level ordinal is non-zero.
        // The same guard wraps every trace in this class, so tracing has no effect on results.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Path: ", path, message);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", message[0]);
        }
        // An empty or null path returns the current directory as stored, without normalisation.
        if (path == null || path.length() == 0) {
            Result = FCurrentDirectory;
        } else {

            
            Parts = new obnorix.Base.TElStringList();
            try {
                // A leading separator makes the path absolute, so the current directory adds no
                // parts. Because of this, passing an already resolved path back in returns it
                // unchanged.
                if ((path.charAt(((1) - 1)) == '/') || (path.charAt(((1) - 1)) == '\\')) {
                    /* we've got an absolute path, the current directory is not used */
                    CurDirectory = "";
                } else

                    CurDirectory = FCurrentDirectory;
                /* convert CurDirectory to the list of parts */
                I = 1;
                while ((CurDirectory == null ? 0 : CurDirectory.length()) >= I) {
                    if ((CurDirectory.charAt(((I) - 1)) == '/') || (CurDirectory.charAt(((I) - 1)) == '\\'))
                        I++;

                    J = I;
                    while ((CurDirectory.length() >= J) && !((CurDirectory.charAt(((J) - 1)) == '/') || (CurDirectory.charAt(((J) - 1)) == '\\'))) {
                        J++;

                    }
                    if (I < J)
                        Parts.add(SBStrUtils.stringSubstring(CurDirectory, I, J - I));

                    I = J;
                };
                /* convert path to the list of parts */
                I = 1;
                // The same split is applied to the requested path, and its parts are appended
                // after the current directory's parts.
                while (path.length() >= I) {
                    if ((path.charAt(((I) - 1)) == '/') || (path.charAt(((I) - 1)) == '\\'))
                        I++;

                    J = I;
                    while ((path.length() >= J) && !((path.charAt(((J) - 1)) == '/') || (path.charAt(((J) - 1)) == '\\'))) {
                        J++;

                    }
                    if (I < J)
                        Parts.add(SBStrUtils.stringSubstring(path, I, J - I));

                    I = J;
                };
                /* Append: ".." drops itself and the preceding part, "." is dropped */
                I = 0;
                while (Parts.getCount() > I) {
                    if (Parts.getString(I).equals("..")) {
                        if (I == 0) {
                            // Going above the root returns at once. The finally block still frees
                            // Parts, but the closing trace is skipped.
                            Result = "";
                            return Result;
                        } else {
                            Parts.removeAt(I);

                            I--;

                            Parts.removeAt(I);
                        }

                    } else if (Parts.getString(I).equals("."))
                        Parts.removeAt(I);
                    else {
                        I++;

                    }

                };
                /* Convert the list of parts back to the path */
                if (Parts.getCount() == 0)
                    Result = "/";
                else {
                    // Rebuilds the path with a '/' before each part, so the result starts with '/'
                    // and never ends with one. Example: parts a, c, d become "/a/c/d".
                    CurDirectory = "";
                    for (int index = 0; index <= (Parts.getCount()) - (1); index++) {
                        I = index;

                        CurDirectory = CurDirectory + "/" + Parts.getString(I);
                    };
                    Result = CurDirectory;
                }
            } finally {
                // freeAndNil works through a one-element array, so the variable is reassigned from
                // the array slot afterwards. The same pattern appears wherever this class frees an
                // object.
                Object[] freeList = new Object[]{Parts};
                obnorix.Base.SBUtils.freeAndNil(freeList);
                
                Parts = (obnorix.Base.TElStringList) (freeList[0]);
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] message = new String[1];
                ArrayHelper.initialize(message, 0);
                message[0] = "";
                ArrayHelper.concat("Result: ", Result, message);
                SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", message[0]);
            }
        }
        return Result;
    }

    /**
     * Abort handler. It clears FRestartAt, closes any open transfer the way
     * handleFTPSServerTransferCompleted does, and ends any started listing much as
     * handleFTPSServerFileListCompleted does.
     */
    public final void handleFTPSServerAbortTransfer(DestructibleObject sender) {
        obnorix.Base.TSBInteger ErrorCode = new obnorix.Base.TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("ListStarted: ", SBUtils.sbBoolToStr(FListStarted), message);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerAbortTransfer", message[0]);
        }

        FRestartAt = 0;
        // Adapter-backed transfers close their handle. For action 2 the placeholder is dropped and
        // OnTransferCompleted reports the close result, with 103474 when no handler is assigned. A
        // non-zero result throws, which skips both the result event and the listing cleanup below.
        if (FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);

                FOpenedFile = null;
            } else {
                FOpenedFile = null;
                if (!(FOnTransferCompleted.method.method == null))
                    FOnTransferCompleted.invoke(this, ErrorCode);
                else

                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);

                if (TSBInteger.not_equal(ErrorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(ErrorCode), "Close operation failed due to error %d", TSBInteger.assign(ErrorCode));
            }

            // Fires after either close path, unless the handler-backed close threw.
            if (!(FOnTransferCompletedResult.method.method == null))
                FOnTransferCompletedResult.invoke(this);

        }
        // A listing served from the adapter frees its single entry if present, otherwise its list,
        // and resets the cursor. A handler-produced listing is closed through OnFileListClose,
        // with the same throw rule as the transfer close.
        if (FListStarted)
            if (FListAction != 2) {
                if (FDirListEntry == null) {
                    Object[] freeList = new Object[]{FDirList};
                    obnorix.Base.SBUtils.freeAndNil(freeList);
                    
                    FDirList = (obnorix.Base.TElVFSEntryInformationList) (freeList[0]);

                } else {
                    Object[] freeEntry = new Object[]{FDirListEntry};
                    obnorix.Base.SBUtils.freeAndNil(freeEntry);
                    
                    FDirListEntry = (obnorix.Base.TElVFSEntryInformation) (freeEntry[0]);

                }
                FListStarted = false;

                FDirListIndex = 0;
            } else {
                TSBInteger.assign(0).fpcDeepCopy(ErrorCode);

                // FListStarted is cleared before the event runs, so the listing is marked as ended
                // even when the error check then throws.
                FListStarted = false;

                if (!(FOnFileListClose.method.method == null))
                    FOnFileListClose.invoke(this, ErrorCode);
                else

                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);

                if (TSBInteger.not_equal(ErrorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(ErrorCode), "Close operation failed due to error %d", TSBInteger.assign(ErrorCode));
            }

    }

    /**
     * Lets the user event inspect or change the reply code and text holders for the command, then
     * traces the final values.
     */
    public final void handleFTPSServerBeforeSendReply(DestructibleObject sender, obnorix.Base.TSBInteger code, obnorix.Base.TSBString reply, String command) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Command: ", command, message);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", message[0]);
        }
        if (!(FOnBeforeSendReply.method.method == null))
            FOnBeforeSendReply.invoke(this, code, reply, command);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] codeMessage = new String[1];
            ArrayHelper.initialize(codeMessage, 0);
            codeMessage[0] = "";
            ArrayHelper.concat("Code: ", SBStrUtils.intToStr(code.value), codeMessage);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", codeMessage[0]);
            String[] replyMessage = new String[1];
            ArrayHelper.initialize(replyMessage, 0);
            replyMessage[0] = "";
            ArrayHelper.concat("Reply: ", reply.value, replyMessage);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", replyMessage[0]);
        }
    }

    /**
     * Starts from an invalid result with reason 0, so without a user handler the result stays
     * invalid. The certificate is recorded before the event runs, so getConnectionInfo can export
     * it even when validation fails.
     */
    public final void handleFTPSServerCertificateValidate(DestructibleObject sender, obnorix.Base.TElX509Certificate certificate, boolean NeedValidateExpired, obnorix.Base.TElX509CertificateValidateResult result) {
        result.Validity = TSBCertificateValidity.cvInvalid;

        result.Reason = 0;

        // Emptying the chain first means it holds only the most recently validated certificate.
        FClientChain.clear();

        FClientChain.add((certificate), false);

        if (!(FOnCertificateValidate.method.method == null))
            FOnCertificateValidate.invoke(this, certificate, NeedValidateExpired, result);

    }


    /**
     * handles a directory change requested by the client
     */
    public final void handleFTPSServerChangeDirectoryRequest(DestructibleObject sender, TSBString directory, TSBInteger result)
    {
        TSBInteger handled = new TSBInteger();
        String dir;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Directory: ", directory.value, ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ddv[0]);

        }

        // Drops any pending REST offset, as most request handlers here do.
        this.FRestartAt = 0;
        // The action holder is preset to 1, which selects the adapter path unless the before-event
        // changes it.
        TSBInteger.assign(1).fpcDeepCopy(handled);

        if (this.FOnBeforeChangeDirectory.method.method != null)
        {
            this.FOnBeforeChangeDirectory.invoke(this, TSBString.assign(directory), handled);

            // A refusal sets 104449 and returns before the result event and the closing trace.
            if (TSBInteger.equal(handled, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(result);
                return;
            }

        }

        // Action 2 leaves the decision to OnChangeDirectory. Only a 0 result stores the directory
        // text as given, without normalisation. With no handler the result is 103474 and the
        // directory is unchanged.
        if (TSBInteger.equal(handled, 2))
        {
            if (this.FOnChangeDirectory.method.method != null)
            {
                this.FOnChangeDirectory.invoke(this, directory, result);
                if (TSBInteger.equal(result, 0))
                {
                    this.FCurrentDirectory = TSBString.assign(directory);
                }
            }
            else
            {
                TSBInteger.assign(103474).fpcDeepCopy(result);
            }

        }
        else
        {
            // Adapter path: the resolved virtual path must exist as a directory. Example: from
            // "/", the request ".." resolves to "". localPathForPath("") then falls back to the
            // current directory, and if that exists FCurrentDirectory becomes "/".
            dir = appendToCurrentDirectory(TSBString.assign(directory));

            if (this.FFileSystemAdapter.directoryExists(localPathForPath(dir)))
            {
                if ((dir == null) || (dir.length() <= 0))
                {
                    this.FCurrentDirectory = "/";
                }
                else
                {
                    this.FCurrentDirectory = dir;
                }

                TSBInteger.assign(0).fpcDeepCopy(result);
            }
            else
            {
                // 103427 when the resolved target is not an existing directory; the current
                // directory stays unchanged.
                TSBInteger.assign(103427).fpcDeepCopy(result);
            }

        }

        // Reports every non-refused outcome, including the 103474 case for a missing handler.
        if (this.FOnChangeDirectoryResult.method.method != null)
        {
            this.FOnChangeDirectoryResult.invoke(this, TSBString.assign(directory), result);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Directory: ", directory.value, ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("ErrorCode: ", SBStrUtils.intToStr(result.value), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ddv[0]);

        }

    }

    /**
     * occurs when the control channel with the client is closed
     */
    public final void handleFTPSServerClose(DestructibleObject sender)
    {
        this.FRestartAt = 0;
    }

    /**
     * occurs when the server wants to receive data from the control channel
     */
    public final void handleFTPSServerCmdReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger written)
    {
        int err, len;
        byte[] received;
        // Reads only when the control socket is in state 4 and canReceive(0) is true. Otherwise
        // written is 0 and the trace shows the caller's buffer unchanged.
        if ((this.FSocket.getState() != 4) || (!this.FSocket.canReceive(0)))
        {
            TSBInteger.assign(0).fpcDeepCopy(written);
            received = buffer;
        }
        else
        {
            // the socket may hand back another buffer and reports the received length through lenRef
            byte[][] bufferRef = new byte[1][];
            ArrayHelper.initByteArrays(bufferRef, 0);
            bufferRef[0] = buffer;
            int[] lenRef = {0};
            err = this.FSocket.receive(bufferRef, maxSize, lenRef);
            received = bufferRef[0];
            len = lenRef[0];

            // A socket error throws, and execute catches the exception. A length of exactly 0
            // closes the FTPS server; a positive length refreshes the activity time that the
            // timeouts measure from.
            if (err != 0)
            {
                throw new EElSimpleFTPSServerError("Control channel transfer error");
            }

            if (len <= 0)
            {
                if (len == 0)
                {
                    this.FFTPSServer.close();
                }

            }
            else
            {
                this.FLastActivityTime = (int)SBDateUtils.getTickCount();
            }

            // written receives the length reported by the socket.
            TSBInteger.assign(len).fpcDeepCopy(written);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "Buffer:");

            dumper = SBDumper.Dumper;

            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", received, 0, maxSize);

            dumper = SBDumper.Dumper;

            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("MaxSize: ", SBStrUtils.intToStr(maxSize), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Written: ", SBStrUtils.intToStr(written.value), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", ddv[0]);

        }

    }

    /**
     * occurs when the server has data to send
     */
    public final void handleFTPSServerCmdSend(DestructibleObject sender, byte[] buffer)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", "Buffer:");

            dumper = SBDumper.Dumper;

            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", buffer, 0, buffer == null ? 0 : buffer.length);

        }

        // Appending grows the array to the old length plus the new bytes, so the spool length
        // stays equal to the bytes still to send. Example: 10 queued bytes plus a 25-byte reply
        // give a 35-byte spool, with the reply at offset 10. Nothing is sent here; execute sends
        // on its next pass.
        int oldLen = (FCmdSpool != null) ? FCmdSpool.length : 0;
        FCmdSpool = (byte[]) ArrayHelper.resizeArray(FCmdSpool, new byte[(oldLen + ((buffer == null) ? 0 : buffer.length))], false, true);

        SBBufferUtils.sbMove(buffer, 0, FCmdSpool, oldLen, buffer == null ? 0 : buffer.length);

    }

    /**
     * occurs after the server finishes processing a single command from the client
     */
    public final void handleFTPSServerCommandProcessed(DestructibleObject sender, String command, int handled)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatAll(ddv, new String[] {"Input: ", command, " ", SBStrUtils.intToStr(handled)});
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", ddv[0]);

        }

        // Appends ">>>", the command and CR LF to the control log before the user event runs.
        String[] ddv = new String[1];
        ArrayHelper.initStrings(ddv, 0);
        ddv[0] = this.FControlChannelLog;
        ArrayHelper.concatAll(ddv, new String[] {this.FControlChannelLog, ">>>", command, "\015\012"});
        this.FControlChannelLog = ddv[0];

        if (this.FOnCommandProcessed.method.method != null)
        {
            this.FOnCommandProcessed.invoke(this, command, handled);
        }

    }

    /**
     * occurs when a command is received from the client
     */
    public final void handleFTPSServerCommandReceived(DestructibleObject sender, String command, String commandLine, TSBBoolean handled)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatAll(ddv, new String[] {"Input: ", command, " ", commandLine});
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", ddv[0]);

        }

        // Marks that a command has arrived. From then on execute stops checking FHandshakeTimeout
        // and only FSessionTimeout applies.
        this.FCmdReceived = true;

        String[] ddv = new String[1];
        ArrayHelper.initStrings(ddv, 0);
        ddv[0] = this.FControlChannelLog;
        ArrayHelper.concatAll(ddv, new String[] {this.FControlChannelLog, "<<<", command, "\015\012"});
        this.FControlChannelLog = ddv[0];

        // The user event receives the handled flag holder and may set it.
        if (this.FOnCommandReceived.method.method != null)
        {
            this.FOnCommandReceived.invoke(this, command, commandLine, handled);
        }

    }

    /**
     * Passes an unhandled command to the user event; when none is assigned, good keeps the value
     * the server gave it.
     */
    public final void handleFTPSServerCommandUnhandled(DestructibleObject sender, String cmd, String param, TSBBoolean good)
    {
        if (this.FOnCommandUnhandled.method.method != null)
        {
            this.FOnCommandUnhandled.invoke(this, cmd, param, good);
        }
    }

    /**
     * occurs when the data connection requested by the client is closed
     */
    public final void handleFTPSServerDataConnectionClose(DestructibleObject sender)
    {
        TSBInteger error = new TSBInteger();
        // An open data socket is not closed here. The flag makes execute close it once the data
        // spool has drained, so bytes already queued still go out.
        if (this.getDataConnectionOpened())
        {
            this.FCloseDataConnection = true;
        }

        // Closes any open transfer exactly as handleFTPSServerTransferCompleted does, including
        // the throw when an action-2 close reports a non-zero code.
        if (this.FOpenedFile != null)
        {
            TSBInteger.assign(0).fpcDeepCopy(error);

            if (this.FFileAction != 2)
            {
                this.FFileSystemAdapter.fileClose(this.FOpenedFile);
                this.FOpenedFile = null;
            }
            else
            {
                this.FOpenedFile = null;

                if (this.FOnTransferCompleted.method.method != null)
                {
                    this.FOnTransferCompleted.invoke(this, error);
                }
                else
                {
                    TSBInteger.assign(103474).fpcDeepCopy(error);
                }

                if (TSBInteger.not_equal(error, 0))
                {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(error), "Close operation failed due to error %d",
                            TSBInteger.assign(error));
                }

            }

            if (this.FOnTransferCompletedResult.method.method != null)
            {
                this.FOnTransferCompletedResult.invoke(this);
            }

        }

    }

    /**
     * Reports whether a data connection is ready. If none is open it calls openDataConnection once
     * and answers connected when that succeeds.
     */
    public final TSBFTPSConnectionStatus handleFTPSServerDataConnectionNeeded(DestructibleObject sender)
    {
        TSBFTPSConnectionStatus result;
        if (!this.getDataConnectionOpened())
        {
            this.openDataConnection();
            result = TSBFTPSConnectionStatus.fcsConnected;
            if (!(this.getDataConnectionOpened()))
            {
                result = TSBFTPSConnectionStatus.fcsDisconnected;
                // Pending means something is still waiting: a passive listener that has not
                // accepted yet, or an active socket whose state is not 0. Otherwise the answer is
                // disconnected.
                if (((this.FFTPSServer.getPassiveMode()) && (this.FDataListeningSocket != null)) ||
                        (!(this.FFTPSServer.getPassiveMode()) && (this.FDataSocket != null) && (this.FDataSocket.getState() != 0)))
                {
                    result = TSBFTPSConnectionStatus.fcsPending;
                }

            }

        }
        else
        {
            result = TSBFTPSConnectionStatus.fcsConnected;
        }

        return result;
    }

    /**
     * occurs when the client asks the server to switch to a different remote data address and port
     */
    public final void handleFTPSServerDataPortChange(DestructibleObject sender, String address, int port, TSBBoolean handled)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Address: ", address, ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Port: ", SBStrUtils.intToStr(port), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ddv[0]);

        }

        // Stores the client's address and port and connects at once. handled is set true even if
        // the connect fails, because a failure only leaves FDataSocket null, which later data
        // requests detect.
        this.FRestartAt = 0;
        this.FDataAddress = address;
        this.FDataPort = port;
        this.openDataConnection();
        TSBBoolean.assign(true).fpcDeepCopy(handled);
    }

    /**
     * occurs when the server wants to receive data from the data channel
     */
    public final void handleFTPSServerDataReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger written)
    {
        // In passive mode, the first read accepts the pending connection from the listening
        // socket.
        if (this.FFTPSServer.getPassiveMode())
        {
            if ((this.FDataListeningSocket != null) && (this.FDataSocket == null))
            {
                this.openDataConnection();
            }

        }

        // Same readiness rule as the control channel; written is 0 when nothing can be read.
        if ((this.FDataSocket == null) || (this.FDataSocket.getState() != 4) ||
                (!this.FDataSocket.canReceive(0)))
        {
            TSBInteger.assign(0).fpcDeepCopy(written);
        }
        else
        {
            // Here the socket writes the received count directly into written; a non-zero return
            // throws.
            if (this.FDataSocket.receive(buffer, maxSize, written) != 0)
            {
                throw new EElSimpleFTPSServerError("Data channel transfer error");
            }

            // A positive count refreshes the activity time. Exactly 0 asks the FTPS server to
            // close the data connection.
            if (TSBInteger.greater(written, 0))
            {
                this.FLastActivityTime = (int)SBDateUtils.getTickCount();
            }
            else
            if (TSBInteger.equal(written, 0))
            {
                this.FFTPSServer.closeDataConnection();
            }

        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "Buffer:");

            dumper = SBDumper.Dumper;

            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", buffer, 0, maxSize);

            dumper = SBDumper.Dumper;

            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("MaxSize: ", SBStrUtils.intToStr(maxSize), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Written: ", SBStrUtils.intToStr(written.value), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", ddv[0]);

        }

    }

    /**
     * occurs when the server wants to send data to the data channel
     */
    public final void handleFTPSServerDataSend(DestructibleObject sender, byte[] buffer)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", "Buffer:");

            dumper = SBDumper.Dumper;

            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", buffer, 0, buffer == null ? 0 : buffer.length);

        }

        // New bytes are placed after the FDataSpoolLen bytes already in use.
        int oldSize = this.FDataSpoolLen;
        int newSize = oldSize + ((buffer == null) ? 0 : buffer.length);
        // Grows only when the needed size exceeds the current capacity. Example: capacity 66560
        // with 60000 bytes queued and 10000 arriving needs 70000, so the new capacity is
        // max(70000, 66560 + 16384 = 82944) = 82944.
        if (((this.FDataSpool == null) ? 0 : this.FDataSpool.length) < newSize)
        {
            // grow the spool in steps of 16384 bytes, keeping its contents
            this.FDataSpool = (byte[]) ArrayHelper.resizeArray(this.FDataSpool,
                    new byte[(int) SBUtils.max((long) newSize, ((this.FDataSpool == null) ? 0 : this.FDataSpool.length) + 16384)], false, true);
        }

        SBBufferUtils.sbMove(buffer, 0, this.FDataSpool, oldSize, buffer == null ? 0 : buffer.length);

        // Only the used length advances; bytes past it in the array are stale.
        this.FDataSpoolLen = newSize;
    }
	
	
	/**
	 * Handles an extended passive request. It opens a fresh listening socket and returns its bound
	 * port through port; ok stays false unless bind and listen both succeed.
	 */
	public final void handleFTPSServerExtPassiveModeRequest(DestructibleObject handle, String path, TSBInteger port,
			TSBBoolean ok) {
		TSBBoolean.assign(false).fpcDeepCopy(ok);
		// Frees any earlier listener first, so at most one passive listener exists.
		if (this.FDataListeningSocket != null) {
			Object[] refFDataListeningSocket_1 = new Object[] { this.FDataListeningSocket };
			SBUtils.freeAndNil(refFDataListeningSocket_1);
			this.FDataListeningSocket = (TElSocket) refFDataListeningSocket_1[0];
		}
		// path carries the protocol argument. The request goes ahead unless it asks for "1" on an
		// IPv6 control connection or "2" on an IPv4 one; in those cases ok stays false and no
		// listener remains.
		if ((!(path.equals("1")) || !(this.FSocket.getUsingIPv6()))
				&& (!(path.equals("2")) || this.FSocket.getUsingIPv6())) {
			this.FDataListeningSocket = new TElSocket();
			// Binds to the control socket's local address, not FListenAddress as plain passive
			// mode does, with port 0 and the configured port range.
			this.FDataListeningSocket.getListenBinding().setLocalIntfAddress(this.FSocket.getBoundAddress());
			this.FDataListeningSocket.getListenBinding().setPort(0);
			this.FDataListeningSocket.getListenBinding().setPortRangeFrom(this.FDataPortRangeFrom);
			this.FDataListeningSocket.getListenBinding().setPortRangeTo(this.FDataPortRangeTo);
			this.FDataListeningSocket.setUseIPv6((path.equals("2")) || this.FSocket.getUsingIPv6());
			// The owner's dual-stack setting is applied only to IPv6 listeners.
			if (this.FDataListeningSocket.getUseIPv6()) {
				this.FDataListeningSocket.getListenBinding()
						.setDualStack(this.FOwner.getSocketSettings().getDualStack());
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] line = new String[1];
				ArrayHelper.releaseString(line, 0);
				line[0] = "";
				ArrayHelper.concat("Protocol: ", path, line);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line[0]);
				String[] line1 = new String[1];
				ArrayHelper.releaseString(line1, 0);
				line1[0] = "";
				ArrayHelper.concat("BoundAddress: ", this.FSocket.getBoundAddress(), line1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line1[0]);
				String[] line2 = new String[1];
				ArrayHelper.releaseString(line2, 0);
				line2[0] = "";
				ArrayHelper.concat("DataPort Range From: ", SBStrUtils.intToStr(this.FDataPortRangeFrom), line2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line2[0]);
				String[] line3 = new String[1];
				ArrayHelper.releaseString(line3, 0);
				line3[0] = "";
				ArrayHelper.concat("DataPort Range To: ", SBStrUtils.intToStr(this.FDataPortRangeTo), line3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line3[0]);
				String[] line4 = new String[1];
				ArrayHelper.releaseString(line4, 0);
				line4[0] = "";
				ArrayHelper.concat("UseIPv6: ", SBUtils.sbBoolToStr(this.FDataListeningSocket.getUseIPv6()), line4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line4[0]);
			}
			// A bind or listen failure throws inside the try. Unless the default handler asks for
			// a rethrow, the session thread is terminated, ok stays false and the closing trace is
			// skipped.
			try {
				if (this.FDataListeningSocket.bind() != 0) {
					throw new EElSimpleFTPSServerError("Failed to bind server socket");
				}
				if (this.FDataListeningSocket.listen() != 0) {
					throw new EElSimpleFTPSServerError("Failed to bind server socket");
				}
				TSBInteger.assign(this.FDataListeningSocket.getBoundPort()).fpcDeepCopy(port);
				TSBBoolean.assign(true).fpcDeepCopy(ok);
			} catch (Exception exception) {
				if (SBBaseClasses.defaultExceptionHandler(exception, "")) {
					throw exception;
				}
				this.terminate();
				return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] line = new String[1];
				ArrayHelper.releaseString(line, 0);
				line[0] = "";
				ArrayHelper.concat("Port: ", SBStrUtils.intToStr(TSBInteger.assign(port)), line);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line[0]);
				String[] line1 = new String[1];
				ArrayHelper.releaseString(line1, 0);
				line1[0] = "";
				ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(ok)), line1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line1[0]);
			}
		}
	}
	
	/**
	 * Clears FRestartAt. Allocation is accepted when no OnFileAllocate handler is assigned;
	 * otherwise that handler decides, given the announced size.
	 */
	public final void handleFTPSServerFileAllocate(DestructibleObject handle, long size, TSBBoolean ok) {
		this.FRestartAt = 0L;
		if (this.FOnFileAllocate.method.method == null) {
			TSBBoolean.assign(true).fpcDeepCopy(ok);
		} else {
			this.FOnFileAllocate.invoke(this, size, ok);
		}
	}
	
	public final void handleFTPSServerFileAppendRequest(DestructibleObject handle, String path, TSBInteger errorCode) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("Path: ", path, line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest",
					line[0]);
		}
		this.FRestartAt = 0L;
		// FAppend is raised only for the nested store call and reset in finally, so a throw from
		// the store path cannot leave later stores in append mode.
		this.FAppend = true;
		try {
			// FRestartAt was forced to 0 above, so the store handler seeks any non-empty existing
			// file to offset 0. The seek to the end below is what makes appended data land after
			// the existing content, and it runs only when the action is exactly 1.
			this.handleFTPSServerFileStoreRequest(handle, path, errorCode);
			// an opened file is positioned at its end so that new data is appended
			if ((TSBInteger.equal(errorCode, 0)) && (this.FFileAction == 1)) {
				this.FFileSystemAdapter.fileSeek(this.FOpenedFile, 0L, TSBFileSeekOrigin.sfsoEnd);
			}
		} finally {
			this.FAppend = false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest",
					line[0]);
		}
	}
	
	public final void handleFTPSServerFileInfoNeeded(DestructibleObject handle, String path,
			TElFTPSServerFileInfo info, TSBInteger errorCode) {
		TSBInteger eventResult = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("Path: ", path, line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileInfoNeeded",
					line[0]);
		}
		// initial values: error code 104448, event result 1
		IntegerCopier.copyIntegers(104448, errorCode, 1, eventResult);
		if (this.FOnBeforeRequestFileInfo.method.method != null) {
			this.FOnBeforeRequestFileInfo.invoke(this, path, eventResult);
			// 3: the request is refused
			if ((TSBInteger.equal(eventResult, 3))) {
				TSBInteger.assign(104449).fpcDeepCopy(errorCode);
				return;
			}
		}
		// 2: the info is supplied by the OnRequestFileInfo handler instead of the file system adapter
		if (!(TSBInteger.equal(eventResult, 2))) {
			// The path is resolved twice: here, and again inside localPathForPath. The second pass
			// leaves an already resolved path unchanged.
			String fullPath = this.localPathForPath(this.appendToCurrentDirectory(path));
			// Uses the shared FDirListEntry field as a scratch entry and always frees it in
			// finally. info is filled only when getEntryInformation returns 0; any other return
			// leaves 104448.
			TElVFSEntryInformation information = this.FDirListEntry = new TElVFSEntryInformation();
			try {
				if (this.FFileSystemAdapter.getEntryInformation(fullPath, information) == 0) {
					this.convertFileAttributes(this.FDirListEntry, info);
					TSBInteger.assign(0).fpcDeepCopy(errorCode);
				}
			} finally {
				Object[] refFDirListEntry_3 = new Object[] { this.FDirListEntry };
				SBUtils.freeAndNil(refFDirListEntry_3);
				this.FDirListEntry = (TElVFSEntryInformation) refFDirListEntry_3[0];
			}
		} else {
			if (this.FOnRequestFileInfo.method.method == null) {
				TSBInteger.assign(103474).fpcDeepCopy(errorCode);
			} else {
				this.FOnRequestFileInfo.invoke(this, path, info, errorCode);
			}
		}
		// The result event sees the final error code of every request that was not refused.
		if (this.FOnRequestFileInfoResult.method.method != null) {
			this.FOnRequestFileInfoResult.invoke(this, path, info, errorCode);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("FileInfo Name: ", info.getName(), line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line[0]);
			String[] line1 = new String[1];
			ArrayHelper.releaseString(line1, 0);
			line1[0] = "";
			ArrayHelper.concat("FileInfo Size: ", SBStrUtils.intToStr(info.getSize()), line1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line1[0]);
			String[] line2 = new String[1];
			ArrayHelper.releaseString(line2, 0);
			line2[0] = "";
			ArrayHelper.concat("FileInfo UnixPermissions: ",
					SBStrUtils.intToStr(info.getUnixPermissions()), line2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line2[0]);
			String[] line3 = new String[1];
			ArrayHelper.releaseString(line3, 0);
			line3[0] = "";
			ArrayHelper.concat("FileInfo FileType: ",
					SBStrUtils.intToStr(info.getFileType().fpcOrdinal()), line3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line3[0]);
			String[] line4 = new String[1];
			ArrayHelper.releaseString(line4, 0);
			line4[0] = "";
			ArrayHelper.concat("FileInfo CreationDate: ",
					SBDateUtils.dateTimeToString(info.getCreationDate()), line4);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line4[0]);
			String[] line5 = new String[1];
			ArrayHelper.releaseString(line5, 0);
			line5[0] = "";
			ArrayHelper.concat("FileInfo ModificationDate: ",
					SBDateUtils.dateTimeToString(info.getModificationDate()), line5);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line5[0]);
			String[] line6 = new String[1];
			ArrayHelper.releaseString(line6, 0);
			line6[0] = "";
			ArrayHelper.concat("FileInfo Owner: ", info.getOwner(), line6);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line6[0]);
			String[] line7 = new String[1];
			ArrayHelper.releaseString(line7, 0);
			line7[0] = "";
			ArrayHelper.concat("FileInfo Group: ", info.getGroup(), line7);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line7[0]);
			String[] line8 = new String[1];
			ArrayHelper.releaseString(line8, 0);
			line8[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), line8);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line8[0]);
		}
	}
	
	/**
	 * Ends a listing the server has finished. Adapter listings free their list or single entry and
	 * reset the cursor. Handler listings go through OnFileListClose, and a missing handler or a
	 * non-zero error throws. When no listing was started, only FRestartAt is cleared.
	 */
	public final void handleFTPSServerFileListCompleted(DestructibleObject handle) {
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("ListStarted: ", SBUtils.sbBoolToStr(this.FListStarted), line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListCompleted",
					line[0]);
		}
		this.FRestartAt = 0L;
		if (this.FListStarted) {
			if (this.FListAction != 2) {
				if (this.FDirListEntry == null) {
					if (this.FDirList != null) {
						Object[] refFDirList_5 = new Object[] { this.FDirList };
						SBUtils.freeAndNil(refFDirList_5);
						this.FDirList = (TElVFSEntryInformationList) refFDirList_5[0];
					}
				} else {
					Object[] refFDirListEntry_6 = new Object[] { this.FDirListEntry };
					SBUtils.freeAndNil(refFDirListEntry_6);
					this.FDirListEntry = (TElVFSEntryInformation) refFDirListEntry_6[0];
				}
				this.FDirListIndex = 0;
				this.FListStarted = false;
			} else {
				TSBInteger.assign(0).fpcDeepCopy(errorCode);
				this.FListStarted = false;
				if (this.FOnFileListClose.method.method == null) {
					TSBInteger.assign(103474).fpcDeepCopy(errorCode);
				} else {
					this.FOnFileListClose.invoke(this, errorCode);
				}
				if (TSBInteger.not_equal(errorCode, 0)) {
					throw new EElSimpleFTPSServerError(
							TSBInteger.assign(errorCode),
							"Close operation failed due to error %d", TSBInteger.assign(errorCode));
				}
			}
		}
	}


	// Handle a dir list item request from FTPS server
    public final void handleFTPSServerFileListItemRequest(DestructibleObject sender, TElFTPSServerFileInfo fileInfo, TSBInteger errCode)
    {
        // Each call yields at most one item. errCode stays 104448 when none is produced, including
        // when no listing is active.
        FRestartAt = 0;
        TSBInteger.assign(104448).fpcDeepCopy(errCode);

		if (FListStarted)
		{
        if (FListAction != 2)
        {
          // Directory listing: entries are handed out in order, starting at FDirListIndex.
          if (FDirListEntry == null)
          {
          	// Only LIST shows the "." and ".." entries
          	if (!FFTPSServer.getLastTransferCommand().equals("LIST"))
          	{
	            // This skip runs on every call, so every "." and ".." entry is passed over when
	            // the cursor reaches it, not only the leading ones.
	            while (FDirList.getCount() > FDirListIndex &&
	                  (FDirList.getItem(FDirListIndex).getName().equals(".") ||
	                  FDirList.getItem(FDirListIndex).getName().equals("..")))
	            {
	              FDirListIndex++;
	            }
          	}
            // Converts the entry at the cursor and advances past it.
            if (FDirList.getCount() > FDirListIndex)
            {
              convertFileAttributes(FDirList.getItem(FDirListIndex), fileInfo);
              FDirListIndex++;
              TSBInteger.assign(0).fpcDeepCopy(errCode);
            }
            // Once the cursor passes the end, the list is freed and the listing ends in the same
            // call that returned the final item. Example: a non-LIST command on [".", "..", "f"]
            // skips to index 2, returns f, moves to 3 and frees the list. The next call gets
            // 104448.
            if (FDirList.getCount() <= FDirListIndex)
            {
                FListStarted = false;
                Object[] list = {FDirList};
                SBUtils.freeAndNil(list);
                FDirList = (TElVFSEntryInformationList) list[0]; // So that we don't free it twice.
            }
          }
          else
          {
            // Single-file listing: the one entry is returned and freed in the same call, which
            // also ends the listing.
            convertFileAttributes(FDirListEntry, fileInfo);
            Object[] entry = {FDirListEntry};
            SBUtils.freeAndNil(entry);
            FDirListEntry = (TElVFSEntryInformation) entry[0]; // So that we don't free it twice.
            FListStarted = false;
            TSBInteger.assign(0).fpcDeepCopy(errCode);
          }
        }
        else
        {
            // Handler listing: OnFileListItem fills fileInfo and errCode. The listing stays
            // started until completion or abort, so the handler signals the end through errCode.
            if (FOnFileListItem.method.method != null)
			{
                FOnFileListItem.invoke(this, fileInfo, errCode);
			}
			else
			{
                TSBInteger.assign(103474).fpcDeepCopy(errCode);
            }
        }
		}
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("FileInfo Name: ", fileInfo.getName(), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.resetElement(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("FileInfo Size: ", SBStrUtils.intToStr(fileInfo.getSize()), ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss1[0]);
            String[] ss2 = new String[1];
            ArrayHelper.resetElement(ss2, 0);
            ss2[0] = "";
            ArrayHelper.concat("FileInfo UnixPermissions: ", SBStrUtils.intToStr(fileInfo.getUnixPermissions()), ss2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss2[0]);
            String[] ss3 = new String[1];
            ArrayHelper.resetElement(ss3, 0);
            ss3[0] = "";
            ArrayHelper.concat("FileInfo FileType: ", SBStrUtils.intToStr(fileInfo.getFileType().fpcOrdinal()), ss3);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss3[0]);
            String[] ss4 = new String[1];
            ArrayHelper.resetElement(ss4, 0);
            ss4[0] = "";
            ArrayHelper.concat("FileInfo CreationDate: ", SBDateUtils.dateTimeToString(fileInfo.getCreationDate()), ss4);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss4[0]);
            String[] ss5 = new String[1];
            ArrayHelper.resetElement(ss5, 0);
            ss5[0] = "";
            ArrayHelper.concat("FileInfo ModificationDate: ", SBDateUtils.dateTimeToString(fileInfo.getModificationDate()), ss5);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss5[0]);
            String[] ss6 = new String[1];
            ArrayHelper.resetElement(ss6, 0);
            ss6[0] = "";
            ArrayHelper.concat("FileInfo Owner: ", fileInfo.getOwner(), ss6);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss6[0]);
            String[] ss7 = new String[1];
            ArrayHelper.resetElement(ss7, 0);
            ss7[0] = "";
            ArrayHelper.concat("FileInfo Group: ", fileInfo.getGroup(), ss7);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss7[0]);
            String[] ss8 = new String[1];
            ArrayHelper.resetElement(ss8, 0);
            ss8[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss8);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss8[0]);
        }
    }

	// Handle a directory listing request from FTPS server
    public final void handleFTPSServerFileListRequest(DestructibleObject sender, TSBString directory, TSBInteger errCode)
    {
        SBSimpleFTPSServerFileListNestedVars nestedVars = new SBSimpleFTPSServerFileListNestedVars();
        boolean serverPattern;
        String localPath;
        String mask;

        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Directory: ", directory.value, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);
        }

        FRestartAt = 0;
		// Firstly allow the user to take the action
        TSBInteger.assign(1).fpcDeepCopy(ErrorCode);
        if (FOnBeforeFileList.method.method != null)
        {
        	FOnBeforeFileList.invoke(this, TSBString.assign(directory), ErrorCode);
            // A refusal sets 104449 before FListAction or any listing state is touched.
            if (TSBInteger.equal(ErrorCode, 3))
            {
              TSBInteger.assign(104449).fpcDeepCopy(errCode);
              return;
            }
        }
        // Default as everything happens successfully
        TSBInteger.assign(0).fpcDeepCopy(errCode);
        // The chosen action is kept for the item, completion and abort handlers, which treat 2 as
        // a handler-produced listing.
        FListAction = TSBInteger.assign(ErrorCode);

        // Action 2 leaves the listing to the OnFileList handler
        if (!TSBInteger.equal(ErrorCode, 2))
        {
            // The listing can come with a "-l" parameter, which is dropped
            if (SBStrUtils.stringStartsWith(TSBString.assign(directory), "-l"))
            {
              // Example: "-l /pub" becomes " /pub" after the replace, then "/pub" after trimming
              // the leading space.
              TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(directory), "-l", "")).fpcDeepCopy(directory);
              if (SBStrUtils.stringStartsWith(TSBString.assign(directory), " "))
              {
                TSBString.assign(SBStrUtils.stringTrimStart(TSBString.assign(directory))).fpcDeepCopy(directory);
              }
            }
            // A '*' position below 1 sends the argument down the path branch: it is resolved
            // against the current directory and listed with mask "*.*". Otherwise the whole
            // argument becomes the mask, applied in the current directory, and directories are
            // removed from the result.
            if (SBStrUtils.stringIndexOf(TSBString.assign(directory), '*') < 1)
            {
              localPath = localPathForPath(appendToCurrentDirectory(TSBString.assign(directory)));
              serverPattern = false;
              mask = "*.*";
            }
            else
            {
              localPath = localPathForPath(FCurrentDirectory);
              serverPattern = true;
              mask = TSBString.assign(directory);
            }
            // A non-pattern path that is not a directory is tried as a file and listed as a single
            // entry. If it is neither a directory nor a file, errCode stays 0 and FListStarted
            // stays false, so item requests return 104448.
            if (!FFileSystemAdapter.directoryExists(localPath) && !serverPattern)
            {
                // The user is asking for a file information
              if (FFileSystemAdapter.fileExists(localPath))
              {
                FDirListEntry = new TElVFSEntryInformation();
                TSBInteger.assign(FFileSystemAdapter.getEntryInformation(localPath, FDirListEntry)).fpcDeepCopy(errCode);
                // If the entry lookup fails, the entry is freed and the adapter's code is
                // returned.
                if (TSBInteger.not_equal(errCode, 0))
                {
                   Object[] entry = {FDirListEntry};
                   SBUtils.freeAndNil(entry);
                   FDirListEntry = (TElVFSEntryInformation) entry[0]; // So that we don't free it twice.
                }
                else
                {
                  FListStarted = true;
                }
              }
            }
            else
            {
              // Directory or pattern: all matches are enumerated into FDirList before any item is
              // requested.
              FDirList = new TElVFSEntryInformationList();
              TSBInteger.assign(FFileSystemAdapter.enumDirectoryEntries(localPath, mask, false, FDirList)).fpcDeepCopy(errCode);
              if (TSBInteger.equal(errCode, 0))
              {
                if (serverPattern && (FDirList.getCount() > 0))
                {
	                	suppressDirectories(nestedVars, FDirList);
                }
                // The listing starts only when enumeration returns 0, and the cursor restarts at
                // 0.
                FListStarted = true;
                FDirListIndex = 0;
              }
            }
            String[] pathHolder = new String[1];
            ArrayHelper.resetElement(pathHolder, 0);
            pathHolder[0] = localPath;
            SBUtils.releaseString(pathHolder);
            String[] maskHolder = new String[1];
            ArrayHelper.resetElement(maskHolder, 0);
            maskHolder[0] = mask;
            SBUtils.releaseString(maskHolder);
        }
        else
        {
            // Action 2: OnFileList produces the listing, and a 0 result starts it. With no handler
            // the result is 103474.
            if (FOnFileList.method.method == null)
            {
              TSBInteger.assign(103474).fpcDeepCopy(errCode);
            }
            else
            {
              FOnFileList.invoke(this, directory, errCode);
              if (TSBInteger.equal(errCode, 0))
              {
                FListStarted = true;
              }
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Directory: ", directory.value, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.resetElement(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss1[0]);
        }
    }

    /**
     * Deletes one file. A refusal by the before-event returns 104449 before FRestartAt is cleared
     * and without the result event. A read-only owner gives 103443 through checkReadOnly.
     * Otherwise the adapter deletes the resolved path, giving 103426 when no file exists there, or
     * OnRemoveFile does the work for action 2.
     */
    public final void handleFTPSServerFileRemoveRequest(DestructibleObject sender, String path, TSBInteger errCode)
    {
        String localPath;
        int i;
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Path: ", path, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", ss[0]);
        }


        TSBInteger.assign(1).fpcDeepCopy(ErrorCode);
        if (FOnBeforeRemoveFile.method.method != null)
        {
        	FOnBeforeRemoveFile.invoke(this, path, ErrorCode);
            if (TSBInteger.equal(ErrorCode, 3))
            {
              TSBInteger.assign(104449).fpcDeepCopy(errCode);
              return;
            }
        }
        FRestartAt = 0;
        if (!checkReadOnly(errCode))
        {
        	// 104448 is the starting value the OnRemoveFile handler sees; the adapter branch
        	// always overwrites it.
        	TSBInteger.assign(104448).fpcDeepCopy(errCode);
        	// Action 2 leaves the removal to the OnRemoveFile handler
        	if (!TSBInteger.equal(ErrorCode, 2))
        	{
        		localPath = localPathForPath(appendToCurrentDirectory(path));
        		if (!FFileSystemAdapter.fileExists(localPath))
        		{
        			i = 103426;
        		}
        		else
        		{
        			i = FFileSystemAdapter.fileDelete(localPath);
        		}
        		TSBInteger.assign((int) i).fpcDeepCopy(errCode);
        	}
        	else
        	{
        		if (FOnRemoveFile.method.method != null)
        		{
        			FOnRemoveFile.invoke(this, path, errCode);
        		}
        		else
        		{
        			TSBInteger.assign(103474).fpcDeepCopy(errCode);
        		}
        	}
        }
        // The result event also runs for read-only failures, with 103443.
        if (FOnRemoveFileResult.method.method != null)
        {
        	FOnRemoveFileResult.invoke(this, path, errCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", ss[0]);
        }
    }

    /**
     * Moves oldName to newName in the session file system. Both names are resolved against the
     * current directory and passed to fileMove, whose return becomes the error code. A
     * before-event refusal gives 104449 and a read-only owner gives 103443.
     */
    public final void handleFTPSServerFileRenameRequest(DestructibleObject sender, String oldName, String newName, TSBInteger errCode)
    {
        String oldPath;
        String newPath;
        int i;
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("OldName: ", oldName, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.resetElement(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("NewName: ", newName, ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", ss1[0]);
        }

        TSBInteger.assign(1).fpcDeepCopy(ErrorCode);

        if (FOnBeforeFileRename.method.method != null)
        {
        	FOnBeforeFileRename.invoke(this, oldName, newName, ErrorCode);
            if (TSBInteger.equal(ErrorCode, 3))
            {
              TSBInteger.assign(104449).fpcDeepCopy(errCode);
              return;
            }
        }
        FRestartAt = 0;
        if (!checkReadOnly(errCode))
        {
          // Action 2 leaves the rename to the OnFileRename handler
          if (!TSBInteger.equal(ErrorCode, 2))
          {
            // Each name is resolved on its own, so a relative newName lands in the current
            // directory, not in oldName's directory.
            oldPath = localPathForPath(appendToCurrentDirectory(oldName));
            newPath = localPathForPath(appendToCurrentDirectory(newName));
            i = FFileSystemAdapter.fileMove(oldPath, newPath);
            TSBInteger.assign((int) i).fpcDeepCopy(errCode);
          }
          else
          {
            // Handler path: errCode is preset to 0, so a handler that leaves it alone reports
            // success.
            TSBInteger.assign(0).fpcDeepCopy(errCode);
            if (FOnFileRename.method.method != null)
            {
              FOnFileRename.invoke(this, oldName, newName, errCode);
            }
            else
            {
              TSBInteger.assign(103474).fpcDeepCopy(errCode);
            }
          }
        }
        if (FOnFileRenameResult.method.method != null)
        {
        	FOnFileRenameResult.invoke(this, oldName, newName, errCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", ss[0]);
        }
    }
	
	/**
	 * Opens a file for download. The before-event sees the pending FRestartAt and may refuse with
	 * 0x19801, the same value as 104449. The chosen action becomes FFileAction and the request is
	 * recorded as operation type 1. Then either OnFileRetrieve supplies the data or the adapter
	 * opens the resolved path.
	 */
	public final void handleFTPSServerFileRetrieveRequest(DestructibleObject Sender, String FileName, TSBInteger ErrorCode) {
		TSBInteger allowed;
		allowed = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Path: ", FileName, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRetrieveRequest", Text[0]);
		}
		TSBInteger.assign(1).fpcDeepCopy(allowed);
		if (FOnBeforeFileRetrieve.method.method != null)
		{
			FOnBeforeFileRetrieve.invoke(this, FileName, FRestartAt, allowed);
			if (TSBInteger.equal(allowed , 3))
			{
				TSBInteger.assign(0x19801).fpcDeepCopy(ErrorCode);
				return;
			}
		}
		// 0x19800, equal to 104448, remains the result when no open takes place.
		TSBInteger.assign(0x19800).fpcDeepCopy(ErrorCode);
		this.FFileAction = TSBInteger.assign(allowed);
		this.FCurrOpType = 1;
		this.FCurrOpFilename = FileName;
		if (TSBInteger.equal(allowed , 2))
		{
			// the file is supplied by the OnFileRetrieve handler
			if (FOnFileRetrieve.method.method != null)
			{
				FOnFileRetrieve.invoke(this, FileName, FRestartAt, ErrorCode);
				if (TSBInteger.equal(ErrorCode , 0))
				{
					// A placeholder object stands in for the handle, so a non-null FOpenedFile
					// drives the data callbacks. FRestartAt is consumed.
					this.FOpenedFile = new DestructibleObject();
					this.FRestartAt = 0;
				}
			}
			else
			{
				TSBInteger.assign(0x19432).fpcDeepCopy(ErrorCode);
			}
		}
		else
		{
			String LocalFileName = this.localPathForPath(this.appendToCurrentDirectory(FileName));
			if ((LocalFileName != null) && (LocalFileName.length() > 0))
			{
				try
				{
					{
						TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
						// Opens with mode 1 and deny-write sharing; the handle is kept only when
						// the open returns 0.
						TSBInteger.assign(this.FFileSystemAdapter.fileOpen(LocalFileName, 1, TSBFileShareMode.ssmDenyWrite, FileHandle)).fpcDeepCopy(ErrorCode);
						if (TSBInteger.equal(ErrorCode , 0))
						{
							this.FOpenedFile = FileHandle.Handle;
							// Resumes at FRestartAt only when that offset is inside the file.
							// Example: on a 1000-byte file, REST 400 starts at byte 400, while
							// REST 1000 or more leaves the position where fileOpen put it.
							if (this.FRestartAt > 0)
								if (this.FFileSystemAdapter.fileGetSize(this.FOpenedFile) > this.FRestartAt)
									this.FFileSystemAdapter.fileSeek(this.FOpenedFile, this.FRestartAt, TSBFileSeekOrigin.sfsoBegin);
							// FRestartAt is cleared after a successful open, whether or not the
							// seek ran.
							this.FRestartAt = 0;
						}
					}
				}
				catch(Exception E)
				{
					// An exception the default handler does not ask to rethrow is swallowed, and
					// the last assigned code stands.
					if (SBBaseClasses.defaultExceptionHandler(E, ""))
					{
						throw E;
					}
				}
			}
		}
		if (FOnFileRetrieveResult.method.method != null)
		{
			FOnFileRetrieveResult.invoke(this, FileName, ErrorCode);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value), Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRetrieveRequest", Text[0]);
		}
	}
	
	/**
	 * Opens a file for upload, after the before-event (which also sees FAppend) and the read-only
	 * check. It records operation type 2 and the action. For action 2, OnFileStore accepts the
	 * data; otherwise the adapter creates or opens the resolved path and positions it.
	 */
	public final void handleFTPSServerFileStoreRequest(DestructibleObject Sender, String FileName, TSBInteger ErrorCode) {
		TSBInteger allowed;
		allowed = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Path: ", FileName, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileStoreRequest", Text[0]);
		}
		TSBInteger.assign(1).fpcDeepCopy(allowed);
		if (FOnBeforeFileStore.method.method != null)
		{
			FOnBeforeFileStore.invoke(this, FileName, FRestartAt, FAppend, allowed);
			if (TSBInteger.equal(allowed , 3))
			{
				TSBInteger.assign(0x19801).fpcDeepCopy(ErrorCode);
				return;
			}
		}
		// On a read-only owner, checkReadOnly has already written 103443, and FFileAction and the
		// operation fields keep their previous values.
		if (!this.checkReadOnly(ErrorCode))
		{
			TSBInteger.assign(0x19800).fpcDeepCopy(ErrorCode);
			this.FFileAction = TSBInteger.assign(allowed);
			this.FCurrOpType = 2;
			this.FCurrOpFilename = FileName;
			if (TSBInteger.equal(allowed , 2))
			{
				// the file is received by the OnFileStore handler
				if (FOnFileStore.method.method != null)
				{
					FOnFileStore.invoke(this, FileName, FRestartAt, FAppend, ErrorCode);
					if (TSBInteger.equal(ErrorCode , 0))
					{
						this.FOpenedFile = new DestructibleObject();
						this.FRestartAt = 0;
					}
				}
				else
				{
					TSBInteger.assign(0x19432).fpcDeepCopy(ErrorCode);
				}
			}
			else
			{
				String LocalFileName = this.localPathForPath(this.appendToCurrentDirectory(FileName));
				if ((LocalFileName != null) && (LocalFileName.length() > 0))
				{
					try
					{
						{
							TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
							int FileOpenMode;
							// A missing file is opened with mode 4. In both branches the open's
							// return value becomes the error code.
							if (!this.FFileSystemAdapter.fileExists(LocalFileName))
							{
								FileOpenMode = this.FFileSystemAdapter.fileOpen(LocalFileName, 4, TSBFileShareMode.ssmExclusive, FileHandle);
							}
							else
							{
								// an existing file is reopened as is only when appending or resuming
								if (this.FAppend || (this.FRestartAt != 0))
									FileOpenMode = 2;
								else
									FileOpenMode = 0x12;
								FileOpenMode = this.FFileSystemAdapter.fileOpen(LocalFileName, FileOpenMode, TSBFileShareMode.ssmExclusive, FileHandle);
							}
							TSBInteger.assign(FileOpenMode).fpcDeepCopy(ErrorCode);
							this.FOpenedFile = FileHandle.Handle;
							if (TSBInteger.equal(ErrorCode , 0))
							{
								// Positions the file: an offset inside the file is used directly,
								// otherwise the file is seeked to its end. Example: REST 300 on a
								// 1000-byte file writes from byte 300. REST 0 on an empty file
								// goes to its end, which is offset 0. REST 0 on a non-empty file
								// goes to offset 0.
								if (this.FFileSystemAdapter.fileGetSize(this.FOpenedFile) <= this.FRestartAt)
									this.FFileSystemAdapter.fileSeek(this.FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);
								else
									this.FFileSystemAdapter.fileSeek(this.FOpenedFile, this.FRestartAt, TSBFileSeekOrigin.sfsoBegin);
								this.FRestartAt = 0;
							}
						}
					}
					catch(Exception E)
					{
						if (SBBaseClasses.defaultExceptionHandler(E, ""))
						{
							throw E;
						}
						// A swallowed exception resets the result to 0x19800, equal to 104448.
						TSBInteger.assign(0x19800).fpcDeepCopy(ErrorCode);
					}
				}
			}
		}
		if (FOnFileStoreResult.method.method != null)
		{
			FOnFileStoreResult.invoke(this, FileName, ErrorCode);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value), Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileStoreRequest", Text[0]);
		}
	}
	
	/**
	 * Creates a directory, checking the before-event first and then read-only. Action 2 hands the
	 * work to OnMakeDirectory, with 0x19432 (equal to 103474) when no handler is assigned;
	 * otherwise the adapter makes the resolved path.
	 */
	public final void handleFTPSServerMakeDirectoryRequest(DestructibleObject Sender, TSBString Directory, TSBInteger ErrorCode) {
		TSBInteger allowed;
		allowed = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Directory: ", Directory.value, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", Text[0]);
		}
		TSBInteger.assign(1).fpcDeepCopy(allowed);
		if (FOnBeforeMakeDirectory.method.method != null)
		{
			FOnBeforeMakeDirectory.invoke(this, TSBString.assign(Directory), allowed);
			if (TSBInteger.equal(allowed , 3))
			{
				TSBInteger.assign(0x19801).fpcDeepCopy(ErrorCode);
				return;
			}
		}
		FRestartAt = 0;
		if (!checkReadOnly(ErrorCode))
		{
			TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
			if (!TSBInteger.equal(allowed , 2))
			{
				String Path = appendToCurrentDirectory(TSBString.assign(Directory));
				if ((Path != null) && (Path.length() > 0))
				{
					// Directory is replaced by the normalised virtual path, so the result event
					// and the closing trace see that path instead of the client's text.
					TSBString.assign(Path).fpcDeepCopy(Directory);
					String LocalPath = localPathForPath(Path);
					if ((LocalPath != null) && (LocalPath.length() > 0))
					{
						TSBInteger.assign(FFileSystemAdapter.directoryMake(LocalPath)).fpcDeepCopy(ErrorCode);
					}
				}
			}
			else
			{
				if (FOnMakeDirectory.method.method != null)
				{
					FOnMakeDirectory.invoke(this, Directory, ErrorCode);
				}
				else
				{
					TSBInteger.assign(0x19432).fpcDeepCopy(ErrorCode);
				}
			}
		}
		if (FOnMakeDirectoryResult.method.method != null)
		{
			FOnMakeDirectoryResult.invoke(this, TSBString.assign(Directory), ErrorCode);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Directory: ", Directory.value, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", Text[0]);
			String[] ErrorText = new String[1];
			ArrayHelper.initElement(ErrorText, 0);
			ErrorText[0] = "";
			ArrayHelper.concatInto("ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value), ErrorText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", ErrorText[0]);
		}
	}
	
	/**
	 * Called when the server opens: it clears any REST offset and the recorded client
	 * certificates.
	 */
	public final void handleFTPSServerOpen(DestructibleObject Sender) {
		this.FRestartAt = 0;
		this.FClientChain.clear();
	}
	
	/**
	 * Handles a plain passive request. It opens a new IPv4 listening socket on FListenAddress with
	 * the owner's dual-stack setting, and reports its port and an address to advertise. Success
	 * stays false until everything, including the open-passive-link event, has run.
	 */
	public final void handleFTPSServerPassiveModeRequest(DestructibleObject Sender, TSBString Address, TSBInteger Port, TSBBoolean Success) {
		TSBBoolean.assign(false).fpcDeepCopy(Success);
		if (FDataListeningSocket != null)
		{
			Object[] SocketRef = {FDataListeningSocket};
			SBUtils.freeAndNil(SocketRef);
			FDataListeningSocket = (TElSocket) SocketRef[0];
		}
		FDataListeningSocket = new TElSocket();
		FDataListeningSocket.getListenBinding().setLocalIntfAddress(FListenAddress);
		FDataListeningSocket.getListenBinding().setPort(0);
		FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
		FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
		FDataListeningSocket.setUseIPv6(false);
		FDataListeningSocket.getListenBinding().setDualStack(FOwner.FSocketSettings.getDualStack());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("ListenAddress: ", FListenAddress, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", Text[0]);
			String[] FromText = new String[1];
			ArrayHelper.initElement(FromText, 0);
			FromText[0] = "";
			ArrayHelper.concatInto("DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom), FromText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", FromText[0]);
			String[] ToText = new String[1];
			ArrayHelper.initElement(ToText, 0);
			ToText[0] = "";
			ArrayHelper.concatInto("DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo), ToText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", ToText[0]);
		}
		try
		{
			if (FDataListeningSocket.bind() != 0)
			{
				throw new EElSimpleFTPSServerError("Failed to bind server socket");
			}
			if (FDataListeningSocket.listen() != 0)
			{
				throw new EElSimpleFTPSServerError("Failed to bind server socket");
			}
			TSBInteger.assign(FDataListeningSocket.getBoundPort()).fpcDeepCopy(Port);
			String _Address;
			// A non-empty FPassiveModeAddress always takes priority over the listener's own bound
			// address.
			if ((FPassiveModeAddress != null) && (FPassiveModeAddress.length() > 0))
			{
				_Address = FPassiveModeAddress;
			}
			else
			{
				String BoundAddress = FDataListeningSocket.getBoundAddress();
				int mode = ArrayHelper.mode;
				// a wildcard binding is reported as the local address of the control connection
				if (!BoundAddress.equals("0.0.0.0"))
				{
					_Address = FDataListeningSocket.getBoundAddress();
				}
				else
				{
					_Address = FSocket.getBoundAddress();
				}
			}
			TSBString.assign(_Address).fpcDeepCopy(Address);
			// OnOpenPassiveLink receives the real bound address and port together with the Address
			// and Port holders, and may change what is advertised.
			if (FOnOpenPassiveLink.method.method != null)
			{
				FOnOpenPassiveLink.invoke(this, FDataListeningSocket.getBoundAddress(), FDataListeningSocket.getBoundPort(), Address, Port);
			}
			TSBBoolean.assign(true).fpcDeepCopy(Success);
		}
		catch(Exception E)
		{
			// Unless the default handler asks for a rethrow, a failure terminates the session
			// thread and Success stays false.
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
			{
				throw E;
			}
			terminate();
			return;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Address: ", Address.value, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", Text[0]);
			String[] PortText = new String[1];
			ArrayHelper.initElement(PortText, 0);
			PortText[0] = "";
			ArrayHelper.concatInto("Port: ", SBStrUtils.intToStr(Port.value), PortText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", PortText[0]);
			String[] SuccessText = new String[1];
			ArrayHelper.initElement(SuccessText, 0);
			SuccessText[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), SuccessText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", SuccessText[0]);
		}
	}
    
    /**
     * Authenticates a login. An anonymous name is accepted outright when anonymous access is
     * enabled; otherwise the owner's user list is searched while it is locked. OnAuthAttempt may
     * then change allow and the base path. A non-empty base path becomes the root directory, and
     * the first allowed login with no adapter clones the owner's current adapter.
     */
    public final void handleFTPSServerPasswordAuth(
        DestructibleObject sender, 
        String username, 
        String password, 
        TSBBoolean allow) throws CloneNotSupportedException
    {
        TSBString basePath = new TSBString();
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] loginMessage = new String[1];
            ArrayHelper.initialize(loginMessage, 0);
            loginMessage[0] = "";
            ArrayHelper.concat("Login: ", username, loginMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerPasswordAuth", 
                    loginMessage[0]);
            
            String[] passwordMessage = new String[1];
            ArrayHelper.initialize(passwordMessage, 0);
            passwordMessage[0] = "";
            // The password is traced only as asterisks of the same length.
            ArrayHelper.concat("Password: ", SBUtils.stringOfChar('*', (password == null) ? 0 : password.length()), passwordMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerPasswordAuth", 
                    passwordMessage[0]);
        }
            
        // basePath starts as the current root, so the root is kept unless a user entry or the
        // event replaces it.
        TSBString.assign(FRootDirectory).fpcDeepCopy(basePath);

        // The name comparison lowercases first, so any letter case of "anonymous" matches. This
        // code does not compare the password; OnAuthAttempt receives it and may clear allow.
        if (getAllowAnonymous() && SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0)
        {
            TSBBoolean.assign(true).fpcDeepCopy(allow);
            if (FOnAuthAttempt.method.method != null)
                FOnAuthAttempt.invoke(this, username, password, allow, basePath);

            // FAnonymousLogin is set only when allow is still true after the event.
            if (TSBBoolean.assign(allow))
                FAnonymousLogin = true;
        }
        else
        {
            FOwner.getUsers().lock();
            try
            {
                TSBBoolean.assign(false).fpcDeepCopy(allow);
                // Checks users at indexes 0 through count-1 with a do-while, guarded by the count
                // check. On a name match, the user's non-empty base path and non-zero speed limits
                // are applied before the password check. A correct password allows and stops the
                // search. A wrong one stops it only when the owner requires unique usernames;
                // otherwise later entries with the same name are tried.
                int i = FOwner.getUsers().getCount() - 1;
                if (i >= 0)
                {
                    int index = -1;
                    do
                    {
                        index++;
                        if (SBStrUtils.stringEquals(FOwner.getUsers().getFTPSUsers(index).getName(), username, true))
                        {
                            if (!SBStrUtils.stringIsEmpty(FOwner.getUsers().getFTPSUsers(index).getBasePath()))
                                TSBString.assign(FOwner.getUsers().getFTPSUsers(index).getBasePath()).fpcDeepCopy(basePath);
                            
                            if (FOwner.getUsers().getFTPSUsers(index).getIncomingSpeedLimit() != 0)
                                setIncomingSpeedLimit(FOwner.getUsers().getFTPSUsers(index).getIncomingSpeedLimit());
                            
                            if (FOwner.getUsers().getFTPSUsers(index).getOutgoingSpeedLimit() != 0)
                                setOutgoingSpeedLimit(FOwner.getUsers().getFTPSUsers(index).getOutgoingSpeedLimit());
                            
                            if (FOwner.getUsers().getFTPSUsers(index).isValidPassword(password))
                            {
                                TSBBoolean.assign(true).fpcDeepCopy(allow);
                                break;
                            }
                            else if (FOwner.getUsers().getUniqueUsernames())
                                break;
                        }
                    }
                    while (!(i <= index));
                }
            }
            finally
            {
                FOwner.getUsers().unlock();
            }

            if (FOnAuthAttempt.method.method != null)
                FOnAuthAttempt.invoke(this, username, password, allow, basePath);
            
            // Every named-user attempt clears FAnonymousLogin, whether or not it succeeded.
            FAnonymousLogin = false;
        }
        
        if (((basePath.value != null) && (basePath.value.length() > 0)))
            setRootDirectory(TSBString.assign(basePath));
        
        // The adapter is cloned at most once per session, on the first allowed login while none is
        // set. It gets FRootDirectory as its base path and is marked so cleanup frees it.
        if (TSBBoolean.and(allow, FFileSystemAdapter == null))
        {
            FFileSystemAdapter = (TElCustomFileSystemAdapter) FOwner.currentFSAdapter().clone();
            FFileSystemAdapter.setBasePath(FRootDirectory);
            FReleaseFileSystemAdapter = true;
        }
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] allowMessage = new String[1];
            ArrayHelper.initialize(allowMessage, 0);
            allowMessage[0] = "";
            ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)), allowMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerPasswordAuth", 
                    allowMessage[0]);
        }
    }
    
    /**
     * Delegates a remote decrypt to the user event; without one, an empty array is returned.
     */
    public final byte[] handleFTPSServerRemoteDecrypt(
        DestructibleObject sender, 
        TElPublicKeyMaterial key, 
        TElPublicKeyCrypto crypter, 
        byte[] data)
    {
        byte[] result = new byte[0];
        if (FOnRemoteDecrypt.method.method != null)
            result = FOnRemoteDecrypt.invoke(this, key, crypter, data);
        
        return result;
    }
    
    /**
     * Delegates a remote sign to the user event; without one, an empty array is returned.
     */
    public final byte[] handleFTPSServerRemoteSign(
        DestructibleObject sender, 
        TElPublicKeyMaterial key, 
        TElPublicKeyCrypto crypter, 
        byte[] data)
    {
        byte[] result = new byte[0];
        if (FOnRemoteSign.method.method != null)
            result = FOnRemoteSign.invoke(this, key, crypter, data);
        
        return result;
    }
    
    /**
     * Removes a directory. A before-event refusal returns 104449 early and a read-only owner gives
     * 103443. The adapter removes the resolved directory, or reports 103427 when it does not
     * exist. Action 2 uses OnRemoveDirectory, or 103474 when no handler is assigned.
     */
    public final void handleFTPSServerRemoveDirectoryRequest(
        DestructibleObject sender, 
        TSBString path, 
        TSBInteger errorCode)
    {
        TSBInteger beforeResult = new TSBInteger();
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] directoryMessage = new String[1];
            ArrayHelper.initialize(directoryMessage, 0);
            directoryMessage[0] = "";
            ArrayHelper.concat("Directory: ", path.value, directoryMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerRemoveDirectoryRequest", 
                    directoryMessage[0]);
        }
            
        TSBInteger.assign(1).fpcDeepCopy(beforeResult);
        if (FOnBeforeRemoveDirectory.method.method != null)
        {
            FOnBeforeRemoveDirectory.invoke(this, TSBString.assign(path), beforeResult);
            // A refusal skips FRestartAt clearing, the result event and the closing trace.
            if (TSBInteger.equal(beforeResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        
        FRestartAt = 0;
        if (!checkReadOnly(errorCode))
        {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (!TSBInteger.equal(beforeResult, 2))
            {
                String fullPath = appendToCurrentDirectory(TSBString.assign(path));
                if (((fullPath != null) && (fullPath.length() > 0)))
                {
                    String localPath = localPathForPath(fullPath);
                    // The directory must exist before removal is attempted; the adapter's own
                    // return value is passed through unchanged.
                    if (((localPath != null) && (localPath.length() > 0)) && FFileSystemAdapter.directoryExists(localPath))
                    {
                        TSBInteger.assign(FFileSystemAdapter.directoryRemove(localPath)).fpcDeepCopy(errorCode);
                    }
                    else
                    {
                        TSBInteger.assign(103427).fpcDeepCopy(errorCode);
                    }
                }
            }
            else if (FOnRemoveDirectory.method.method != null)
                FOnRemoveDirectory.invoke(this, path, errorCode);
            else
                TSBInteger.assign(103474).fpcDeepCopy(errorCode);
        }

        if (FOnRemoveDirectoryResult.method.method != null)
            FOnRemoveDirectoryResult.invoke(this, TSBString.assign(path), errorCode);

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] directoryMessage = new String[1];
            ArrayHelper.initialize(directoryMessage, 0);
            directoryMessage[0] = "";
            ArrayHelper.concat("Directory: ", path.value, directoryMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerRemoveDirectoryRequest", 
                    directoryMessage[0]);
            String[] errorMessage = new String[1];
            ArrayHelper.initialize(errorMessage, 0);
            errorMessage[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), errorMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerRemoveDirectoryRequest", 
                    errorMessage[0]);
        }
    }
    
    /**
     * Accepts any REST offset, including offsets past the end of the file. The retrieve and store
     * handlers decide how to apply it and then clear it.
     */
    public final void handleFTPSServerRestartTransferRequest(
        DestructibleObject sender, 
        long newOffset, 
        TSBBoolean accepted)
    {
        FRestartAt = newOffset;
        TSBBoolean.assign(true).fpcDeepCopy(accepted);
    }
    
    /**
     * Forwards SITE parameters to the user event. Without one, errorCode and response keep the
     * values the server supplied.
     */
    public final void handleFTPSServerSiteCommand(
        DestructibleObject sender, 
        String parameters, 
        TSBInteger errorCode, 
        TSBString response)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] parametersMessage = new String[1];
            ArrayHelper.initialize(parametersMessage, 0);
            parametersMessage[0] = "";
            ArrayHelper.concat("Parameters: ", parameters, parametersMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerSiteCommand", 
                    parametersMessage[0]);
        }
            
        FRestartAt = 0;
        if (FOnSiteCommand.method.method != null)
            FOnSiteCommand.invoke(this, parameters, errorCode, response);
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] errorMessage = new String[1];
            ArrayHelper.initialize(errorMessage, 0);
            errorMessage[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), errorMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerSiteCommand", 
                    errorMessage[0]);
            String[] responseMessage = new String[1];
            ArrayHelper.initialize(responseMessage, 0);
            responseMessage[0] = "";
            ArrayHelper.concat("Response: ", response.value, responseMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerSiteCommand", 
                    responseMessage[0]);
        }
    }
    
    /**
     * Always answers "OK" and drops any REST offset.
     */
    public final void handleFTPSServerStatusRequest(DestructibleObject sender, TSBString status)
    {
        FRestartAt = 0;
        TSBString.assign("OK").fpcDeepCopy(status);
    }
    
    /**
     * Closes the current transfer once the server has finished it. Adapter handles are closed. For
     * action 2, OnTransferCompleted must report 0; otherwise, or when no handler is assigned
     * (103474), the method throws and OnTransferCompletedResult is skipped.
     */
    public final void handleFTPSServerTransferCompleted(DestructibleObject sender)
    {
        TSBInteger errorCode = new TSBInteger();
        
        if (FOpenedFile != null)
        {
            if (FFileAction != 2)
            {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            }
            else
            {
                FOpenedFile = null;
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                if (FOnTransferCompleted.method.method != null)
                    FOnTransferCompleted.invoke(this, errorCode);
                else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
            }
            
            if (FOnTransferCompletedResult.method.method != null)
                FOnTransferCompletedResult.invoke(this);
        }
    }
    
    /**
     * Writes each received data block to the open upload: through the adapter for any action
     * except 2, and through OnWriteFile for action 2. Any non-zero error throws. Blocks that
     * arrive with no open file are ignored.
     */
    public final void handleFTPSServerTransferDataAvailable(
        DestructibleObject sender, 
        byte[] written)
    {
        TSBInteger errorCode = new TSBInteger();
        if (FOpenedFile != null)
        {
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                        "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                        "HandleFTPSServerTransferDataAvailable", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                        "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                        "HandleFTPSServerTransferDataAvailable", written, 0, 
                        (null == written) ? 0 : written.length);
            }

            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (FFileAction != 2)
            {
                FFileSystemAdapter.fileWrite(
                    FOpenedFile, 
                    written, 
                    0, 
                    (null == written) ? 0 : written.length, 
                    errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
            }
            else
            {
                if (FOnWriteFile.method.method != null)
                    FOnWriteFile.invoke(this, written, errorCode);
                else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
            }
        }
    }
    
    /**
     * Supplies the next block for a download. Adapter transfers read up to maxSize bytes into
     * buffer. Handler transfers call OnReadFile and finish when it returns 0 bytes. With no open
     * file, written is 0.
     */
    public final void handleFTPSServerTransferDataNeeded(
        DestructibleObject sender, 
        byte[] buffer, 
        int maxSize, 
        TSBInteger written)
    {
        TSBInteger errorCode = new TSBInteger();
        
        if (FOpenedFile != null)
        {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (FFileAction != 2)
            {
                // Back-pressure: while 262144 or more bytes wait in the data spool, no data is
                // read, so file reading cannot run far ahead of what execute has sent.
                if (FDataSpoolLen >= 262144)
                {
                    TSBInteger.assign(0).fpcDeepCopy(written);
                }
                else
                {
                    TSBInteger.assign(
                        FFileSystemAdapter.fileRead(
                            FOpenedFile,
                            buffer,
                            0,
                            maxSize,
                            errorCode)).fpcDeepCopy(written);
                    if (TSBInteger.not_equal(errorCode, 0))
                        throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", 
                                    TSBInteger.assign(errorCode));

                    // Signals the end once the read position reaches the file size. Example: a
                    // 100000-byte file read in 65536-byte requests finishes on the second read,
                    // which returns 34464 bytes.
                    if (FFileSystemAdapter.fileGetSize(FOpenedFile) == FFileSystemAdapter.fileGetPosition(FOpenedFile))
                        FFTPSServer.transferDataFinished();
                }
            }
            else
            {
                if (FOnReadFile.method.method != null)
                    FOnReadFile.invoke(this, buffer, maxSize, written, errorCode);
                else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
                
                // A handler transfer ends on the first call that yields 0 bytes.
                if (TSBInteger.equal(written, 0))
                    FFTPSServer.transferDataFinished();
            }
        }
        else
            TSBInteger.assign(0).fpcDeepCopy(written);
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", buffer, 0, maxSize);
            String[] maxSizeMessage = new String[1];
            ArrayHelper.initialize(maxSizeMessage, 0);
            maxSizeMessage[0] = "";
            ArrayHelper.concat("MaxSize: ", SBStrUtils.intToStr(maxSize), maxSizeMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", 
                    maxSizeMessage[0]);
            String[] writtenMessage = new String[1];
            ArrayHelper.initialize(writtenMessage, 0);
            writtenMessage[0] = "";
            ArrayHelper.concat("Written: ", SBStrUtils.intToStr(written.value), writtenMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", 
                    writtenMessage[0]);
        }
    }
    
    /**
     * Forwards progress. Without a handler, canContinue keeps the value the server gave it.
     */
    public final void handleFTPSServerTransferProgress(
            DestructibleObject sender, 
            long progress, 
            long maxProgress, 
            TSBBoolean canContinue)
    {
        if (FOnTransferProgress.method.method != null)
            FOnTransferProgress.invoke(this, progress, maxProgress, canContinue);
    }
    
    /**
     * Allows every user name except "anonymous" when anonymous access is off. valid is always
     * true, so the actual check happens in the password handler.
     */
    public final void handleFTPSServerUsernameReceived(
        DestructibleObject sender, 
        String username, 
        TSBBoolean allow, 
        TSBBoolean valid)
    {
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0)
            TSBBoolean.assign(getAllowAnonymous()).fpcDeepCopy(allow);
        else
            TSBBoolean.assign(true).fpcDeepCopy(allow);
        TSBBoolean.assign(true).fpcDeepCopy(valid);
    }
    
    /**
     * Answers with the current virtual directory and code 0, and drops any REST offset.
     */
    public final void handleFTPSServerWorkingDirectoryRequest(
        DestructibleObject sender, 
        TSBString path, 
        TSBInteger errorCode)
    {
        FRestartAt = 0;
        TSBString.assign(FCurrentDirectory).fpcDeepCopy(path);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
    }

    // Sets up the session state and wires the FTPS server callbacks to this thread's handlers.
    public TElSimpleFTPSServerSessionThread(TElSocket socket, TElSimpleFTPSServer server) throws ClassNotFoundException {
		super(true);

		FOwner = server;

		// Timeouts are compared against tickDiff of getTickCount values: session 360000, socket
		// 5000 (used as the active data connect timeout), handshake 20000.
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

		// Active-mode data defaults to the control peer's IP and port 20.
		FDataAddress = socket.getRemoteIPAddress();
		FListenAddress = "";
		FPassiveModeAddress = "";

		FDataPort = 20;
		FDataSocket = null;
		FDataListeningSocket = null;

		// Most event slots are reset to empty handlers by copying a new object into them. The
		// before-send-reply, exception, certificate, remote sign and remote decrypt slots keep the
		// empty objects from their field initialisers.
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

		// Transfer and listing defaults: action 1 for both, no open file, an empty root and
		// current directory "/".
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
        // The data spool starts with 66560 bytes of capacity and no content.
        FDataSpool = (byte[]) ArrayHelper.resize(FDataSpool, new byte[66560], false, true);
        FDataSpoolLen = 0;

		FCloseDataConnection = false;

		// There is no adapter until login clones one or setFileSystemAdapter supplies one.
		FFileSystemAdapter = null;
		FReleaseFileSystemAdapter = false;

		FRemoteAddress = socket.getRemoteIPAddress();
		FRemotePort = socket.getPort();

		FControlChannelLog = "";

		FLocalBinding = new TElClientSocketBinding();
		
		Class[] cl;
        Class[] cl1;
        Class[] cl2;
        Class[] cl3;
        Class[] cl4;
        
        // The owner may supply its own TElFTPSServer through createServerObject; otherwise a plain
        // one is created.
        if (FOwner != null)
            FFTPSServer = FOwner.createServerObject();
        if (FFTPSServer == null)
            FFTPSServer = new TElFTPSServer();

        // Each handler gets its own parameter type array, since the events keep the reference.
        TElFTPSServer dotNetFTPSServer = FFTPSServer;
        // Handlers are bound by method name and parameter types, so renaming a handle* method or
        // changing its signature breaks the binding at run time, not at compile time.
        // Class.forName("[B") is the byte[] class.
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = Class.forName("[B");
        cl[2] = int.class;
        cl[3] = TSBInteger.class;
        // The server pulls control bytes through handleFTPSServerCmdReceive, with buffer, maxSize
        // and the written holder.
        dotNetFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[2];
        cl1[0] = DestructibleObject.class;
        cl1[1] = Class.forName("[B");
        // Outgoing control bytes go to handleFTPSServerCmdSend, which only queues them in
        // FCmdSpool.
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
        // Outgoing data bytes go to handleFTPSServerDataSend, which queues them in FDataSpool for
        // execute.
        dotNetFTPSServer.setOnDataSend(new TSBSendEvent(this, "handleFTPSServerDataSend", cl1));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = String.class;
        cl[2] = String.class;
        cl[3] = TSBBoolean.class;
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
        // File data for downloads is pulled through handleFTPSServerTransferDataNeeded, using the
        // same receive-style signature as the socket reads.
        dotNetFTPSServer.setOnTransferDataNeeded(new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", cl));

        dotNetFTPSServer = FFTPSServer;
        cl1 = new Class[2];
        cl1[0] = DestructibleObject.class;
        cl1[1] = Class.forName("[B");
        // Uploaded file data is pushed into handleFTPSServerTransferDataAvailable.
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
        cl[1] = long.class;
        cl[2] = TSBBoolean.class;
        // REST offsets arrive through handleFTPSServerRestartTransferRequest and are stored in
        // FRestartAt.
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
        dotNetFTPSServer.setOnPassiveModeRequest(new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", cl4));

        dotNetFTPSServer = FFTPSServer;
        cl3 = new Class[1];
        cl3[0] = DestructibleObject.class;
        // Data connection readiness queries go to handleFTPSServerDataConnectionNeeded, which
        // answers connected, pending or disconnected.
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
        // Aborts go to handleFTPSServerAbortTransfer, which closes both transfer and listing
        // state.
        dotNetFTPSServer.setOnAbortTransfer(new TNotifyEvent(this, "handleFTPSServerAbortTransfer", cl3));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[3];
        cl[0] = DestructibleObject.class;
        cl[1] = long.class;
        cl[2] = TSBBoolean.class;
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
        // Extended passive requests are bound here in the socket constructor.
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
        cl4[2] = boolean.class;
        cl4[3] = TElX509CertificateValidateResult.class;
        dotNetFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", cl4));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = TElPublicKeyMaterial.class;
        cl[2] = TElPublicKeyCrypto.class;
        cl[3] = Class.forName("[B");
        dotNetFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", cl));

        dotNetFTPSServer = FFTPSServer;
        cl = new Class[4];
        cl[0] = DestructibleObject.class;
        cl[1] = TElPublicKeyMaterial.class;
        cl[2] = TElPublicKeyCrypto.class;
        cl[3] = Class.forName("[B");
        dotNetFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", cl));


		// Security options come from the owner when one is present.
		if (FOwner != null)
            FFTPSServer.setSecurityOptions(FOwner.getSecurityOptions());

        // FClientChain is created last; handleFTPSServerOpen and certificate validation call
        // methods on it.
        FClientChain = new TElMemoryCertStorage();
	}

	/**
	 * Invoker for the boolean factory path; create(Class, boolean) resolves the target by name.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateInvoker(Object target, String name, Class[] argTypes)
		{
			super(target, name, argTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElSimpleFTPSServerSessionThread invoke(boolean flag)
		{
			return (TElSimpleFTPSServerSessionThread)invokeObjectFunc(new Object[] { flag});
		}
	}
	
	// Resolves the virtual class method on the given class by name and invokes it.
	public static TElSimpleFTPSServerSessionThread create(java.lang.Class cls, boolean flag)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(flag);
	}
	
	/**
	 * Passes the checked ClassNotFoundException from the constructor through rethrow$, so it
	 * propagates without being declared.
	 */
	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(java.lang.Class cls, boolean flag)
	{
		try
		{
			return new TElSimpleFTPSServerSessionThread(flag);
		}
		catch (ClassNotFoundException e)
		{
			throw rethrow$(e);
		}
	}

	// Sets the session defaults and binds the FTPS server's events to this thread's handlers.
	public TElSimpleFTPSServerSessionThread(boolean isUTF8) throws ClassNotFoundException
	{
        super(true);
        Class[] args = null;
        Class cls = null;


        FSessionTimeout = 360000;
        FHandshakeTimeout = 20000;
        FSocketTimeout = 5000;
        FCmdReceived  = false;
        // Unlike the socket constructor, this one starts with a null FSocket, an empty data
        // address, and remote address "" with port 0.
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
        FCurrentDirectory = "/";
        FRestartAt = 0;
        FListAction = 1;
        FListStarted = false;
        FCmdSpool = new byte[0];
        FDataSpool = (byte[])(ArrayHelper.resize(FDataSpool, new byte[66560], false, true));
        FDataSpoolLen = 0;
        FCloseDataConnection = false;
        FFileSystemAdapter = null;
        FReleaseFileSystemAdapter = false;
        FRemoteAddress = "";
        FRemotePort = 0;
        FControlChannelLog = "";
        
        
        // Always a plain TElFTPSServer here, with its callbacks bound by name to the handle*
        // methods.
        FFTPSServer = new TElFTPSServer();
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, cls, int.class, TSBInteger.class};
        FFTPSServer.setOnCmdReceive(new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", args));
        cls = Class.forName("[B");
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

        args = new Class[]{DestructibleObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class};
        FFTPSServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, cls};
        FFTPSServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", args));
        cls = Class.forName("[B");
        args = new Class[]{DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, cls};
        FFTPSServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", args));
	}

	/**
	 * Removes directory entries, file type ordinal 2, from a pattern listing. It walks backwards
	 * so that a removal does not shift entries still to be checked. Example: [dir, file, dir] is
	 * checked at 2, 1 and 0, leaving [file].
	 */
	static final public void suppressDirectories(final SBSimpleFTPSServerFileListNestedVars parentVars, TElVFSEntryInformationList list) 
	{
		int i;

		for(i=list.getCount()-1;i>=0;i--) {
			if (list.getItem(i).getFileType().fpcOrdinal() == 2) { // directory entry
				list.remove(i);
			}
		}
	}

	static public void fpc_init_typed_consts_helper() {
	}

	/**
	 * Only defers to the base class; sockets and the server are released in cleanup, which execute
	 * calls.
	 */
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Returns the owner's read-only flag and, when it is set, writes 103443 into code. Callers
	 * skip the operation on true, so 103443 becomes their result.
	 */
	public final boolean checkReadOnly(TSBInteger code) {
		boolean result = FOwner.getReadOnly();
		if (result) {
			(TSBInteger.assign(103443)).fpcDeepCopy(code);
		}
		return result;
	}

	/**
	 * Releases session resources after execute. Data sockets go first, then the FTPS server is
	 * closed if still active, then the adapter is freed only when this session owns it. Finally
	 * the binding, server, control socket and certificate chain are freed.
	 */
	public void cleanup() {
		if (getDataConnectionOpened() || (FDataListeningSocket != null)) {
			closeDataConnection();
		}
		if (FFTPSServer.getActive()) {
			FFTPSServer.close();
		}                               
		if (FReleaseFileSystemAdapter) {
			Object[] adapterRef = {FFileSystemAdapter};
			SBUtils.freeAndNil(adapterRef);
			FFileSystemAdapter = (TElCustomFileSystemAdapter) adapterRef[0];
		}
		Object[] bindingRef = {FLocalBinding};
		SBUtils.freeAndNil(bindingRef);
		FLocalBinding = (TElClientSocketBinding) bindingRef[0];
		Object[] serverRef = {FFTPSServer};
		SBUtils.freeAndNil(serverRef);
		FFTPSServer = (TElFTPSServer) serverRef[0];
		Object[] socketRef = {FSocket};
		SBUtils.freeAndNil(socketRef);
		FSocket = (TElSocket) socketRef[0];
		Object[] chainRef = {FClientChain};
		SBUtils.freeAndNil(chainRef);
		FClientChain = (TElMemoryCertStorage) chainRef[0];
	}

	/**
	 * Discards unsent data-spool bytes, then closes and frees the passive listener and the data
	 * socket, whichever exist.
	 */
	public final void closeDataConnection() {
		FDataSpoolLen = 0;
		if (FDataListeningSocket != null) {
			FDataListeningSocket.close(true);
			Object[] socketRef = {FDataListeningSocket};
			SBUtils.freeAndNil(socketRef);
			FDataListeningSocket = (TElSocket) socketRef[0];
		}
		if (FDataSocket != null) {
			FDataSocket.close(true);
			Object[] socketRef = {FDataSocket};
			SBUtils.freeAndNil(socketRef);
			FDataSocket = (TElSocket) socketRef[0];
		}
	}

	/**
	 * Copies a file system entry into a server file-info record, filling only the attributes the
	 * record asks for and recording which were filled. The name is always set and 2 is always
	 * included. 1 adds size, 4 the type, 8 the modification date and 16 the creation date.
	 * Example: a request for 1 and 8 gives 2, then 3, then 3 | 8 = 11.
	 */
	public final void convertFileAttributes(TElVFSEntryInformation info, TElFTPSServerFileInfo fileInfo) {
		int inclAttrs;
		fileInfo.setName(info.getName());
		inclAttrs = 2;
		if (fileInfo.attributeIncluded(1)) {
			fileInfo.setSize(info.getSize());
			inclAttrs = 3;
		}
		if (fileInfo.attributeIncluded(4)) {
			if ((info.getFileType().fpcOrdinal() == 2)) { // directory entry
				fileInfo.setFileType(TSBFTPSServerFileType.fstDirectory);
			}
			else {
				fileInfo.setFileType(TSBFTPSServerFileType.fstFile);
			}
			inclAttrs |= 4;
		}
		if (fileInfo.attributeIncluded(8)) {
			fileInfo.setModificationDate(info.getDateModified());
			inclAttrs |= 8;
		}
		if (fileInfo.attributeIncluded(16)) {
			fileInfo.setCreationDate(info.getDateCreated());
			inclAttrs |= 16;
		}
		fileInfo.setIncludedAttributes(inclAttrs);
	}

	/**
	 * Session loop. The server processes input through the bound callbacks, while this loop sends
	 * both spools, closes deferred data connections and enforces timeouts.
	 */
	public void execute() {
		int i;
		int toBeSent;
		int[] sent;
		boolean timeout;
		int currTime;

		try {
			try {
				// The activity clock starts before open, so the handshake limit counts from
				// session start.
				FLastActivityTime = (int) SBDateUtils.getTickCount();
				FFTPSServer.open();
				// Each pass: let the server consume available input, flush the control spool,
				// flush the data spool, close a deferred data connection, check timeouts and
				// socket state, then sleep via SBThreading.sleep(1).
				for ( ;
				(!(getTerminated())) && (FFTPSServer.getActive()); ) {
					FFTPSServer.dataAvailable();
					// Control flush runs only when bytes are queued, the socket is in state 4 and
					// canSend(0) is true. sent carries the requested length in and the sent count
					// out, and the unsent tail is moved to the front. Example: 100 bytes queued
					// and 60 sent move bytes 60..99 to 0..39, and the spool becomes 40 bytes. A
					// send error closes the server and leaves the loop.
					if ((((FCmdSpool != null) ? FCmdSpool.length : 0) > 0) && (FSocket.getState() == 4)) {
						if (FSocket.canSend(0)) {
							toBeSent = (FCmdSpool != null) ? FCmdSpool.length : 0;
							sent = new int[] { toBeSent };
							i = FSocket.send(FCmdSpool, 0, toBeSent, sent);
							toBeSent = sent[0];
							if (i == 0) {
								if (toBeSent > 0) {
									FLastActivityTime = (int) SBDateUtils.getTickCount();
									if (((FCmdSpool != null) ? FCmdSpool.length : 0) > toBeSent) {
										SBBufferUtils.sbMove(FCmdSpool, toBeSent, FCmdSpool, 0, (((FCmdSpool != null) ? FCmdSpool.length : 0) - toBeSent));
									}
									FCmdSpool = (byte[]) ArrayHelper.resize(FCmdSpool, new byte[(((FCmdSpool != null) ? FCmdSpool.length : 0) - toBeSent)], false, true);
								}
							}
							else {
								FFTPSServer.close();
								break;
							}
						}
					}
					// Data flush works the same way on FDataSpool, but only FDataSpoolLen shrinks.
					// A send error closes the data connection on the server, marks the transfer
					// finished and closes the local sockets, without ending the session.
					if ((FDataSpoolLen > 0) && (getDataConnectionOpened())) {
						if (FDataSocket.canSend(0)) {
							toBeSent = FDataSpoolLen;
							sent = new int[] { toBeSent };
							i = FDataSocket.send(FDataSpool, 0, toBeSent, sent);
							toBeSent = sent[0];
							if (i == 0) {
								if (toBeSent > 0) {
									FLastActivityTime = (int) SBDateUtils.getTickCount();
									if (FDataSpoolLen > toBeSent) {
										SBBufferUtils.sbMove(FDataSpool, toBeSent, FDataSpool, 0, (FDataSpoolLen - toBeSent));
									}
									FDataSpoolLen = FDataSpoolLen - toBeSent;
								}
							}
							else {
								FFTPSServer.closeDataConnection();
								FFTPSServer.transferDataFinished();
								closeDataConnection();
							}
						}
					}
					// A close requested by handleFTPSServerDataConnectionClose happens here, once
					// every spooled byte has been sent.
					if ((getDataConnectionOpened()) && (FCloseDataConnection) && (FDataSpoolLen == 0)) {
						closeDataConnection();
					}                                
					timeout = false;
					if (!(FCmdReceived) && (FHandshakeTimeout != 0)) {
						currTime = (int)SBDateUtils.getTickCount();
						// XOR with 0x80000000 flips the sign bit of both operands, turning the
						// signed int comparison into an unsigned one. Example: 25000 elapsed
						// against a handshake limit of 20000 times out.
						if ((SBDateUtils.tickDiff(FLastActivityTime, currTime) ^ 0x80000000) > (FHandshakeTimeout ^ 0x80000000)) {
							timeout = true;
						}
					}
					// The session limit is checked only when the handshake limit did not fire; 0
					// disables it.
					if (!(timeout)) {
						if (FSessionTimeout != 0) {
							currTime = (int)SBDateUtils.getTickCount();
							if ((SBDateUtils.tickDiff(FLastActivityTime, currTime) ^ 0x80000000) > (FSessionTimeout ^ 0x80000000)) {
								timeout = true;
							}
						}
					}
					// On timeout both the server and the control socket are closed and the loop
					// ends.
					if (timeout) {
						FFTPSServer.close();
						FSocket.close(true);
						break;
					}
					// If the control socket leaves state 4, the server is closed, so the getActive
					// check below can end the loop.
					if (FSocket.getState() != 4) {
						if (FFTPSServer.getActive()) {
							FFTPSServer.close();
						}
					}
					// A terminate request closes the server and the control socket before leaving
					// the loop.
					if (getTerminated()) {
						FFTPSServer.close();
						FSocket.close(true);
						break;
					}
					if (!FFTPSServer.getActive()) {
						FSocket.close(true);
						break;
					}
					SBThreading.sleep(1);
				}
			}
			catch(Exception e) {
				// Exceptions thrown by any handler during the loop end up here. Unless the default
				// handler asks for a rethrow, OnException is informed and the control socket is
				// closed.
				if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw e;
				}
				if (FOnException.method.method != null) {
					FOnException.invoke((TElSimpleFTPSServerSessionThread) this, (Exception) e);
				}
				FSocket.close(true);
			}
			finally {
				// OnClose runs in every case, including when an exception is rethrown, and always
				// before cleanup.
				if (FOnClose.method.method != null) {
					FOnClose.invoke(this);
				}
			}
		}
		finally {
			// cleanup runs even if OnClose or the exception path throws.
			cleanup();
		}
	}

	public boolean getAllowAnonymous() {
		return FAllowAnonymous;
	}

	public boolean getAnonymousLogin() {
		return FAnonymousLogin;
	}

	public boolean getAutoAdjustPortAddress() {
		return FAutoAdjustPortAddress;
	}

	public TElMemoryCertStorage getClientChain() {
		return FClientChain;
	}

	/**
	 * Fills info with the remote address and port. When the server exists, it also copies the SSL
	 * details of the control channel, or of the data channel when dataConnection is true. Recorded
	 * client certificates are exported into clientCertStorage when one is given.
	 */
	public final void getConnectionInfo(boolean dataConnection, TElSimpleSSLServerConnectionInfo info, TElMemoryCertStorage clientCertStorage) {
		info.setAddress(FRemoteAddress);
		info.setPort(FRemotePort);
		if (FFTPSServer != null) {
			if (!(dataConnection)) {
				(info.getConnectionInfo()).assign(FFTPSServer.getControlChannelSSLConnectionInfo());
			}
			else {
				(info.getConnectionInfo()).assign(FFTPSServer.getDataChannelSSLConnectionInfo());
			}                        

		}                        
		if (clientCertStorage != null) {
			FClientChain.exportTo(clientCertStorage);}
	}

	public java.lang.String getControlChannelLog() {
		return FControlChannelLog;
	}

	public java.lang.String getCurrOpFilename() {
		return FCurrOpFilename;
	}

	public int getCurrOpType() {
		return FCurrOpType;
	}

	public java.lang.String getCurrentDirectory() {
		return FCurrentDirectory;
	}

	/**
	 * Open means a data socket exists and is in state 4, the same state value the control socket
	 * checks use.
	 */
	public final boolean getDataConnectionOpened() {
		return (FDataSocket != null) && (FDataSocket.getState() == 4);
	}

	public int getDataPortRangeFrom() {
		return FDataPortRangeFrom;
	}

	public int getDataPortRangeTo() {
		return FDataPortRangeTo;
	}

	public TElFTPSServer getFTPSServer() {
		return FFTPSServer;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter() {
		return FFileSystemAdapter;
	}

	public int getHandshakeTimeout() {
		return FHandshakeTimeout;
	}

	public int getIncomingSpeedLimit() {
		return FIncomingSpeedLimit;
	}

	public java.lang.String getListenAddress() {
		return FListenAddress;
	}

	/**
	 * Getters copy the stored handler into a new event object with fpcDeepCopy and return that
	 * object.
	 */
	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt() {
		TSBSimpleFTPSServerAuthAttemptEvent newItem = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory() {
		TSBFTPSServerBeforeChangeDirectoryEvent newItem = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList() {
		TSBFTPSServerBeforeFileListEvent newItem = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename() {
		TSBFTPSServerBeforeFileRenameEvent newItem = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve() {
		TSBFTPSServerBeforeFileRetrieveEvent newItem = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore() {
		TSBFTPSServerBeforeFileStoreEvent newItem = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory() {
		TSBFTPSServerBeforeMakeDirectoryEvent newItem = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory() {
		TSBFTPSServerBeforeRemoveDirectoryEvent newItem = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile() {
		TSBFTPSServerBeforeRemoveFileEvent newItem = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo() {
		TSBFTPSServerBeforeRequestFileInfoEvent newItem = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply() {
		TSBFTPSServerBeforeSendReplyEvent newItem = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate() {
		TSBFTPSServerCertificateValidateEvent newItem = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory() {
		TSBFTPSServerChangeDirectoryEvent newItem = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult() {
		TSBFTPSServerChangeDirectoryResultEvent newItem = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(newItem);
		return newItem;
	}

	public TNotifyEvent getOnClose() {
		TNotifyEvent newItem = new TNotifyEvent();
		FOnClose.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed() {
		TSBFTPSServerCommandProcessedEvent newItem = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived() {
		TSBFTPSServerCommandReceivedEvent newItem = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled() {
		TSBFTPSServerCommandUnhandledEvent newItem = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerExceptionEvent getOnException() {
		TSBFTPSServerExceptionEvent newItem = new TSBFTPSServerExceptionEvent();
		FOnException.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate() {
		TSBFTPSServerFileAllocateEvent newItem = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileListEvent getOnFileList() {
		TSBFTPSServerFileListEvent newItem = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileListCloseEvent getOnFileListClose() {
		TSBFTPSServerFileListCloseEvent newItem = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileListItemEvent getOnFileListItem() {
		TSBFTPSServerFileListItemEvent newItem = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(newItem);
		return newItem;
	}

  /**
   * The getters below follow the same copy-out pattern as those above.
   */
  public TSBFTPSServerFileRenameEvent getOnFileRename() {
    TSBFTPSServerFileRenameEvent result = new TSBFTPSServerFileRenameEvent();
    this.FOnFileRename.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult() {
    TSBFTPSServerFileRenameResultEvent result = new TSBFTPSServerFileRenameResultEvent();
    this.FOnFileRenameResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve() {
    TSBFTPSServerFileRetrieveEvent result = new TSBFTPSServerFileRetrieveEvent();
    this.FOnFileRetrieve.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult() {
    TSBFTPSServerFileRetrieveResultEvent result = new TSBFTPSServerFileRetrieveResultEvent();
    this.FOnFileRetrieveResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileStoreEvent getOnFileStore() {
    TSBFTPSServerFileStoreEvent result = new TSBFTPSServerFileStoreEvent();
    this.FOnFileStore.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult() {
    TSBFTPSServerFileStoreResultEvent result = new TSBFTPSServerFileStoreResultEvent();
    this.FOnFileStoreResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory() {
    TSBFTPSServerMakeDirectoryEvent result = new TSBFTPSServerMakeDirectoryEvent();
    this.FOnMakeDirectory.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult() {
    TSBFTPSServerMakeDirectoryResultEvent result = new TSBFTPSServerMakeDirectoryResultEvent();
    this.FOnMakeDirectoryResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerOpenPassiveLinkEvent getOnOpenPassiveLink() {
    TSBFTPSServerOpenPassiveLinkEvent result = new TSBFTPSServerOpenPassiveLinkEvent();
    this.FOnOpenPassiveLink.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerReadFileEvent getOnReadFile() {
    TSBFTPSServerReadFileEvent result = new TSBFTPSServerReadFileEvent();
    this.FOnReadFile.fpcDeepCopy(result);
    return result;
  }

  public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt() {
    TSBSSLRemoteDecryptEvent result = new TSBSSLRemoteDecryptEvent();
    this.FOnRemoteDecrypt.fpcDeepCopy(result);
    return result;
  }

  public TSBSSLRemoteSignEvent getOnRemoteSign() {
    TSBSSLRemoteSignEvent result = new TSBSSLRemoteSignEvent();
    this.FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory() {
    TSBFTPSServerRemoveDirectoryEvent result = new TSBFTPSServerRemoveDirectoryEvent();
    this.FOnRemoveDirectory.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult() {
    TSBFTPSServerRemoveDirectoryResultEvent result = new TSBFTPSServerRemoveDirectoryResultEvent();
    this.FOnRemoveDirectoryResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveFileEvent getOnRemoveFile() {
    TSBFTPSServerRemoveFileEvent result = new TSBFTPSServerRemoveFileEvent();
    this.FOnRemoveFile.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult() {
    TSBFTPSServerRemoveFileResultEvent result = new TSBFTPSServerRemoveFileResultEvent();
    this.FOnRemoveFileResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo() {
    TSBFTPSServerRequestFileInfoEvent result = new TSBFTPSServerRequestFileInfoEvent();
    this.FOnRequestFileInfo.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult() {
    TSBFTPSServerRequestFileInfoResultEvent result = new TSBFTPSServerRequestFileInfoResultEvent();
    this.FOnRequestFileInfoResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerSiteCommandEvent getOnSiteCommand() {
    TSBFTPSServerSiteCommandEvent result = new TSBFTPSServerSiteCommandEvent();
    this.FOnSiteCommand.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted() {
    TSBFTPSServerTransferCompletedEvent result = new TSBFTPSServerTransferCompletedEvent();
    this.FOnTransferCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult() {
    TSBFTPSServerTransferCompletedResultEvent result = new TSBFTPSServerTransferCompletedResultEvent();
    this.FOnTransferCompletedResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerTransferProgressEvent getOnTransferProgress() {
    TSBFTPSServerTransferProgressEvent result = new TSBFTPSServerTransferProgressEvent();
    this.FOnTransferProgress.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerWriteFileEvent getOnWriteFile() {
    TSBFTPSServerWriteFileEvent result = new TSBFTPSServerWriteFileEvent();
    this.FOnWriteFile.fpcDeepCopy(result);
    return result;
  }

  public TElClientSocketBinding getOutgoingLocalBinding() { return this.FLocalBinding; }

  public int getOutgoingSpeedLimit() { return this.FOutgoingSpeedLimit; }

  public String getPassiveModeAddress() { return this.FPassiveModeAddress; }

  public boolean getReleaseFileSystemAdapter() { return this.FReleaseFileSystemAdapter; }

  public String getRootDirectory() { return this.FRootDirectory; }

  public long getSessionId() { return this.FSessionId; }

  public int getSessionTimeout() { return this.FSessionTimeout; }

  public TElSocket getSocket() { return this.FSocket; }

  public int getSocketTimeout() { return this.FSocketTimeout; }

  /**
   * Turns a client path into the adapter's path: it is resolved with appendToCurrentDirectory,
   * then each '/' is replaced with the adapter's separator. Example: current "/pub" with path
   * "doc" gives "/pub/doc", and with a backslash separator "\pub\doc".
   */
  public final String localPathForPath(String path) {
    String result = "";
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concatTo("Path: ", path, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "",
        "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
        "LocalPathForPath", message[0]);
    }
    // Resolving again is harmless for paths already resolved by callers: an absolute normalised
    // path maps to itself, and "" maps to the current directory.
    result = appendToCurrentDirectory(path);
    if ((result != null) && (result.length() > 0)) {
      {
        int _for_to = result.length();
        for (int i = 1; i <= _for_to; i++) {
          // replace '/' with the file system's own separator (1-based index)
          if ((int)(result.charAt(i - 1)) == 47) {
            result = ArrayHelper.setChar(result, i, FFileSystemAdapter.getPathSeparator());
          }
        }
      }
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concatTo("Result: ", result, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "",
        "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
        "LocalPathForPath", message[0]);
    }
    return result;
  }

  /**
   * Sets up the data socket for the current mode, then clears FCloseDataConnection. Active mode
   * builds a socket from the owner's settings and IPv6 flag, the session speed limits and the
   * outgoing binding, and connects within FSocketTimeout. Passive mode accepts one connection from
   * the listener, if there is one.
   */
  public final void openDataConnection() {
    TSBObject accSock = new TSBObject();
    if (!this.FFTPSServer.getPassiveMode()) {
      this.FDataSocket = new TElSocket();
      this.FDataSocket.applySettings(this.FOwner.getSocketSettings());
      this.FDataSocket.setUseIPv6(this.FOwner.getUseIPv6());
      // An explicit data address is used only when it is non-empty, auto-adjust is off and it is
      // the remote IP of the control connection; otherwise the data connection goes to that IP.
      if (((this.FDataAddress != null) && (this.FDataAddress.length() >
        0)) && !getAutoAdjustPortAddress() && this.FDataAddress.equals(this.FSocket.getRemoteIPAddress())) {
        this.FDataSocket.setAddress(this.FDataAddress);
      } else {
        this.FDataSocket.setAddress(this.FSocket.getRemoteIPAddress());
      }
      this.FDataSocket.setPort(this.FDataPort);
      this.FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
      this.FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
      this.FDataSocket.setOutgoingLocalBinding(this.FLocalBinding);
      // DSConnect
      boolean connected = false;
      // Any throwable from connect counts as failure. The socket is then freed, so callers see no
      // data connection.
      try {
        connected = this.FDataSocket.connect(this.FSocketTimeout) == 0;
      } catch (Throwable ignored) {
      }
      if (!connected) {
        Object[] socketRef = new Object[] {this.FDataSocket};
        SBUtils.freeAndNil(socketRef);
        this.FDataSocket = (TElSocket) socketRef[0];
      }
    } else {
      if (this.FDataListeningSocket != null) {
        // WaitForAndAcceptConnection
        try {
          // The accepted socket comes back through the accSock holder. When a handled exception
          // occurs, FDataSocket is set to null.
          this.FDataListeningSocket.accept(1, accSock);
          this.FDataSocket = ((TElSocket)accSock.value);
        } catch (Exception e) {
          if (SBBaseClasses.defaultExceptionHandler(e, "")) {
            throw e;
          } else {
            this.FDataSocket = null;
          }
        }
        if (this.FDataSocket != null) {
          this.FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
          this.FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
          this.FDataSocket.applySettings(this.FOwner.getSocketSettings());
          // With the global quick-disposal flag set, the listener is freed right after the first
          // accepted connection. A later passive read then finds no listener to accept from.
          if (SBSimpleFTPSServer.G_FTPQuickListeningSocketDisposal) {
            Object[] socketRef = new Object[] {this.FDataListeningSocket};
            SBUtils.freeAndNil(socketRef);
            this.FDataListeningSocket = (TElSocket) socketRef[0];
          }
        }
      }
    }
    this.FCloseDataConnection = false;
  }

  public void setAllowAnonymous(boolean newAllowAnonymous) {
    this.FAllowAnonymous = newAllowAnonymous;
  }

  public void setAutoAdjustPortAddress(boolean newAutoAdjustPortAddress) {
    this.FAutoAdjustPortAddress = newAutoAdjustPortAddress;
  }

  /**
   * Stores the trimmed path, or "/" when trimming leaves nothing. Unlike the change-directory
   * handler, it neither resolves the path nor checks that it exists.
   */
  public final void setCurrentDirectory(String newCurrentDirectory) {
    this.FCurrentDirectory = SBStrUtils.pathTrim(newCurrentDirectory);
    if ((this.FCurrentDirectory == null) || (String.valueOf(this.FCurrentDirectory).length() == 0)) {
      this.FCurrentDirectory = "/";
    }
  }

  public void setDataPortRangeFrom(int newDataPortRangeFrom) {
    this.FDataPortRangeFrom = newDataPortRangeFrom;
  }

  public void setDataPortRangeTo(int newDataPortRangeTo) {
    this.FDataPortRangeTo = newDataPortRangeTo;
  }

  /**
   * Replaces the adapter without freeing the previous one or changing FReleaseFileSystemAdapter.
   * Once an adapter is set, handleFTPSServerPasswordAuth no longer clones one.
   */
  public void setFileSystemAdapter(TElCustomFileSystemAdapter newFileSystemAdapter) {
    this.FFileSystemAdapter = newFileSystemAdapter;
  }

  /**
   * execute reads this value on every pass, so a change affects the running session.
   */
  public void setHandshakeTimeout(int newHandshakeTimeout) {
    this.FHandshakeTimeout = newHandshakeTimeout;
  }

  /**
   * Takes effect on the next data socket that openDataConnection configures; sockets already open
   * keep their limit.
   */
  public void setIncomingSpeedLimit(int newIncomingSpeedLimit) {
    this.FIncomingSpeedLimit = newIncomingSpeedLimit;
  }

  /**
   * Used only by plain passive requests; extended passive binds to the control socket's local
   * address.
   */
  public void setListenAddress(String newListenAddress) {
    this.FListenAddress = newListenAddress;
  }

  /**
   * Copies into the existing binding object, so FLocalBinding must already exist; the socket
   * constructor creates it.
   */
  public final void setLocalBinding(TElClientSocketBinding newLocalBinding) {
    this.FLocalBinding.assign(newLocalBinding);
  }

  /**
   * Setters copy the given handler into the stored event object; the handler must not be null,
   * because the copy is called on it.
   */
  public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent handler) {
    handler.fpcDeepCopy(FOnAuthAttempt);
  }

  public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnBeforeChangeDirectory);
  }

  public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileList);
  }

  public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileRename);
  }

  public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileRetrieve);
  }

  public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileStore);
  }

  public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnBeforeMakeDirectory);
  }

  public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnBeforeRemoveDirectory);
  }

  public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent handler) {
    handler.fpcDeepCopy(FOnBeforeRemoveFile);
  }

  public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent handler) {
    handler.fpcDeepCopy(FOnBeforeRequestFileInfo);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent handler) {
    handler.fpcDeepCopy(FOnBeforeSendReply);
  }

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent handler) {
    handler.fpcDeepCopy(FOnCertificateValidate);
  }

  public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnChangeDirectory);
  }

  public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent handler) {
    handler.fpcDeepCopy(FOnChangeDirectoryResult);
  }

  public void setOnClose(TNotifyEvent handler) {
    handler.fpcDeepCopy(FOnClose);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent handler) {
    handler.fpcDeepCopy(FOnCommandProcessed);
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent handler) {
    handler.fpcDeepCopy(FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent handler) {
    handler.fpcDeepCopy(FOnCommandUnhandled);
  }

  public void setOnException(TSBFTPSServerExceptionEvent handler) {
    handler.fpcDeepCopy(FOnException);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent handler) {
    handler.fpcDeepCopy(FOnFileAllocate);
  }

  public void setOnFileList(TSBFTPSServerFileListEvent handler) {
    handler.fpcDeepCopy(FOnFileList);
  }

  public void setOnFileListClose(TSBFTPSServerFileListCloseEvent handler) {
    handler.fpcDeepCopy(FOnFileListClose);
  }

  public void setOnFileListItem(TSBFTPSServerFileListItemEvent handler) {
    handler.fpcDeepCopy(FOnFileListItem);
  }

  public void setOnFileRename(TSBFTPSServerFileRenameEvent handler) {
    handler.fpcDeepCopy(FOnFileRename);
  }

  public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent handler) {
    handler.fpcDeepCopy(FOnFileRenameResult);
  }

	/**
	 * Throws any Throwable without a throws clause: the unchecked cast to T hides a checked
	 * exception from the compiler. The declared RuntimeException return lets callers write "throw
	 * rethrow$(e)", although the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent value)
	{
		value.fpcDeepCopy(FOnFileRetrieve);
	}

	public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent value)
	{
		value.fpcDeepCopy(FOnFileRetrieveResult);
	}

	public void setOnFileStore(TSBFTPSServerFileStoreEvent value)
	{
		value.fpcDeepCopy(FOnFileStore);
	}

	public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent value)
	{
		value.fpcDeepCopy(FOnFileStoreResult);
	}

	public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnMakeDirectory);
	}

	public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent value)
	{
		value.fpcDeepCopy(FOnMakeDirectoryResult);
	}

	public void setOnOpenPassiveLink(TSBFTPSServerOpenPassiveLinkEvent value)
	{
		value.fpcDeepCopy(FOnOpenPassiveLink);
	}

	public void setOnReadFile(TSBFTPSServerReadFileEvent value)
	{
		value.fpcDeepCopy(FOnReadFile);
	}

	public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoteDecrypt);
	}

	public void setOnRemoteSign(TSBSSLRemoteSignEvent value)
	{
		value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnRemoveDirectory);
	}

	public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent value)
	{
		value.fpcDeepCopy(FOnRemoveDirectoryResult);
	}

	public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent value)
	{
		value.fpcDeepCopy(FOnRemoveFile);
	}

	public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent value)
	{
		value.fpcDeepCopy(FOnRemoveFileResult);
	}

	public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent value)
	{
		value.fpcDeepCopy(FOnRequestFileInfo);
	}

	public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent value)
	{
		value.fpcDeepCopy(FOnRequestFileInfoResult);
	}

	public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent value)
	{
		value.fpcDeepCopy(FOnSiteCommand);
	}

	public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent value)
	{
		value.fpcDeepCopy(FOnTransferCompleted);
	}

	public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent value)
	{
		value.fpcDeepCopy(FOnTransferCompletedResult);
	}

	public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent value)
	{
		value.fpcDeepCopy(FOnTransferProgress);
	}

	public void setOnWriteFile(TSBFTPSServerWriteFileEvent value)
	{
		value.fpcDeepCopy(FOnWriteFile);
	}

	/**
	 * Sets the local binding parameters for outgoing connections.
	 */
	public final void setOutgoingLocalBinding(TElClientSocketBinding value)
	{
		this.setLocalBinding(value);
	}

	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
	}

	/**
	 * A non-empty value replaces the listener's bound address in plain passive replies.
	 */
	public void setPassiveModeAddress(String value)
	{
		FPassiveModeAddress = value;
	}

	/**
	 * When true, cleanup frees the adapter.
	 */
	public void setReleaseFileSystemAdapter(boolean value)
	{
		FReleaseFileSystemAdapter = value;
	}

	/**
	 * Trims the root and passes it to the current adapter as its base path. An adapter cloned
	 * later at login also reads FRootDirectory, so a root set before login reaches that adapter
	 * too.
	 */
	public final void setRootDirectory(String value)
	{
		FRootDirectory = SBStrUtils.pathTrim(value);
		TElCustomFileSystemAdapter fs = FFileSystemAdapter;
		if (fs != null)
		{
			fs.setBasePath(FRootDirectory);
		}
	}

	public void setSessionId(long value)
	{
		FSessionId = value;
	}

	/**
	 * execute reads this on every pass; 0 disables the session timeout.
	 */
	public void setSessionTimeout(int value)
	{
		FSessionTimeout = value;
	}

	/**
	 * Used as the connect timeout for active-mode data connections.
	 */
	public void setSocketTimeout(int value)
	{
		FSocketTimeout = value;
	}

	/**
	 * Invoker shaped like VirtualClassMethodFactory, taking the socket and the owning server as
	 * call arguments.
	 */
	public static final class CreateSessionInvoker extends VirtualClassMethodInvoker
	{
		public CreateSessionInvoker(MethodRecord method)
		{
			super(method);
		}

		public CreateSessionInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateSessionInvoker()
		{
		}

		public final TElSimpleFTPSServerSessionThread invoke(TElSocket sock, TElSimpleFTPSServer master)
		{
			return (TElSimpleFTPSServerSessionThread) this.invokeObjectFunc(new Object[]{sock, master});
		}
	}

	/**
	 * Invoker for a factory that takes a single boolean, shaped like CreateInvoker.
	 */
	public static final class SessionFlagInvoker extends VirtualClassMethodInvoker
	{
		public SessionFlagInvoker(MethodRecord method)
		{
			super(method);
		}

		public SessionFlagInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public SessionFlagInvoker()
		{
		}

		public final TElSimpleFTPSServerSessionThread invoke(boolean value)
		{
			return (TElSimpleFTPSServerSessionThread) this.invokeObjectFunc(new Object[]{value});
		}
	}
}
