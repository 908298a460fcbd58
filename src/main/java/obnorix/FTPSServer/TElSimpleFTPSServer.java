/*
 * Runs an FTPS server that handles many connections at once. start binds a listening socket on the
 * configured host and port and hands it to a listening thread. For each accepted socket, that
 * thread's callback builds, configures and numbers a session thread. Settings, handler objects and
 * the TLS template held here are passed to each session only when it is created. The list of live
 * sessions is guarded by a read/write shared resource: lookups by id take the read side, while
 * adding, removing and mass termination take the write side. Sessions leave the list through their
 * close callback, stop waits until the list is empty, and Destroy stops the server and then
 * releases every object it owns.
 */
package obnorix.FTPSServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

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
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteSignEvent;

/**
 * Holds server-wide configuration and handlers. Per-connection work is done by the session threads
 * it creates, and TLS options are forwarded to the template server in FTplServer.
 */
public class TElSimpleFTPSServer extends TSBBaseObject
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The constructor never assigns this field, so it starts false as a Java field default.
	 */
	protected boolean FReadOnly;
	/**
	 * handleListenerNewConnection hands most handler fields below straight to each new session.
	 * The exceptions are the before-new, new and close connection handlers, the get-server-object
	 * handler, and the certificate, remote-sign and remote-decrypt handlers, which this class
	 * invokes itself.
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
    protected TSBSimpleFTPSServerGetServerObjectEvent FOnGetServerObject = new TSBSimpleFTPSServerGetServerObjectEvent();
    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
    protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
    protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
	/**
	 * Set true only at the very end of start, after the listening thread is resumed. Set false
	 * only at the end of stop, once the session list has drained.
	 */
	protected boolean FActive;
	protected boolean FImplicitSSL;
	protected boolean FAllowAnonymous;
	protected boolean FUseUTF8;
	/**
	 * Only start reads the port, host and IPv6 fields, so changing them while active takes effect
	 * on the next start.
	 */
	protected int FPort;
	/**
	 * Both range bounds start at 0 and are passed unchanged to every session accepted after they
	 * are set.
	 */
	protected int FDataPortRangeFrom;
	protected int FDataPortRangeTo;
	/**
	 * Handed to each new session as its passive-mode address.
	 */
	protected String FPassiveModeHost;
	protected boolean FAutoAdjustPortAddress;
	protected boolean FUseIPv6;
	protected String FHost;
	/**
	 * When null or empty, a new session listens on the bound address of the socket that accepted
	 * it. Otherwise this host is used.
	 */
	protected String FDataHost;
	/**
	 * Both timeouts are read through their getters when a session is created and passed to it.
	 */
	protected int FSessionTimeout;
	protected int FHandshakeTimeout;
	/**
	 * Null while inactive. stop drops the reference after asking the thread to terminate, and
	 * start set the thread to free itself on terminate.
	 */
	protected TElSimpleFTPSServerListeningThread FListeningThread;
	/**
	 * Sessions currently tracked. Every access in this class is made while holding
	 * FSharedResource.
	 */
	protected ArrayList FSessionThreads;
	protected TElFTPSServerMessageTable FMessageTable;
	/**
	 * Read/write lock for FSessionThreads and, on the write side, for the session-id counter.
	 */
	protected TElSharedResource FSharedResource;
	protected String FRootDirectory;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	/**
	 * Optional adapter supplied by the caller. When null, currentFSAdapter falls back to
	 * FDefaultFSAdapter. Destroy releases it too.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * Last session id issued, 0 until the first connection is accepted. It is only incremented,
	 * under the write lock.
	 */
	protected long FCurSessionId;
	protected int FSecurityOptions;
	/**
	 * Owned binding object. Setters copy into it rather than replacing it, and every session
	 * receives this same instance.
	 */
	protected TElClientSocketBinding FLocalBinding;
	/**
	 * Disk adapter created by the constructor, used whenever no custom adapter is set.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected TElFTPSUsers FUsers;
	/**
	 * Template TLS server. TLS getters and setters on this class read and write it, and each
	 * session's FTPS server copies from it at accept time.
	 */
	protected TElSSLServer FTplServer;
	/**
	 * Applied to every accepted socket before its session is built. start also reads its
	 * dual-stack flag for the listening binding.
	 */
	protected TElSocketSettings FSocketSettings;

	/**
	 * Every object created here is owned by this instance and is released in Destroy.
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
		FMessageTable.setDefaults();
		FSharedResource = new TElSharedResource();
		FRootDirectory = "";
		FIncomingSpeedLimit = 0;
		FOutgoingSpeedLimit = 0;
		FFileSystemAdapter = null;
		FCurSessionId = 0;
		FSecurityOptions = 63;
		FLocalBinding = new TElClientSocketBinding();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		// Each pair below builds a new handler in a local that shadows the field, then fpcDeepCopy
		// copies it into the field through this. The field keeps the same object while taking on
		// the new object's contents.
		TSBSimpleFTPSServerBeforeNewConnectionEvent FOnBeforeNewConnection = new TSBSimpleFTPSServerBeforeNewConnectionEvent();
		FOnBeforeNewConnection.fpcDeepCopy(this.FOnBeforeNewConnection);

		TSBSimpleFTPSServerNewConnectionEvent FOnNewConnection = new TSBSimpleFTPSServerNewConnectionEvent();
		FOnNewConnection.fpcDeepCopy(this.FOnNewConnection);

		TSBSimpleFTPSServerCloseConnectionEvent FOnCloseConnection = new TSBSimpleFTPSServerCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(this.FOnCloseConnection);

		TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(this.FOnAuthAttempt);

		TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(this.FOnCommandReceived);

		TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(this.FOnCommandProcessed);

		TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(this.FOnTransferProgress);

		TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(this.FOnCommandUnhandled);

		TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(this.FOnSiteCommand);

		TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(this.FOnBeforeSendReply);

		TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(this.FOnFileAllocate);

		TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(this.FOnBeforeMakeDirectory);

		TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(this.FOnBeforeRemoveDirectory);

		TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(this.FOnBeforeChangeDirectory);

		TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(this.FOnBeforeFileList);

		TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(this.FOnBeforeRequestFileInfo);

		TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(this.FOnBeforeFileRetrieve);

		TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(this.FOnBeforeFileStore);

		TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(this.FOnBeforeRemoveFile);

		TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(this.FOnBeforeFileRename);

		TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
		FOnMakeDirectory.fpcDeepCopy(this.FOnMakeDirectory);

		TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
		FOnRemoveDirectory.fpcDeepCopy(this.FOnRemoveDirectory);

		TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(this.FOnChangeDirectory);

		TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(this.FOnFileList);

		TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(this.FOnFileListItem);

		TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(this.FOnFileListClose);

		TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
		FOnRequestFileInfo.fpcDeepCopy(this.FOnRequestFileInfo);

		TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
		FOnFileRetrieve.fpcDeepCopy(this.FOnFileRetrieve);

		TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
		FOnFileStore.fpcDeepCopy(this.FOnFileStore);

		TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
		FOnReadFile.fpcDeepCopy(this.FOnReadFile);

		TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
		FOnWriteFile.fpcDeepCopy(this.FOnWriteFile);

		TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(this.FOnTransferCompleted);

		TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
		FOnRemoveFile.fpcDeepCopy(this.FOnRemoveFile);

		TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
		FOnFileRename.fpcDeepCopy(this.FOnFileRename);

		TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
		FOnMakeDirectoryResult.fpcDeepCopy(this.FOnMakeDirectoryResult);

		TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
		FOnRemoveDirectoryResult.fpcDeepCopy(this.FOnRemoveDirectoryResult);

		TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(this.FOnChangeDirectoryResult);

		TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
		FOnRequestFileInfoResult.fpcDeepCopy(this.FOnRequestFileInfoResult);

		TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
		FOnFileRetrieveResult.fpcDeepCopy(this.FOnFileRetrieveResult);

		TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
		FOnFileStoreResult.fpcDeepCopy(this.FOnFileStoreResult);

		TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
		FOnTransferCompletedResult.fpcDeepCopy(this.FOnTransferCompletedResult);

		TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
		FOnRemoveFileResult.fpcDeepCopy(this.FOnRemoveFileResult);

		TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
		FOnFileRenameResult.fpcDeepCopy(this.FOnFileRenameResult);

		FUsers = new TElFTPSUsers();
		FTplServer = new TElSSLServer();
		FSocketSettings = new TElSocketSettings(null);
	}

	/**
	 * Stops the server first, so that no listener or session is still using the objects released
	 * below.
	 */
	@Override
	public void Destroy()
	{
		if (getActive())
		{
			this.stop();
		}
		// Each release passes the field inside a one-element array so SBUtils.freeAndNil can
		// update the slot. The field is then reassigned from that slot.
		Object[] FUsers_ = {FUsers};
		SBUtils.freeAndNil(FUsers_);
		FUsers = (TElFTPSUsers)FUsers_[0];
		Object[] FSessionThreads_ = {FSessionThreads};
		SBUtils.freeAndNil(FSessionThreads_);
		FSessionThreads = (ArrayList)FSessionThreads_[0];
		Object[] FDefaultFSAdapter_ = {FDefaultFSAdapter};
		SBUtils.freeAndNil(FDefaultFSAdapter_);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter)FDefaultFSAdapter_[0];
		// The adapter passed to setFileSystemAdapter is released here as well, not only the
		// default disk adapter.
		Object[] FFileSystemAdapter_ = {FFileSystemAdapter};
		SBUtils.freeAndNil(FFileSystemAdapter_);
		FFileSystemAdapter = (TElCustomFileSystemAdapter)FFileSystemAdapter_[0];
		Object[] FLocalBinding_ = {FLocalBinding};
		SBUtils.freeAndNil(FLocalBinding_);
		FLocalBinding = (TElClientSocketBinding)FLocalBinding_[0];
		Object[] FMessageTable_ = {FMessageTable};
		SBUtils.freeAndNil(FMessageTable_);
		FMessageTable = (TElFTPSServerMessageTable)FMessageTable_[0];
		Object[] FSocketSettings_ = {FSocketSettings};
		SBUtils.freeAndNil(FSocketSettings_);
		FSocketSettings = (TElSocketSettings)FSocketSettings_[0];
		Object[] FTplServer_ = {FTplServer};
		SBUtils.freeAndNil(FTplServer_);
		FTplServer = (TElSSLServer)FTplServer_[0];
		Object[] FSharedResource_ = {FSharedResource};
		SBUtils.freeAndNil(FSharedResource_);
		FSharedResource = (TElSharedResource)FSharedResource_[0];
		// The base class is torn down last, after every owned member has been released.
		super.Destroy();
	}

	/**
	 * Copies TLS parameters from another server into the template. The template reaches a
	 * session's FTPS server only when that session is created.
	 */
	public final void assignTLSParamsFromTemplate(TElSSLServer tplServer)
		throws EConvertError
	{
		FTplServer.assignFromTemplate(tplServer);
	}

	/**
	 * Applies a predefined TLS configuration to the template, with the same timing as
	 * assignTLSParamsFromTemplate.
	 */
	public final void configureTLS(TSBSSLPredefinedConfiguration config)
	{
		FTplServer.configure(config);
	}

	/**
	 * Returns null when OnGetServerObject has no method. Otherwise it returns whatever the handler
	 * stored in slot 0 of the one-element array, which may itself be null.
	 */
	public TElFTPSServer createServerObject()
	{
		TElFTPSServer ftpsServer = null;
		if (FOnGetServerObject.method.method != null)
		{
			TElFTPSServer[] result = new TElFTPSServer[]{ftpsServer};
			FOnGetServerObject.invoke(this, result);
			ftpsServer = result[0];
			return ftpsServer;
		}
		return ftpsServer;
	}

	/**
	 * Prefers the caller's adapter and falls back to the default disk adapter, so the result is
	 * non-null as long as the default exists.
	 */
	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter ret;
		if (FFileSystemAdapter == null)
		{
			ret = FDefaultFSAdapter;
		}
		else
		{
			ret = FFileSystemAdapter;
		}
		return ret;
	}

	/**
	 * reject is reset to false before the handler runs, so with no handler every connection is
	 * accepted. The handler sees the remote IP address and the port the socket is bound to.
	 */
	public final void doBeforeNewConnection(TElSocket socket, TSBBoolean reject)
	{
		TSBBoolean.assign(false).fpcDeepCopy(reject);
		if (FOnBeforeNewConnection.method.method != null)
		{
			FOnBeforeNewConnection.invoke(this, socket.getRemoteIPAddress(), socket.getBoundPort(), reject);
		}
	}

	/**
	 * Called from handleSessionThreadClose before the session is removed from the list, so the
	 * handler still sees it as listed.
	 */
	public final void doCloseConnection(TElSimpleFTPSServerSessionThread session)
	{
		if (FOnCloseConnection.method.method != null)
		{
			FOnCloseConnection.invoke(this, session);
		}
	}

	/**
	 * Called from handleListenerNewConnection after the write lock is released and before the
	 * session thread is resumed.
	 */
	public final void doNewConnection(TElSimpleFTPSServerSessionThread session)
	{
		if (FOnNewConnection.method.method != null)
		{
			FOnNewConnection.invoke(this, session);
		}
	}

	/**
	 * Searches the list under the read lock and calls terminate on the session with the given id.
	 * The session stays in the list until its close callback removes it. An unknown id raises
	 * EElSimpleFTPSServerError.
	 */
	public final void dropClient(long sessionId, boolean allSessions)
	{
		FSharedResource.waitToRead();
		try
		{
			int i;
			boolean termed = false;
			// Linear scan that stops at the first match. Ids are issued once each from
			// FCurSessionId, so at most one session can match.
			for (int stop_ = FSessionThreads.getCount() - 1, i_ = 0; i_ <= stop_; i_++)
			{
				i = i_;
				if ((((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getSessionId() == sessionId))
				{
					((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).terminate();
					termed = true;
					break;
				}
			}
			// This is reached for an id that was never issued or whose session has already left
			// the list.
			if (termed == false)
			{
				throw new EElSimpleFTPSServerError("Wrong connection ID");
			}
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
	 * Reports the template's setting. The local variable is not used for the result.
	 */
	public final TSBAuthenticationLevel getAuthenticationLevel()
	{
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		return FTplServer.getAuthenticationLevel();
	}

	public boolean getAutoAdjustPortAddress()
	{
		return FAutoAdjustPortAddress;
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FTplServer.getCertStorage();
	}

	/**
	 * Index-based TLS options are forwarded unchanged to the template, so the valid indexes are
	 * whatever FTplServer accepts.
	 */
	public final boolean getCipherSuite(short index)
	{
		return FTplServer.getCipherSuite(index);
	}

	public final int getCipherSuitePriority(short index)
	{
		return FTplServer.getCipherSuitePriority(index);
	}

	public final boolean getClientAuthentication()
	{
		return FTplServer.getClientAuthentication();
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return FTplServer.getClientCertStorage();
	}

	public final boolean getCompressionAlgorithm(short index)
	{
		return FTplServer.getCompressionAlgorithm(index);
	}

	/**
	 * Same lookup and error as dropClient, but the matching session fills the caller's
	 * connection-info and certificate-storage objects.
	 */
	public final void getConnectionInfo(long sessionId, boolean reserved, TElSimpleSSLServerConnectionInfo ssh, TElMemoryCertStorage cert)
	{
		FSharedResource.waitToRead();
		try
		{
			int i;
			boolean termed = false;
			for (int stop_ = FSessionThreads.getCount() - 1, i_ = 0; i_ <= stop_; i_++)
			{
				i = i_;
				if ((((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getSessionId() == sessionId))
				{
					((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getConnectionInfo(reserved, ssh, cert);
					termed = true;
					break;
				}
			}
			if (termed == false)
			{
				throw new EElSimpleFTPSServerError("Wrong connection ID");
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}

	/**
	 * result starts as an empty string. A found session replaces it with its control-channel log,
	 * and no match throws instead of returning.
	 */
	public final String getControlChannelLog(long sessionId)
	{
		String result;
		FSharedResource.waitToRead();
		try
		{
			int i;
			boolean termed = false;
			result = "";
			for (int stop_ = FSessionThreads.getCount() - 1, i_ = 0; i_ <= stop_; i_++)
			{
				i = i_;
				if ((((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getSessionId() == sessionId))
				{
					result = ((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getControlChannelLog();
					termed = true;
					break;
				}
			}
			if (termed == false)
			{
				throw new EElSimpleFTPSServerError("Wrong connection ID");
			}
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
	 * Unlike currentFSAdapter, this returns null when no custom adapter has been set.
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

	public TElFTPSServerMessageTable getMessageTable()
	{
		return FMessageTable;
	}

	/**
	 * Each event getter returns a new object filled from the field by fpcDeepCopy. Changing the
	 * returned object affects the server only after it is passed back to the matching setter.
	 */
	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
	{
		TSBSimpleFTPSServerAuthAttemptEvent result = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory()
	{
		TSBFTPSServerBeforeChangeDirectoryEvent result = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList()
	{
		TSBFTPSServerBeforeFileListEvent result = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename()
	{
		TSBFTPSServerBeforeFileRenameEvent result = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve()
	{
		TSBFTPSServerBeforeFileRetrieveEvent result = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore()
	{
		TSBFTPSServerBeforeFileStoreEvent result = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory()
	{
		TSBFTPSServerBeforeMakeDirectoryEvent result = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleFTPSServerBeforeNewConnectionEvent getOnBeforeNewConnection()
	{
		TSBSimpleFTPSServerBeforeNewConnectionEvent result = new TSBSimpleFTPSServerBeforeNewConnectionEvent();
		FOnBeforeNewConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory()
	{
		TSBFTPSServerBeforeRemoveDirectoryEvent result = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile()
	{
		TSBFTPSServerBeforeRemoveFileEvent result = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo()
	{
		TSBFTPSServerBeforeRequestFileInfoEvent result = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
	{
		TSBFTPSServerBeforeSendReplyEvent result = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
	{
		TSBFTPSServerCertificateValidateEvent result = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory()
	{
		TSBFTPSServerChangeDirectoryEvent result = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult()
	{
		TSBFTPSServerChangeDirectoryResultEvent result = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleFTPSServerCloseConnectionEvent getOnCloseConnection()
	{
		TSBSimpleFTPSServerCloseConnectionEvent result = new TSBSimpleFTPSServerCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
	{
		TSBFTPSServerCommandProcessedEvent result = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
	{
		TSBFTPSServerCommandReceivedEvent result = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
	{
		TSBFTPSServerCommandUnhandledEvent result = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate()
	{
		TSBFTPSServerFileAllocateEvent result = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileListEvent getOnFileList()
	{
		TSBFTPSServerFileListEvent result = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileListCloseEvent getOnFileListClose()
	{
		TSBFTPSServerFileListCloseEvent result = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileListItemEvent getOnFileListItem()
	{
		TSBFTPSServerFileListItemEvent result = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileRenameEvent getOnFileRename()
	{
		TSBFTPSServerFileRenameEvent result = new TSBFTPSServerFileRenameEvent();
		FOnFileRename.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult()
	{
		TSBFTPSServerFileRenameResultEvent result = new TSBFTPSServerFileRenameResultEvent();
		FOnFileRenameResult.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve()
	{
		TSBFTPSServerFileRetrieveEvent result = new TSBFTPSServerFileRetrieveEvent();
		FOnFileRetrieve.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult()
	{
		TSBFTPSServerFileRetrieveResultEvent result = new TSBFTPSServerFileRetrieveResultEvent();
		FOnFileRetrieveResult.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileStoreEvent getOnFileStore()
	{
		TSBFTPSServerFileStoreEvent result = new TSBFTPSServerFileStoreEvent();
		FOnFileStore.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult()
	{
		TSBFTPSServerFileStoreResultEvent result = new TSBFTPSServerFileStoreResultEvent();
		FOnFileStoreResult.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleFTPSServerGetServerObjectEvent getOnGetServerObject()
	{
		TSBSimpleFTPSServerGetServerObjectEvent result = new TSBSimpleFTPSServerGetServerObjectEvent();
		FOnGetServerObject.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory()
	{
		TSBFTPSServerMakeDirectoryEvent result = new TSBFTPSServerMakeDirectoryEvent();
		FOnMakeDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult()
	{
		TSBFTPSServerMakeDirectoryResultEvent result = new TSBFTPSServerMakeDirectoryResultEvent();
		FOnMakeDirectoryResult.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleFTPSServerNewConnectionEvent getOnNewConnection()
	{
		TSBSimpleFTPSServerNewConnectionEvent result = new TSBSimpleFTPSServerNewConnectionEvent();
		FOnNewConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerReadFileEvent getOnReadFile()
	{
		TSBFTPSServerReadFileEvent result = new TSBFTPSServerReadFileEvent();
		FOnReadFile.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleSSLServerRemoteDecryptEvent getOnRemoteDecrypt()
	{
		TSBSimpleSSLServerRemoteDecryptEvent result = new TSBSimpleSSLServerRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleSSLServerRemoteSignEvent getOnRemoteSign()
	{
		TSBSimpleSSLServerRemoteSignEvent result = new TSBSimpleSSLServerRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory()
	{
		TSBFTPSServerRemoveDirectoryEvent result = new TSBFTPSServerRemoveDirectoryEvent();
		FOnRemoveDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult()
	{
		TSBFTPSServerRemoveDirectoryResultEvent result = new TSBFTPSServerRemoveDirectoryResultEvent();
		FOnRemoveDirectoryResult.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerRemoveFileEvent getOnRemoveFile()
	{
		TSBFTPSServerRemoveFileEvent result = new TSBFTPSServerRemoveFileEvent();
		FOnRemoveFile.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult()
	{
		TSBFTPSServerRemoveFileResultEvent result = new TSBFTPSServerRemoveFileResultEvent();
		FOnRemoveFileResult.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo()
	{
		TSBFTPSServerRequestFileInfoEvent result = new TSBFTPSServerRequestFileInfoEvent();
		FOnRequestFileInfo.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult()
	{
		TSBFTPSServerRequestFileInfoResultEvent result = new TSBFTPSServerRequestFileInfoResultEvent();
		FOnRequestFileInfoResult.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerExceptionEvent getOnSessionException()
	{
		TSBFTPSServerExceptionEvent result = new TSBFTPSServerExceptionEvent();
		FOnSessionException.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
	{
		TSBFTPSServerSiteCommandEvent result = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted()
	{
		TSBFTPSServerTransferCompletedEvent result = new TSBFTPSServerTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult()
	{
		TSBFTPSServerTransferCompletedResultEvent result = new TSBFTPSServerTransferCompletedResultEvent();
		FOnTransferCompletedResult.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
	{
		TSBFTPSServerTransferProgressEvent result = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(result);
		return result;
	}

	public TSBFTPSServerWriteFileEvent getOnWriteFile()
	{
		TSBFTPSServerWriteFileEvent result = new TSBFTPSServerWriteFileEvent();
		FOnWriteFile.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Returns the owned binding itself rather than a copy. This is the same instance handed to
	 * every session.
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

	/**
	 * Session pool and protocol versions are read from and written to the template server.
	 */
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
	 * Returns the template directly. Changes made through it reach only sessions created
	 * afterwards, when the template is copied.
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
	 * The user list is owned here and released by Destroy.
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
	 * Every session's certificate check is routed here. It throws EElSecureServerError when
	 * OnCertificateValidate has no method, instead of returning with result untouched. The sender
	 * is forwarded unchanged to the handler.
	 */
	public final void handleCertificateValidate(EventSender sender, TElX509Certificate peerCert, boolean preValidate, TElX509CertificateValidateResult result)
	{
		if (FOnCertificateValidate.method.method != null)
		{
			FOnCertificateValidate.invoke(sender, peerCert, (boolean)preValidate, result);
		}
		else
		{
			throw new EElSecureServerError("Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
		}
	}


	/**
	 * Listener callback for each accepted socket. It asks OnBeforeNewConnection first. If the
	 * socket is not rejected, it builds a session under the write lock, wires handlers, copies
	 * settings, assigns the next id, lists the session, announces it and resumes it.
	 */
	public final void handleListenerNewConnection(EventSender sender, TElSocket socket, TSBBoolean reject)
		throws ClassNotFoundException,
		EConvertError
	{
		TElSimpleFTPSServerSessionThread session = null;
		// Diagnostic output is written only when a dumper is installed and its level ordinal is
		// non-zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Calling DoBeforeNewConnection");
		}
		doBeforeNewConnection(socket, reject);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Reject: ", SBUtils.sbBoolToStr(TSBBoolean.assign(reject)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", message[0]);
		}
		// A rejected socket gets no session, id or list entry here.
		if (TSBBoolean.not(reject))
		{
			// The write side is needed because the session list is changed and FCurSessionId is
			// incremented.
			FSharedResource.waitToWrite();
			try
			{
				// Socket settings are applied before the session is constructed around the socket.
				socket.applySettings(FSocketSettings);
				session = new TElSimpleFTPSServerSessionThread(socket, this);
				// The session frees itself when it ends. After handleSessionThreadClose removes
				// it, the list holds no reference to it.
				session.setFreeOnTerminate(true);
				// This binding is made by method name and parameter types. Renaming
				// handleSessionThreadClose or changing its signature breaks it at run time, and
				// stop depends on this callback to empty the list.
				session.setOnClose(new TNotifyEvent(this, "handleSessionThreadClose", new Class[] {EventSender.class}));
				session.setOnAuthAttempt(FOnAuthAttempt);
				session.setOnCommandReceived(FOnCommandReceived);
				session.setOnCommandProcessed(FOnCommandProcessed);
				session.setOnCommandUnhandled(FOnCommandUnhandled);
				session.setOnTransferProgress(FOnTransferProgress);
				session.setOnException(FOnSessionException);
				session.setOnSiteCommand(FOnSiteCommand);
				session.setOnBeforeSendReply(FOnBeforeSendReply);
				session.setOnFileAllocate(FOnFileAllocate);
				// Certificate validation goes through handleCertificateValidate rather than
				// straight to FOnCertificateValidate, so its check for a missing handler applies
				// to every session.
				session.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleCertificateValidate", new Class[] {EventSender.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));
				session.setOnBeforeMakeDirectory(FOnBeforeMakeDirectory);
				session.setOnBeforeRemoveDirectory(FOnBeforeRemoveDirectory);
				session.setOnBeforeChangeDirectory(FOnBeforeChangeDirectory);
				session.setOnBeforeFileList(FOnBeforeFileList);
				session.setOnBeforeRequestFileInfo(FOnBeforeRequestFileInfo);
				session.setOnBeforeFileRetrieve(FOnBeforeFileRetrieve);
				session.setOnBeforeFileStore(FOnBeforeFileStore);
				session.setOnBeforeRemoveFile(FOnBeforeRemoveFile);
				session.setOnBeforeFileRename(FOnBeforeFileRename);
				session.setOnMakeDirectory(FOnMakeDirectory);
				session.setOnRemoveDirectory(FOnRemoveDirectory);
				session.setOnChangeDirectory(FOnChangeDirectory);
				session.setOnFileList(FOnFileList);
				session.setOnFileListItem(FOnFileListItem);
				session.setOnFileListClose(FOnFileListClose);
				session.setOnRequestFileInfo(FOnRequestFileInfo);
				session.setOnFileRetrieve(FOnFileRetrieve);
				session.setOnFileStore(FOnFileStore);
				session.setOnReadFile(FOnReadFile);
				session.setOnWriteFile(FOnWriteFile);
				session.setOnTransferCompleted(FOnTransferCompleted);
				session.setOnRemoveFile(FOnRemoveFile);
				session.setOnFileRename(FOnFileRename);
				session.setOnMakeDirectoryResult(FOnMakeDirectoryResult);
				session.setOnRemoveDirectoryResult(FOnRemoveDirectoryResult);
				session.setOnChangeDirectoryResult(FOnChangeDirectoryResult);
				session.setOnRequestFileInfoResult(FOnRequestFileInfoResult);
				session.setOnFileRetrieveResult(FOnFileRetrieveResult);
				session.setOnFileStoreResult(FOnFileStoreResult);
				session.setOnTransferCompletedResult(FOnTransferCompletedResult);
				session.setOnRemoveFileResult(FOnRemoveFileResult);
				session.setOnFileRenameResult(FOnFileRenameResult);
				// "[B" is the JVM name of the byte[] class and matches the data parameter of
				// handleRemoteSign and handleRemoteDecrypt. Those wrappers add the session id
				// before calling the user handler.
				session.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleRemoteSign", new Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
				session.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleRemoteDecrypt", new Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
				// Example: with FDataHost empty or null, the session listens on
				// socket.getBoundAddress(). With FDataHost set, it listens on that host instead.
				session.setListenAddress((FDataHost == null ? 0 : FDataHost.length() ) <= 0 ? socket.getBoundAddress() : FDataHost);
				session.setPassiveModeAddress(FPassiveModeHost);
				// Flags, timeouts, limits, port bounds and the root directory are passed as
				// values. Changing them on the server later affects only sessions accepted
				// afterwards.
				session.setAllowAnonymous(getAllowAnonymous());
				session.setSessionTimeout(getSessionTimeout());
				session.setHandshakeTimeout(getHandshakeTimeout());
				// The message table is passed as the same object, not a copy.
				session.getFTPSServer().setMessageTable(FMessageTable);
				session.getFTPSServer().setImplicitSSL(FImplicitSSL);
				// The template's TLS parameters are copied into this session's FTPS server at this
				// point. This call can throw EConvertError, which leaves this method through the
				// finally block.
				session.getFTPSServer().assignTLSParamsFromTemplate(FTplServer);
				session.getFTPSServer().setUseUTF8(FUseUTF8);
				session.setRootDirectory(getRootDirectory());
				session.setIncomingSpeedLimit(FIncomingSpeedLimit);
				session.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
				session.setDataPortRangeFrom(FDataPortRangeFrom);
				session.setDataPortRangeTo(FDataPortRangeTo);
				session.setAutoAdjustPortAddress(FAutoAdjustPortAddress);
				session.setOutgoingLocalBinding(FLocalBinding);
				// Ids start at 1 and increase by one per accepted connection. Closing a session
				// never frees its id for reuse, so after three connections the ids are 1, 2 and 3
				// even if session 2 has closed.
				FCurSessionId++;
				session.setSessionId(FCurSessionId);
				// The session is added last, after its id is set. Readers holding the read lock
				// therefore only find sessions that already have an id.
				FSessionThreads.add_2(session);
			}
			finally
			{
				// The lock is released before OnNewConnection fires, so that handler runs without
				// holding the write lock. The session is resumed only after it is configured,
				// numbered, listed and announced; a failed setup leaves through the exception.
				FSharedResource.done();
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Calling DoNewConnection");
			}
			doNewConnection(session);
			session.resume();
		}
	}

	/**
	 * Returns an empty array when no handler is assigned. The sender must be a session thread, as
	 * the cast requires, because the user handler is given that session's id.
	 */
	public final byte[] handleRemoteDecrypt(EventSender sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data)
	{
		byte[] result = new byte[0];
		if (FOnRemoteDecrypt.method.method != null)
		{
			result = FOnRemoteDecrypt.invoke(this, ((TElSimpleFTPSServerSessionThread)sender).getSessionId(), keyMaterial, crypto, data);
		}
		return result;
	}

	/**
	 * Same contract as handleRemoteDecrypt, for signing: an empty array without a handler, and the
	 * session id passed to the handler.
	 */
	public final byte[] handleRemoteSign(EventSender sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data)
	{
		byte[] result = new byte[0];
		if (FOnRemoteSign.method.method != null)
		{
			result = FOnRemoteSign.invoke(this, ((TElSimpleFTPSServerSessionThread)sender).getSessionId(), keyMaterial, crypto, data);
		}
		return result;
	}

	/**
	 * The close event fires before any lock is taken. The sender is then removed from the list
	 * under the write lock, which is what lets stop's wait loop finish.
	 */
	public final void handleSessionThreadClose(EventSender sender)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleSessionThreadClose", "Calling DoCloseConnection");
		}
		doCloseConnection((TElSimpleFTPSServerSessionThread)sender);
		FSharedResource.waitToWrite();
		try
		{
			FSessionThreads.remove(sender);
		}
		finally
		{
			FSharedResource.done();
		}
	}

	/**
	 * Appends one line per session as id|address|port without clearing the list first. For
	 * example, session 4 with FRemoteAddress "host" and port 50123 adds "4|host|50123".
	 */
	public final void listClients(TElStringList list)
	{
		FSharedResource.waitToRead();
		try
		{
			int i;
			TElSimpleFTPSServerSessionThread session;
			int stop_ = FSessionThreads.getCount() - 1;
			for (int i_ = 0; i_ <= stop_; i_++)
			{
				i = i_;
				session = (TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i);
				String[] line = new String[1];
				ArrayHelper.initStrings(line, 0);
				line[0] = "";
				// The five parts are the id, a separator, the address, a separator and the port.
				// concatAll joins them into line[0].
				String[] parts = new String[5];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = SBStrUtils.intToStr(session.FSessionId);
				parts[1] = "|";
				parts[2] = session.FRemoteAddress;
				parts[3] = "|";
				parts[4] = SBStrUtils.intToStr(session.FRemotePort);
				ArrayHelper.concatAll(line, parts);
				list.add(line[0]);
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}

	/**
	 * Plain setters only store the value. start or the next accepted connection reads it later.
	 */
	public void setAllowAnonymous(boolean newValue)
	{
		FAllowAnonymous = newValue;
	}

	/**
	 * TLS setters write straight into the template server and reach sessions created afterwards.
	 */
	public final void setAuthenticationLevel(TSBAuthenticationLevel newValue)
	{
		FTplServer.setAuthenticationLevel(newValue);
	}

	public void setAutoAdjustPortAddress(boolean newValue)
	{
		FAutoAdjustPortAddress = newValue;
	}

	public final void setCertStorage(TElCustomCertStorage newValue)
	{
		FTplServer.setCertStorage(newValue);
	}

	public final void setCipherSuite(short index, boolean newValue)
	{
		FTplServer.setCipherSuite(index, newValue);
	}

	public final void setCipherSuitePriority(short index, int newValue)
	{
		FTplServer.setCipherSuitePriority(index, newValue);
	}

	public final void setClientAuthentication(boolean newValue)
	{
		FTplServer.setClientAuthentication(newValue);
	}

	public final void setClientCertStorage(TElCustomCertStorage newValue)
	{
		FTplServer.setClientCertStorage(newValue);
	}

	public final void setCompressionAlgorithm(short index, boolean newValue)
	{
		FTplServer.setCompressionAlgorithm(index, newValue);
	}

	public void setDataHost(String newValue)
	{
		FDataHost = newValue;
	}

	public void setDataPortRangeFrom(int newValue)
	{
		FDataPortRangeFrom = newValue;
	}

	public void setDataPortRangeTo(int newValue)
	{
		FDataPortRangeTo = newValue;
	}

	/**
	 * Stores the reference without copying. Passing null returns to the default disk adapter, and
	 * whatever is stored here is released in Destroy.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter newValue)
	{
		FFileSystemAdapter = newValue;
	}

	public final void setForceCertificateChain(boolean newValue)
	{
		FTplServer.setForceCertificateChain(newValue);
	}

	public void setHandshakeTimeout(int newValue)
	{
		FHandshakeTimeout = newValue;
	}

	public void setHost(String newValue)
	{
		FHost = newValue;
	}

	public void setImplicitSSL(boolean newValue)
	{
		FImplicitSSL = newValue;
	}

	public void setIncomingSpeedLimit(int newValue)
	{
		FIncomingSpeedLimit = newValue;
	}

	/**
	 * Copies the new binding into the owned object instead of replacing the reference, so the
	 * instance handed to sessions keeps its identity.
	 */
	public final void setLocalBinding(TElClientSocketBinding newValue)
	{
		FLocalBinding.assign(newValue);
	}

	/**
	 * Event setters copy the given handler into the existing field with fpcDeepCopy. value must
	 * not be null, because a method is called on it.
	 */
	public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent value)
	{
		value.fpcDeepCopy(FOnAuthAttempt);
	}

	public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnBeforeChangeDirectory);
	}

	public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent value)
	{
		value.fpcDeepCopy(FOnBeforeFileList);
	}

	public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent value)
	{
		value.fpcDeepCopy(FOnBeforeFileRename);
	}

	public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent value)
	{
		value.fpcDeepCopy(FOnBeforeFileRetrieve);
	}

	public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent value)
	{
		value.fpcDeepCopy(FOnBeforeFileStore);
	}

	public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnBeforeMakeDirectory);
	}

	public void setOnBeforeNewConnection(TSBSimpleFTPSServerBeforeNewConnectionEvent value)
	{
		value.fpcDeepCopy(FOnBeforeNewConnection);
	}

	public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRemoveDirectory);
	}

	public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRemoveFile);
	}

	public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRequestFileInfo);
	}

	public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeSendReply);
	}

	public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent value)
	{
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnChangeDirectory);
	}

	public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent value)
	{
		value.fpcDeepCopy(FOnChangeDirectoryResult);
	}

	public void setOnCloseConnection(TSBSimpleFTPSServerCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent value)
	{
		value.fpcDeepCopy(FOnCommandProcessed);
	}

	public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent value)
	{
		value.fpcDeepCopy(FOnCommandReceived);
	}

	public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent value)
	{
		value.fpcDeepCopy(FOnCommandUnhandled);
	}

	public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent value)
	{
		value.fpcDeepCopy(FOnFileAllocate);
	}

	public void setOnFileList(TSBFTPSServerFileListEvent value)
	{
		value.fpcDeepCopy(FOnFileList);
	}

	public void setOnFileListClose(TSBFTPSServerFileListCloseEvent value)
	{
		value.fpcDeepCopy(FOnFileListClose);
	}

	public void setOnFileListItem(TSBFTPSServerFileListItemEvent value)
	{
		value.fpcDeepCopy(FOnFileListItem);
	}

	public void setOnFileRename(TSBFTPSServerFileRenameEvent value)
	{
		value.fpcDeepCopy(FOnFileRename);
	}

	public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent value)
	{
		value.fpcDeepCopy(FOnFileRenameResult);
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

	public void setOnGetServerObject(TSBSimpleFTPSServerGetServerObjectEvent value)
	{
		value.fpcDeepCopy(FOnGetServerObject);
	}

	public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnMakeDirectory);
	}

	public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent value)
	{
		value.fpcDeepCopy(FOnMakeDirectoryResult);
	}

	public void setOnNewConnection(TSBSimpleFTPSServerNewConnectionEvent value)
	{
		value.fpcDeepCopy(FOnNewConnection);
	}

	public void setOnReadFile(TSBFTPSServerReadFileEvent value)
	{
		value.fpcDeepCopy(FOnReadFile);
	}

	public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoteDecrypt);
	}

	public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent value)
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

	public void setOnSessionException(TSBFTPSServerExceptionEvent value)
	{
		value.fpcDeepCopy(FOnSessionException);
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
	 * Same effect as setLocalBinding.
	 */
	public final void setOutgoingLocalBinding(TElClientSocketBinding newValue)
	{
		setLocalBinding(newValue);
	}

	public void setOutgoingSpeedLimit(int newValue)
	{
		FOutgoingSpeedLimit = newValue;
	}

	public void setPassiveModeHost(String newValue)
	{
		FPassiveModeHost = newValue;
	}

	/**
	 * Read only by start, so a new port takes effect on the next start.
	 */
	public void setPort(int newValue)
	{
		FPort = newValue;
	}

	public void setReadOnly(boolean newValue)
	{
		FReadOnly = newValue;
	}

	public void setRootDirectory(String newValue)
	{
		FRootDirectory = newValue;
	}

	public final void setSecurityOptions(int newValue)
	{
		FSecurityOptions = newValue;
	}

	public final void setSessionPool(TElSessionPool newValue)
	{
		FTplServer.setSessionPool(newValue);
	}

	public void setSessionTimeout(int newValue)
	{
		FSessionTimeout = newValue;
	}

	public void setUseIPv6(boolean newValue)
	{
		FUseIPv6 = newValue;
	}

	public void setUseUTF8(boolean newValue)
	{
		FUseUTF8 = newValue;
	}

	public final void setVersions(short newValue)
	{
		FTplServer.setVersions(newValue);
	}

	/**
	 * Checks the license first. When a key is set but the package check fails, EElLicenseError is
	 * thrown before any socket is created. When no key is set, the package check is skipped.
	 */
	public final void start()
	{
		TElSocket socket;

		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet())
		{
				if (!SBUtils.swSPackageIncluded(10))
				{
					throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
				}
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Starting server");
			String[] hostMessage = new String[1];
			ArrayHelper.initStrings(hostMessage, 0);
			hostMessage[0] = "";
			ArrayHelper.concat(hostMessage, "Host: ", FHost);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", hostMessage[0]);
			String[] portMessage = new String[1];
			ArrayHelper.initStrings(portMessage, 0);
			portMessage[0] = "";
			ArrayHelper.concat(portMessage, "Port: ", SBStrUtils.intToStr(FPort));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", portMessage[0]);
		}
		// Starting while active performs a full stop first, which waits until every session has
		// left the list.
		if (getActive())
		{
			this.stop();
		}
		// A new listening socket is created on each start, bound to FHost and FPort with the IPv6
		// flag.
		socket = new TElSocket();
		socket.setSocketType(0);
		socket.getListenBinding().setLocalIntfAddress(FHost);
		socket.getListenBinding().setPort(FPort);
		socket.setUseIPv6(FUseIPv6);
		// Dual-stack behaviour is taken from FSocketSettings, the same object later applied to
		// accepted sockets.
		socket.getListenBinding().setDualStack(FSocketSettings.getDualStack());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			String[] ipv6Message = new String[1];
			ArrayHelper.initStrings(ipv6Message, 0);
			ipv6Message[0] = "";
			ArrayHelper.concat(ipv6Message, "UseIPv6: ", SBUtils.sbBoolToStr(getUseIPv6()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", ipv6Message[0]);
		}
		// A non-zero result from bind or listen throws before the listening thread exists and
		// before FActive is set, so the server stays inactive.
		if (socket.bind() != 0)
		{
			throw new EElSimpleFTPSServerError("Failed to bind server socket");
		}
		if (socket.listen() != 0)
		{
			throw new EElSimpleFTPSServerError("Failed to listen on server socket");
		}
		// The listening thread gets this server and the socket. Its new-connection callback is
		// bound by name to handleListenerNewConnection.
		FListeningThread = new TElSimpleFTPSServerListeningThread(this);
		FListeningThread.setFreeOnTerminate(true);
		FListeningThread.setOnNewConnection(new TSBSimpleFTPSListenerNewConnectionEvent(this, "handleListenerNewConnection", new Class[] {EventSender.class, TElSocket.class, TSBBoolean.class}));
		FListeningThread.setSocket(socket);
		FListeningThread.resume();
		// Set only after the listener is resumed, so a failure anywhere above leaves getActive
		// false.
		FActive = true;
	}

	/**
	 * Does nothing when inactive. Otherwise it returns only after every session has left the list.
	 */
	public final void stop()
	{
		int i;

		if (getActive())
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Stop", "Stoping server");
			}
			// The listener is told to terminate and its reference is dropped. It frees itself,
			// since start set free-on-terminate.
			FListeningThread.terminate();
			FListeningThread = null;
			FSharedResource.waitToWrite();
			try
			{
				// Every listed session is asked to terminate while the write lock is held.
				for (int stop_ = FSessionThreads.getCount() - 1, i_ = 0; i_ <= stop_; i_++)
				{
					i = i_;
					((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).terminate();
				}
			}
			finally
			{
				FSharedResource.done();
			}
			// Second pass: sessions whose getExecuted returns false are taken off the list here.
			// The rest are left to remove themselves through handleSessionThreadClose.
			FSharedResource.waitToWrite();
			try
			{
				i = 0;
				// The index advances only when an item is kept, because a removal shifts the later
				// items down. For example, with [A not executed, B executed], A is removed, B
				// moves to 0 and is kept, and i becomes 1, ending the loop.
				while (FSessionThreads.getCount() > i)
				{
					if (!((TElSimpleFTPSServerSessionThread)FSessionThreads.getItem(i)).getExecuted())
					{
						FSessionThreads.remove(FSessionThreads.getItem(i));
					}
					else
					{
						i++;
					}
				}
			}
			finally
			{
				FSharedResource.done();
			}
			// Polls every 10 ms, under the read lock, until the list is empty. The break inside
			// try still runs the finally block, so the lock is always released.
			do
			{
				FSharedResource.waitToRead();
				try
				{
					if (FSessionThreads.getCount() == 0)
					{
						break;
					}
				}
				finally
				{
					FSharedResource.done();
				}
				try
				{
					// An interrupt during the sleep is rethrown unchecked and leaves stop with
					// FActive still true.
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					throw rethrowUnchecked(e);
				}
			}
			while (true);
			// Reached only after the session list has drained.
			FActive = false;
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
		// The RuntimeException return type lets callers write throw rethrowUnchecked(e), so the
		// compiler sees that path end.
		throw (T) thrown;
	}

	/**
	 * Empty. It is called once from the static initializer when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
