package obnorix.SFTP.Client;

import obnorix.Base.EObnoRixError;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTimer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SFTP.TSBSftpFileOperationEvent;
import obnorix.SFTP.TSBSftpFileOperationResultEvent;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SFTP.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelEvent;
import obnorix.SFTP.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCommandSSHTunnel;

/**
 * SFTP client built on the SSH base client. Each public SFTP call holds the FSR write lock for its
 * whole duration, so calls on one instance run one at a time.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient
{
/** Fired when a lengthy file transfer operation is in progress. */
protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

/** Notifies the host application on a file operation being performed locally or on the server. */
protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();

/** Notifies the host application on a file operation being completed locally or on the server. */
protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();

/** Fires before a segment of data is uploaded to/downloaded from the server. */
protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();

protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();

protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();

protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();

/**
 * Fires when an error occurs during opening or operating on a secondary channel. */
protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();


protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();

protected TElCustomFileSystemAdapter FFileSystemAdapter;

/**
 * Reply object for the operation in progress. Operations that return nothing set it to null, so a
 * previous call's object cannot receive their reply.
 */
protected Object FOpParams;

/**
 * Holds the resolved path after an absolute-path request; the requestAbsolutePath methods return
 * it once the lock is released.
 */
protected String FOpStrParams;

protected TSBSftpExtendedAttribute[] FSFTPExt;

protected boolean FForceIndirectOpen;

protected TElCommandSSHTunnel FCmdTunnel;

protected TElSftpClient FSFTPClient;

protected boolean FASCIIMode;

protected boolean FOpened;

protected TElSftpOperation FCurOp;

protected TElSharedResource FSR;

protected ManualResetEvent FKeepInProgressEvent;

/**
 * Keep-alive period; zero or less disables the timer.
 */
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

/**
 * Fires the delete-file event first and deletes only if the handler neither aborts nor skips. On a
 * caught error, fileOperationCompleted is set to true and the code and message are filled in, so
 * false means the delete went through.
 */
public final void postTransferDeleteLocalFile(TElCustomFileSystemAdapter fs, String localPath, final boolean[] targetExists, final boolean[] fileOperationCompleted, final int[] fileOperationErrorCode, final String[] fileOperationErrorMessage, final TSBBoolean skip, final TSBBoolean abort)
{
    this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", localPath, skip, abort);
    if (!TSBBoolean.assign(abort) && TSBBoolean.not(skip))
    {
        fileOperationCompleted[0] = false;
        try
        {
            int fsError = fs.fileDelete(localPath);
            if (fsError != 0)
            {
                SBCustomFSAdapter.raiseVFSAdapterError(fsError, localPath);
            }
        }
        catch (Exception e)
        {
            // Rethrows when the error handling mode has ordinal 1 or the default handler asks for
            // it; otherwise the error is logged and reported through the result event.
            if (this.getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                throw e;
            
            TElDumper Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteLocalFile", e);

            fileOperationCompleted[0] = true;
            targetExists[0] = true;
            fileOperationErrorMessage[0] = e.getMessage();
            // Errors that are not library errors get -1, so the result event never reports 0 for a
            // failed delete.
            if (e instanceof EObnoRixError)
                fileOperationErrorCode[0] = ((EObnoRixError)e).getErrorCode();
            else
                fileOperationErrorCode[0] = -1;
        }        
        // Abort is cleared before the result event, so only that event's handler decides the final
        // value.
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        // A successful delete reports code 0 and an empty message; a failed one reports the caught
        // code and message.
        this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", localPath, (fileOperationCompleted[0] == false) ? 0 : fileOperationErrorCode[0], (fileOperationCompleted[0] == false) ? "" : fileOperationErrorMessage[0], abort);
        TSBBoolean.assign(abort);
    }
}

/**
 * Same flow as postTransferDeleteLocalFile, but deletes on the server through removeFile, which
 * takes the FSR lock itself.
 */
public final void postTransferDeleteRemoteFile(String remotePath, final boolean[] targetExists, final boolean[] fileOperationCompleted, final int[] fileOperationErrorCode, final String[] fileOperationErrorMessage, final TSBBoolean skip, final TSBBoolean abort)
{
    this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", skip, abort);
    if (!TSBBoolean.assign(abort) && TSBBoolean.not(skip))
    {
        fileOperationCompleted[0] = false;
        try
        {
            this.removeFile(remotePath);
        }
        catch (Exception e)
        {
            if (this.getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                throw e;

            TElDumper Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteRemoteFile", e);
            
            fileOperationCompleted[0] = true;
            targetExists[0] = true;
            fileOperationErrorMessage[0] = e.getMessage();
            // Only library errors set a code here; other exceptions leave fileOperationErrorCode
            // as the caller passed it.
            if (e instanceof EObnoRixError)
                fileOperationErrorCode[0] = ((EObnoRixError)e).getErrorCode();
        }        
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", (fileOperationCompleted[0] == false) ? 0 : fileOperationErrorCode[0], (fileOperationCompleted[0] == false) ? "" : fileOperationErrorMessage[0], abort);
        TSBBoolean.assign(abort);
    }
}

/**
 * Polls with a zero timeout, so it never blocks. It does nothing unless the internal socket is
 * used.
 */
public final void processServerInitiatedData()
{
    if (FDoUseInternalSocket == true && FSocket.canReceive(0) == true)
    {
        FClient.dataAvailable();
    }
}

public final void queryAvailableSpace(String path, TElSftpSpaceAvailableReply availableSpace)
{
    FSR.waitToWrite();
    try
    {
        // The reply object is stored before the request goes out, so the response for this
        // extension operation can be placed in it while the sync call waits.
        FOpParams = availableSpace;
        // The tick count is narrowed to int, so FLastOpTick wraps around on long uptimes.
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soExtension;
        FSFTPClient.queryAvailableSpaceSync(path);
    }
    finally
    {
        FSR.done();
    }
}

public final void queryHomeDirectory(String username, TElSftpFileInfo homedir)
{
    FSR.waitToWrite();
    try
    {
        FOpParams = homedir;
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soExtension;
        FSFTPClient.queryHomeDirectorySync(username);
    }
    finally
    {
        FSR.done();
    }
}

public final void queryStatVFS(String path, TElSftpStatVFSReply statVFS)
{
    FSR.waitToWrite();
    try
    {
        FOpParams = statVFS;
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soExtension;
        FSFTPClient.queryStatVFSSync(path);
    }
    finally
    {
        FSR.done();
    }
}

public final void readSymLink(String linkPath, TElSftpFileInfo linkInfo)
{
    FSR.waitToWrite();
    try
    {
        FCurOp = TElSftpOperation.soReadSymLink;
        FOpParams = linkInfo;
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FSFTPClient.readSymLinkSync(linkPath);
    }
    finally
    {
        FSR.done();
    }
}

public final void removeFile(String path)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FOpParams = null;
        FSFTPClient.removeFileSync(path);
    }
    finally
    {
        FSR.done();
    }
}

public final void renameFile(String oldPath, String newPath)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FOpParams = null;
        FSFTPClient.renameFileSync(oldPath, newPath);
    }
    finally
    {
        FSR.done();
    }
}

public final String requestAbsolutePath(String path)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soRequestAbsolutePath;
        FOpParams = null;
        FSFTPClient.requestAbsolutePathSync(path);
    }
    finally
    {
        FSR.done();
    }

    // Read after the lock is released; the value is whatever the sync request left in
    // FOpStrParams.
    return FOpStrParams;
}

public final String requestAbsolutePathEx(String path, TSBSftpRealpathControl controlByte, TElStringList compose_path)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soRequestAbsolutePath;
        FOpParams = null;
        FSFTPClient.requestAbsolutePathExSync(path, controlByte, compose_path);
    }
    finally
    {
        FSR.done();
    }

    return FOpStrParams;
}

public final void requestTempFolder(TElSftpFileInfo folder)
{
    FSR.waitToWrite();
    try
    {
        FOpParams = folder;
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soExtension;
        FSFTPClient.requestTempFolderSync();
    }
    finally
    {
        FSR.done();
    }
}

public final void sendVendorID(TElSftpVendorIDExtension vendorIDExt)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soExtension;
        FOpParams = null;
        FSFTPClient.sendVendorIDSync(vendorIDExt);
    }
    finally
    {
        FSR.done();
    }
}

public void setASCIIMode(boolean value)
{
    FASCIIMode = value;
}

public void setAdjustFileTimes(boolean value)
{
    FAdjustFileTimes = value;
}

public final void setAttributes(String path, TElSftpFileAttributes attributes)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FOpParams = null;
        FSFTPClient.setAttributesSync(path, attributes);
    }
    finally
    {
        FSR.done();
    }
}

public final void setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FOpParams = null;
        FSFTPClient.setAttributesByHandleSync(handle, attributes);
    }
    finally
    {
        FSR.done();
    }
}

/** Enables AutoAdjustTransferBlock mode. */
public final void setAutoAdjustTransferBlock(boolean value)
{
    // These setters pass straight to the inner SFTP client and take no lock.
    FSFTPClient.setAutoAdjustTransferBlock(value);
}

/** Specifies whether empty directories should be transferred. */
public void setCopyEmptyDirs(boolean value)
{
    FCopyEmptyDirs = value;
}

public void setDefaultTransferBlock(int value)
{
    FDefaultTransferBlock = value;
}

public void setDeleteFailedDownloads(boolean value)
{
    FDeleteFailedDownloads = value;
}

/** The maximum length of a data block that can be transferred in a download operation. */
public final void setDownloadBlockSize(int value)
{
    FSFTPClient.setDownloadBlockSize(value);
}

public final void setEarlyIdString(boolean value)
{
    FClient.setEarlyIdString(value);
}

/** This property contains an instance of a class, derived from TElCustomFileSystemAdapter. */
public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
{
    FFileSystemAdapter = value;
}

public void setForceIndirectOpen(boolean value)
{
    FForceIndirectOpen = value;
}

public final void setKeepAlivePeriod(long value)
{
    this.setKeepAliveTimeOut(value);
}

/**
 * The interval is narrowed to int, so values above Integer.MAX_VALUE do not arrive intact. Zero or
 * a negative value stops the timer rather than firing it constantly.
 */
public final void setKeepAliveTimeOut(long value)
{
    FKeepAlive = value;
    FKeepAliveTimer.setInterval((int)value);
    FKeepAliveTimer.setEnabled(value > 0);
}

public final void setLocalNewLineConvention(byte[] value)
{
    FSFTPClient.setLocalNewLineConvention(value);
}

public final void setNewLineConvention(byte[] value)
{
    FSFTPClient.setNewLineConvention(value);
}

/**
 * Fires before a segment of data is uploaded to/downloaded from the server. */
public void setOnBlockTransferPrepared(final TSBSftpBlockTransferPreparedEvent value)
{
    // Copies the handler into the existing event field, so the field keeps its identity. Passing
    // null throws NullPointerException.
    value.fpcDeepCopy(FOnBlockTransferPrepared);
}

public void setOnFileNameChangeNeeded(final TSBSftpFileNameChangeNeededEvent value)
{
    value.fpcDeepCopy(FOnFileNameChangeNeeded);
}

/** Notifies the host application on a file operation being performed locally or on the server. */
public void setOnFileOperation(final TSBSftpFileOperationEvent value)
{
    value.fpcDeepCopy(FOnFileOperation);
}

/** Notifies the host application on a file operation being completed locally or on the server. */
public void setOnFileOperationResult(final TSBSftpFileOperationResultEvent value)
{
    value.fpcDeepCopy(FOnFileOperationResult);
}

/** Fired when a lengthy file transfer operation is in progress. */
public void setOnProgress(final TSBProgressEvent value)
{
    value.fpcDeepCopy(FOnProgress);
}

/**
 * Fires when an error occurs during opening or operating on a secondary channel. */
public void setOnSecondaryChannelError(final TSBSftpSecondaryChannelErrorEvent value)
{
    value.fpcDeepCopy(FOnSecondaryChannelError);
}

public void setOnSecondaryChannelOpen(final TSBSftpSecondaryChannelEvent value)
{
    value.fpcDeepCopy(FOnSecondaryChannelOpen);
}

public void setOnSecondaryChannelPrepared(final TSBSftpSecondaryChannelEvent value)
{
    value.fpcDeepCopy(FOnSecondaryChannelPrepared);
}

public void setOnTunnelOpenFailed(final TSBSftpTunnelOpenFailedEvent value)
{
    value.fpcDeepCopy(FOnTunnelOpenFailed);
}

public final void setOperationErrorHandling(TSBOperationErrorHandling value)
{
    FSFTPClient.setOperationErrorHandling(value);
}

public final void setPipelineLength(int value)
{
    // Zero, negative and unchanged values are ignored without error.
    if (this.getPipelineLength() != value && value > 0)
    {
        FSFTPClient.setPipelineLength(value);
    }
}

public void setPreserveExistingFileTimes(boolean value)
{
    FPreserveExistingFileTimes = value;
}

/** Forces the client to transcode file names and status messages to the specified charset. */
public final void setRemoteCharset(String value)
{
    FSFTPClient.setRemoteCharset(value);
}

public void setSFTPExt(TSBSftpExtendedAttribute[] value)
{
    FSFTPExt = value;
}

/** Sets a limit on the private client-server communication buffer. */
public final void setSftpBufferSize(int value)
{
    // Applied only while the client is inactive; while connected, or for a non-positive value, the
    // call is silently ignored.
    if (FSFTPClient.getSftpBufferSize() != value && !this.getActive() && value > 0)
    {
        FSFTPClient.setSftpBufferSize(value);
    }

}

public final void setThreadSafe(boolean value)
{
    this.fSetThreadSafe(value);
}

public void setTreatZeroSizeAsUndefined(boolean value)
{
    FTreatZeroSizeAsUndefined = value;
}

/** The maximum length of a data block that can be transferred in an upload operation. */
public final void setUploadBlockSize(int value)
{
    FSFTPClient.setUploadBlockSize(value);
}

public void setUseTruncateFlagOnUpload(boolean value)
{
    FUseTruncateFlagOnUpload = value;
}

/** Enables UTF8 string encoding. */
public final void setUseUTF8(boolean value)
{
    FSFTPClient.setUseUTF8(value);
}

public final void setUseUTF8OnV3(boolean value)
{
    FSFTPClient.setUseUTF8OnV3(value);
}

public final void setVersions(short value)
{
    FSFTPClient.setVersions(value);
}

public final void textSeek(byte[] handle, long pos)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FOpParams = null;

        FSFTPClient.textSeekSync(handle, pos);
    }
    finally
    {
        FSR.done();
    }
}

/**
 * Opens the SFTP subsystem by running server executables over a command tunnel, trying the
 * locations in list order. With an empty list it returns at once. If every attempt fails it
 * returns without throwing, so the caller must check whether the client is active.
 */
public final void tryOpenSFTPConnectionIndirectly()
{
    if (FSFTPServerExecutableLocations.getCount() > 0)
    {
        // No terminal is requested, so the channel carries only the executable's data.
        FCmdTunnel.setRequestTerminal(false);

        FCmdTunnel.setTunnelList(FTunnelList);

        FSFTPClient.setTunnel(FCmdTunnel);

        int i = 0;
        int stop = FSFTPServerExecutableLocations.getCount() - 1;
        if (i <= stop)
        {
            do
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "TryOpenSFTPConnectionIndirectly", "Trying executable: " + FSFTPServerExecutableLocations.getString(i));
                
                // Both flags are reset before each attempt, so a previous attempt's failure or
                // success cannot end this attempt's wait.
                FErrorCode = 0;
                FOpened = false;
                FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
                FCmdTunnel.open(null);

                // Pumps the message loop until the tunnel reports it is open or sets an error
                // code. If the loop stops, the attempt fails with an exception instead of moving
                // on to the next location.
                while (FOpened == false && FErrorCode == 0)
                {
                    if (this.doMessageLoop(false) == false)
                        throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);

                    if (FOpened == true || FErrorCode != 0)
                        break;
                }

                if (FOpened == true && FErrorCode == 0)
                {
                    // The SFTP handshake runs under the write lock like every other operation.
                    FSR.waitToWrite();
                    try
                    {
                        FSFTPClient.open();
                    }
                    finally
                    {
                        FSR.done();
                    }
                }

                // Stops at the first location that gives an active client, or when the
                // tunnel-failure handler returns false to cancel the remaining attempts.
                if (FSFTPClient.getActive() || doTunnelOpenFailed(FCmdTunnel) == false)
                    break;

                i++;
            }
            while (!(i > stop));
        }
    }
}

/** Notifies the server that the client is finished working with a portion of a locked file range.  */
public final void unblock(byte[] handle, long offset, long length)
{
    FSR.waitToWrite();
    try
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FOpParams = null;
        FCurOp = TElSftpOperation.soUnblock;
        FSFTPClient.unblockSync(handle, offset, length);
    }
    finally
    {
        FSR.done();
    }
}

/**
 * Blocks until the keep-alive event is signalled, with no timeout.
 */
public final void waitKeepAliveComplete()
{
    FKeepInProgressEvent.waitOne();
}

}
