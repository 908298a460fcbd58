package obnorix.SFTP.Client;

import app.crypto.support.DestructibleObject;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTimer;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpFileAttributesEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SFTP.TSBSftpFileOperationEvent;
import obnorix.SFTP.TSBSftpFileOperationResultEvent;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SFTP.TSBSftpTransferDirection;
import obnorix.SFTP.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCommandSSHTunnel;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSubsystemSSHTunnel;

public class TElSimpleSFTPClient extends TElSSHBaseClient 
{
	public static void fpc_init_typed_consts_helper()
	{
	}
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
	protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
	protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	protected TElCommandSSHTunnel FCmdTunnel;
	protected TElSftpClient FSFTPClient;
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected boolean FDownloading;
	protected boolean FUploading;
	protected boolean FASCIIMode;
	protected TElStream FExtendedResponseStream;
	protected TElSftpOperation FCurOp;
	protected Object FOpParams;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected TElSharedResource FSR;
	protected ManualResetEvent FKeepInProgressEvent;
	protected long FKeepAlive;
	protected TElTimer FKeepAliveTimer;
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;
	protected boolean FTreatZeroSizeAsUndefined;
	protected TElStringList FSFTPServerExecutableLocations;
	protected boolean FCopyEmptyDirs;
	protected boolean FDeleteFailedDownloads;
	protected boolean FWriteOpInProgress;
	public TElSimpleSFTPClient() throws ClassNotFoundException
	{
		FTunnel = new TElSubsystemSSHTunnel();
		FTunnel.setTunnelList(FTunnelList);
		FCmdTunnel = new TElCommandSSHTunnel();
		FSFTPClient = new TElSftpClient();
		FSFTPClient.setSynchronousMode(true);
		FSFTPClient.setTunnel(FTunnel);
		FSFTPClient.setOnDirectoryListing(new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing", new Class[] {DestructibleObject.class, TElSftpFileInfo[].class}));
		FSFTPClient.setOnOpenConnection(new TNotifyEvent(this, "handleSftpOpen", new Class[] {DestructibleObject.class}));
		FSFTPClient.setOnCloseConnection(new TNotifyEvent(this, "handleSftpClose", new Class[] {DestructibleObject.class}));
		FSFTPClient.setOnAbsolutePath(new TSBSftpAbsolutePathEvent(this, "handleAbsolutePath", new Class[] {DestructibleObject.class, String.class}));
		FSFTPClient.setOnError(new TSBSftpErrorEvent(this, "handleSFTPError", new Class[] {DestructibleObject.class, int.class, String.class}));
		FSFTPClient.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] {DestructibleObject.class, TElSftpFileAttributes.class}));
		// Class.forName("[B") resolves to byte[].class. This lookup is why the constructor
		// declares ClassNotFoundException.
		FSFTPClient.setOnData(new TSBSftpDataEvent(this, "handleSftpData", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		FSFTPClient.setOnProgress(new TSBProgressEvent(this, "handleSftpProgress", new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
		FSFTPClient.setOnExtendedReply(new TSBSftpDataEvent(this, "handleSftpExtendedReply", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		FSFTPClient.setOnFileHash(new TSBSftpFileHashEvent(this, "handleSftpFileHash", new Class[] {DestructibleObject.class, TElSftpCheckFileReply.class, TSBBoolean.class}));
		FSFTPClient.setOnAvailableSpace(new TSBSftpAvailableSpaceEvent(this, "handleSftpAvailableSpace", new Class[] {DestructibleObject.class, TElSftpSpaceAvailableReply.class}));
		FSFTPClient.setOnStatVFS(new TSBSftpStatvfsEvent(this, "handleSftpStatVFS", new Class[] {DestructibleObject.class, TElSftpStatVFSReply.class}));
		FSFTPClient.setOnName(new TSBSftpNameEvent(this, "handleSftpName", new Class[] {DestructibleObject.class, TElSftpFileInfo.class}));
		FSFTPClient.setOnBlockTransferPrepared(new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared", new Class[] {DestructibleObject.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}));
		FSFTPClient.setSBB3Compatible(false);
		FSFTPClient.setMessageLoop(new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[] { }));
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FDownloading = false;
		FUploading = false;
		FASCIIMode = false;
		FExtendedResponseStream = null;
		FSR = new TElSharedResource();
		FKeepInProgressEvent = new ManualResetEvent(false);
		// A manual-reset event stays signalled until something resets it. Setting it here means
		// that waiting on it does not block while no keep-alive is running.
		FKeepInProgressEvent.set();
		FKeepAlive = 0;
		FKeepAliveTimer = new TElTimer();
		FKeepAliveTimer.setRecreateThreads(true);
		FKeepAliveTimer.setEnabled(false);
		FKeepAliveTimer.setInterval(0);
		// The timer starts disabled with a zero interval, matching FKeepAlive = 0. Ticks go to
		// doSendKeepAlive.
		FKeepAliveTimer.setOnTimer(new TNotifyEvent(this, "doSendKeepAlive", new Class[] {DestructibleObject.class}));
		FAdjustFileTimes = false;
		FPreserveExistingFileTimes = false;
		FDefaultTransferBlock = 0;
		FUseTruncateFlagOnUpload = true;
		FTreatZeroSizeAsUndefined = true;
		FSFTPServerExecutableLocations = new TElStringList();
		// These are default paths for the server executable, kept in the order they are added.
		FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
		FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
		FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");
		FCopyEmptyDirs = false;
		FDeleteFailedDownloads = false;
		FWriteOpInProgress = false;
		setForceIndirectOpen(false);
	}

	@Override
	public void Destroy()
	{
		// Stop the timer and wait for a running keep-alive before the event and timer are freed
		// below. Otherwise a tick could still be using them.
		if (FKeepAliveTimer.getEnabled())
		{
			FKeepAliveTimer.setEnabled(false);
			waitKeepAliveComplete();
		}
		{
			// Java has no by-reference parameters, so a one-element array carries the field into
			// freeAndNil and the result is written back. The same pattern repeats for every field
			// below.
			Object[] tempObject = new Object[1];
			tempObject[0] = FKeepInProgressEvent;
			SBUtils.freeAndNil(tempObject);
			FKeepInProgressEvent = (ManualResetEvent)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FKeepAliveTimer;
			SBUtils.freeAndNil(tempObject);
			FKeepAliveTimer = (TElTimer)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FTunnel;
			SBUtils.freeAndNil(tempObject);
			FTunnel = (TElCustomSSHTunnel)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FCmdTunnel;
			SBUtils.freeAndNil(tempObject);
			FCmdTunnel = (TElCommandSSHTunnel)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FSFTPClient;
			SBUtils.freeAndNil(tempObject);
			FSFTPClient = (TElSftpClient)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FSR;
			SBUtils.freeAndNil(tempObject);
			FSR = (TElSharedResource)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FDefaultFSAdapter;
			SBUtils.freeAndNil(tempObject);
			FDefaultFSAdapter = (TElCustomFileSystemAdapter)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			// The caller-assigned adapter is freed here along with the default one, so Destroy
			// owns whatever adapter was set.
			tempObject[0] = FFileSystemAdapter;
			SBUtils.freeAndNil(tempObject);
			FFileSystemAdapter = (TElCustomFileSystemAdapter)tempObject[0];
		}
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = FSFTPServerExecutableLocations;
			SBUtils.freeAndNil(tempObject);
			FSFTPServerExecutableLocations = (TElStringList)tempObject[0];
		}
		// The base class is destroyed last, after every object this class created has been
		// released.
		super.Destroy();
	}

	public final void block(byte[] handle, long offset, long len, int quotaIdentifier)
	{
		// Every remote call is bracketed by waitToWrite/done on FSR. The finally block releases it
		// even when the call throws.
		FSR.waitToWrite();
		try
		{
			// The tick count is narrowed to int, so FLastOpTick wraps around on long uptimes.
			FLastOpTick = (int)SBDateUtils.getTickCount();
			// The operation kind is recorded and FOpParams is cleared before the request is sent,
			// so nothing from an earlier call is left behind.
			FOpParams = null;
			FCurOp = TElSftpOperation.soBlock;
			FSFTPClient.blockSync(handle, offset, len, quotaIdentifier);
		}
		finally
		{
			FSR.done();
		}
	}

	@Override
	public boolean checkWaitBlockOnSend()
	{
		return true;
	}

	@Override
	public void close(boolean force)
	{
		try
		{
			// A failure to disable the timer does not stop the close unless the default exception
			// handler asks for a rethrow.
			if (FKeepAliveTimer.getEnabled())
			{
				FKeepAliveTimer.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		// The silent-close and check-active flags apply only to the base close call. The finally
		// block resets them even if that call throws.
		FSocketSilentClose = force;
		FCheckActiveOnClose = true;
		try
		{
			super.close(force);
		}
		finally
		{
			FSocketSilentClose = false;
			FCheckActiveOnClose = false;
		}
		// This runs after the connection is closed, so a keep-alive started just before the timer
		// was disabled can finish first.
		waitKeepAliveComplete();
	}

	public final void closeHandle(byte[] handle)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FSFTPClient.closeHandleSync(handle);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void copyRemoteData(byte[] readHandle, long roffset, byte[] writeHandle, long woffset, long len)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = null;
			FSFTPClient.copyRemoteDataSync(readHandle, roffset, writeHandle, woffset, len);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void copyRemoteFile(String readTargetFileName, String writeTargetFileName, boolean overWriteExisting)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = null;
			FSFTPClient.copyRemoteFileSync(readTargetFileName, writeTargetFileName, overWriteExisting);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void createDirectoryPath(String path)
	{
		// Only one trailing slash is removed, using a 1-based substring. For example, "/a/b/"
		// becomes "/a/b".
		if (SBStrUtils.stringEndsWith(path, "/"))
		{
			path = SBStrUtils.stringSubstring(path, 1, (path == null ? 0 : path.length()) - 1);
		}
		String p = SBStrUtils.sbExtractFileName(path);
		// An empty last component, as with "" or "/", ends the recursion without a request.
		if (p == null || p.length() == 0)
		{
			return;
		}
		{
			TElSftpFileAttributes attrs = new TElSftpFileAttributes();
			try
			{
				try
				{
					attrs.setIncludedAttributes(1);
					// If the path exists as any file type, nothing is created. Only the two codes
					// caught below lead to creation.
					requestAttributes(path, true, attrs);
				}
				finally
				{
					Object[] tempObject = new Object[1];
					tempObject[0] = attrs;
					SBUtils.freeAndNil(tempObject);
					attrs = (TElSftpFileAttributes)tempObject[0];
				}
			}
			catch (EElSFTPError e)
			{
				if ((e).getErrorCode() == 119810 || (e).getErrorCode() == 119818)
				{
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null)
					{
						if (dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "CreateDirectoryPath", e);
						}
					}
					// The parent chain is created first, then this directory. For "/a/b/c" the
					// order is "/a", "/a/b", "/a/b/c".
					p = SBStrUtils.sbExtractFilePath(path);
					createDirectoryPath(p);
					makeDirectory(path, null);
					return;
				}
				else
				{
					// Any other SFTP error reaches the caller unchanged.
					throw e;
				}
			}
		}
	}

	public final byte[] createFile(String fileName)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			return FSFTPClient.createFileSync(fileName);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void createHardLink(String oldPath, String linkName)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FSFTPClient.createHardLinkSync(oldPath, linkName);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void createSymLink(String oldPath, String linkName)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FSFTPClient.createSymLinkSync(oldPath, linkName);
		}
		finally
		{
			FSR.done();
		}
	}

	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		// A null FFileSystemAdapter falls back to the disk adapter created in the constructor.
		return (FFileSystemAdapter == null) ? FDefaultFSAdapter : FFileSystemAdapter;
	}

	public final boolean dirExists(String dirName)
	{
		// A trailing slash is stripped except on "/", which stays as the root.
		if (SBStrUtils.stringEndsWith(dirName, "/"))
		{
			if (!SBStrUtils.stringEquals(dirName, "/"))
			{
				dirName = SBStrUtils.stringSubstring(dirName, 1, (dirName == null ? 0 : dirName.length()) - 1);
			}
		}
		{
			TElSftpFileAttributes attr = new TElSftpFileAttributes();
			try
			{
				boolean exists = false;
				try
				{
					attr.setIncludedAttributes(1);
					requestAttributes(dirName, true, attr);
					// The result is true only for one file type. An existing entry of another type
					// gives false.
					exists = (attr.getFileType().fpcOrdinal() == 1);
				}
				finally
				{
					Object[] tempObject = new Object[1];
					tempObject[0] = attr;
					SBUtils.freeAndNil(tempObject);
					attr = (TElSftpFileAttributes)tempObject[0];
				}
				return exists;
			}
			catch (EElSFTPError e)
			{
				// These two error codes mean false. Every other error is rethrown rather than
				// reported as "not found".
				if ((e).getErrorCode() == 119810 || (e).getErrorCode() == 119818)
				{
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null)
					{
						if (dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DirExists", e);
						}
					}
					return false;
				}
				else
				{
					throw e;
				}
			}
		}
	}

	public final void doFileOperation(TSBSftpFileOperation operation, String path, String name, TSBBoolean skip, TSBBoolean cancel)
	{
		TElFileOperationEventParams eventParams = new TElFileOperationEventParams();
		// When no handler is assigned, skip and cancel are left as the caller passed them.
		if (FOnFileOperation.method.target != null)
		{
			FOnFileOperation.invoke(this, operation, path, name, eventParams);
			// The handler's answers are copied into the caller's holders, because Java has no out
			// parameters.
			TSBBoolean.assign(eventParams.Skip).fpcDeepCopy(skip);
			TSBBoolean.assign(eventParams.Cancel).fpcDeepCopy(cancel);
		}
	}

	public final void doFileOperationResult(TSBSftpFileOperation operation, String srcPath, String srcName, int status, String errorMessage, TSBBoolean skip)
	{
		if (FOnFileOperationResult.method.target != null)
		{
			FOnFileOperationResult.invoke(this, operation, srcPath, srcName, status, errorMessage, skip);
		}
	}

	public final void doProgress(long processed, long total, TSBBoolean cancel)
	{
		if (FOnProgress.method.target != null)
		{
			FOnProgress.invoke(this, processed, total, cancel);
		}
	}

	public final boolean doTunnelOpenFailed(TElCustomSSHTunnel tunnel)
	{
		TSBBoolean shouldRetry = new TSBBoolean();
		boolean result;
		// With no handler, the result is true, meaning no retry.
		if (FOnTunnelOpenFailed.method.target == null)
		{
			result = true;
		}
		else
		{
			TSBBoolean.assign(false).fpcDeepCopy(shouldRetry);
			FOnTunnelOpenFailed.invoke(this, tunnel, shouldRetry);
			// The handler's shouldRetry is inverted. For example, a handler that sets it to true
			// makes this method return false.
			result = TSBBoolean.not(shouldRetry);
		}
		return result;
	}

	public final boolean fGetThreadSafe()
	{
		// This toggles the shared resource that guards every waitToWrite/done pair in this class.
		return FSR.getEnabled();
	}

	public final void fSetThreadSafe(boolean value)
	{
		FSR.setEnabled(value);
	}

	public final boolean fileExists(String fileName)
	{
		// The result stays true whenever the attribute request succeeds, whatever the file type,
		// so a directory also counts as existing.
		boolean exists = true;
		try
		{
			TElSftpFileAttributes attrs = new TElSftpFileAttributes();
			try
			{
				attrs.setIncludedAttributes(1);
				requestAttributes(fileName, true, attrs);
			}
			finally
			{
				Object[] tempObject = new Object[1];
				tempObject[0] = attrs;
				SBUtils.freeAndNil(tempObject);
				attrs = (TElSftpFileAttributes)tempObject[0];
			}
		}
		catch (EElSFTPError e)
		{
			// Only this single code maps to false, unlike the two codes accepted in dirExists.
			if ((e).getErrorCode() == 119810)
			{
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null)
				{
					if (dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "FileExists", e);
					}
				}
				exists = false;
			}
			else
			{
				throw e;
			}
		}
		return exists;
	}

	public final void finalizeTextWrite(byte[] internalHandle)
	{
		FSFTPClient.finalizeTextWriteSync(internalHandle);
	}
}
