package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

public class TElSimpleFTPSServerSessionThread extends TElThread
{
	/**
	 * Identifier of this session.
	 */
	protected long FSessionId;

	/**
	 * Fires whenever a data transfer progresses.
	 */
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();

	/**
	 * Fires when the client uses the SITE command.
	 */
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

	/**
	 * Fires when the client requests a directory to be created.
	 */
	protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();

	/**
	 * Fires when the client requests a directory to be removed.
	 */
	protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();

	/**
	 * Fires when the client requests information on a file.
	 */
	protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();

	/**
	 * Fires when the client requests a file to be retrieved.
	 */
	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();

	/**
	 * Fires when the client requests a file to be stored.
	 */
	protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();

	/**
	 * Fires to read file data for transmission.
	 */
	protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();

	/**
	 * Fires to write received file data.
	 */
	protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();

	/**
	 * Fires when a file transfer has completed.
	 */
	protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();

	/**
	 * Reports the result of a completed file transfer.
	 */
	protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();

	/**
	 * Fires when the client requests a file to be removed.
	 */
	protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();

	/**
	 * Reports the result of a directory creation.
	 */
	protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();

	/**
	 * Reports the result of a directory removal.
	 */
	protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();

	/**
	 * Reports the result of a file information request.
	 */
	protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();

	/**
	 * Reports the result of a file retrieval.
	 */
	protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();

	/**
	 * Reports the result of a file store.
	 */
	protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();

	/**
	 * Reports the result of a file removal.
	 */
	protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();

	/**
	 * Asks the application to sign data.
	 */
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

	/**
	 * Asks the application to decrypt data.
	 */
	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

	/**
	 * Fires when a passive mode data link is opened.
	 */
	protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();

	/**
	 * Session timeout.
	 */
	protected int FSessionTimeout;

	/**
	 * Timeout for reading and writing operations.
	 */
	protected int FSocketTimeout;

	/**
	 * Speed cap for the data being sent.
	 */
	protected int FOutgoingSpeedLimit;

	/**
	 * Address to return in the PASV response.
	 */
	protected String FPassiveModeAddress;

	/**
	 * Root directory of the session file system; passed to the file system
	 * adapter as its base path.
	 */
	protected String FRootDirectory;

	/**
	 * File system adapter serving this session.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;

	/**
	 * Whether the file system adapter is to be released by the session.
	 */
	protected boolean FReleaseFileSystemAdapter;

	/**
	 * Lets a checked exception escape without a throws clause: the unchecked cast to T is erased,
	 * so the original Throwable is thrown unchanged. The RuntimeException return type only lets
	 * callers write "throw rethrow$(e)" to satisfy flow analysis; the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent value)
	{
		// Copies the handler held by value into the existing field instead of storing value, so
		// the field object is never replaced and later changes to value are not seen. Passing null
		// throws NullPointerException. Every other event setter below follows this same pattern.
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
		// Outgoing connections take their local binding from the thread-level binding; this class
		// keeps no separate copy.
		this.setLocalBinding(value);
	}

	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
	}

	public void setPassiveModeAddress(String value)
	{
		FPassiveModeAddress = value;
	}

	/**
	 * Only records ownership; the adapter is not released here.
	 */
	public void setReleaseFileSystemAdapter(boolean value)
	{
		FReleaseFileSystemAdapter = value;
	}

	public final void setRootDirectory(String value)
	{
		// The processed path is stored first so that the adapter receives exactly the value held
		// in FRootDirectory.
		FRootDirectory = SBStrUtils.pathTrim(value);
		TElCustomFileSystemAdapter fs = FFileSystemAdapter;
		// With no adapter yet, the root is only remembered here; nothing in this setter applies it
		// to an adapter assigned later.
		if (fs != null)
		{
			fs.setBasePath(FRootDirectory);
		}
	}

	public void setSessionId(long value)
	{
		FSessionId = value;
	}

	public void setSessionTimeout(int value)
	{
		FSessionTimeout = value;
	}

	public void setSocketTimeout(int value)
	{
		FSocketTimeout = value;
	}

	/**
	 * Calls a session factory through a method reference, so a different factory can be plugged in
	 * without subclassing this invoker.
	 */
	public static final class CreateSessionInvoker extends VirtualClassMethodInvoker
	{
		public CreateSessionInvoker(MethodRecord method)
		{
			super(method);
		}

		/**
		 * The method is looked up by name and parameter types on the given target.
		 */
		public CreateSessionInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateSessionInvoker()
		{
		}

		public final TElSimpleFTPSServerSessionThread invoke(TElSocket sock, TElSimpleFTPSServer master)
		{
			// The arguments are passed as a socket followed by the server, so the target must take
			// them in that order. A result of any other type fails the cast with
			// ClassCastException.
			return (TElSimpleFTPSServerSessionThread) this.invokeObjectFunc(new Object[]{sock, master});
		}
	}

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

		/**
		 * Calls a method that takes one boolean flag and returns a session thread.
		 */
		public final TElSimpleFTPSServerSessionThread invoke(boolean value)
		{
			// The flag is boxed to Boolean for the argument array; a non-session result fails the
			// cast.
			return (TElSimpleFTPSServerSessionThread) this.invokeObjectFunc(new Object[]{value});
		}
	}
}
