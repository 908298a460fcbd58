package obnorix.SFTPClient;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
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
    protected TElSharedResource FSR;
    protected ManualResetEvent FKeepInProgressEvent;
    protected long FKeepAlive;
    protected TElTimer FKeepAliveTimer;
    protected boolean FAdjustFileTimes;
    protected boolean FPreserveExistingFileTimes;
    protected int FDefaultTransferBlock;
    protected boolean FUseTruncateFlagOnUpload;
    protected boolean FTreatZeroSizeAsUndefined;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TElStringList FSFTPServerExecutableLocations;
    protected boolean FCopyEmptyDirs;
    protected boolean FDeleteFailedDownloads;
    protected boolean FWriteOpInProgress;
    
    public static final boolean directoryElementBelongsToSubtree(final UploadFilesContext frame, String aEntry, String aPath)
    {
        // Indices here are 1-based, so 1 means aEntry starts with aPath. This is a plain prefix
        // test: with aPath "/a/b", the entry "/a/bc" also matches unless aPath ends with a
        // separator.
        return (SBStrUtils.stringIndexOf( aEntry, aPath) == 1);
    }
    
    
    public static final boolean elementBelongsToSubtree(final UploadFilesContext frame, TElVFSEntryInformation aEntry, String aPath)
    {
        // Directories without a trailing separator get one appended before the prefix test. For
        // example, directory "/data/in" becomes "/data/in/" and so matches aPath "/data/in/". A
        // plain file "/data/in" would not match.
        String entryPath = aEntry.getFullName();
        // directory entries are compared with a trailing path separator
        if (aEntry.getFileType().fpcOrdinal() == 2
                && !SBStrUtils.stringEndsWith(aEntry.getFullName(), ArrayHelper.asString(frame.FSAdapter.getPathSeparator()))
                && !SBStrUtils.stringEndsWith(aEntry.getFullName(), ArrayHelper.asString(frame.FSAdapter.getPathSeparator2())))
        {
        	// concat writes its result through a one-element array, so the path goes in and comes
        	// back out via pathRef.
        	String[] pathRef = new String[1];
        	ArrayHelper.initElement(pathRef, 0);
        	pathRef[0] = entryPath;
        	ArrayHelper.concat(pathRef, entryPath, ArrayHelper.asString(frame.FSAdapter.getPathSeparator()));
        	entryPath = pathRef[0];
        }
        if (SBStrUtils.stringIndexOf(entryPath, aPath) != 1)
        {
            return false;
        }
        return true;
    }
    
    public TElSimpleSFTPClient() throws ClassNotFoundException
    {
        super();
        // Transfers go over the subsystem tunnel; FCmdTunnel is kept separately.
        FTunnel = new TElSubsystemSSHTunnel();
        FTunnel.setTunnelList(FTunnelList);
        FCmdTunnel = new TElCommandSSHTunnel();
        FSFTPClient = new TElSftpClient();
        // In synchronous mode the *Sync calls below return only after the reply has been handled
        // by the handlers registered here.
        FSFTPClient.setSynchronousMode(true);
        FSFTPClient.setTunnel(FTunnel);
        FSFTPClient.setOnDirectoryListing(new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing", new Class[] {
                    EventSender.class, TElSftpFileInfo[].class}));
        FSFTPClient.setOnOpenConnection(new TNotifyEvent(this, "handleSftpOpen", new Class[] {EventSender.class}));
        FSFTPClient.setOnCloseConnection(new TNotifyEvent(this, "handleSftpClose", new Class[] {EventSender.class}));
        FSFTPClient.setOnAbsolutePath(new TSBSftpAbsolutePathEvent(this, "handleAbsolutePath", new Class[] {EventSender.class, String.class}));
        FSFTPClient.setOnError(new TSBSftpErrorEvent(this, "handleSFTPError", new Class[] {EventSender.class, int.class, String.class}));
        FSFTPClient.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] {EventSender.class, TElSftpFileAttributes.class}));
        FSFTPClient.setOnData(new TSBSftpDataEvent(this, "handleSftpData", new Class[] {EventSender.class, Class.forName("[B")}));
        FSFTPClient.setOnProgress(new TSBProgressEvent(this, "handleSftpProgress", new Class[] {EventSender.class, long.class, long.class, TSBBoolean.class}));
        FSFTPClient.setOnExtendedReply(new TSBSftpDataEvent(this, "handleSftpExtendedReply", new Class[] {EventSender.class, Class.forName("[B")}));
        FSFTPClient.setOnFileHash(new TSBSftpFileHashEvent(this, "handleSftpFileHash", new Class[] {EventSender.class, TElSftpCheckFileReply.class, TSBBoolean.class}));
        FSFTPClient.setOnAvailableSpace(new TSBSftpAvailableSpaceEvent(this, "handleSftpAvailableSpace", new Class[] {EventSender.class, TElSftpSpaceAvailableReply.class}));
        FSFTPClient.setOnStatVFS(new TSBSftpStatvfsEvent(this, "handleSftpStatVFS", new Class[] {EventSender.class, TElSftpStatVFSReply.class}));
        FSFTPClient.setOnName(new TSBSftpNameEvent(this, "handleSftpName", new Class[] {EventSender.class, TElSftpFileInfo.class}));
        FSFTPClient.setOnBlockTransferPrepared(new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared", new Class[] {EventSender.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}));
        FSFTPClient.setSBB3Compatible(false);
        FSFTPClient.setMessageLoop(new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[] {}));
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FDownloading = false;
        FUploading = false;
        FASCIIMode = false;
        FExtendedResponseStream = null;
        FSR = new TElSharedResource();
        // The event starts unsignalled and is set at once, meaning no keep-alive is in progress.
        // doSendKeepAlive and waitKeepAliveComplete rely on this state.
        FKeepInProgressEvent = new ManualResetEvent(false);
        FKeepInProgressEvent.set();
        FKeepAlive = 0;
        FKeepAliveTimer = new TElTimer();
        // The keep-alive timer starts disabled with a zero interval; it stays idle until
        // configured.
        FKeepAliveTimer.setRecreateThreads(true);
        FKeepAliveTimer.setEnabled(false);
        FKeepAliveTimer.setInterval(0);
        FKeepAliveTimer.setOnTimer(new TNotifyEvent(this, "doSendKeepAlive", new Class[] {EventSender.class}));
        FAdjustFileTimes = false;
        FPreserveExistingFileTimes = false;
        FDefaultTransferBlock = 0;
        FUseTruncateFlagOnUpload = true;
        FTreatZeroSizeAsUndefined = true;
        FSFTPServerExecutableLocations = new TElStringList();
        // Candidate server executable paths, kept in the order they are added.
        FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
        FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
        FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");
        FCopyEmptyDirs = false;
        FDeleteFailedDownloads = false;
        FWriteOpInProgress = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // The timer is stopped and any running keep-alive is awaited before the event and timer
        // are freed, so a tick cannot touch freed objects.
        if (FKeepAliveTimer.getEnabled())
        {
            FKeepAliveTimer.setEnabled(false);
            waitKeepAliveComplete();
        }
        {
        	// freeAndNil takes a one-element array so it can also clear the field; every member is
        	// left null after this.
        	Object[] a = new Object[] {FKeepInProgressEvent};
        	SBUtils.freeAndNil(a);
        	FKeepInProgressEvent = (ManualResetEvent)a[0];
        }
        {
        	Object[] a = new Object[] {FKeepAliveTimer};
        	SBUtils.freeAndNil(a);
        	FKeepAliveTimer = (TElTimer)a[0];
        }
        {
        	Object[] a = new Object[] {FTunnel};
        	SBUtils.freeAndNil(a);
        	FTunnel = (TElCustomSSHTunnel)a[0];
        }
        {
        	Object[] a = new Object[] {FCmdTunnel};
        	SBUtils.freeAndNil(a);
        	FCmdTunnel = (TElCommandSSHTunnel)a[0];
        }
        {
        	Object[] a = new Object[] {FSFTPClient};
        	SBUtils.freeAndNil(a);
        	FSFTPClient = (TElSftpClient)a[0];
        }
        {
        	Object[] a = new Object[] {FSR};
        	SBUtils.freeAndNil(a);
        	FSR = (TElSharedResource)a[0];
        }
        {
        	Object[] a = new Object[] {FDefaultFSAdapter};
        	SBUtils.freeAndNil(a);
        	FDefaultFSAdapter = (TElCustomFileSystemAdapter)a[0];
        }
        {
        	Object[] a = new Object[] {FFileSystemAdapter};
        	SBUtils.freeAndNil(a);
        	FFileSystemAdapter = (TElCustomFileSystemAdapter)a[0];
        }
        {
        	Object[] a = new Object[] {FSFTPServerExecutableLocations};
        	SBUtils.freeAndNil(a);
        	FSFTPServerExecutableLocations = (TElStringList)a[0];
        }
        super.Destroy();
    }

    public final void block(byte[] hash, long offset, long length, int hashMethod)
    {
        // The write lock serialises this call with every other operation on the session.
        FSR.waitToWrite();
        try
        {
            // Each operation records its start tick so the keep-alive timer sees the connection as
            // busy. The tick is truncated to int.
            FLastOpTick = (int)SBUtils.getTickCount();
            FCurOp = TElSftpOperation.soBlock;
            FSFTPClient.blockSync(hash, offset, length, hashMethod);
        }
        finally
        {
            FSR.done();
        }
    }
    
    @Override
    public boolean checkWaitBlockOnSend()
    {
        // This always reports true.
        return true;
    }
    
    @Override
    public void close(boolean force)
    {
        try
        {
            // The timer is disabled before the session closes so no new keep-alive starts on a
            // closing connection. Exceptions are rethrown only when the default handler says so.
            if (FKeepAliveTimer.getEnabled())
                FKeepAliveTimer.setEnabled(false);
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
        }
        // Both flags apply only for the duration of super.close and are always cleared, even if
        // closing throws.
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
        // Waiting here lets a keep-alive that was already running finish before close returns.
        waitKeepAliveComplete();
    }
    
    public final void closeHandle(byte[] handle)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FSFTPClient.closeHandleSync(handle);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void copyRemoteData(byte[] sourceHandle, long sourceOffset, byte[] destHandle, long destOffset, long length)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            // Remote copies run as SFTP extension requests, and FCurOp records that.
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.copyRemoteDataSync(sourceHandle, sourceOffset, destHandle, destOffset, length);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void copyRemoteFile(String sourceFileName, String destFileName, boolean overwrite)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.copyRemoteFileSync(sourceFileName, destFileName, overwrite);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void createDirectoryPath(String path)
    {
        boolean attribsReceived = false;
        // The trailing slash is stripped so that sbExtractFileName yields the last path component.
        // An empty component, as for "" or "/", ends the recursion.
        if (SBStrUtils.stringEndsWith(path, "/"))
        {
            path = SBStrUtils.stringSubstring(path, 1, ((path != null) ? path.length() : 0) - 1);
        }
        String fileName = SBStrUtils.sbExtractFileName(path);
        if (((fileName != null) ? fileName.length() : 0) == 0)
        {
            return ;
        }
        TElSftpFileAttributes attrs = new TElSftpFileAttributes();
        try
        {
            try
            {
                attrs.setIncludedAttributes((1));
                requestAttributes(path, true, attrs);
                attribsReceived = true;
            }
            catch (EElSFTPError e)
            {
                // only a missing or inaccessible path leads to its creation below
                if ((e.getErrorCode() != 2) && (e.getErrorCode() != 10))
                {
                    throw e;
                }
                else
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "CreateDirectoryPath", e);
            }
        }
        finally
        {
            {
            	Object[] a = new Object[] {attrs};
            	SBUtils.freeAndNil(a);
            	attrs = (TElSftpFileAttributes)a[0];
            }
        }
        // Parents are created first. For "/a/b/c" with only "/a" present, "/a/b" is made before
        // "/a/b/c".
        if (!attribsReceived)
        {
            createDirectoryPath(SBStrUtils.sbExtractFilePath(path));
            makeDirectory(path, null);
        }
    }
    
    
    public final byte[] createFile(String path)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            return FSFTPClient.createFileSync(path);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void createHardLink(String linkPath, String filePath)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FSFTPClient.createHardLinkSync(linkPath, filePath);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void createSymLink(String linkPath, String filePath)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FSFTPClient.createSymLinkSync(linkPath, filePath);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final TElCustomFileSystemAdapter currentFSAdapter()
    {
        // The disk adapter is used whenever no adapter has been assigned.
        if (FFileSystemAdapter == null)
            return FDefaultFSAdapter;
        else
            return FFileSystemAdapter;
    }
    
    public final boolean dirExists(String path)
    {
        boolean attribsReceived = false;
        // A lone "/" is kept as it is; stripping it would leave an empty path.
        if (SBStrUtils.stringEndsWith(path, "/") && !SBStrUtils.stringEquals(path, "/"))
        {
            path = SBStrUtils.stringSubstring(path, 1, ((path != null) ? path.length() : 0) - 1);
        }
        TElSftpFileAttributes attrs = new TElSftpFileAttributes();
        try
        {
            try
            {
                attrs.setIncludedAttributes((1));
                requestAttributes(path, true, attrs);
                attribsReceived = true;
            }
            catch (EElSFTPError e)
            {
                // Only these two error codes mean "does not exist" and yield false; any other
                // error propagates.
                if ((e.getErrorCode() != 2) && (e.getErrorCode() != 10))
                {
                    throw e;
                }
                else
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DirExists", e);
            }
        }
        finally
        {
            {
            	Object[] a = new Object[] {attrs};
            	SBUtils.freeAndNil(a);
            	attrs = (TElSftpFileAttributes)a[0];
            }
        }
        // The result is true whenever attributes came back, whatever type the entry has.
        return attribsReceived;
    }
    
    public final void doFileOperation(TSBSftpFileOperation operation, String source, String destination, TSBBoolean skipFile, TSBBoolean cancelOperation)
    {
        TElFileOperationEventParams Params = new TElFileOperationEventParams(); 
        // Without a handler, skipFile and cancelOperation are left exactly as the caller passed
        // them.
        if (FOnFileOperation.method.target != null)
        {
            FOnFileOperation.invoke(this, operation, source, destination, Params);
            // The handler's answers are copied into the caller's output objects.
            TSBBoolean.assign(Params.Skip).fpcDeepCopy(skipFile);
            TSBBoolean.assign(Params.Cancel).fpcDeepCopy(cancelOperation);
        }
    }
    
    public final void doFileOperationResult(TSBSftpFileOperation operation, String source, String destination, int reason, String reasonMessage, TSBBoolean abort)
    {
        if (FOnFileOperationResult.method.target != null)
        {
            FOnFileOperationResult.invoke(this, operation, source, destination, reason, reasonMessage, abort);
        }
    }
    
    public final void doProgress(long progress, long total, TSBBoolean cancel)
    {
        if (FOnProgress.method.target != null)
        {
            FOnProgress.invoke(this, progress, total, cancel);
        }
    }
    
    // sends a keep-alive request once the connection has been idle for FKeepAlive ticks
    public final void doSendKeepAlive(EventSender Sender)
    {
        try
        {
            // Destroy frees the event, so a timer tick that arrives afterwards does nothing.
            if (FKeepInProgressEvent == null)
                return ;
            // The tick difference is masked to an unsigned 32-bit value because FLastOpTick holds
            // truncated int ticks. A keep-alive is sent only when idle time reaches FKeepAlive.
            if (getActive() && ((SBUtils.tickDiff(FLastOpTick, (int)SBUtils.getTickCount()) & 0xffffffffL) >= (FKeepAlive)))
            {
                // If another keep-alive is still running, this tick is skipped rather than
                // blocking the timer thread.
                if (!FKeepInProgressEvent.waitOne(1))
                    return ;
                // The event is reset while the request is in flight, and it is set again in
                // finally. Without that, waitKeepAliveComplete in close and Destroy would wait
                // forever after a failed request.
                FKeepInProgressEvent.reset();
                try
                {
                    requestAbsolutePath(".");
                }
                finally
                {
                    FKeepInProgressEvent.set();
                }
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
        }
    }
    
    public final boolean doTunnelOpenFailed(TElCustomSSHTunnel tunnel)
    {
        TSBBoolean retry = new TSBBoolean();
        // Without a handler the result is true, meaning no retry.
        if (FOnTunnelOpenFailed.method.target == null)
            return true;
        else
        {
            // Retry defaults to false, so a handler that does not touch it gives up on the tunnel.
            TSBBoolean.assign(false).fpcDeepCopy(retry);
            FOnTunnelOpenFailed.invoke(this, tunnel, retry);
            // The result is inverted: true means stop, and false means the handler asked for a
            // retry.
            return TSBBoolean.not(retry);
        }
    }
    
    public final void downloadFile(String remoteFileName, String localFileName)
    {
        downloadFile(remoteFileName, localFileName, TSBFileTransferMode.ftmOverwrite);
    }
    
    public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode mode)
    {
        // Overwrite mode is the default; an offset of -1 is passed when none is given.
        downloadFile(remoteFileName, localFileName, mode, -1);        
    }
    
    public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode mode, long offset)
    {
        internalDownloadFile(remoteFileName, localFileName, mode, offset, false);
    }
    
    public final void downloadFiles(String remotePathName, String remoteMask, String localPathName, TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean recursive, TSBCaseConversion caseConversion, boolean flatten)
    {
        try
        {
            // A cancellation raised during the multi-file copy ends the call quietly; it is only
            // logged at debug level when a dumper is active. Every other exception reaches the
            // caller.
            recursiveDownloadFiles(remotePathName, remoteMask, localPathName, mode, copyMode, recursive, caseConversion, flatten);
        }
        catch (EElInternalMultipleFileOperationCancellationException e)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeException( TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DownloadFiles", e);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    public final void downloadFiles(String remotePathName, String remoteMask, String localPathName, TSBFileTransferMode mode, boolean recursive, TSBCaseConversion caseConversion, boolean flatten)
    {
        // This overload always uses fcmCopy as the copy mode.
        downloadFiles(remotePathName, remoteMask, localPathName, mode, TSBFileCopyMode.fcmCopy, recursive, caseConversion, flatten);
    }
    
}
