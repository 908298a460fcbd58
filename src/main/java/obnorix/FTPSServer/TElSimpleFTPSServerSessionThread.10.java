package obnorix.FTPSServer;

import m.ClassTypeDescriptor;
import m.MethodPointer;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBObject;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Per-session thread for the simple FTPS server. It holds the control socket, the data and
 * listening sockets, speed limits, timeouts, and one event instance per server event.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
	protected TElSimpleFTPSServer FOwner;
	protected int FSocketTimeout;
	protected int FHandshakeTimeout;
	protected TElSocket FSocket;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected int FDataPortRangeFrom;
	protected int FDataPortRangeTo;
	protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
	protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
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
	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
	protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
	protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
	protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
	protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
	protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
	protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
	protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
	protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	protected TElClientSocketBinding FLocalBinding;
	protected String FDataAddress;
	protected String FListenAddress;
	protected int FDataPort;
	protected TElSocket FDataSocket;
	protected TElSocket FDataListeningSocket;
	protected String FCurrentDirectory;
	protected boolean FCloseDataConnection;
	protected TElFTPSServer FFTPSServer;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected boolean FAllowAnonymous;
	protected boolean FAutoAdjustPortAddress;

	// Active mode connects out to the client's data port; passive mode accepts on the listening socket.
	public final void  openDataConnection()
	{
		TSBObject o;

		o = new TSBObject();
		if (!FFTPSServer.getPassiveMode())
		{
			FDataSocket = new TElSocket();
			FDataSocket.applySettings(FOwner.getSocketSettings());
			FDataSocket.setUseIPv6(FOwner.getUseIPv6());
			// An empty or null client address, or AutoAdjustPortAddress being on, makes the data
			// connection go to the control connection's remote IP; the address the client sent is
			// used only when auto-adjust is off and it is non-empty.
			if (((null == FDataAddress) ? 0 : FDataAddress.length()) <= 0 || getAutoAdjustPortAddress())
			{
				FDataSocket.setAddress(FSocket.getRemoteIPAddress());
			}
			else
				FDataSocket.setAddress(FDataAddress);
			// FDataPort is used unchanged in both address cases; only the address is replaced by
			// auto-adjust.
			FDataSocket.setPort(FDataPort);
			FDataSocket.setIncomingSpeedLimit(FIncomingSpeedLimit);
			FDataSocket.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
			FDataSocket.setOutgoingLocalBinding(FLocalBinding);
			// The result starts at -1 so that an exception swallowed from connect is treated the
			// same as a non-zero result. In both cases the socket is freed.
			int result = -1;
			try
			{
				result = FDataSocket.connect(FSocketTimeout);
			}
			catch (Throwable e) {}
			if (result != 0)
			{
				// freeAndNil takes a one-slot array so it can clear the slot; reading the slot
				// back leaves FDataSocket null. Callers must check FDataSocket for null after this
				// method, because a failed connect raises nothing.
				Object[] dummy = {FDataSocket};
				SBUtils.freeAndNil(dummy);
				FDataSocket = (TElSocket) dummy[0];
			}
		}
		else
		{
			// With no listening socket, FDataSocket is left exactly as it was before the call.
			if (null != FDataListeningSocket)
			{
				// The accepted socket is returned through o.value. It stays null if nothing was
				// accepted, and then no settings are applied.
				FDataListeningSocket.accept(1, o);
				FDataSocket = (TElSocket) o.value;
				if (null != FDataSocket)
				{
					FDataSocket.setIncomingSpeedLimit(FIncomingSpeedLimit);
					FDataSocket.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
					FDataSocket.applySettings(FOwner.getSocketSettings());
					// When this global flag is set, the listening socket is freed after one
					// successful accept. A later passive transfer then finds FDataListeningSocket
					// null and accepts nothing until a new listener is created.
					if (SBSimpleFTPSServer.G_FTPQuickListeningSocketDisposal)
					{
						Object[] dummy = {FDataListeningSocket};
						SBUtils.freeAndNil(dummy);
						FDataListeningSocket = (TElSocket) dummy[0];
					}
				}
			}
		}
		// This flag is cleared whether or not a data socket was actually obtained.
		FCloseDataConnection = false;
	}

	/**
	 * This is a typed method pointer: invoke passes the socket and owner and casts the result to a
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
	 * This is a typed method pointer: invoke passes the boolean and casts the result to a session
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

	public void setAllowAnonymous(boolean value)
	{
		FAllowAnonymous = value;
	};
	public void setAutoAdjustPortAddress(boolean value)
	{
		FAutoAdjustPortAddress = value;
	};
	/**
	 * The current directory is never left empty. If the trimmed path is null or empty, it becomes
	 * "/"; for example, an empty string gives "/".
	 */
	public final void setCurrentDirectory(String path)
	{
		FCurrentDirectory = SBStrUtils.pathTrim(path);
		if (((null == FCurrentDirectory) ? 0 : FCurrentDirectory.length()) == 0)
			FCurrentDirectory = "/";
	};
	/**
	 * The port range bounds are stored as given; this setter checks neither their order nor their
	 * range.
	 */
	public void setDataPortRangeFrom(int value)
	{
		FDataPortRangeFrom = value;
	};
	public void setDataPortRangeTo(int value)
	{
		FDataPortRangeTo = value;
	};
	public void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	};
	public void setHandshakeTimeout(int value)
	{
		FHandshakeTimeout = value;
	};
	public void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
	};
	public void setListenAddress(String value)
	{
		FListenAddress = value;
	};
	/**
	 * The value's state goes into the existing FLocalBinding rather than replacing the reference.
	 * FLocalBinding must therefore be non-null before this is called. The active-mode data connect
	 * uses this binding as its outgoing local binding.
	 */
	public final void setLocalBinding(TElClientSocketBinding value)
	{
		FLocalBinding.assign(value);
	};
	/**
	 * Each handler setter calls into the given handler, so a null handler throws. The event fields
	 * are created at declaration and never reassigned here, so the same instances last for the
	 * whole session.
	 */
	public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent handler)
	{
		handler.fpcDeepCopy(FOnAuthAttempt);
	};
	public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeChangeDirectory);
	};
	public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileList);
	};
	public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileRename);
	};
	public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileRetrieve);
	};
	public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeFileStore);
	};
	public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeMakeDirectory);
	};
	public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeRemoveDirectory);
	};
	public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeRemoveFile);
	};
	public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeRequestFileInfo);
	};
	public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent handler)
	{
		handler.fpcDeepCopy(FOnBeforeSendReply);
	};
	public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent handler)
	{
		handler.fpcDeepCopy(FOnCertificateValidate);
	};
	public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnChangeDirectory);
	};
	public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent handler)
	{
		handler.fpcDeepCopy(FOnChangeDirectoryResult);
	};
	public void setOnClose(TNotifyEvent handler)
	{
		handler.fpcDeepCopy(FOnClose);
	};
	public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent handler)
	{
		handler.fpcDeepCopy(FOnCommandProcessed);
	};
	public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent handler)
	{
		handler.fpcDeepCopy(FOnCommandReceived);
	};
	public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent handler)
	{
		handler.fpcDeepCopy(FOnCommandUnhandled);
	};
	public void setOnException(TSBFTPSServerExceptionEvent handler)
	{
		handler.fpcDeepCopy(FOnException);
	};
	public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent handler)
	{
		handler.fpcDeepCopy(FOnFileAllocate);
	};
	public void setOnFileList(TSBFTPSServerFileListEvent handler)
	{
		handler.fpcDeepCopy(FOnFileList);
	};
	public void setOnFileListClose(TSBFTPSServerFileListCloseEvent handler)
	{
		handler.fpcDeepCopy(FOnFileListClose);
	};
	public void setOnFileListItem(TSBFTPSServerFileListItemEvent handler)
	{
		handler.fpcDeepCopy(FOnFileListItem);
	};
	public void setOnFileRename(TSBFTPSServerFileRenameEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRename);
	};
	public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRenameResult);
	};
	public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRetrieve);
	};
	public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileRetrieveResult);
	};
	public void setOnFileStore(TSBFTPSServerFileStoreEvent handler)
	{
		handler.fpcDeepCopy(FOnFileStore);
	};
	public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileStoreResult);
	};
	public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnMakeDirectory);
	};
	public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent handler)
	{
		handler.fpcDeepCopy(FOnMakeDirectoryResult);
	};
	public void setOnReadFile(TSBFTPSServerReadFileEvent handler)
	{
		handler.fpcDeepCopy(FOnReadFile);
	};
	public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoteDecrypt);
	};
	public void setOnRemoteSign(TSBSSLRemoteSignEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoteSign);
	};
	public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveDirectory);
	};
	public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveDirectoryResult);
	};
	public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveFile);
	};
	public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent handler)
	{
		handler.fpcDeepCopy(FOnRemoveFileResult);
	};
	public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent handler)
	{
		handler.fpcDeepCopy(FOnRequestFileInfo);
	};
	public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent handler)
	{
		handler.fpcDeepCopy(FOnRequestFileInfoResult);
	};
	public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent handler)
	{
		handler.fpcDeepCopy(FOnSiteCommand);
	};
	public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent handler)
	{
		handler.fpcDeepCopy(FOnTransferCompleted);
	};
	public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent handler)
	{
		handler.fpcDeepCopy(FOnTransferCompletedResult);
	};
	public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent handler)
	{
		handler.fpcDeepCopy(FOnTransferProgress);
	};
	public void setOnWriteFile(TSBFTPSServerWriteFileEvent handler)
	{
		handler.fpcDeepCopy(FOnWriteFile);
	};
	/**
	 * This shares the one binding with setLocalBinding; there is no separate outgoing binding.
	 */
	public final void setOutgoingLocalBinding(TElClientSocketBinding value)
	{
		setLocalBinding(value);
	};
	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
	};
	public void setPassiveModeAddress(String value)
	{
		FPassiveModeAddress = value;
	};
	public void setReleaseFileSystemAdapter(boolean value)
	{
		FReleaseFileSystemAdapter = value;
	};
	/**
	 * The root is pushed into the adapter only if one is already set, and setFileSystemAdapter
	 * does not apply it. Set the adapter before the root, or the adapter never receives the base
	 * path.
	 */
	public final void setRootDirectory(String path)
	{
		FRootDirectory = SBStrUtils.pathTrim(path);
		if (null != FFileSystemAdapter)
			FFileSystemAdapter.setBasePath(FRootDirectory);
	};
	public void setSessionId(long value)
	{
		FSessionId = value;
	};
	public void setSessionTimeout(int value)
	{
		FSessionTimeout = value;
	};
	public void setSocketTimeout(int value)
	{
		FSocketTimeout = value;
	};
}
