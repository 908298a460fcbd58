/*
 * Offers blocking SFTP file, directory, stream and remote-command operations over an SSH
 * connection, built on a synchronous SFTP engine (FSFTPClient) and a local file-system adapter.
 * Most remote calls take the FSR write lock, stamp FLastOpTick, set FCurOp and FOpParams, and call
 * a *Sync method on FSFTPClient. The engine then reports back through the handle* callbacks bound
 * in the constructor, which copy each reply into the object held in FOpParams or FOpStrParams.
 * Bulk transfers list the entries, raise skip/cancel file-operation events, move each file through
 * internalUploadFile or internalDownloadFile, and collect errors according to the
 * operation-error-handling mode. open() must succeed first: it negotiates SSH, then the SFTP
 * subsystem, or else an SFTP server binary run as a command.
 */
package obnorix.SFTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.Base.IntegerCopier;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.Base.BooleanAssignHelper;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpFileAttributesEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SFTP.TSBSftpFileOperationEvent;
import obnorix.SFTP.TSBSftpFileOperationResultEvent;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SFTP.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelEvent;
import obnorix.SFTP.TSBSftpTransferDirection;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SFTP.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCommandSSHTunnel;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;
import java.util.Date;
import obnorix.SSH.TElSubsystemSSHTunnel;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;
import app.crypto.support.Sender;

/**
 * Each blocking SFTP call runs while holding the write side of FSR, so only one operation uses the
 * inner client at a time.
 *
 * Every call into FSFTPClient here runs between FSR.waitToWrite() and FSR.done(), with done() in
 * finally. FLastOpTick is stamped inside that lock.
 *
 * The TElSimpleSFTPClient class implements SSH File Transfer Protocol.
 *
 * Simple SFTP client built on the SSH base client. SFTP work is delegated to FSFTPClient, and
 * remote commands run on separate command tunnels.
 *
 * SFTP client built on the SSH base client. Each public SFTP call holds the FSR write lock for its
 * whole duration, so calls on one instance run one at a time.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {

    /**
     * Byte position reached in the remote file by the current download; handleSftpProgress adds it
     * to the engine's per-request count, so a resumed download reports progress from its resume
     * point rather than from zero.
     */
    protected long FCurrDownloadOffset;
    /**
     * Full size of the stream being uploaded, or -1 when its size could not be taken;
     * handleSftpProgress reports it as the total while FUploading is set.
     */
    protected long FTotalUploadSize;
    /**
     * Bytes of the source already written by the upload loop, starting at the resume offset; added
     * together with FCurrUploadDelta to the engine's own count when progress is reported.
     */
    protected long FCurrUploadOffset;
    /**
     * Remote size found by downloadStream, or -1 when unknown; replaces the engine's total in
     * progress reports while FDownloading is true.
     */
    protected long FTotalDownloadSize;
    /**
     * Bytes sent by the write() call in progress; reset to 0 at the start of each write and raised
     * per chunk, so progress moves forward inside one large write.
     */
    protected long FCurrUploadDelta;
    /**
     * Set by handleSftpOpen and cleared by handleSftpClose; open() and
     * tryOpenSFTPConnectionIndirectly pump the message loop until it turns true or an error code
     * appears.
     */
    protected boolean FOpened;
	// fields
    protected TElSftpOperation FCurOp;
    /**
     * Caller-supplied result object for the running call; each handle* callback fills it only when
     * it has the type that callback expects, which is why calls without a result set it to null
     * before running.
     */
    protected Object /*TObject*/ FOpParams;
    /**
     * Absolute path stored by handleAbsolutePath; requestAbsolutePath and requestAbsolutePathEx
     * return it once the lock is released.
     */
    protected String FOpStrParams;
	/**
	 * transfer progress report event
	 */
/** Fired when a lengthy file transfer operation is in progress. */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * file operation event
	 */
/** Notifies the host application on a file operation being performed locally or on the server. */
    protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
	/**
	 * file operation result event
	 */
/** Notifies the host application on a file operation being completed locally or on the server. */
    protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
	/**
	 * block transfer prepared notification event
	 */
/** Fires before a segment of data is uploaded to/downloaded from the server. */
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	/**
	 * tunnel open failure event
	 */
    protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	/**
	 * new secondary channel is about to open
	 */
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
	/**
	 * secondary channel is open
	 */
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	/**
	 * secondary channel error occurs
	 */
/**
 * Fires when an error occurs during opening or operating on a secondary channel. */
    protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
	/**
	 * event which occurs when a different file name must be provided for a file system object
	 */
    protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
    /**
     * Command tunnel used only by tryOpenSFTPConnectionIndirectly to run an SFTP server binary;
     * open() detaches it from the tunnel list, and the fallback attaches it again.
     */
    protected TElCommandSSHTunnel FCmdTunnel;
    /**
     * True while the command started by internalExecuteCommand is running; every close and error
     * callback clears it, which ends the wait loop there.
     */
    protected boolean FSecChannelActive;
    /**
     * Error code reported for the command channel, 0 when none; internalExecuteCommand throws
     * 120839 when it is non-zero after the wait loop ends.
     */
    protected int FSecChannelError;
    /**
     * Stays -1 until the command tunnel closes and reports an exit status; reset by open() and
     * before each command.
     */
    protected int FSecChannelExitStatus;
    /**
     * Exit signal and, below, exit message of the finished command, both reset to empty strings
     * before each command and on open().
     */
    protected String FSecChannelExitSignal;
    protected String FSecChannelExitMessage;
    /**
     * Extended data received from the command; stays empty when FSecChannelRedirectStdErr sends
     * that data into the standard-output buffer instead.
     */
    protected byte[] FSecChannelStdErrData;
    /**
     * Standard output of the command, grown by concatenation on every data callback and returned
     * by internalExecuteCommand once the channel is done.
     */
    protected byte[] FSecChannelStdOutData;
    /**
     * Chosen for each command by internalExecuteCommand; when true, extended data is appended to
     * FSecChannelStdOutData in arrival order, interleaved with the normal output.
     */
    protected boolean FSecChannelRedirectStdErr;
    /**
     * Synchronous SFTP engine behind every remote operation; its events are bound to the handle*
     * methods of this class in the constructor.
     */
    protected TElSftpClient FSFTPClient;
	/**
	 * file system adapter
	 */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Disk adapter created in the constructor; currentFSAdapter returns it whenever no custom
     * adapter has been set.
     */
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    /**
     * True only while downloadStream is reading; handleSftpData then writes incoming data to
     * FDownloadStream, and handleSftpProgress swaps in the download totals.
     */
    protected boolean FDownloading;
    /**
     * True while an upload loop runs; handleSftpProgress checks it before FDownloading, so upload
     * totals win if both flags are set.
     */
    protected boolean FUploading;
    /**
     * Text mode: adds the 0x40 open flag, rejects resume, forces a one-request pipeline on
     * downloads and calls finalizeTextWrite after uploads.
     */
    protected boolean FASCIIMode;
    /**
     * When true, open() skips the SFTP subsystem and goes straight to running a server binary over
     * the command tunnel.
     */
    protected boolean FForceIndirectOpen;
    /**
     * Tick of the last data received on the command channel; internalExecuteCommand measures both
     * its idle timeout and its sleep length from this value.
     */
    protected int FSecChannelLastActivityMoment;
    /**
     * Destination that handleSftpData writes to while FDownloading is true; set by the
     * downloadStream methods.
     */
    protected TElStream FDownloadStream;
    /**
     * Target of handleSftpExtendedReply, non-null only for the duration of an extensionCmd call.
     */
    protected TElStream FExtendedResponseStream;
    /**
     * Lock that serialises access to FSFTPClient; setThreadSafe switches it on or off through
     * setEnabled.
     */
    protected TElSharedResource FSR;
    /**
     * Signalled whenever no keep-alive ping is running; doSendKeepAlive resets it while it sends,
     * and waitKeepAliveComplete blocks on it from close and Destroy.
     */
    protected ManualResetEvent FKeepInProgressEvent;
    /**
     * Keep-alive period; 0 disables the timer, and doSendKeepAlive sends only when at least this
     * many ticks have passed since FLastOpTick.
     */
    protected long FKeepAlive;
    protected TElTimer FKeepAliveTimer;
    /**
     * When true, a transfer copies the source file's times onto the target once the data has been
     * moved.
     */
    protected boolean FAdjustFileTimes;
    /**
     * When true, an upload over an existing remote file puts that file's earlier times back
     * afterwards; this takes precedence over FAdjustFileTimes.
     */
    protected boolean FPreserveExistingFileTimes;
    /**
     * Fixed chunk size for reads and writes; 0 lets each method derive its own size, such as
     * getRealUploadBlockSize for uploads.
     */
    protected int FDefaultTransferBlock;
    /**
     * Decides whether the 0x10 truncate bit stays in the open flags of overwrite uploads.
     */
    protected boolean FUseTruncateFlagOnUpload;
    /**
     * When true, downloadStream treats a reported size of 0 as unknown and reads until the server
     * returns an empty block instead of reading nothing.
     */
    protected boolean FTreatZeroSizeAsUndefined;
    /**
     * Stored by setSFTPExt and returned by getSFTPExt; nothing else in this class reads it.
     */
    protected TSBSftpExtendedAttribute[] FSFTPExt;
    /**
     * Server binary paths tried in order by tryOpenSFTPConnectionIndirectly; the constructor fills
     * in three locations.
     */
    protected TElStringList FSFTPServerExecutableLocations;
    /**
     * When true, bulk transfers create every matched directory, including empty ones; when false a
     * directory is created only once it has something to receive.
     */
    protected boolean FCopyEmptyDirs;
    /**
     * When true, a download that fails before writing any byte deletes the local file it had just
     * created.
     */
    protected boolean FDeleteFailedDownloads;
    /**
     * True only between taking and releasing the lock around each writeSync call in the write
     * methods.
     */
    protected boolean FWriteOpInProgress;

    static {
        // Runs the empty typed-constants hook once when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    /**
     * Tests whether a local entry lies under path: the full name must contain path at position 1,
     * the first character under the one-based positions the string helpers here use. A directory
     * name without a trailing separator gets the primary separator appended first, so 'a/b'
     * becomes 'a/b/' and then matches the path 'a/b/' itself.
     */
    public static final boolean elementBelongsToSubtree(SBSimpleSftpUploadFilesNestedVars nestedVars, TElVFSEntryInformation obj, String path) {
        String fullName = obj.getFullName();
        if ((obj.getFileType().fpcOrdinal()) == 2) {
            char[] cs = {nestedVars.FSAdapter.getPathSeparator()};
            if (!SBStrUtils.stringEndsWith(obj.getFullName(), new String(cs))) {
                char[] cs1 = {nestedVars.FSAdapter.getPathSeparator2()};
                if (!SBStrUtils.stringEndsWith(obj.getFullName(), new String(cs1))) {
                    // directories are compared with a trailing separator
                    String[] strArr = new String[1];
                    ArrayHelper.initStrings(strArr, 0);
                    strArr[0] = fullName;
                    ArrayHelper.concat(fullName, new String(new char[]{nestedVars.FSAdapter.getPathSeparator()}), strArr);
                    fullName = strArr[0];
                }
            }
        }
        // Position 1 means the entry name starts with path; a match further inside the name does
        // not count.
        if (SBStrUtils.stringIndexOf(fullName, path) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Creates a local directory unless the file-operation handler skips or cancels, then reports
     * the outcome through the result event. done and cancel carry the handler's answers back to
     * the caller; both are cleared first, so with no handler the directory is simply created.
     */
    public final void conditionallyCreateLocalDirectory(String dirName, TElCustomFileSystemAdapter fsAdapter, TSBBoolean done, TSBBoolean cancel) {
        String errMsg = null;
        int id = -1;
        boolean res = false;
        BooleanAssignHelper.assignBooleans(false, done,
                false, cancel);
        doFileOperation(TSBSftpFileOperation.sfoMakeDir,
                "", dirName, done, cancel);
        // When the handler answered skip or cancel, nothing is created and no result event fires;
        // the caller decides what each answer means.
        if (!(TSBBoolean.or(cancel, done))) {
            try {
                fsAdapter.directoryMake(dirName);
                res = true;
                id = 0;
                errMsg = "";
            } catch (Exception e) {
                id = -1;
                // Unless the error-handling mode has ordinal 1, the failure is recorded and
                // reported instead of thrown, although the default exception handler can still
                // demand a rethrow.
                if (getOperationErrorHandling().fpcOrdinal() != 1) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;

                    if ((SBDumper.Dumper != null) &&
                            (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeException(
                                TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient",
                                "ConditionallyCreateLocalDirectory", e);
                    }

                    errMsg = e.getMessage();
                    if (e instanceof EObnoRixError) {
                        // Only EObnoRixError carries a code; any other failure is reported
                        // with -1.
                        id = ((EObnoRixError) e).getErrorCode();
                    }
                } else {
                    throw e;
                }
            }

            // Success reports status 0 and an empty message; failure passes the captured code (-1
            // unless the error was an EObnoRixError) and its message, and the handler may set
            // cancel in reply.
            doFileOperationResult(TSBSftpFileOperation.sfoMakeDir,
                    "", dirName, res ? 0 : id, res ? "" : errMsg, cancel);
        }
    }

    /**
     * Same flow as conditionallyCreateLocalDirectory, but creates the whole remote path and its
     * missing parents through createDirectoryPath, and passes dirName as the remote-path argument
     * of both events.
     */
    public final void conditionallyCreateRemoteDirectory(String dirName, TSBBoolean done, TSBBoolean cancel) {
        String errMsg = null;
        int id = -1;
        boolean res = false;
        BooleanAssignHelper.assignBooleans(false, done,
                false, cancel);
        doFileOperation(TSBSftpFileOperation.sfoMakeDir,
                dirName, "", done, cancel);

        // Skip or cancel from the handler leaves the remote side untouched and suppresses the
        // result event.
        if (!(TSBBoolean.or(cancel, done))) {
            try {
                createDirectoryPath(dirName);
                res = true;
                id = 0;
                errMsg = "";
            } catch (Exception e) {
                id = -1;

                if (getOperationErrorHandling().fpcOrdinal() != 1) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;

                    if ((SBDumper.Dumper != null) &&
                            (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeException(
                                TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient",
                                "ConditionallyCreateRemoteDirectory", e);
                    }

                    errMsg = e.getMessage();
                    if (e instanceof EObnoRixError) {
                        id = ((EObnoRixError) e).getErrorCode();
                    }
                } else {
                    throw e;
                }
            }

            doFileOperationResult(TSBSftpFileOperation.sfoMakeDir,
                    dirName, "", res ? 0 : id, res ? "" : errMsg, cancel);
        }
    }

    /**
     * Timer callback that keeps the session alive: when the client is active and at least
     * FKeepAlive ticks have passed since the last operation, it sends a realpath request for '.'.
     * The tick difference is masked to an unsigned 32-bit value before the comparison, so a
     * counter wrap does not yield a negative gap.
     */
    public final void doSendKeepAlive(DestructibleObject sender) {
        try {
            if ((FKeepInProgressEvent != null) && (getActive()) &&
                    ((SBDateUtils.tickDiff(FLastOpTick, (int) SBDateUtils.getTickCount()) & 0xffffffffL) >= FKeepAlive)) {
                // waitOne(1) gives up after a short wait when another ping is already running, so
                // two timer ticks never send at once; reset marks this ping as running until
                // finally signals the event again.
                if (FKeepInProgressEvent.waitOne(1)) {
                    FKeepInProgressEvent.reset();
                    try {
                        // requestAbsolutePath takes FSR, so the ping queues behind any operation
                        // in progress and also refreshes FLastOpTick.
                        requestAbsolutePath(".");
                    } finally {
                        FKeepInProgressEvent.set();
                    }
                }
            }
        } catch (Exception e) {
            // Errors from the ping are swallowed unless the default handler asks for a rethrow, so
            // a failed keep-alive does not raise on the timer thread.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
        }
    }

    /**
     * Overwrites the local file and lets the four-argument overload start at offset -1.
     */
    public final void downloadFile(String serverPath, String localPath) {
        downloadFile(serverPath, localPath, TSBFileTransferMode.ftmOverwrite);
    }

    /**
     * Runs recursiveDownloadFiles, whose argument order puts the filter second and the destination
     * third; vfsParams arrives there as the case-sensitivity flag and copySubdirs as the recursion
     * flag. An internal cancellation raised at any depth ends the whole run quietly after logging,
     * while any other error propagates.
     */
    public final void downloadFiles(String sourceMask, String destPath, String filter, TSBFileTransferMode downloadMode,
                                    TSBFileCopyMode copyMode, boolean vfsParams, TSBCaseConversion caseConversion, boolean copySubdirs) {
        try {
            recursiveDownloadFiles(sourceMask, filter, destPath, downloadMode, copyMode, vfsParams, caseConversion, copySubdirs);
        } catch (EElInternalMultipleFileOperationCancellationException e) {
            if ((SBDumper.Dumper != null) &&
                    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient",
                        "SBSimpleSftp", "TElSimpleSFTPClient", "DownloadFiles", e);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Offset -1 lets downloadStream take the resume point from the stream's own size when the mode
     * resumes.
     */
    public final void downloadStream(String serverPath, TElStream outStream, TSBFileTransferMode transferMode) {
        downloadStream(serverPath, outStream, transferMode, -1);
    }

    /**
     * Runs the command with stderr merged into the returned output; the one-slot array receives
     * the empty stderr buffer and is released afterwards.
     */
    public final byte[] executeSSHCommand(String command) {
        byte[] result;
        byte[][] envVars = new byte[1][];
        ArrayHelper.initByteArrays(envVars, 0);
        byte[] arr = new byte[0];
        envVars[0] = arr;
        result = internalExecuteCommand(command, envVars, true);

        // Making sure that the array is released after use.
        SBUtils.releaseArray(new byte[][]{(envVars[0])});
        return result;
    }

    /**
     * Sends a raw extension request; while the lock is held, handleSftpExtendedReply writes the
     * reply into responseStream, and the field is cleared in finally so later replies are not
     * written there.
     */
    public final void extensionCmd(String request, TElStream responseStream) {
        FSR.waitToWrite();
        try {
            FExtendedResponseStream = responseStream;
            FOpParams = null;
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FSFTPClient.extensionCmdSync(request);
        } finally {
            FExtendedResponseStream = null;
            FSR.done();
        }
    }

    /**
     * Adds to filteredFiles the full paths of remote files under path whose names match mask,
     * descending into subdirectories when recursive is set. A mask is either '|'-separated
     * wildcards or an 'expr:' expression evaluated per file; a 'regex:' mask is rejected.
     * Directories themselves are never added, only entered.
     */
    public final void getFilenamesMatchingTheMask(String path, String mask, boolean caseSensitive, boolean recursive, TElStringList filteredFiles) {
        try {
            String dirPath = path;
            String fileMask;
            TElStringList all;
            TElStringTokenizer tokens;
            TElBuiltinExpressionEvaluator evaluator;
            if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
                // One-based start 6 and length len-5 keep everything after the five-character
                // 'expr:' prefix; for 'expr:FileSize > 10' (18 characters) the expression is the
                // 13 characters 'FileSize > 10'.
                fileMask = SBStrUtils.stringSubstring(mask, 6, ((mask == null) ? 0 : mask.length()) - 5);
                evaluator = new TElBuiltinExpressionEvaluator();
                evaluator.setExpression(fileMask);
                all = null;
                tokens = null;
            } else {
                if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError(
                            "Regular expressions in masks are not supported in this version of compiler / platform"
                    );
                }
                tokens = new TElStringTokenizer();
                tokens.setDelimiters("|");
                tokens.setSourceString(mask);
                all = tokens.getAll();
                evaluator = null;
                fileMask = "";
            }
            try {
                // A trailing '/' is added so entry names can be appended directly; an empty or
                // null path is used as it is.
                if (path != null && path.length() > 0 && path.charAt(path.length() - 1) != '/') {
                    String[] strArr = new String[1];
                    ArrayHelper.initStrings(strArr, 0);
                    strArr[0] = "";
                    ArrayHelper.concat(path, "/", strArr);
                    dirPath = strArr[0];
                }
                byte[] handle = openDirectory(dirPath);
                try {
                    ArrayList list = new ArrayList();
                    try {
                        readDirectory(handle, list);
                        int num = list.getCount();
                        String curItemPath = "";
                        for (int k = 0; k < num; k++) {
                            TElSftpFileInfo info = (TElSftpFileInfo) list.getItem(k);
                            // Skipping '.' and '..' keeps the recursion from entering the same or
                            // the parent directory again without end.
                            if (info.getName().equals(".") || info.getName().equals("..")) {
                                continue;
                            }
                            if (info.getAttributes().getDirectory()) {
                                // curItemPath is rebuilt from dirPath for each subdirectory, so
                                // names from earlier iterations do not pile up in the path.
                                if (recursive) {
                                    String[] strArr = new String[1];
                                    ArrayHelper.initStrings(strArr, 0);
                                    strArr[0] = curItemPath;
                                    ArrayHelper.concat(dirPath, info.getName(), strArr);
                                    curItemPath = strArr[0];
                                    getFilenamesMatchingTheMask(curItemPath, mask, caseSensitive, recursive, filteredFiles);
                                }
                                continue;
                            }
                            // An empty fileMask selects the plain masks tokenised into all; the
                            // expression branch fills fileMask from the mask text instead.
                            if (SBStrUtils.stringIsEmpty(fileMask)) {
                                // plain masks: the name has to match one of the "|"-separated masks
                                boolean matches = false;
                                int maskCount = all.getCount();
                                for (int l = 0; l < maskCount; l++) {
                                    if (SBStrUtils.filenameMatchesMask(info.getName(), all.getString(l), caseSensitive)) {
                                        matches = true;
                                        break;
                                    }
                                }
                                if (!matches) {
                                    continue;
                                }
                            } else {
                                // Variables are rebuilt for every file; FileSize, FileCTime and
                                // FileMTime exist only when the server sent the attribute bit
                                // tested, so an expression must cope with their absence. The size
                                // is cast to int.
                                evaluator.getVariables().clear();
                                evaluator.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.dateTimeUtcNow()));
                                evaluator.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(info.getName()));
                                if (info.getAttributes().isAttributeIncluded(1)) {
                                    evaluator.getVariables().add("FileSize",
                                            new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int) info.getAttributes().getSize())));
                                }
                                if (info.getAttributes().isAttributeIncluded(256)) {
                                    evaluator.getVariables().add("FileCTime",
                                            new TElBuiltinExpressionEvaluator.TElVariableValue(info.getAttributes().getCTime()));
                                }
                                if (info.getAttributes().isAttributeIncluded(128)) {
                                    evaluator.getVariables().add("FileMTime",
                                            new TElBuiltinExpressionEvaluator.TElVariableValue(info.getAttributes().getMTime()));
                                }
                                // The result is unboxed as a Boolean, so the expression has to
                                // yield a boolean value.
                                if (!(Boolean) evaluator.getResultValue()) {
                                    continue;
                                }
                            }
                            String[] strArr = new String[1];
                            ArrayHelper.initStrings(strArr, 0);
                            strArr[0] = "";
                            ArrayHelper.concat(dirPath, info.getName(), strArr);
                            filteredFiles.add(strArr[0]);
                        }
                        // Every listed entry is freed, matched or not, because only its path
                        // string was kept.
                        int count = list.getCount();
                        for (int l = 0; l < count; l++) {
                            ((TElSftpFileInfo) list.getItem(l)).Free();
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[]{list});
                    }
                } finally {
                    // The directory handle is closed in finally even when listing or matching
                    // throws.
                    closeHandle(handle);
                }
            } finally {
                // Cleanup runs for both branches; the helpers the other branch did not create are
                // null here.
                SBUtils.freeAndNil(new Object[]{evaluator});
                SBUtils.freeAndNil(new Object[]{tokens});
                SBUtils.freeAndNil(new Object[]{all});
                SBUtils.releaseString(new String[]{fileMask});
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }



	/**
	 * Asks the engine for the upload block size and fragmentation, multiplies them, caps the
	 * product at 262144 bytes, then takes SB_SFTP_BLOCK_REDUCER off. The seeds 0 and 1 are
	 * replaced by getEffectiveBlockSize; a 65536-byte block with fragmentation 8 gives 524288,
	 * capped to 262144 before the reducer is subtracted.
	 */
	public final int getRealUploadBlockSize() {
		// Effective block size times fragmentation, capped at 256 KiB, minus the reducer
		TSBInteger fragmentation = new TSBInteger();
		TSBInteger blockSize = new TSBInteger();
		IntegerCopier.copyIntegers(0, blockSize, 1, fragmentation);

		FSFTPClient.getEffectiveBlockSize(TSBSftpTransferDirection.tdUpload,
			FASCIIMode, blockSize, fragmentation);
		int result = (int)SBUtils.min(TSBInteger.assign(TSBInteger.star(TSBInteger.assign(blockSize), fragmentation)), 262144L);
		// The reducer is only subtracted when the result stays positive, so a tiny block size is
		// left unchanged.
		if (SBSimpleSftp.SB_SFTP_BLOCK_REDUCER < result)
			result = result - SBSimpleSftp.SB_SFTP_BLOCK_REDUCER;

		return result;
	}

	/**
	 * Callback that stores the resolved path for requestAbsolutePath to return once its call
	 * finishes.
	 */
	public final void handleAbsolutePath(DestructibleObject sender, String result)
	{
		FOpStrParams = result;
	}

	/**
	 * Copies the reply into the caller's attributes object only when FCurOp has ordinal 13 and
	 * FOpParams holds an attributes object.
	 */
	public final void handleAttributes(DestructibleObject sender, TElSftpFileAttributes attributes)
	{
		if ((FCurOp.fpcOrdinal() == 13) && (FOpParams instanceof TElSftpFileAttributes))
			attributes.copyTo((TElSftpFileAttributes)FOpParams);
	}

	/**
	 * Receives one batch of directory entries. With FCurOp ordinal 8 or 18 and a single file-info
	 * object in FOpParams, only the first entry is copied into it; with ordinal 7 and a list in
	 * FOpParams, each entry is copied into a new object appended to the list, so the list does not
	 * share objects with the batch.
	 */
	public final void handleDirectoryListing(DestructibleObject sender, TElSftpFileInfo[] result)
	{
		int fileCount = (result != null) ? result.length : 0;
		// Works on a local copy of the batch; a null batch becomes an empty array.
		TElSftpFileInfo[] info = new TElSftpFileInfo[fileCount];
		ArrayHelper.copyArray(result, info);

		if ((FCurOp.fpcOrdinal() == 8) || (FCurOp.fpcOrdinal() == 18))
		{
			if (FOpParams instanceof TElSftpFileInfo)
			{
				info[0] .copyTo((TElSftpFileInfo)(FOpParams));
				return;
			}
		}

		if ((FCurOp.fpcOrdinal() == 7) && (FOpParams instanceof ArrayList))
		{
			for (int  i = 0, stop_1 = fileCount - 1; i <= stop_1; i++)
			{
				TElSftpFileInfo temp = new TElSftpFileInfo();
				info[i].copyTo(temp);
				((ArrayList)FOpParams).add_2(temp);
			}
		}
	}

	/**
	 * Only the numeric code is kept; FErrorCode is what open(), the fallback and the transfer
	 * methods test.
	 */
	public final void handleSFTPError(DestructibleObject sender, int errorCode, String errorText)
	{
		FErrorCode = errorCode;
	}

	/**
	 * Tunnel-level close of the command channel: ends the wait loop in internalExecuteCommand and
	 * records the connection's exit status, signal and message.
	 */
	public final void handleSecChannelTunnelClose(DestructibleObject sender,  TElSSHTunnelConnection originator)
	{
		FSecChannelActive = false;
		FSecChannelExitStatus = originator.getExitStatus();
		FSecChannelExitSignal = originator.getExitSignal();
		FSecChannelExitMessage = originator.getExitMessage();
	}

	/**
	 * Connection-level close of the command channel; it only ends the wait loop, leaving exit
	 * details to handleSecChannelTunnelClose.
	 */
	public final void handleSecChannelTunnelConnClose(DestructibleObject sender, TSSHCloseType closeType)
	{
		FSecChannelActive = false;
	}

	/**
	 * Appends output data and refreshes the activity tick, so the idle timeout restarts;
	 * concatenation creates a new array, and the old buffer is released afterwards.
	 */
	public final void handleSecChannelTunnelConnData(DestructibleObject sender, byte[] buffer)
	{
		byte[][] tmp = new byte[1][];
		ArrayHelper.initArray(tmp, 0);
		FSecChannelLastActivityMoment = (int)SBDateUtils.getTickCount();
		tmp[0] = FSecChannelStdOutData;
		FSecChannelStdOutData = SBBufferUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
		SBUtils.releaseArray(tmp);
	}

	/**
	 * Connection error on the command channel: stops the wait loop and keeps the code so
	 * internalExecuteCommand can throw after collecting output.
	 */
	public final void handleSecChannelTunnelConnError(DestructibleObject sender, int errorCode)
	{
		FSecChannelActive = false;
		FSecChannelError = errorCode;
	}

	/**
	 * Routes extended data to the stderr buffer, or to the stdout buffer when redirection is on;
	 * either way the activity tick is refreshed and the replaced array released.
	 */
	public final void handleSecChannelTunnelConnExtData(DestructibleObject sender, byte[] buffer)
	{
		byte[][] tmp = new byte[1][];
		ArrayHelper.initArray(tmp, 0);
		FSecChannelLastActivityMoment = (int)SBDateUtils.getTickCount();
		if (!FSecChannelRedirectStdErr)
		{
			tmp[0] = FSecChannelStdErrData;
			FSecChannelStdErrData = SBBufferUtils.sbConcatArrays(FSecChannelStdErrData, buffer);
			SBUtils.releaseArray(tmp);
		}
		else
		{
			tmp[0] = FSecChannelStdOutData;
			FSecChannelStdOutData = SBBufferUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
			SBUtils.releaseArray(tmp);
		}
	}

	/**
	 * Tunnel error: fires the user's secondary-channel error event first, then records the code
	 * and stops the wait loop.
	 */
	public final void handleSecChannelTunnelError(DestructibleObject sender, int errorCode, DestructibleObject originator)
	{
		if (FOnSecondaryChannelError.method.method != null) FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel)(originator), errorCode);
		FSecChannelActive = false;
		FSecChannelError = errorCode;
	}

	/**
	 * Once the command channel opens, fires the open event and binds the connection's data,
	 * extended data, error and close events to the handlers above by method name;
	 * Class.forName("[B") names the byte-array class, hence the declared ClassNotFoundException.
	 */
	public final void handleSecChannelTunnelOpen(DestructibleObject sender, TElSSHTunnelConnection originator) throws ClassNotFoundException 
	
	{
		if (FOnSecondaryChannelOpen.method.method != null) FOnSecondaryChannelOpen.invoke(this, originator.getTunnel());
		originator.setOnData(new TSSHDataEvent(this, "handleSecChannelTunnelConnData", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		originator.setOnExtendedData(new TSSHDataEvent(this, "handleSecChannelTunnelConnExtData", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		originator.setOnError(new TSSHErrorEvent(this, "handleSecChannelTunnelConnError", new Class[] {DestructibleObject.class, Integer.TYPE}));
		originator.setOnClose(new TSSHChannelCloseEvent(this, "handleSecChannelTunnelConnClose", new Class[] {DestructibleObject.class, TSSHCloseType.class}));
	}

	/**
	 * Copies the reply when FOpParams holds an available-space reply object, as
	 * queryAvailableSpace sets it.
	 */
	public final void handleSftpAvailableSpace(DestructibleObject sender, TElSftpSpaceAvailableReply reply)
	{
		if (FOpParams instanceof TElSftpSpaceAvailableReply)
			((TElSftpSpaceAvailableReply)FOpParams).assign(reply);
	}

	/**
	 * Forwards the engine's block-preparation notice unchanged; a user handler may change
	 * blockSize and fragmentation through the holder objects.
	 */
	public final void handleSftpBlockTransferPrepared(DestructibleObject sender, long fileOffset, long remainingSize, TSBSftpTransferDirection direction, boolean knownBlockSize, TSBInteger blockSize, TSBInteger fragmentation)
	{
		if (FOnBlockTransferPrepared.method.method != null) FOnBlockTransferPrepared.invoke(this, fileOffset, remainingSize, direction, knownBlockSize,
			blockSize, fragmentation);
	}

	public final void handleSftpClose(DestructibleObject sender)
	{
		FOpened = false;
	}

	/**
	 * Data for read operations (FCurOp ordinal 6): during downloadStream it goes straight to
	 * FDownloadStream; otherwise it is copied into FDataBuf when that is a separate, non-empty
	 * array, copying as many bytes as the data holds.
	 */
	public final void handleSftpData(DestructibleObject sender, byte[] data)
	{
		if (FCurOp.fpcOrdinal() == 6)
		{
			if (FDownloading && (FDownloadStream != null))
			{
				// A null block writes zero bytes rather than failing on the length.
				FDownloadStream.write(data, 0, data != null ? data.length : 0);
			}
			else
			{
				if ((FDataBuf != data) && (FDataBuf != null) && (FDataBuf.length > 0))
					SBBufferUtils.sbMove(data, 0, FDataBuf, 0, data != null ? data.length : 0);
			}
		}
	}

	/**
	 * Writes extension replies only while an extensionCmd call has set a response stream; outside
	 * such a call they are dropped.
	 */
	public final void handleSftpExtendedReply(DestructibleObject sender, byte[] data)
	{
		if (FExtendedResponseStream != null)
		{
			FExtendedResponseStream.write(data, 0, data != null ? data.length : 0);
		}
	}

	/**
	 * Copies the hash reply into FOpParams when it is a check-file reply object, and answers abort
	 * = false so the request runs to its end.
	 */
	public final void handleSftpFileHash(DestructibleObject sender, TElSftpCheckFileReply reply, TSBBoolean abort)
	{
		if (FOpParams instanceof TElSftpCheckFileReply)
			((TElSftpCheckFileReply)FOpParams).assign(reply);
		TSBBoolean.assign(false).fpcDeepCopy(abort);
	}

	/**
	 * Copies a name reply into FOpParams when it holds a file-info object, as the home-directory,
	 * temp-folder and symlink queries set it.
	 */
	public final void handleSftpName(DestructibleObject sender, TElSftpFileInfo info)
	{
		if (FOpParams instanceof TElSftpFileInfo)
			info.copyTo((TElSftpFileInfo)FOpParams);
	}

	public final void handleSftpOpen(DestructibleObject sender)
	{
		FOpened = true;
	}

	/**
	 * Turns the engine's per-request progress into whole-transfer figures: uploads use
	 * FTotalUploadSize and add FCurrUploadDelta and FCurrUploadOffset, downloads use
	 * FTotalDownloadSize and add FCurrDownloadOffset. For a 1,000,000-byte upload with 524,288
	 * bytes already written, 65,536 bytes into the current write and an engine count of 4,096, the
	 * event receives 1,000,000 and 593,920.
	 */
	public final void handleSftpProgress(DestructibleObject sender, long total, long current, TSBBoolean abort)
	{
		if (!FUploading)
		{
			if (FDownloading)
			{
				total = FTotalDownloadSize;
				current = current + FCurrDownloadOffset;
			}
		}
		else
		{
			total = FTotalUploadSize;
			current = current + FCurrUploadDelta + FCurrUploadOffset;
		}
		// Raises a known total that has fallen below current up to current; a -1 total stays -1.
		if ((total < current) && (total >= 0))
			total = current;
		// With no progress handler, abort is forced false so the transfer goes on.
		if (FOnProgress.method.method == null)
			TSBBoolean.assign(false).fpcDeepCopy(abort);
		else
			FOnProgress.invoke(this, total, current, abort);
	}

	/**
	 * Copies the statvfs reply when FOpParams holds a statvfs reply object.
	 */
	public final void handleSftpStatVFS(DestructibleObject sender, TElSftpStatVFSReply reply)
	{
		if (FOpParams instanceof TElSftpStatVFSReply)
			((TElSftpStatVFSReply)FOpParams).assign(reply);
	}

	/**
	 * Downloads one remote file to a local path through the file-system adapter. The transfer mode
	 * is applied before any data moves: some modes return early with FErrorCode 120837 when the
	 * target exists or is already complete, others ask the name-change handler for a new name. It
	 * then creates the local directory if needed, opens the target stream as the mode demands,
	 * delegates the transfer to downloadStream and, with FAdjustFileTimes, copies the remote
	 * times. multi turns a cancelled directory creation into the internal cancellation that ends a
	 * bulk download.
	 */
	public final void internalDownloadFile(String  sourceFileName, String  destinationFileName, TSBFileTransferMode mode,
		long offset, boolean multi) 
	{
		TSBString outputFileName = new TSBString();
		TSBBoolean renameData = new TSBBoolean();
		TSBBoolean skipFile = new TSBBoolean();
		TSBBoolean cancel = new TSBBoolean();
		TElCustomFileSystemAdapter fsAdapter = this.currentFSAdapter();

		// Cleared so callers such as the bulk loops can tell an early 120837 exit from a real
		// transfer.
		FErrorCode = 0;
		// Mode ordinal 1 leaves an existing local file alone and returns without an exception,
		// with 120837 left for the caller.
		if ((mode.fpcOrdinal() == 1) && fsAdapter.fileExists(destinationFileName))
		{
			   FErrorCode = 120837;
			   return;
		}

		// Mode ordinal 4: when both files exist and the local entry is a regular file of the same
		// size as the remote one, nothing is downloaded; a local entry that is not a file raises
		// 120836.
		if ((mode.fpcOrdinal() == 4) && fsAdapter.fileExists(destinationFileName)
			&& fileExists(sourceFileName))
		{
			  TElVFSEntryInformation info = new TElVFSEntryInformation();
			  try
			  {
					fsAdapter.getEntryInformation(destinationFileName, info);
					if (info.getFileType().fpcOrdinal() != 1)
					{
						throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", destinationFileName);
					}
					long fileSize = info.getSize();
					long remoteFileSize = getFileSize(sourceFileName);
					if (remoteFileSize == fileSize)
					{
						FErrorCode = 120837;
						return ;
					}
			  }
			  finally
			  {
				  Object[] objects = {info};
				  SBUtils.freeAndNil(objects);
				  info = (TElVFSEntryInformation)objects[0];
			  }
		}

		// Parent directory of the fully resolved target; it is created through the event-aware
		// helper so a handler can skip or cancel.
		String dirPath = fsAdapter.getDirectoryName(fsAdapter.getFullPath(destinationFileName));
		if (!fsAdapter.directoryExists(dirPath))
		{
			BooleanAssignHelper.assignBooleans(false, renameData, false, skipFile);
			conditionallyCreateLocalDirectory(dirPath, fsAdapter, renameData, skipFile);
			// renameData carries the handler's skip answer, which drops just this file without an
			// error.
			if (TSBBoolean.assign(renameData))
				return;
			// A cancel stops only this file in a single download but unwinds the whole operation
			// when called from a bulk download.
			if (TSBBoolean.assign(skipFile))
			{
				if (multi)
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)"); else
					return;
			}
		}

		outputFileName.value =  destinationFileName;
		// Mode ordinal 5: the handler is asked for a new name until it returns an empty name, a
		// name with no existing file, or sets cancel; no handler, or an empty name, abandons the
		// download.
		if ((mode.fpcOrdinal() == 5) && fsAdapter.fileExists(outputFileName.value))
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			if (FOnFileNameChangeNeeded.method.method != null)
			{
				do
				{
					FOnFileNameChangeNeeded.invoke(this, outputFileName, cancel);
				} while(!((outputFileName.value == null) || (outputFileName.value.length() == 0) || (!fsAdapter.fileExists(outputFileName.value)) || (TSBBoolean.assign(cancel))));
				if ((outputFileName.value == null) || (outputFileName.value.length() == 0))
					return;
			}
			else
				return;
		}
		else
			if ((mode.fpcOrdinal() == 6) && fsAdapter.fileExists(outputFileName.value))
			{
				// Mode ordinal 6: the handler names where the existing local file should go; it is
				// moved there (a file already at that name is deleted first when cancel came back
				// set), and the download then writes to the original name.
				TSBBoolean.assign(false).fpcDeepCopy(cancel);
				if (FOnFileNameChangeNeeded.method.method != null)
				{
					do
					{
						FOnFileNameChangeNeeded.invoke(this, outputFileName, cancel);
					} while(!((outputFileName.value == null) || (outputFileName.value.length() == 0) || (!fsAdapter.fileExists(outputFileName.value)) || (TSBBoolean.assign(cancel))));

					if ((outputFileName.value != null) && (outputFileName.value.length() != 0))
					{
						if (!destinationFileName.equals(outputFileName.value))
						{
							if (TSBBoolean.and(cancel, fsAdapter.fileExists(outputFileName.value)))
								fsAdapter.fileDelete(outputFileName.value);
							fsAdapter.fileMove(destinationFileName, outputFileName.value);
						}
						// The existing file has been moved aside, so the download proceeds to the
						// original name.
						outputFileName.value = destinationFileName;
					}
					else
						return;

				}
				else
					return;
			}
		TElVFSOutputFileStream stream = new TElVFSOutputFileStream();
		int errorCode = 0;
		TElStream targetStream = null;
		boolean deleteFailedFile = false;

		boolean restoreFileTimes = false;

		// Existing local times count as kept only if they can be read; fileGetTimes returning 0
		// means the read succeeded.
		if (fsAdapter.fileExists(outputFileName.value) && FPreserveExistingFileTimes)
			restoreFileTimes = fsAdapter.fileGetTimes(outputFileName.value, null) == 0;

		long failedSize = -1;
		// Modes other than ordinals 2 and 3, or a missing target, open the file with access 4 and
		// mark it for deletion on failure; ordinals 3 and 2 reopen an existing file with access 10
		// and keep it if the transfer fails.
		if ((!((mode.fpcOrdinal() == 3)
			|| (mode.fpcOrdinal() == 2))) || (!fsAdapter.fileExists(outputFileName.value)))
		{
			errorCode = fsAdapter.getFileStream(outputFileName.value, 4, TSBFileShareMode.ssmDenyWrite, stream);
			targetStream = stream.Stream;
			if (errorCode != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, errorCode, outputFileName.value);
			deleteFailedFile = true;
		}
		else if (mode.fpcOrdinal() == 3)
		{
			errorCode = fsAdapter.getFileStream(outputFileName.value, 10, TSBFileShareMode.ssmDenyWrite, stream);
			targetStream = stream.Stream;
			if (errorCode != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, errorCode, outputFileName.value);

			// Ordinal 3 with an explicit offset needs the existing local file to be at least that
			// long; a 500-byte file with offset 800 frees the stream and raises 120833.
			if (offset != -1)
			{
				if (fsAdapter.fileGetSize(targetStream) < offset)
				{
					Object[] objects = {targetStream};
					SBUtils.freeAndNil(objects);
					targetStream = (TElStream)objects[0];
					throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)offset);
				}
			}
		}
		else
			if (mode.fpcOrdinal() == 2)
			{
				errorCode = fsAdapter.getFileStream(outputFileName.value, 10, TSBFileShareMode.ssmDenyWrite, stream);
				targetStream = stream.Stream;
				if (errorCode != 0)
					SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, errorCode, outputFileName.value);
			}
			else
				return;

		try
		{
			try
			{
				downloadStream(sourceFileName, targetStream, mode, offset);
			}
			finally
			{
				// The position is taken before the stream is freed, so the handler below knows
				// whether any byte was written.
				failedSize = targetStream.getPosition();
				Object[] objects = {targetStream};
				SBUtils.freeAndNil(objects);
				targetStream = (TElStream)objects[0];
			}
		}
		catch (Exception E)
		{
			// Only a file this call created, with zero bytes written, is removed when
			// FDeleteFailedDownloads is set; partial and resumed files stay in place.
			if (deleteFailedFile && (FDeleteFailedDownloads && (failedSize == 0)))
				fsAdapter.fileDelete(outputFileName.value);
			throw E;
		}

		if (restoreFileTimes)
		{
			// preserved file times cannot be restored here
			throw null;
		}
		else if (FAdjustFileTimes)
		{
			// Asks for attribute bits 448, which include the 256 and 128 bits read elsewhere as
			// creation and modification time, following links.
			TElSftpFileAttributes fa = new TElSftpFileAttributes();
			try
			{
				fa.setIncludedAttributes(448);

				requestAttributes(sourceFileName, true, fa);
				// Both modification and access seconds must be non-zero; a missing creation time
				// falls back to the modification time, and a failed write of the times raises
				// 120834.
				if ((fa.getMTimeCardinal() != 0) && (fa.getATimeCardinal() != 0))
				{
					if (fa.getCTimeCardinal() == 0)
						fa.setCTimeCardinal(fa.getMTimeCardinal());

					if (fsAdapter.fileSetTimes(outputFileName.value, fa.getCTime(), fa.getMTime(), fa.getATime()) != 0)
						throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
				}
				else
					throw new EElSimpleSFTPClientError("Failed to read file attributes");

			}
			finally
			{
				Object[] objects = {fa};
				SBUtils.freeAndNil(objects);
				fa = (TElSftpFileAttributes)objects[0];
			}
		}

	}


	/**
	 * Opens a remote file with explicit access and mode flags and returns the server handle;
	 * callers must release it with closeHandle.
	 */
	public final byte[] openFile(String fileName, int accessType, int fileMode, TElSftpFileAttributes attrs)
	{
		byte[] result = null;
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FOpParams = null;
			result = FSFTPClient.openFileSync(fileName, accessType, fileMode, attrs);
		}
		finally
		{
			FSR.done();
		}
		return result;
	}


	/**
	 * Reads up to leng bytes at offset into buffer starting at bufOffset, returning the count
	 * readSync reports.
	 */
	public final int read(byte[] handle, long offset, byte[] buffer, int bufOffset, int leng)
	{
		int result = 0;
		FSR.waitToWrite();
		try
		{
			FCurOp = obnorix.SFTP.TElSftpOperation.soRead;
			FOpParams = null;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			result = FSFTPClient.readSync(handle, offset, buffer, bufOffset, leng);
		}
		finally
		{
			FSR.done();
		}
		return result;
	}


	/**
	 * Pulls every batch of an open directory handle: readDirectorySync repeats until it returns
	 * false, and each batch reaches handleDirectoryListing, which appends copies to listing. The
	 * lock is held for the whole listing.
	 */
	public final void readDirectory(byte[] handle, ArrayList listing)
	{
		FSR.waitToWrite();
		try
		{
			FCurOp = obnorix.SFTP.TElSftpOperation.soReadDirectory;
			FOpParams = listing;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			while (FSFTPClient.readDirectorySync(handle))
			{
			}
		}
		finally
		{
			FSR.done();
		}
	}


	/**
	 * Uploads one local file: applies the transfer mode against the remote target, remembers
	 * remote times when FPreserveExistingFileTimes is set, streams the file through
	 * internalUploadStream, then writes either the remembered times or, with FAdjustFileTimes, the
	 * local file's times onto the remote file. size is handed on to internalUploadStream as its
	 * starting offset.
	 */
	public final void internalUploadFile(String localFileName, String remoteFileName, TSBFileTransferMode mode, long size, boolean createDirectories)
	{
		try
		{
			TSBString newFileName = new TSBString();
			TSBBoolean subst = new TSBBoolean();
			boolean doConfirm = false;
			boolean shouldRestoreAttributes = false;
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			TElVFSOutputFileStream strm = new TElVFSOutputFileStream();
			TElVFSEntryInformation info = null;
			Date cTime = null;
			Date mTime = null;
			Date aTime = null;
			TElVFSFileTimes modifyTime = new TElVFSFileTimes();
			int err = 0;
			TElStream unmanagedStream = null;
			TElSftpFileAttributes attrs = null;
			FErrorCode = 0;
			/* Check for file-resume feature */
			if ((mode.fpcOrdinal() == 4) && fileExists(remoteFileName) && adapter.fileExists(localFileName))
			{
				// Mode ordinal 4 with both files present: a regular local file of the same size as
				// the remote one is already complete, so the call ends with FErrorCode 120837; a
				// local entry that is not a file raises 120835.
				info = new TElVFSEntryInformation();
				try
				{
					adapter.getEntryInformation(localFileName, info);  /* get the necessary file attributes */
					/* only a regular file can be uploaded */
					if (info.getFileType().fpcOrdinal() != 1)
					{
						throw new EElSimpleSFTPClientError(120835, "Source entry %s exists and is not a file - can not read", localFileName);
					}
					/* if the file sizes are equal, there is nothing to resume */
					if (getFileSize(remoteFileName) == info.getSize())
					{
						FErrorCode = 120837;
						return;
					}
				}
				finally
				{
					Object[] os = {info};
					SBUtils.freeAndNil(os);
					info = (TElVFSEntryInformation)os[0];
				}
			}
			newFileName.value = remoteFileName;
			// Mode ordinal 5: the handler is asked for another remote name until the name is free
			// or it sets subst; an empty name or no handler abandons the upload.
			if ((mode.fpcOrdinal() == 5) && fileExists(newFileName.value))
			{
				if (FOnFileNameChangeNeeded.method.method != null)  /* event is assigned */
				{
					doConfirm = false;
					do
					{
						FOnFileNameChangeNeeded.invoke(this, newFileName, subst);
						if ((newFileName.value == null) || (newFileName.value.length() == 0))
						{
							return;
						}
						else
						{
							if (TSBBoolean.or(!fileExists(newFileName.value), subst))
							{
								doConfirm = true;
							}
						}
					}
					while (!(doConfirm));
				}
				else
				{
					return;  /* exit */
				}
			}
			else
			{
				// Mode ordinal 6: once the handler picks a name, the existing remote file is
				// renamed to it (removing whatever sits at that name first when subst is set), and
				// the upload then goes to the original name.
				if ((mode.fpcOrdinal() == 6) && fileExists(newFileName.value))
				{
					if (FOnFileNameChangeNeeded.method.method != null)  /* event is assigned */
					{
						doConfirm = false;
						do
						{
							FOnFileNameChangeNeeded.invoke(this, newFileName, subst);
							if ((newFileName.value == null) || (newFileName.value.length() == 0))
							{
								return;
							}
							else
								{
								if (TSBBoolean.or(!fileExists(newFileName.value), subst))
								{
									doConfirm = true;
								}
								}
						}
						while (!(doConfirm));
						if ((newFileName.value != null) && (newFileName.value.length() != 0) &&
								(!remoteFileName.equals(newFileName.value)))
						{
							if (TSBBoolean.and(subst, fileExists(newFileName.value)))
							{
								removeFile(newFileName.value);
							}
							renameFile(remoteFileName, newFileName.value);
						}
						newFileName.value = remoteFileName;
					}
					else
					{
						return;
					}
				}
			}
			cTime = null;
			mTime = null;
			aTime = null;
			// Times are read before the upload replaces the file's contents, so the originals can
			// be written back afterwards.
			if (FPreserveExistingFileTimes && fileExists(newFileName.value))
			{
				shouldRestoreAttributes = true;
				attrs = new obnorix.SFTP.TElSftpFileAttributes();
				try
				{
					attrs.setIncludedAttributes(448);
					requestAttributes(newFileName.value, true, attrs);
					cTime = attrs.getCTime();
					mTime = attrs.getMTime();
					aTime = attrs.getATime();
				}
				finally
				{
					Object[] os = {attrs};
					SBUtils.freeAndNil(os);
					attrs = (TElSftpFileAttributes)os[0];
				}
			}
			else
			{
				shouldRestoreAttributes = false;
			}
			// Access 1 opens the local file for reading; a non-zero adapter code becomes an
			// exception naming the file.
			err = adapter.getFileStream(localFileName, 1, TSBFileShareMode.ssmDenyWrite, strm);
			unmanagedStream = strm.Stream;
			if (err != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, err, localFileName);
			}
			try
			{
				// Goes through internalUploadStream rather than uploadStream so createDirectories
				// controls what a cancelled directory creation does.
				internalUploadStream(unmanagedStream, newFileName.value, mode, size, createDirectories);
			}
			finally
			{
				Object[] os = {unmanagedStream};
				SBUtils.freeAndNil(os);
				unmanagedStream = (TElStream)os[0];
			}
			// Remembered remote times win over FAdjustFileTimes; local times are only copied when
			// nothing was remembered.
			if (!shouldRestoreAttributes)
			{
				if (FAdjustFileTimes)
				{
					err = adapter.fileGetTimes(localFileName, modifyTime);
					cTime = modifyTime.CreationTime;
					mTime = modifyTime.ModificationTime;
					aTime = modifyTime.LastAccessTime;
					if (err != 0)
					{
						throw new EElSimpleSFTPClientError("Failed to read file attributes");
					}
					attrs = new obnorix.SFTP.TElSftpFileAttributes();
					try
					{
						attrs.setIncludedAttributes(448);
						// Times are sent as Unix seconds truncated to int.
						attrs.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(aTime));
						attrs.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(mTime));
						attrs.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(cTime));
						setAttributes(newFileName.value, attrs);
					}
					finally
					{
						Object[] os = {attrs};
						SBUtils.freeAndNil(os);
						attrs = (TElSftpFileAttributes)os[0];
					}
				}
			}
			else
			{
				attrs = new obnorix.SFTP.TElSftpFileAttributes();
				try
				{
					attrs.setIncludedAttributes(448);
					attrs.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(aTime));
					attrs.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(mTime));
					attrs.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(cTime));
					setAttributes(newFileName.value, attrs);
				}
				finally
				{
					Object[] os = {attrs};
					SBUtils.freeAndNil(os);
					attrs = (TElSftpFileAttributes)os[0];
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}


	/**
	 * Opens, reads in full and closes a remote directory, appending every entry including '.' and
	 * '..'; the handle is closed even when reading fails.
	 */
	public final void listDirectory(String fileName, ArrayList listing)  throws Exception
  {
		if (listing == null)
		{
			throw new Exception("Listing argument shouldn't be equal to null");	
		}
		byte[] hDir = null;

		hDir = openDirectory(fileName);
		try
		{

			readDirectory(hDir, listing);
		}
		finally
		{
			closeHandle(hDir);
		}
	}
		/**
		 * True for a non-empty name that contains neither '/' nor the local separator, so joining
		 * a server-supplied name to localPath cannot add further path levels.
		 */
		private static boolean isPlainEntryName(String name, char separator)
		{
			return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf(separator) < 0;
		}
		/**
		 * Downloads the files of one remote directory that match mask into localPath, descending
		 * into subdirectories when recursive is set. The fileExists argument is the copy mode:
		 * ordinal 1 deletes each remote file right after it downloads, ordinal 2 deletes them all
		 * once the directory is done. Each file raises a file-operation event that can skip or
		 * cancel and a result event with its outcome; per-file errors are collected and, unless
		 * the error-handling mode has ordinal 2, the last one is thrown at the end.
		 */
		public final void recursiveDownloadFiles(String remotePath, String mask, String localPath, TSBFileTransferMode transferMode, TSBFileCopyMode fileExists, boolean caseSensitive, TSBCaseConversion fileNameCase, boolean recursive) 
		{
		try
		{
			TElBuiltinExpressionEvaluator evaluator = null;
			String expression = "";
			TElStringList masks = null;
			TElStringTokenizer tokenizer = null;
			String remoteDir = remotePath; // need a non-const copy
			TSBBoolean skip = new TSBBoolean();
			TSBBoolean cancel = new TSBBoolean();
			skip.assign(false).fpcDeepCopy(skip);
			cancel.assign(false).fpcDeepCopy(cancel);
			SBUtils.emptyArray();
			byte[] handle;
			TElCustomFileSystemAdapter fa = currentFSAdapter();
			// An empty remote path means nothing to download and returns before any resources are
			// created.
			if (remotePath == null || remotePath.length() == 0) {
				return;
			}

			// For expression mask, create an evaluator
			if (SBStrUtils.stringStartsWith(mask, "expr:", true))
			{
				expression = SBStrUtils.stringSubstring(mask, 6, (mask == null ? 0 : mask.length()) - 5);
				evaluator = new TElBuiltinExpressionEvaluator();
				evaluator.setExpression(expression);
			}
			else if (SBStrUtils.stringStartsWith(mask, "regex:", true))
			{
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			else
			{
				tokenizer = new TElStringTokenizer();
				tokenizer.setDelimiters("|");
				tokenizer.setSourceString(mask);
				masks = tokenizer.getAll();
			}

			TElStringList filesForDelete = null;
			// Filled only for copy-mode ordinal 2, where deletion waits until every file of this
			// directory has downloaded.
			if (fileExists.fpcOrdinal() == 2)
				filesForDelete = new TElStringList();

			// With FCopyEmptyDirs the local directory is made up front even when nothing matches;
			// skip returns quietly, cancel unwinds the whole bulk operation.
			if (FCopyEmptyDirs && !fa.directoryExists(localPath))
			{
				BooleanAssignHelper.assignBooleans(false, skip, false, cancel);
				conditionallyCreateLocalDirectory(localPath, fa, skip, cancel);
				if (TSBBoolean.assign(skip))
					return;
				if (TSBBoolean.assign(cancel))
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
			}

			TElStringList files = new TElStringList();
			boolean error = false;
			boolean fileError = false;
			int ecode = 0;
			String emessage = "";
			try
			{
				// remoteDir gets a trailing '/' so the directory is opened with the same form at
				// every level.
				if (!SBStrUtils.stringEndsWith(remotePath, "/"))
				{
					String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); buf[0] = "";
					ArrayHelper.concatPair(remotePath, "/", buf); remoteDir = buf[0];
				}
				handle = openDirectory(remoteDir);
				try
				{
					ArrayList entries = new ArrayList();
					int i = -1;
					try
					{
						readDirectory(handle, entries);
						int cnt = entries.getCount() - 1;
						if (cnt >= 0)
						{
							int k = -1;
							do
							{
								k++;
								// Skips '.', '..' and any name carrying a path separator, so only
								// plain entries are joined to local paths.
								if (ArrayHelper.compareStrings(((TElSftpFileInfo)entries.getItem(k)).getName(), ".") != 0
									&& ArrayHelper.compareStrings(((TElSftpFileInfo)entries.getItem(k)).getName(), "..") != 0
									&& isPlainEntryName(((TElSftpFileInfo)entries.getItem(k)).getName(), fa.getPathSeparator()))
								{
									if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().getDirectory())
									{
										if (recursive)
										{
											String fname;
											fname = ((TElSftpFileInfo)entries.getItem(k)).getName();
											// Case conversion applies to the local directory name
											// only; the remote path keeps the server's spelling.
											if (fileNameCase.fpcOrdinal() == 1)
												fname = SBStrUtils.lowerCase(fname);
											else if (fileNameCase.fpcOrdinal() == 2)
												fname = SBStrUtils.upperCase(fname);
											String _remotePath;
											{String[] buf = new String[1]; 
											ArrayHelper.initStrings(buf, 0);
											buf[0] = remoteDir; 
											// A remote path without a trailing '/' gets one before
											// the subdirectory name, e.g. '/data' and 'logs' give
											// '/data/logs'.
											if (remotePath != null && (remotePath.length() > 0 && !SBStrUtils.stringEndsWith(remotePath, "/")))
											{
												String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
												parts[0] = remotePath; parts[1] = "/"; parts[2] = ((TElSftpFileInfo)entries.getItem(k)).getName();
												ArrayHelper.concatAll(buf, parts);
											}
											else 
												ArrayHelper.concatPair(remotePath, ((TElSftpFileInfo)entries.getItem(k)).getName(), buf);
											_remotePath = buf[0];}
											String _localPath;
											{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); 
											buf[0] = ""; 
											String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
											parts[0] = localPath; parts[1] = ArrayHelper.charToString(fa.getPathSeparator()); parts[2] = fname;
											ArrayHelper.concatAll(buf, parts); 
											_localPath = buf[0];}
											remoteDir = _remotePath;
											// Each level creates its own evaluator and lists and
											// passes the same mask and flags down.
											recursiveDownloadFiles(_remotePath, mask, _localPath, transferMode, fileExists, caseSensitive, fileNameCase, recursive);
										}
									}
									else
									{
										boolean addToList = false;
										// Plain '|'-separated masks: the first mask that matches
										// accepts the file.
										if (SBStrUtils.stringIsEmpty(expression))
										{
											if (SBStrUtils.stringIsEmpty(""))
											{
												addToList = false;
												for (int j = 0; j <= masks.getCount() - 1; j++)
												{
													if (SBStrUtils.filenameMatchesMask(((TElSftpFileInfo)entries.getItem(k)).getName(), masks.getString(j), caseSensitive))
													{
														addToList = true;
														break;
													}
												}
											}
										}
										else
										{
											evaluator.getVariables().clear();
											evaluator.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.dateTimeUtcNow()));
											evaluator.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(((TElSftpFileInfo)entries.getItem(k)).getName()));
											if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().isAttributeIncluded(1))
												evaluator.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int)((TElSftpFileInfo)entries.getItem(k)).getAttributes().getSize())));
											if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().isAttributeIncluded(256))
												evaluator.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(((TElSftpFileInfo)entries.getItem(k)).getAttributes().getCTime()));
											if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().isAttributeIncluded(128))
												evaluator.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(((TElSftpFileInfo)entries.getItem(k)).getAttributes().getMTime()));

											// Expression masks decide per file from the same
											// variables as the listing filters, with FileSize cast
											// to int.
											addToList = (Boolean)evaluator.getResultValue();
										}

										if (addToList)
											files.add(((TElSftpFileInfo)entries.getItem(k)).getName());
									}
								}
							}
							while (!(cnt <= k));
						}
					}
					finally
					{
						// Every listed entry is freed, matched or not, since only names were kept
						// in files.
						int cnt = entries.getCount() - 1;
						if (cnt >= 0)
						{
							do
							{
								i++;
								((TElSftpFileInfo)entries.getItem(i)).Free();
							}
							while (!(cnt <= i));
						}

						Object[] entriesRef = {entries};
						SBUtils.freeAndNil(entriesRef);
						entries = (ArrayList)(entriesRef[0]);
					}
				}
				finally
				{
					closeHandle(handle);
				}

				// Without FCopyEmptyDirs the local directory is created lazily, only when this
				// level has files to receive.
				if (!FCopyEmptyDirs && files.getCount() > 0 && !fa.directoryExists(localPath))
				{
					skip.assign(false).fpcDeepCopy(skip);
					cancel.assign(false).fpcDeepCopy(cancel);
					conditionallyCreateLocalDirectory(localPath, fa, skip, cancel);
					if (TSBBoolean.assign(skip))
						return;
					if (TSBBoolean.assign(cancel))
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				}

				int cnt = (int)(files.getCount()) - 1;
				if (cnt >= 0)
				{
					String localFile = "";
					int i = -1;
					do
					{
						i++;
						String remoteFile;
						String tempLocal;

						// Case conversion shapes only the local file name; the remote name is used
						// as listed.
						if (fileNameCase.fpcOrdinal() == 1)
							tempLocal =  SBStrUtils.lowerCase(files.getString(i));
						else
							if (fileNameCase.fpcOrdinal() == 2)
								tempLocal = SBStrUtils.upperCase(files.getString(i));
							else
								tempLocal = files.getString(i);

						TSBBoolean.assign(false).fpcDeepCopy(skip);
						TSBBoolean.assign(false).fpcDeepCopy(cancel);

						{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0);
						buf[0] = remoteDir;
						if (remotePath == null || (remotePath.length() <= 0 || SBStrUtils.stringEndsWith(remotePath, "/")))
							ArrayHelper.concatPair(remotePath, files.getString(i), buf);
						else
						{
							String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
							parts[0] = remotePath; parts[1] = "/"; parts[2] = files.getString(i);
							ArrayHelper.concatAll(buf, parts);
						}
						remoteFile = buf[0];}

						{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0);
						buf[0] = localFile;
						if (localPath != null && localPath.length() > 0 && fa.getPathSeparator() == localPath.charAt(localPath.length() - 1))
							ArrayHelper.concatPair(localPath, tempLocal, buf);
						else
						{
							String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
							parts[0] = localPath; parts[1] = ArrayHelper.charToString(fa.getPathSeparator()); parts[2] = tempLocal;
							ArrayHelper.concatAll(buf, parts);
						}
						localFile = buf[0];}

						// Perform download
						remoteDir = remoteFile;
						// The handler can skip this file or cancel the whole operation; a cancel
						// unwinds through every recursion level.
						doFileOperation(TSBSftpFileOperation.sfoDownloadFile, remoteFile, localFile, skip, cancel);

						if (TSBBoolean.assign(cancel))
							throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");

						if (TSBBoolean.not(skip))
						{
							try
							{
								// multi is true so a cancelled directory creation inside raises
								// the internal cancellation, which is passed on untouched.
								internalDownloadFile(remoteFile, localFile, transferMode, -1L, true);
								fileError = false;
							}
							catch (EElInternalMultipleFileOperationCancellationException ex)
							{
								throw ex;
							}
							catch (Exception ex)
							{
								// Error-handling ordinal 1, or a rethrow request from the default
								// handler, propagates the error; otherwise it is logged and
								// remembered, and the loop moves to the next file.
								if (getOperationErrorHandling().fpcOrdinal() == 1
									|| SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
									throw ex;
								TElDumper dumper = SBDumper.Dumper;
								if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
									SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient",
										"SBSimpleSftp", "TElSimpleSFTPClient", "RecursiveDownloadFiles", ex);
								emessage = ex.getMessage();
								if (ex instanceof EObnoRixError)
									ecode = ((EObnoRixError)ex).getErrorCode();
								error = true;
								fileError = true;
							}

							// Signal event handler
							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							// 120837 marks a file that needed no transfer; it is reported with
							// that code but does not set error, so on its own it does not make the
							// method throw.
							if (FErrorCode == 120837)
							{
								ecode = FErrorCode;
								fileError = true;
							}

							// The result event always receives localPath joined with one separator
							// and the converted name.
							String[] resultBuf = new String[1]; ArrayHelper.initStrings(resultBuf, 0);
							resultBuf[0] = "";
							String[] resultParts = new String[3]; ArrayHelper.initStrings(resultParts, 0);
							resultParts[0] = localPath; resultParts[1] = ArrayHelper.charToString(fa.getPathSeparator()); resultParts[2] = tempLocal;
							ArrayHelper.concatAll(resultBuf, resultParts);
							if (!fileError)
								doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, remoteFile, resultBuf[0],
									0, "", cancel);
							else 
								doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, remoteFile, resultBuf[0],
									ecode, emessage, cancel);

							if (TSBBoolean.assign(cancel))
								throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");

							// Deletion only follows a file with no error, immediately for
							// copy-mode ordinal 1 and deferred for ordinal 2.
							if (!fileError)
								if (fileExists.fpcOrdinal() == 2)
									filesForDelete.add(remoteFile);
								else
									if (fileExists.fpcOrdinal() == 1)
									{
										// delete remote file
										boolean[] errorRef = {error};
										boolean[] fileErrorRef = {fileError};
										int[] ecodeRef = {ecode};
										String[] emessageRef = new String[1]; ArrayHelper.initStrings(emessageRef, 0);
										emessageRef[0] = emessage;
										// Holder arrays let the helper update the error state; a
										// cancel from its result event returns at once without
										// throwing.
										postTransferDeleteRemoteFile(remoteFile, errorRef, fileErrorRef, ecodeRef, emessageRef, skip, cancel);
										error = errorRef[0];
										fileError = fileErrorRef[0];
										ecode = ecodeRef[0];
										emessage = emessageRef[0];
										if (TSBBoolean.assign(cancel))
											return;
									}
						}
					}
					while (!(cnt <= i));
				}

				// Deferred deletes for copy-mode ordinal 2 run after the whole directory is
				// downloaded, each with its own events.
				if (fileExists.fpcOrdinal() == 2)
				{
					int cnt2_ = filesForDelete.getCount() - 1;
					if (cnt2_ >= 0)
					{
						int i = -1;
						do
						{
							i++;
							String remoteFile = filesForDelete.getString(i);
							boolean[] errorRef = {error};
							boolean[] fileErrorRef = {fileError};
							int[] ecodeRef = {ecode};
							String[] emessageRef = new String[1]; ArrayHelper.initStrings(emessageRef, 0);
							emessageRef[0] = emessage;
							postTransferDeleteRemoteFile(remoteFile, errorRef, fileErrorRef, ecodeRef, emessageRef, skip, cancel);
							error = errorRef[0];
							fileError = fileErrorRef[0];
							ecode = ecodeRef[0];
							emessage = emessageRef[0];
							if (TSBBoolean.assign(cancel))
								return;
						}
						while (!(cnt2_ <= i));
					}
				}
			}
			finally
			{
				Object[] evaluatorRef = {evaluator};
				SBUtils.freeAndNil(evaluatorRef);
				evaluator = (TElBuiltinExpressionEvaluator)(evaluatorRef[0]);
				Object[] filesRef = {files};
				SBUtils.freeAndNil(filesRef);
				files = (TElStringList)(filesRef[0]);
				Object[] masksRef = {masks};
				SBUtils.freeAndNil(masksRef);
				masks = (TElStringList)(masksRef[0]);
				Object[] tokenizerRef = {tokenizer};
				SBUtils.freeAndNil(tokenizerRef);
				tokenizer = (TElStringTokenizer)(tokenizerRef[0]);
				{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); buf[0] = expression; SBUtils.releaseString(buf);}
				{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); buf[0] = ""; SBUtils.releaseString(buf);}
				if (fileExists.fpcOrdinal() == 2)
				{
					Object[] filesForDeleteRef = {filesForDelete};
					SBUtils.freeAndNil(filesForDeleteRef);
					filesForDelete = (TElStringList)(filesForDeleteRef[0]);
				}
			}

			// Collected errors are thrown after cleanup, carrying the last recorded code and
			// message; error-handling ordinal 2 suppresses them.
			if (error && getOperationErrorHandling().fpcOrdinal() != 2)
			{
				throw new EElSimpleSFTPClientError(ecode, emessage, ecode);
			}
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
		}

    /**
     * Removes one remote directory; it has to be empty for the server to accept the request.
     */
    public final void removeDirectory(String Path) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FOpParams = null;
            FSFTPClient.removeDirectorySync(Path);
        } finally {
            FSR.done();
        }
    }

    /**
     * Removes a remote directory by first descending into each subdirectory, then closing the
     * handle and removing Path itself; it deletes no files, so removeDirectory(name, true) calls
     * removeFiles beforehand. Failures are swallowed unless the error-handling mode has ordinal 1
     * or the default handler rethrows.
     */
    public final void removeDirectorySubtree(String Path) {
        byte[] handle = SBUtils.emptyArray();
        try {
            handle = openDirectory(Path);
            try {
                ArrayList list = new ArrayList();
                try {
                    readDirectory(handle, list);
                    String absName = "";
                    for (int stop = list.getCount() - 1, i1 = 0; i1 <= stop; i1++) {
                        if ((!((TElSftpFileInfo) list.getItem(i1)).getName().equals(".")) && (!((TElSftpFileInfo) list.getItem(i1)).getName().equals("..")) && ((TElSftpFileInfo) list.getItem(i1)).getAttributes().getDirectory()) {
                            final String[] tmp_1 = new String[1];
                            ArrayHelper.prepareSlot(tmp_1, 0);
                            tmp_1[0] = absName;
                            ArrayHelper.joinPath(Path, ((TElSftpFileInfo) list.getItem(i1)).getName(), tmp_1);
                            absName = tmp_1[0];
                            // make sure the subdirectory path ends with a delimiter
                            if (absName != null && absName.length() > 0 && absName.charAt(absName.length() - 1) != '/') {
                                final String[] tmp_0 = new String[1];
                                ArrayHelper.prepareSlot(tmp_0, 0);
                                tmp_0[0] = absName;
                                ArrayHelper.joinPath(absName, "/", tmp_0);
                                absName = tmp_0[0];
                            }
                            removeDirectorySubtree(absName);
                        }
                    }
                    // The entries are freed after the recursion has used their names.
                    for (int stop = list.getCount() - 1, i1 = 0; i1 <= stop; i1++) {
                        ((TElSftpFileInfo) list.getItem(i1)).Free();
                    }
                } finally {
                    Object[] os = {list};
                    SBUtils.freeAndNil(os);
                }
            } catch (Throwable e_1) {
                // the directory handle is closed before the failure is passed on
                closeHandle(handle);
                throw e_1;
            }

            // The handle is closed before the directory itself is removed.
            closeHandle(handle);
            removeDirectory(Path);
        } catch (Exception e_0) {
            // A swallowed failure leaves the remaining directories of the tree in place without
            // notice to the caller.
            if ((getOperationErrorHandling().fpcOrdinal() == 1) || (SBBaseClasses.defaultExceptionHandler
                    (e_0, getInternalObjectID()))) {
                throw e_0;
            }
        }
    }

    /**
     * Collects names through getFilenamesMatchingTheMask, passing its four arguments in order as
     * path, mask, case sensitivity and recursion, then deletes them all in one removeFilesSync
     * call under the lock; an empty Mask does nothing.
     */
    public final void removeFiles(String Mask, String RootPath, boolean MatchPartialName,
                                  boolean CaseInsensitive) {
        TElStringList list = null;

        if (Mask == null || Mask.length() == 0) {
            return;
        }
        list = new TElStringList();
        try {
            getFilenamesMatchingTheMask(Mask, RootPath, MatchPartialName, CaseInsensitive, list);
            FSR.waitToWrite();
            try {
                FLastOpTick = (int) SBDateUtils.getTickCount();
                FSFTPClient.removeFilesSync(list);
            } finally {
                FSR.done();
            }
        } finally {
            Object[] os = {list};
            SBUtils.freeAndNil(os);
        }
    }

    /**
     * Fetches attributes for Path; the bits included in Attributes tell the engine which
     * attributes to request (0 for a null object), and handleAttributes copies the reply into
     * Attributes.
     */
    public final void requestAttributes(String Path, boolean FollowLinks, TElSftpFileAttributes Attributes) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FCurOp = TElSftpOperation.soRequestAttributes;
            FOpParams = Attributes;
            if (Attributes == null) {
                FSFTPClient.getExtendedProperties().setRequestAttributes(0);
            } else {
                FSFTPClient.getExtendedProperties().setRequestAttributes(Attributes.getIncludedAttributes());
            }
            FSFTPClient.requestAttributesSync(Path, FollowLinks);
        } finally {
            FSR.done();
        }
    }

    /**
     * Turns the numeric algorithm into its name with getFileHashAlgorithmString, raising 120840
     * for an unknown value, and requests the hash with offset 0 and length 0.
     */
    public final void requestFileHash(String FileName, int HashAlgorithm,
                                      TElSftpCheckFileReply Reply) {
        requestFileHash(FileName, 0L, 0L, 0, getFileHashAlgorithmString(HashAlgorithm), Reply);
    }

    /**
     * Handle-based form of the same mapping, passing offset 0 and length 0.
     */
    public final void requestFileHashByHandle(byte[] HANDLE, int HashAlgorithm,
                                              TElSftpCheckFileReply Reply) {
        requestFileHashByHandle(HANDLE, 0L, 0L, 0, getFileHashAlgorithmString(HashAlgorithm), Reply);
    }

    /**
     * Uploads in overwrite mode through the three-argument overload.
     */
    public final void uploadFile(String LocalFile, String RemoteFile) {
        uploadFile(LocalFile, RemoteFile, TSBFileTransferMode.ftmOverwrite);
    }

	/**
	 * Uploads local entries matching mask from localDir to remoteDir. It lists the entries with
	 * the adapter, works out which directories to create (all with FCopyEmptyDirs, otherwise those
	 * with something below them), creates them through the event-aware helper, drops the subtree
	 * of any directory the handler skips, then uploads each file with per-file events and optional
	 * deletion of the local copy. Per-file errors are collected and thrown at the end as in
	 * recursiveDownloadFiles.
	 */
	public final void uploadFiles(String localDir, String mask, String remoteDir, TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean createDirectory, TSBCaseConversion caseConversion, boolean recursive) {
		try {
			TSBBoolean conditionallyCreate = new TSBBoolean();
			TSBBoolean userAbort = new TSBBoolean();
			SBSimpleSftpUploadFilesNestedVars frame = new SBSimpleSftpUploadFilesNestedVars();
			frame.hiddenFSAdapter = null;
			TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
			TSBBoolean.assign(false).fpcDeepCopy(userAbort);
			TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
			int errorCode;
			frame.FSAdapter = currentFSAdapter();
			// getFullName is appended to both localDir and remoteDir below, so it is used as a
			// path relative to localDir.
			errorCode = frame.FSAdapter.enumDirectoryEntries(localDir, mask, recursive, entries);
			if (errorCode != 0) {
				SBCustomFSAdapter.raiseVFSAdapterError(errorCode, localDir);
			}
			TElStringList ptNonCIDirsList = null;
			if (copyMode.fpcOrdinal() == 2) {
				ptNonCIDirsList = new TElStringList();
			}
			TElStringList ptWildcardList = new TElStringList();
			TElStringList ptEmptyDirs = new TElStringList();
			boolean errorFlag = false;
			boolean fileError = false;
			String errorMessage = "";
			int lastError = 0;
			try {
				// No matching entries with FCopyEmptyDirs still creates remoteDir; a skip or
				// cancel from the handler ends the call.
				if ((entries.getCount() == 0) && FCopyEmptyDirs) {
					TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					if (!dirExists(remoteDir)) {
						conditionallyCreateRemoteDirectory(remoteDir, conditionallyCreate, userAbort);
					}
					// skipped or cancelled: stop without reporting an error
					if (TSBBoolean.or(conditionallyCreate, userAbort)) 
						return;
				}
				// collect the directory entries, each ending with a path separator
				int lastEntry = entries.getCount() - 1;
				for (int i = 0; i <= lastEntry; i++) {
					if (entries.getItem(i).getFileType().fpcOrdinal() != 2) 
						continue;
					String fname = entries.getItem(i).getFullName();
					if (!(SBStrUtils.stringEndsWith(fname, new String(new char[]{(frame.FSAdapter.getPathSeparator())})) || SBStrUtils.stringEndsWith(fname, new String(new char[]{(frame.FSAdapter.getPathSeparator2())})))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=fname; ArrayHelper.concat(fname, new String(new char[]{(frame.FSAdapter.getPathSeparator())}), copyhelper); fname = copyhelper[0]; };
					}
					ptWildcardList.add(fname);
				}
				// Without FCopyEmptyDirs a directory is kept only if some entry lies below it; its
				// own name lacks the added separator and cannot match, so 'docs/' stays when
				// 'docs/a.txt' is listed and is dropped when nothing is under it.
				if (!(getCopyEmptyDirs())) {
					int lastDir = ptWildcardList.getCount() - 1;
					for (int i = 0; i <= lastDir; i++) {
						int lastItem = entries.getCount() - 1;
						for (int j = 0; j <= lastItem; j++) {
							if (SBStrUtils.stringIndexOf(entries.getItem(j).getFullName(), ptWildcardList.getString(i)) == 1) {
								ptEmptyDirs.add(ptWildcardList.getString(i));
								break;
							}
						}
					}
				}
				String rName = "";
				String lName = "";
				// One list drives directory creation, so the subtree pruning below applies to
				// whichever list was chosen.
				TElStringList dirList = (FCopyEmptyDirs ? ptWildcardList : ptEmptyDirs);
				int dirIndex = 0;
				while (dirList.getCount() > dirIndex) {
					String dirName = dirList.getString(dirIndex);
					String ccFname = dirName;
					switch (caseConversion.fpcOrdinal()) {
						case 1: 
							ccFname = SBStrUtils.lowerCase(dirName);
							break;
						case 2: 
							ccFname = SBStrUtils.upperCase(dirName);
							break;
					}
					if (!(SBStrUtils.stringEndsWith(remoteDir, "/"))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=remoteDir; parts[1]="/"; parts[2]=ccFname; ArrayHelper.concatArray(copyhelper, parts); rName = copyhelper[0]; };
					}
					else {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; ArrayHelper.concat(remoteDir, ccFname, copyhelper); rName = copyhelper[0]; };
					}
					// 47 is '/': a different local separator is replaced so remote paths use '/'
					// throughout.
					if (!(frame.FSAdapter.getPathSeparator() == 47)) {
						rName = SBStrUtils.stringReplace(rName, new String(new char[]{(frame.FSAdapter.getPathSeparator())}), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					if (!dirExists(rName)) {
						conditionallyCreateRemoteDirectory(rName, conditionallyCreate, userAbort);
					}
					if (TSBBoolean.assign(userAbort)) {
						return;
					}
					// A skipped directory removes every entry and every later directory under
					// dirName, so nothing inside it is created or uploaded; dirIndex still
					// advances by one, since only directories after it are scanned and removed.
					if (TSBBoolean.assign(conditionallyCreate)) {
						// the directory is skipped: drop all entries and directories below it
						int entryIndex = 0;
						while (entries.getCount() > entryIndex) {
							if (elementBelongsToSubtree(frame, entries.getItem(entryIndex), dirName)) 
								entries.remove(entryIndex);
							else
								entryIndex++;
						}
						int subIndex = dirIndex + 1;
						while (dirList.getCount() > subIndex) {
							if (directoryElementBelongsToSubtree(frame, dirList.getString(subIndex), dirName)) {
								dirList.removeAt(subIndex);
							}
							else {
								subIndex++;
							}
						}
					}
					dirIndex++;
				}
				// Directories are skipped here; only file entries left after pruning are uploaded.
				int lastFile = entries.getCount() - 1;
				for (int i = 0; i <= lastFile; i++) {
					if (entries.getItem(i).getFileType().fpcOrdinal() == 2) 
						continue;
					String fullName = entries.getItem(i).getFullName();
					String fname = fullName;
					switch (caseConversion.fpcOrdinal()) {
						case 1: 
							fname = SBStrUtils.lowerCase(fullName);
							break;
						case 2: 
							fname = SBStrUtils.upperCase(fullName);
							break;
					}
					if (!(SBStrUtils.stringEndsWith(remoteDir, "/"))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=remoteDir; parts[1]="/"; parts[2]=fname; ArrayHelper.concatArray(copyhelper, parts); rName = copyhelper[0]; };
					}
					else {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; ArrayHelper.concat(remoteDir, fname, copyhelper); rName = copyhelper[0]; };
					}
					if (!(frame.FSAdapter.getPathSeparator() == 47)) {
						rName = SBStrUtils.stringReplace(rName, new String(new char[]{(frame.FSAdapter.getPathSeparator())}), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					if ((localDir != null) && (localDir.length() > 0) && (frame.FSAdapter.getPathSeparator() == localDir.charAt(localDir.length() - 1))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=lName; ArrayHelper.concat(localDir, fullName, copyhelper); lName = copyhelper[0]; };
					}
					else {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=lName; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=localDir; parts[1]=new String(new char[]{(frame.FSAdapter.getPathSeparator())}); parts[2]=fullName; ArrayHelper.concatArray(copyhelper, parts); lName = copyhelper[0]; };
					}
					// The handler can skip this file or cancel the whole upload.
					doFileOperation(TSBSftpFileOperation.sfoUploadFile, rName, lName, conditionallyCreate, userAbort);
					if (TSBBoolean.assign(userAbort)) 
						return;
					// conditionallyCreate now holds the handler's skip answer for this file.
					if (!TSBBoolean.not(conditionallyCreate)) 
						continue;
					try {
						// createDirectories true makes a cancelled remote directory creation raise
						// the internal cancellation caught below.
						internalUploadFile(lName, rName, transferMode, -1L, true);
						fileError = false;
					}
					catch (EElInternalMultipleFileOperationCancellationException ee) {
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", ee);
						}
						return;
					}
					catch (Exception e) {
						if ((getOperationErrorHandling().fpcOrdinal() != 1) && !SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
							TElDumper dumper = SBDumper.Dumper;
							if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", e);
							}
							errorMessage = e.getMessage();
							if (!(e instanceof EObnoRixError)) {
								lastError = -1;
							}
							else {
								lastError = ((EObnoRixError) e).getErrorCode();
							}
							fileError = true;
							errorFlag = true;
						}
						else {
							throw e;
						}
					}
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					// 120837 means the file needed no transfer; it is reported with that code but
					// does not set errorFlag.
					if (FErrorCode == 120837) {
						lastError = FErrorCode;
						fileError = true;
					}
					String localPath;
					{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=""; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=localDir; parts[1]=new String(new char[]{(frame.FSAdapter.getPathSeparator())}); parts[2]=fullName; ArrayHelper.concatArray(copyhelper, parts); localPath = copyhelper[0]; };
					if (fileError) {
						doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, rName, localPath, lastError, errorMessage, userAbort);
					}
					else {
						doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, rName, localPath, 0, "", userAbort);
					}
					if (TSBBoolean.assign(userAbort)) 
						return;
					if (!(fileError)) {
						// Copy-mode ordinal 2 queues the local file for deletion after all
						// uploads; ordinal 1 deletes it at once.
						if (copyMode.fpcOrdinal() == 2) {
							// local files are deleted after all uploads are done
							ptNonCIDirsList.add(localPath);
						}
						else if (copyMode.fpcOrdinal() == 1) {
							boolean[] errorHolder = new boolean[]{errorFlag};
							boolean[] fileErrorHolder = new boolean[]{fileError};
							int[] codeHolder = new int[]{lastError};
							String[] messageHolder = new String[1];
							ArrayHelper.initStrings(messageHolder, 0);
							messageHolder[0] = errorMessage;
							postTransferDeleteLocalFile(frame.FSAdapter, localPath, errorHolder, fileErrorHolder, codeHolder, messageHolder, conditionallyCreate, userAbort);
							errorFlag = errorHolder[0];
							fileError = fileErrorHolder[0];
							lastError = codeHolder[0];
							errorMessage = messageHolder[0];
							if (TSBBoolean.assign(userAbort)) 
								return;
						}
					}
				}
				if (copyMode.fpcOrdinal() == 2) {
					int lastCopied = ptNonCIDirsList.getCount() - 1;
					for (int i = 0; i <= lastCopied; i++) {
						boolean[] errorHolder = new boolean[]{errorFlag};
						boolean[] fileErrorHolder = new boolean[]{fileError};
						int[] codeHolder = new int[]{lastError};
						String[] messageHolder = new String[1];
						ArrayHelper.initStrings(messageHolder, 0);
						messageHolder[0] = errorMessage;
						postTransferDeleteLocalFile(frame.FSAdapter, ptNonCIDirsList.getString(i), errorHolder, fileErrorHolder, codeHolder, messageHolder, conditionallyCreate, userAbort);
						errorFlag = errorHolder[0];
						fileError = fileErrorHolder[0];
						lastError = codeHolder[0];
						errorMessage = messageHolder[0];
						if (TSBBoolean.assign(userAbort)) 
							return;
					}
				}
			}
			finally {
				{Object[] holder = {entries}; SBUtils.freeAndNil(holder); entries = (TElVFSEntryInformationList) holder[0]; };
				{Object[] holder = {ptWildcardList}; SBUtils.freeAndNil(holder); ptWildcardList = (TElStringList) holder[0]; };
				{Object[] holder = {ptEmptyDirs}; SBUtils.freeAndNil(holder); ptEmptyDirs = (TElStringList) holder[0]; };
				if (copyMode.fpcOrdinal() == 2) {
					{Object[] holder = {ptNonCIDirsList}; SBUtils.freeAndNil(holder); ptNonCIDirsList = (TElStringList) holder[0]; };
				}
			}
			// Collected errors are thrown after the lists are freed; error-handling ordinal 2
			// suppresses them.
			if (errorFlag && (getOperationErrorHandling().fpcOrdinal() != 2)) 
				throw new EElSimpleSFTPClientError(lastError, errorMessage, lastError);
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

  /**
   * Overwrite upload with offset -1.
   */
  public final void uploadStream(TElStream stream, String remoteFileName, TSBFileTransferMode mode) {
    uploadStream(stream, remoteFileName, mode, -1);
  }

  /**
   * Writes the whole buffer at offset in chunks of FDefaultTransferBlock or
   * getRealUploadBlockSize, taking the lock per chunk so keep-alives and other calls can run
   * between them. With a 131,072-byte block, 300,000 bytes go out as 131,072, 131,072 and 37,856
   * bytes at offset, offset+131,072 and offset+262,144.
   */
  public final void write(byte[] handle, long offset, byte[] buffer) {
    int bytesWritten;
    int blockSize;
    int chunkSize;
    int length;
    
    byte[] blockBuffer;

    
    blockBuffer = new byte[0];

    blockSize = FDefaultTransferBlock;
    if (blockSize == 0)
      blockSize = getRealUploadBlockSize();

    FCurrUploadDelta = 0;
    length = buffer == null ? 0 : buffer.length;
    bytesWritten = 0;
    try {
      while (length > bytesWritten) {
        chunkSize = (int)SBUtils.min(length - bytesWritten, blockSize);
        // The chunk buffer is resized each time, so the last, shorter chunk sends only its own
        // bytes.
        blockBuffer = (byte[])ArrayHelper.resize(blockBuffer, new byte[chunkSize], false, true);
        SBBufferUtils.sbMove(buffer, bytesWritten, blockBuffer, 0, chunkSize);
        FSR.waitToWrite();
        try {
          FWriteOpInProgress = true;
          FLastOpTick = (int)SBDateUtils.getTickCount();
          FSFTPClient.writeSync(handle, offset, blockBuffer);
        }
        finally {
          FWriteOpInProgress = false;
          FSR.done();
        }
        bytesWritten += chunkSize;
        offset += chunkSize;

        // Raising FCurrUploadDelta per chunk keeps progress reports moving during one long write.
        FCurrUploadDelta += chunkSize;
      }
    }
    finally {
      byte[][] blockBufferRef = new byte[1][];
      ArrayHelper.clear(blockBufferRef, 0);
      blockBufferRef[0] = blockBuffer;
      SBUtils.releaseArray(blockBufferRef);
    }
  }

  /**
   * Delegates with offset -1, so resume modes take the offset from the local file.
   */
  public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode mode) {
    downloadFile(remoteFileName, localFileName, mode, -1);
  }

  /**
   * Copy-only form: recreateDirectoryStructure reaches recursiveDownloadFiles as its
   * case-sensitivity flag and skipTopLevelDirs as its recursion flag.
   */
  public final void downloadFiles(String remoteDirName, String localDirName, String fileMask, TSBFileTransferMode mode,
      boolean recreateDirectoryStructure, TSBCaseConversion letterCase, boolean skipTopLevelDirs) {
    downloadFiles(remoteDirName, localDirName, fileMask, mode, TSBFileCopyMode.fcmCopy, recreateDirectoryStructure, letterCase,
        skipTopLevelDirs);
  }

  /**
   * Downloads a remote file into stream; handleSftpData writes the data, not this method. It first
   * asks for the size (a failed request leaves it unknown), works out the starting offset from the
   * mode and opens the file. Then one of three loops reads: text mode and unknown size read until
   * the server returns 0 bytes with a one-request pipeline, while a known size reads exactly the
   * remaining bytes.
   */
  public final void downloadStream(String remoteFileName, TElStream stream, TSBFileTransferMode mode, long offset) {
    TSBBoolean cancelled;
    long totalSize = -1;
    int totalSizeAvail;
    byte[] handle;
    long currOffset;
    int curr;
    int origPipelineLengths;
    boolean origAutoAdjust;
    boolean resume;
    
    TElSftpFileAttributes fa;

    try {
      cancelled = new TSBBoolean();
      handle = SBUtils.emptyArray();
      totalSizeAvail = 0;

      try {
        fa = new TElSftpFileAttributes();

        try {
          fa.setIncludedAttributes(1);
          requestAttributes(remoteFileName, true, fa);
          // The size counts as known only when the size bit came back and the size is positive, or
          // zero sizes are trusted because FTreatZeroSizeAsUndefined is off.
          if (((fa.getIncludedAttributes() & 1) == 1) && ((fa.getSize() > 0) || !FTreatZeroSizeAsUndefined)) {
            totalSize = fa.getSize();
            totalSizeAvail = 1;
          }
          else
            totalSize = -1;
        }
        finally {
          Object[] faRef = {fa};
          SBUtils.freeAndNil(faRef);
          fa = (TElSftpFileAttributes)faRef[0];
        }
      }
      catch (Exception e) {
        // a failed size request leaves the size unknown unless the handler asks to rethrow
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
      }

      if (totalSizeAvail == 0)
        FTotalDownloadSize = -1;
      else
        FTotalDownloadSize = totalSize;

      // Cleared so a later getLastSyncError reflects this transfer, not an earlier one.
      FErrorCode = 0;
      // 64 is the open flag for text-mode transfers
      if (!FASCIIMode)
        curr = 0;
      else
        curr = 64;

      if ((mode.fpcOrdinal() == 3) && (curr != 0))
        throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");

      resume = true;
      currOffset = 0;
      // Mode ordinal 2 appends: the stream is positioned at its end, while the remote file is
      // still read from offset 0.
      if (mode.fpcOrdinal() == 2)
        stream.seek(0,TSBSeekOrigin.soFromEnd);
      else if (mode.fpcOrdinal() == 3) {
        // Mode ordinal 3 resumes from offset, or from the stream's size when offset is -1, and the
        // stream must be at least that long. A 10,000-byte remote file with a 4,000-byte stream
        // resumes at 4,000 with 6,000 bytes left; a 10,000-byte stream sets resume false and
        // nothing is read.
        if (offset == -1)
          currOffset = SBStreams.streamSize(stream);
        else
          currOffset = offset;
        if (stream.getLength() < currOffset)
          throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)currOffset);
        if (offset == -1)
          stream.seek(0,TSBSeekOrigin.soFromEnd);
        else
          stream.seek(offset,TSBSeekOrigin.soFromBeginning);

        if ((totalSizeAvail == 0) || (totalSize > currOffset))
          resume = true;
        else
          resume = false;
        if (totalSizeAvail != 0)
          totalSize -= currOffset;

      }
      if (resume) {
        // Access is curr, 0 or 64 for text, combined with 1.
        handle = openFile(remoteFileName, curr | 1, null);
        // When reads must stop at the first empty reply, pipelining drops to one request and
        // auto-adjust is switched off; the original settings are restored in finally.
        if (FASCIIMode || totalSizeAvail == 0) {
          origPipelineLengths = getPipelineLength();
          origAutoAdjust = getAutoAdjustTransferBlock();
          setPipelineLength(1);
          setAutoAdjustTransferBlock(false);
        }
        else {
          origAutoAdjust = getAutoAdjustTransferBlock();
          origPipelineLengths = 1;
        }

        try {
          FDownloading = true;
          FDownloadStream = stream;
          FCurrDownloadOffset = currOffset;

          // An empty handle returns quietly; finally still restores the settings and closes the
          // handle.
          if (handle == null || handle.length == 0)
            return;
          TSBBoolean.assign(false).fpcDeepCopy(cancelled);

          // The opening progress call lets the handler cancel before any data is requested.
          doProgress(FTotalDownloadSize, 0, cancelled);
          if (TSBBoolean.assign(cancelled))
            throw new EElOperationCancelledError("Synchronous operation has been cancelled");

          FCurOp = TElSftpOperation.soRead;
          // Text mode moves the remote offset by getLastReadCount, stops on a read that returns 0
          // and uses blocks of at most 32768 bytes by default.
          if (curr == 64) {
            do {
              long blockSize;
              int bytesRead;
              blockSize = FDefaultTransferBlock;
              if (blockSize == 0)
                if (totalSize <= 0)
                  blockSize = 32768;
                else
                  blockSize = SBUtils.min(totalSize, 32768);
              

              FSR.waitToWrite();
              try {
                FCurOp = TElSftpOperation.soRead;
                bytesRead = FSFTPClient.readSync(handle, currOffset, null, 0, (int)blockSize);
              }
              finally {
                FSR.done();
              }
              currOffset += FSFTPClient.getLastReadCount();
              totalSize -= FSFTPClient.getLastReadCount();
              FCurrDownloadOffset = currOffset;
              if (bytesRead == 0)
                break;
            }
            while (true);
          }
          else
          if (totalSizeAvail == 0) {
            // Unknown size: blocks of at most 65535 bytes by default, the offset moved by the
            // returned count, stopping at the first empty read.
            do {
              long blockSize;
              int bytesRead;
              blockSize = FDefaultTransferBlock;
              if (blockSize == 0)
                if (totalSize <= 0)
                  blockSize = 0xffff;
                else
                  blockSize = SBUtils.min(totalSize, 0xffff);
              

              FSR.waitToWrite();
              try {
                FCurOp = TElSftpOperation.soRead;
                bytesRead = FSFTPClient.readSync(handle, currOffset, null, 0, (int)blockSize);
              }
              finally {
                FSR.done();
              }
              currOffset += bytesRead;
              FCurrDownloadOffset = currOffset;
              if (bytesRead == 0)
                break;
            }
            while (true);
          }
          else
            while (totalSize > 0) {
              long r;
              long blockSize;
              // Known size: blocks of up to 33,554,432 bytes, with offset and remaining size moved
              // by the requested length. 50,000,000 bytes take two reads, 33,554,432 and then
              // 16,445,568 bytes.
              blockSize = FDefaultTransferBlock;
              if (blockSize == 0)
                blockSize = SBUtils.min(totalSize, 33554432);
              

              r = blockSize;
              FSR.waitToWrite();
              try {
                FCurOp = TElSftpOperation.soRead;
                FSFTPClient.readSync(handle, currOffset, null, 0, (int)blockSize);
              }
              finally {
                FSR.done();
              }
              currOffset += r;
              totalSize -= r;
              FCurrDownloadOffset = currOffset;
            }
        }
        finally {
          FDownloading = false;
          // Settings are restored only on the paths that changed them.
          if (FASCIIMode || totalSizeAvail == 0) {
            setPipelineLength(origPipelineLengths);
            setAutoAdjustTransferBlock(origAutoAdjust);
          }
          // The handle is closed only while the client is active and, over the internal socket,
          // only when that socket's state is 4.
          if (getActive() && (!getUseInternalSocket() || (getUseInternalSocket() && FSocket.getState() == 4)))
            closeHandle(handle);
        }
      }
    }
    catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * waitForReply is passed on as redirectStdErr, so true merges stderr into the returned output;
   * the separate stderr buffer is released afterwards.
   */
  public final byte[] executeSSHCommand(String command, boolean waitForReply) {
    byte[] output;
    byte[] result;
    
    byte[][] outputRef0;

    
    output = new byte[0];
    outputRef0 = new byte[1][];
    ArrayHelper.clear(outputRef0, 0);
    outputRef0[0] = output;
    result = internalExecuteCommand(command,outputRef0, waitForReply);
    output = outputRef0[0];
    {
      byte[][] outputRef2 = new byte[1][];
      ArrayHelper.clear(outputRef2, 0);
      outputRef2[0] = output;
      SBUtils.releaseArray(outputRef2);
    }
    return result;
  }

  /**
   * Extension request with a data payload; the reply goes to responseStream only while the lock is
   * held.
   */
  public final void extensionCmd(String cmd, byte[] data, TElStream responseStream) {
    FSR.waitToWrite();
    try {
      FExtendedResponseStream = responseStream;
      FOpParams = null;
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FSFTPClient.extensionCmdSync(cmd, data);
    }
    finally {
      FExtendedResponseStream = null;
      FSR.done();
    }
  }

  /**
   * Filters through the six-argument readDirectory, which passes filter on as both mask arguments;
   * a null listing is rejected with a checked exception thrown through rethrow$.
   */
  public final void listDirectory(String name, ArrayList listing, String filter, boolean caseSensitive,
      boolean includeFiles, boolean includeDirectories) {
    byte[] searchHandle;
    
    try {
      if (listing == null)
        throw new Exception("Listing argument shouldn't be equal to null");

      searchHandle = openDirectory(name);
      try {
        readDirectory(searchHandle, listing, filter, caseSensitive, includeFiles, includeDirectories);
      }
      finally {
        closeHandle(searchHandle);
      }
    }
    catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Open without a separate mode argument; the returned handle must be closed with closeHandle.
   */
  public final byte[] openFile(String name, int desiredAccess, TElSftpFileAttributes attrs) {
    FSR.waitToWrite();
    try {
      FOpParams = null;
      FLastOpTick = (int)SBDateUtils.getTickCount();
      return FSFTPClient.openFileSync(name, desiredAccess, attrs);
    }
    finally {
      FSR.done();
    }
  }

  /**
   * Reads into the array held in buffer[0], starting at its index 0.
   */
  public final int read(byte[] handle, long offset, byte[][] buffer, int length) {
    FSR.waitToWrite();
    try {
      FCurOp = TElSftpOperation.soRead;
      FOpParams = null;
      FLastOpTick = (int)SBDateUtils.getTickCount();
      return FSFTPClient.readSync(handle, offset, buffer[0], 0, length);
    }
    finally {
      FSR.done();
    }
  }

  /**
   * Reads the whole listing into a temporary list and adds accepted entries to listing: an entry
   * qualifies first by type (files and/or directories), then by plain masks or an 'expr:'
   * expression. Rejected entries are freed; accepted ones go into listing as the same objects, not
   * copies.
   */
  public final void readDirectory(byte[] handle, ArrayList listing, String maskOrExpression, String extension,
      boolean caseSensitive, boolean includeFiles, boolean includeDirectories) {
    boolean isExpression;
    TElStringList masks;
    TElStringTokenizer tokenizer;
    String expression;
    TElBuiltinExpressionEvaluator evaluator;
    ArrayList tempList;

    try {
      masks = null;
      isExpression = SBStrUtils.stringStartsWith(maskOrExpression, "expr:",true);

      if (!isExpression) {
        if (SBStrUtils.stringStartsWith(maskOrExpression, "regex:",true))
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(maskOrExpression);
        masks = tokenizer.getAll();
        evaluator = null;
        expression = "";
      }
      else {
        expression = SBStrUtils.stringSubstring(maskOrExpression, 6, (maskOrExpression == null ? 0 : maskOrExpression.length()) - 5);
        evaluator = new TElBuiltinExpressionEvaluator();
        evaluator.setExpression(expression);
        tokenizer = null;
      }

      try {
        tempList = new ArrayList();
        try {
          readDirectory(handle, tempList);
          for (int i = 0, last = tempList.getCount()-1; i <= last; i++) {
            TElSftpFileInfo fi;
            boolean accepted;

            fi = (TElSftpFileInfo)tempList.getItem(i);
            accepted = false;

            // Entries of a type that is not included stay unaccepted and are freed.
            if ((!fi.getAttributes().getDirectory() && includeFiles) || (fi.getAttributes().getDirectory() && includeDirectories)) {
              if (SBStrUtils.stringIsEmpty(expression)) {

                if (SBStrUtils.stringIsEmpty("")) {
                  for (int j = 0, lastMask = masks.getCount()-1; j <= lastMask; j++)
                    if (SBStrUtils.filenameMatchesMask(fi.getName(), masks.getString(j), caseSensitive)) {
                      accepted = true;
                      break;
                    }
                }
              }

              else {
                evaluator.getVariables().clear();

                evaluator.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.dateTimeUtcNow()));
                evaluator.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(fi.getName()));
                if (fi.getAttributes().isAttributeIncluded(1))
                  evaluator.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int)fi.getAttributes().getSize())));
                if (fi.getAttributes().isAttributeIncluded(256))
                  evaluator.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(fi.getAttributes().getCTime()));
                if (fi.getAttributes().isAttributeIncluded(128))
                  evaluator.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(fi.getAttributes().getMTime()));

                accepted = (Boolean)evaluator.getResultValue();
              }
            }

            if (accepted)
              listing.add(fi);
            else {
              Object[] fiRef = {fi};
              SBUtils.freeAndNil(fiRef);
              fi = (TElSftpFileInfo)fiRef[0];
            }
          }
        }
        finally {
          Object[] tempListRef = {tempList};
          SBUtils.freeAndNil(tempListRef);
          tempList = (ArrayList)tempListRef[0];
        }
      }
      finally {
        Object[] evaluatorRef = {evaluator};
        SBUtils.freeAndNil(evaluatorRef);
        evaluator = (TElBuiltinExpressionEvaluator)evaluatorRef[0];
        Object[] tokenizerRef = {tokenizer};
        SBUtils.freeAndNil(tokenizerRef);
        tokenizer = (TElStringTokenizer)tokenizerRef[0];
        Object[] masksRef = {masks};
        SBUtils.freeAndNil(masksRef);
        masks = (TElStringList)masksRef[0];
        String[] ref1;

        ref1 = new String[1];
        ArrayHelper.clearStrings(ref1, 0);
        ref1[0] = expression;
        SBUtils.releaseString(ref1);
        ref1 = new String[1];
        ArrayHelper.clearStrings(ref1, 0);
        ref1[0] = "";
        SBUtils.releaseString(ref1);
      }
    }
    catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * An empty name does nothing. Non-recursive removal deletes just the directory; recursive
   * removal adds a trailing '/', calls removeFiles with the folder, '*', false and true, and then
   * removeDirectorySubtree.
   */
  public final void removeDirectory(String name, boolean recursive) {
    String folder;
    
    String[] folderRef0;

    if ((name != null) && (name.length() != 0))
      if (!recursive)
        removeDirectory(name);
      else {
        folder = name;
        if (folder.charAt((folder == null ? 0 : folder.length()) - 1) != '/') {
          folderRef0 = new String[1];
          ArrayHelper.clearStrings(folderRef0, 0);
          folderRef0[0] = "";
          ArrayHelper.appendTo(name, "/", folderRef0);
          folder = folderRef0[0];
        }

        removeFiles(folder, "*", false, true);
        removeDirectorySubtree(folder);
      }
  }

  /**
   * Deletes all listed names with one removeFilesSync call under a single lock.
   */
  public final void removeFiles(TElStringList filesToRemove) {
    FSR.waitToWrite();
    try {

      FLastOpTick = (int)SBDateUtils.getTickCount();
      FSFTPClient.removeFilesSync(filesToRemove);
    }
    finally {
      FSR.done();
    }
  }

  /**
   * Attributes of an open handle; the reply lands in attrs through handleAttributes.
   */
  public final void requestAttributes(byte[] handle, TElSftpFileAttributes attrs) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAttributes;
      FOpParams = attrs;
      FSFTPClient.requestAttributesSync(handle);
    }
    finally {
      FSR.done();
    }
  }

  /**
   * Full hash request; handleSftpFileHash copies the reply into fileHash.
   */
  public final void requestFileHash(String path, long startOffset, long length, int hashAlgorithm,
      String extendedAlgorithm, TElSftpCheckFileReply fileHash) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FCurOp = TElSftpOperation.soExtension;
      FOpParams = fileHash;
      FSFTPClient.requestFileHashSync(path, startOffset, length, hashAlgorithm, extendedAlgorithm);
    }
    finally {
      FSR.done();
    }
  }

  /**
   * Same request by handle.
   */
  public final void requestFileHashByHandle(byte[] handle, long startOffset, long length, int hashAlgorithm,
      String extendedAlgorithm, TElSftpCheckFileReply fileHash) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FCurOp = TElSftpOperation.soExtension;
      FOpParams = fileHash;
      FSFTPClient.requestFileHashByHandleSync(handle, startOffset, length, hashAlgorithm, extendedAlgorithm);
    }
    finally {
      FSR.done();
    }
  }
	
	
	/**
	 * Transfers a local file to the remote server.
	 * @param localFile Local file name to upload.
	 * @param remoteFile Remote file name where to upload file.
	 * @param mode Transfer mode.
	 */
	public final void uploadFile(String localFile, String remoteFile, TSBFileTransferMode mode)
			
	{
	    // Offset -1 goes to the four-argument overload.
	    uploadFile(localFile, remoteFile, mode, -1);
	}
	
	/**
	 * Transfers a stream to the remote server.
	 * @param stream Stream to upload.
	 * @param remoteFile Remote file name where to upload file.
	 * @param mode Transfer mode.
	 * @param offset Offset passed on to the upload.
	 */
	public final void uploadStream(TElStream stream, String remoteFile, TSBFileTransferMode mode, long offset)
			
	{
	    // createPath false makes a cancelled remote directory creation return quietly instead of
	    // raising the internal cancellation.
	    internalUploadStream(stream, remoteFile, mode, offset, false);
	}

	
	/**
	 * Writes data to a remote file.
	 * @param handle Remote file handle.
	 * @param offset Offset in remote file to start writing from.
	 * @param buffer Data that needs to be written.
	 * @param start Offset in buffer to start reading from.
	 * @param length Number of bytes to write.
	 */
	public final void write(byte [] handle, long offset, byte[] buffer, int start, int length)
			
	{
		// Same chunking as the three-argument write, reading from buffer between start and
		// start+length; length counts down as each chunk is sent.
		byte [] buffer1 = new byte[0];
		int chunkSize = FDefaultTransferBlock;
		if (chunkSize == 0)
		{
			chunkSize = getRealUploadBlockSize();
		}

		FCurrUploadDelta = 0;
		int curPtr = 0;
		try
		{
			while (length > 0)
			{
				int bytesNow = (int)SBUtils.min(length, chunkSize);
				buffer1 = (byte[]) ArrayHelper.resize(buffer1, new byte[bytesNow], false, true);
				SBBufferUtils.sbMove(buffer, start + curPtr, buffer1, 0, bytesNow);
				FSR.waitToWrite();
				try
				{
					FWriteOpInProgress = true;
					FLastOpTick = (int )SBDateUtils.getTickCount();
					FSFTPClient.writeSync(handle, offset, buffer1);
				}
				finally
				{
					FWriteOpInProgress = false;
					FSR.done();
				}
				offset = offset + bytesNow;
				curPtr += bytesNow;
				FCurrUploadDelta += bytesNow;
				length -= bytesNow;
			}
		}
		finally
		{
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initByteArrays(bufferRef, 0);
			bufferRef[0] = buffer1;
			SBUtils.releaseArray(bufferRef);
		}
	}
	
	/**
	 * Transfers a remote file to the local host.
	 * @param remoteFile Remote file name to download.
	 * @param localFile Local file name where to download.
	 * @param mode Transfer mode.
	 */
	public final void downloadFile(String remoteFile, String localFile, TSBFileTransferMode mode, long offset)
			
	{
	    // multi false: a cancelled directory creation just returns.
	    internalDownloadFile(remoteFile, localFile, mode, offset, false);
	}
	
	/**
	 * Transfers a set of remote files to the local host, optionally using recursion.
	 * @param sourceRoot The starting point of the downloaded files.
	 * @param targetRoot Local file name where to download.
	 * @param mask The mask to select files.
	 * @param downloadMode Transfer mode.
	 * @param recursive Specifies whether or not to download files located in subdirectories.
	 * @param caseConversion Determines how to covert filenames of the downloaded files.
	 * @param createSubdirectories If set, the files being downloaded will also have their relative paths preserved.
	 * @param deleteAfterDownload If set, the files are copied with deletion on completion.
	 */
	public final void downloadFiles(String sourceRoot, String targetRoot, String mask, TSBFileTransferMode downloadMode, boolean recursive, TSBCaseConversion caseConversion, boolean createSubdirectories, boolean deleteAfterDownload)
			
	{
		// deleteAfterDownload picks copy-and-delete instead of plain copy; recursive reaches the
		// eight-argument overload's case-sensitivity slot and createSubdirectories its recursion
		// slot.
		downloadFiles(sourceRoot, targetRoot, mask, downloadMode, (!deleteAfterDownload) ? TSBFileCopyMode.fcmCopy : TSBFileCopyMode.fcmCopyAndDeleteOnCompletion, recursive, caseConversion, createSubdirectories);		   
	}
	
	/**
	 * Downloads a remote file to a stream.
	 * @param remoteFile Name of the file to download from the server.
	 * @param stream Stream where to put downloaded file.
	 * @param synchronous Whether to read the file block by block with synchronous requests.
	 */
	public final void downloadStream(String remoteFile, TElStream stream, boolean synchronous)
			
	{
		// if the flag is false, use the regular stream download,
		// otherwise read the file block by block
		
		if (!synchronous)
		{
			// Without the synchronous flag, the regular overwrite download runs.
			downloadStream(remoteFile, stream, TSBFileTransferMode.ftmOverwrite, -1);
		}
		else
		{
			// The synchronous path never asks for the size, so progress totals are -1.
			FTotalDownloadSize = -1;
	
			FErrorCode = 0;
	
			int fileOpenMode;
			if (!FASCIIMode)
				fileOpenMode = 0;
			else
				fileOpenMode = 64;
			
			// Access 1, combined with 64 in text mode.
			byte[] handle = openFile(remoteFile, fileOpenMode | 1, null);
	
			boolean v = false;
			int i = 0;
			// The current settings are saved so finally can put them back after the one-request
			// reads.
			int pipelineLength = getPipelineLength();
			v = getAutoAdjustTransferBlock();
			setPipelineLength(1);
			setAutoAdjustTransferBlock(false);
	
			try
			{
				FDownloading = true;
				
				FDownloadStream = stream;
	
				FCurrDownloadOffset = 0;
	
				if (handle != null)
					if (handle.length != 0)
					{
						TSBBoolean cancel = new TSBBoolean();
	
						TSBBoolean.assign(false).fpcDeepCopy(cancel);
	
						doProgress(FTotalDownloadSize, 0, cancel);
	
						if (!TSBBoolean.assign(cancel))
						{
							FCurOp = TElSftpOperation.soRead;
	
							// Text mode moves the offset by getLastReadCount and stops on an empty
							// read, with blocks of 32768 bytes by default.
							if (fileOpenMode == 64)
							{
								long offset = 0;
								long bytesNow = 0;
								long bytesLeft = -1;
	
								while (true)
								{
	                                if (FDefaultTransferBlock != 0)
	                                {
	                                    bytesNow = FDefaultTransferBlock;
	                                }
	                                else
	                                {
	                                    bytesNow = 32768L;
	                                }
									
									
									FSR.waitToWrite();
									try
									{
										FCurOp = TElSftpOperation.soRead;
										i = FSFTPClient.readSync(handle, offset, null, 0, (int)bytesNow);
									}
									finally
									{
										FSR.done();
									}
									offset += FSFTPClient.getLastReadCount();
									bytesLeft -= FSFTPClient.getLastReadCount();
									FCurrDownloadOffset = offset;
									if (i == 0)
										break;
								}
							}
							else
							{
								// Binary reads of 65535 bytes by default move the offset by the
								// returned count and stop on an empty read.
								long offset = 0;
								long bytesNow;
	
								while (true)
								{
	                                if (FDefaultTransferBlock != 0)
	                                {
	                                    bytesNow = FDefaultTransferBlock;
	                                }
	                                else
	                                {
	                                    bytesNow = 65535L;
	                                }
	
									FSR.waitToWrite();
									try
									{
										FCurOp = TElSftpOperation.soRead;
										i = FSFTPClient.readSync(handle, offset, null, 0, (int)bytesNow);
									}
									finally
									{
										FSR.done();
									}
									offset += i;
									FCurrDownloadOffset = offset;
									if (i == 0)
										break;
								}
	
							}
	
						}
						else
							throw new EElOperationCancelledError("Synchronous operation has been cancelled");
					}
	
			}
			finally
			{
				FDownloading = false;
	
				setPipelineLength(pipelineLength);
				setAutoAdjustTransferBlock(v);
	
				// The handle is closed only while active and, over the internal socket, only in
				// socket state 4.
				if (getActive())
					if (!getUseInternalSocket() || getUseInternalSocket() && FSocket.getState() == 4)
						closeHandle(handle);
			}
		}
	}
	
	/**
	 * Keeps stderr separate; channelId[0] receives the stderr buffer.
	 */
	public final byte[] executeSSHCommand(String command, byte[][] channelId)
	{
		return internalExecuteCommand(command, channelId, false);
	}
	
	/**
	 * Retrieves a remote directory listing.
	 * @param path Remote path to download listing from.
	 * @param info A list where to put the directory entries.
	 * @param mask The mask to select files. Multiple masks can be separated by the pipeline symbol '|',
	 * for example, "*.exe|*.dll".
	 * A mask starting with the "expr:" prefix is evaluated as an expression with the variables
	 * CurrentTime, FileName, FileSize, FileCTime and FileMTime.
	 * Masks with the "regex:" prefix are not supported.
	 * @param ignoreCase Specifies whether or not to ignore case in mask matching.
	 * @param includeFiles Specifies whether or not to include files in the listing.
	 * @param includeDirectories Specifies whether or not to include subirectories in the listing.
	 * @param recursive Specifies whether or not to read directory listing recursively.
	 */
	public final void listDirectory(String path, ArrayList info, String mask, boolean ignoreCase, boolean includeFiles, boolean includeDirectories, boolean recursive)
			throws Exception
	{
		// A null info list is rejected before any handle is opened.
		byte[] handle;
		if (info == null)
		{
			throw new Exception("Listing argument shouldn't be equal to null");
		}

		handle = openDirectory(path);
		
		try
		{
			// mask is passed both as the mask and as the initial mask, and path seeds the path
			// recorded on each entry.
			readDirectory(handle, info, mask, mask, ignoreCase, includeFiles, includeDirectories, recursive, path);
		}
		finally
		{
			closeHandle(handle);
		}
	}

	/**
	 * Retrieves a remote directory listing.
	 * @param handle Directory handle.
	 * @param info A list where to put the directory entries.
	 * @param mask The mask to select files. Multiple masks can be separated by the pipeline symbol '|',
	 * for example, "*.exe|*.dll".
	 * A mask starting with the "expr:" prefix is evaluated as an expression with the variables
	 * CurrentTime, FileName, FileSize, FileCTime and FileMTime.
	 * Masks with the "regex:" prefix are not supported.
	 * @param initialMask Initial mask, passed on unchanged to the nested listings.
	 * @param ignoreCase Specifies whether or not to ignore case in mask matching.
	 * @param includeFiles Specifies whether or not to include files in the listing.
	 * @param includeDirectories Specifies whether or not to include subirectories in the listing.
	 * @param recursive Specifies whether or not to read directory listing recursively.
	 * @param path Remote path of the directory.
	 */
	public final void readDirectory(byte[] handle, ArrayList info, String mask, String initialMask, boolean ignoreCase, boolean includeFiles, boolean includeDirectories, boolean recursive, String path)
			
	{
		TElBuiltinExpressionEvaluator ev;
		TElStringTokenizer st;
		TElStringList mList;
		String mExpr;
	
		if (!SBStrUtils.stringStartsWith(mask, "expr:", true))
		{
			if (SBStrUtils.stringStartsWith(mask, "regex:", true))
			{
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			else
			{
				st = new TElStringTokenizer();
				st.setDelimiters("|");
				st.setSourceString(mask);
				mList = st.getAll();
				ev = null;
				mExpr = "";
			}
		}
		else
		{
			mList = null;
			// the expression is the part of the mask after the "expr:" prefix
			long start = 6;
			long length;
			if (mask == null)
				length = 0;
			else
				length = mask.length();
			int len = (int)(length - 5);
			mExpr = SBStrUtils.stringSubstring(mask, (int)start, len);
			ev = new TElBuiltinExpressionEvaluator();
			ev.setExpression(mExpr);
			st = null;
		}
		try
		{
			ArrayList dirEntries = new ArrayList();
			try
			{
				readDirectory(handle, dirEntries);
				String subDir = "";
		
				for (int i = 0; i <= dirEntries.getCount() - 1; i++)
				{
					TElSftpFileInfo dirEntry = (TElSftpFileInfo)dirEntries.getItem(i);
					if (recursive && dirEntry.getAttributes().getDirectory())
						if (!dirEntry.getName().equals(".") && !dirEntry.getName().equals("..") )
						{
							String[] subDirRef = new String[1];
							ArrayHelper.initStrings(subDirRef, 0);
							subDirRef[0] = subDir;
							// The root is joined without an extra slash: '/' and 'etc' give
							// '/etc', while '/home' and 'u' give '/home/u'.
							if (path.equals("/"))
								ArrayHelper.concat(path, dirEntry.getName(), subDirRef);
							else
							{
								String[] str = new String[3];
								ArrayHelper.initStrings(str, 0);
								str[0] = path;
								str[1] = "/";
								str[2] = dirEntry.getName();
			                    ArrayHelper.concatAll(subDirRef, str);
							}
							subDir = subDirRef[0];
							
							byte[] subHandle = openDirectory(subDir);
							try
							{
								readDirectory(subHandle, info, mask, initialMask, ignoreCase, includeFiles, includeDirectories, recursive, subDir);
							}
							finally
							{
								closeHandle(subHandle);
							}
						}
			
					// Directories are tested against includeDirectories and files against
					// includeFiles before any mask is applied.
					boolean filtered = (dirEntry.getAttributes().getDirectory() && includeDirectories)
							|| (!dirEntry.getAttributes().getDirectory() && includeFiles);
			
					if (filtered)
					{
						if (!SBStrUtils.stringIsEmpty(mExpr))
						{
							ev.getVariables().clear();
							ev.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.dateTimeUtcNow()));
							ev.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(dirEntry.getName()));
							if (dirEntry.getAttributes().isAttributeIncluded(1))
								ev.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int)dirEntry.getAttributes().getSize())));
							if (dirEntry.getAttributes().isAttributeIncluded(256))
								ev.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(dirEntry.getAttributes().getCTime()));
							if (dirEntry.getAttributes().isAttributeIncluded(128))
								ev.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(dirEntry.getAttributes().getMTime()));
							filtered = (Boolean)ev.getResultValue();
						}
						else
							if (SBStrUtils.stringIsEmpty(""))
							{
								filtered = false;
								for (int j = 0; j <= mList.getCount() - 1; j++)
									if (SBStrUtils.filenameMatchesMask(dirEntry.getName(), mList.getString(j), ignoreCase)) 
									{
										filtered = true;
										break;
									}
							}
					}
			
					TElSftpFileInfo fi = dirEntry;
					if (filtered)
					{
						// The recorded path is the parent directory with a trailing '/', except
						// for the root, which stays '/'.
						fi.setPath(path);
						if (!path.equals("/"))
						{
							String[] pathRef = new String[1];
							ArrayHelper.initStrings(pathRef, 0);
							pathRef[0] = "";
							ArrayHelper.concat(fi.getPath(), "/", pathRef);
							fi.setPath(pathRef[0]);
						}
						// The entry object itself moves into info, so freeing dirEntries
						// afterwards must not free it.
						info.add_2(dirEntry);
					} 
					else
					{
						Object[] entryRef = {fi};
						SBUtils.freeAndNil(entryRef);
						fi = (TElSftpFileInfo) entryRef[0];
					}
				}
			}
			finally
			{
				Object[] entriesRef = {dirEntries};
				SBUtils.freeAndNil(entriesRef);
				dirEntries = (ArrayList) entriesRef[0];
			}
		}
		finally
		{
			Object[] evRef = {ev};
			SBUtils.freeAndNil(evRef);
			ev = (TElBuiltinExpressionEvaluator) evRef[0];
			Object[] stRef = {st};
			SBUtils.freeAndNil(stRef);
			st = (TElStringTokenizer) stRef[0];
			Object[] listRef = {mList};
			SBUtils.freeAndNil(listRef);
			mList = (TElStringList) listRef[0];
			String[] exprRef = new String[1];
			ArrayHelper.initStrings(exprRef, 0);
			exprRef[0] = mExpr;
			SBUtils.releaseString(exprRef);
			String[] emptyRef = new String[1];
			ArrayHelper.initStrings(emptyRef, 0);
			emptyRef[0] = "";
			SBUtils.releaseString(emptyRef);
		}
	}

    /**
     * Copies the names into a string list and deletes them with one removeFilesSync call; a null
     * array gives an empty list.
     */
    public final void removeFiles(String[] fileNames) {
        String [] _fileNames;
        if (fileNames != null)
          _fileNames = new String[fileNames.length];
        else
          _fileNames = new String[0];
        ArrayHelper.initStrings(_fileNames, 0);
        ArrayHelper.copyArray(fileNames, _fileNames);
        TElStringList _fileNamesList = new TElStringList();
        try {
          for (int i = 0, ubound = _fileNames.length - 1; i <= ubound; i++)  
            _fileNamesList.add(_fileNames[i]);
          removeFiles(_fileNamesList);
        } finally {
          Object[] _fileNamesListRef = {_fileNamesList};
          SBUtils.freeAndNil(_fileNamesListRef);
          _fileNamesList = (TElStringList) _fileNamesListRef[0];
        }
    }

    /**
     * Numeric-method variant; handleSftpFileHash copies the reply into reply.
     */
    public final void requestFileHash(String name, long startPos, long size, int dhMethod, TElSftpCheckFileReply reply) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FOpParams = reply;
            FSFTPClient.requestFileHashSync(name, startPos, size, dhMethod);
        } finally {
            FSR.done();
        }
    }

    public final void requestFileHashByHandle(byte[] handle, long startPos, long size, int dhMethod, TElSftpCheckFileReply reply) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FOpParams = reply;
            FSFTPClient.requestFileHashByHandleSync(handle, startPos, size, dhMethod);
        } finally {
            FSR.done();
        }
    }

    /**
     * maxChunkSize is handed to internalUploadFile as its size argument, which
     * internalUploadStream uses as the starting offset.
     */
    public final void uploadFile(String fileName, String newFileName, TSBFileTransferMode transferMode, long maxChunkSize) {
        internalUploadFile(fileName, newFileName, transferMode, maxChunkSize, false);
    }

    /**
     * With progress events, opens the remote file for writing (truncating when
     * FUseTruncateFlagOnUpload is set, adding 0x40 in text mode) and copies the stream in blocks
     * through write(), calling doProgress after each block; without them it delegates to the
     * overwrite upload.
     */
    public final void uploadStream(TElStream inputStream, String newFileName, boolean fireProgressEvents) {
        long offset;
        TSBBoolean cancel = new TSBBoolean();
        long sz;
        byte[] buf = new byte[0];
        if (fireProgressEvents) {
            // The block size is fixed once per call, either FDefaultTransferBlock or the
            // engine-derived size.
            int usedTransferBlock = FDefaultTransferBlock != 0 ? FDefaultTransferBlock : getRealUploadBlockSize();
            try
            {
              byte[] handle;
              // base open flags are 0x0A; 0x10 is added to truncate, 0x40 in text mode
              try {
                handle = openFile(newFileName, (!FUseTruncateFlagOnUpload ? 0x0A : 0x1A) |
                          (FASCIIMode ? 0x40 : 0), null);
              } catch (EElSFTPError e) {
                // Error 119810 on open: an existing remote file is removed and the open retried
                // with the 0x20 bit added; any other error propagates.
                if (e.getErrorCode() == 119810) {
                  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadStream", e);
                  if (fileExists(newFileName))
                    removeFile(newFileName);
                  // reopen with the 0x20 flag added
                  handle = openFile(newFileName, (!FUseTruncateFlagOnUpload ? 0x0A : 0x1A) |
                            (FASCIIMode ? 0x40 : 0) | 0x20, null);
                } else
                  throw e;
              }
              // FUploading stays set until finally, so progress callbacks use the upload totals.
              FUploading = true;
              try {
                if (handle != null && handle.length != 0) {
                  FCurrUploadDelta = 0;
                  FCurrUploadOffset = 0;
                  try {
                    // A failed size read leaves the total at -1 unless the default handler
                    // rethrows.
                    FTotalUploadSize = SBStreams.streamSize(inputStream);
                  } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                      throw e;
                    FTotalUploadSize =  - 1;
                  }
                  // The read buffer matches the block size, so each read supplies at most one
                  // write call's worth of data.
                  buf = new byte[usedTransferBlock];
                  TSBBoolean.assign(false).fpcDeepCopy(cancel);
                  doProgress(FTotalUploadSize, 0, cancel);
                  if (TSBBoolean.assign(cancel))
                    throw (new EElOperationCancelledError("Synchronous operation has been cancelled"));
                  offset = 0;
                  do
                  {
                    try {
                      sz = inputStream.read(buf, 0, usedTransferBlock);
                    } catch (Exception e2) {
                      if (SBBaseClasses.defaultExceptionHandler(e2, getInternalObjectID()))
                        throw e2;
                      sz = 0;
                    }
                    if (sz > 0) {
                      write(handle, offset, buf, 0, (int) sz);
                      offset += sz;
                      FCurrUploadOffset +=sz;
                    }
                    // Both conditions reduce to an empty read, so the first read returning 0 ends
                    // the copy.
                    if ((FTotalUploadSize ==  - 1 && sz == 0) || (FTotalUploadSize >= 0 && sz == 0))
                      break;
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    doProgress(FTotalUploadSize, offset, cancel);
                    if (TSBBoolean.assign(cancel))
                      throw (new EElOperationCancelledError("Synchronous operation has been cancelled"));
                  } while (true);
                  // Text mode needs finalizeTextWrite once the last block has been written.
                  if (FASCIIMode)
                    finalizeTextWrite(handle);
                }
              } finally {
                FUploading = false;
                if (getActive()) {
                  if ((getUseInternalSocket() && FSocket.getState() == 4) || !getUseInternalSocket())
                    closeHandle(handle);
                }
              }
            }
            finally
            {
              byte[][] bufRef = new byte[][]{buf};
              SBUtils.releaseArray(bufRef);
            }
        } else
          uploadStream(inputStream, newFileName, TSBFileTransferMode.ftmOverwrite, -1);
    }

    /**
     * resume true creates the local directory if needed, opens the local file with access 4 and
     * downloads through the block-by-block synchronous downloadStream; false makes an overwrite
     * download.
     */
    public final void downloadFile(String fileName, String newFileName, boolean resume) {
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean procCreated = new TSBBoolean();
        if (resume) {
            TElCustomFileSystemAdapter adapter = currentFSAdapter();
            FErrorCode = 0;
            String localFilePath = adapter.getDirectoryName(adapter.getFullPath(newFileName));
            if (!adapter.directoryExists(localFilePath)) {
                BooleanAssignHelper.assignBooleans(false, cancel, false, procCreated);
                conditionallyCreateLocalDirectory(localFilePath, adapter, cancel, procCreated);
                // Either a skip or a cancel from the directory handler ends the call without
                // downloading.
                if (TSBBoolean.assign(cancel) || TSBBoolean.assign(procCreated))
                    return;
            }
            TElVFSOutputFileStream adapterStream = new TElVFSOutputFileStream();
            int errorCode = adapter.getFileStream(newFileName, 4, TSBFileShareMode.ssmDenyWrite, adapterStream);
            TElStream outStream = adapterStream.Stream;
            if (errorCode != 0)
            {
              SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, newFileName);
            }
            long streamPos = -1;
            try {
                try {
                    downloadStream(fileName, outStream, resume);
                } finally {
                    streamPos = outStream.getPosition();
                    Object[] outStreamRef = {outStream};
                    SBUtils.freeAndNil(outStreamRef);
                    outStream = (TElStream) outStreamRef[0];
                }
            } catch (Exception e) {
                // a failed download that wrote nothing leaves no empty file behind
                if (FDeleteFailedDownloads && streamPos == 0)
                  adapter.fileDelete(newFileName);
                throw e;
            }
        } else
            downloadFile(fileName, newFileName, TSBFileTransferMode.ftmOverwrite);
    }

    /**
     * Without includeSubFolders the raw listing is appended. With it, '.' and '..' are skipped,
     * each entry gets its parent path (with a trailing '/' except at the root) and is appended,
     * and directories are listed recursively, so pathList receives the whole tree with each
     * directory ahead of its contents.
     */
    public final void listDirectory(String remotePath, ArrayList pathList, boolean includeSubFolders) throws Exception {
        byte[] handle = new byte[0];
        if (pathList != null) {
            try {
                handle = openDirectory(remotePath);
                if (!includeSubFolders)
                  readDirectory(handle, pathList);
                else
                {
                  ArrayList tmpList = new ArrayList();
                  try
                  {
                    readDirectory(handle, tmpList);
                    for (int i = 0, ubound = tmpList.getCount() - 1; i <= ubound; i++)
                    {
                      String strpath = "";
                      TElSftpFileInfo fileInfo = (TElSftpFileInfo) (tmpList.getItem(i));
                      // The masked compareTo result is 0 only for an exact match of '.' or '..'.
                      if ((int) (fileInfo.getName().compareTo(".") & 0xFFFFFFFF) == 0 || (int) (fileInfo.getName().compareTo("..") & 0xFFFFFFFF) == 0)
                      {
                          //ignore SSH technological paths
                          continue;
                      }

                      if (fileInfo.getAttributes().getDirectory())//if it's directory and it's not "." or ".."
                      {
                        fileInfo.setPath(remotePath);//set path of a directory
                        if ((int) (remotePath.compareTo("/") & 0xFFFFFFFF) != 0)
                        {
                            String[] _fileInfo_Path = new String[]{""};
                            ArrayHelper.concat(fileInfo.getPath(), "/", _fileInfo_Path);//append '/'
                            fileInfo.setPath(_fileInfo_Path[0]);
                        }
                        pathList.add(fileInfo);

                        //generating full path of the directory to extract child directories
                        if ((int) (remotePath.compareTo("/") & 0xFFFFFFFF) == 0)
                        {
                            String[] _strpath = new String[]{strpath};
                            ArrayHelper.concat(remotePath, fileInfo.getName(), _strpath);
                            strpath = _strpath[0];
                        }
                        else
                        {
                            String[] _strpath = new String[]{strpath};
                            ArrayHelper.concatArray(_strpath, new String[]{remotePath, "/", fileInfo.getName()});
                            strpath = _strpath[0];
                        }
                        listDirectory(strpath, pathList, true);//recursive search over subfolders
                      }
                      else//if it's a file
                      {
                        fileInfo.setPath(remotePath);//set path of file
                        if ((int) (remotePath.compareTo("/") & 0xFFFFFFFF) != 0)
                        {
                            String[] _fileInfo_Path = new String[]{""};
                            ArrayHelper.concat(fileInfo.getPath(), "/", _fileInfo_Path);//append '/'
                            fileInfo.setPath(_fileInfo_Path[0]);
                        }
                        pathList.add(fileInfo);
                      }
                    }
                  }
                  finally
                  {
                    Object[] tmpListRef = {tmpList};
                    SBUtils.freeAndNil(tmpListRef);
                    tmpList = (ArrayList) tmpListRef[0];
                  }
                }
            } finally {
                closeHandle(handle);
            }
        }
        else
          throw (new Exception("Listing argument shouldn't be equal to null"));
    }

    /**
     * Passes numeric method 0 with offset and length 0, and the comma-separated list of algorithm
     * names as the extended algorithm string.
     */
    public final void requestFileHash(String name, TElSftpCheckFileReply reply) {
        requestFileHash(name, 0, 0, 0,
                        "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
    }

    /**
     * Handle-based form of the same request.
     */
    public final void requestFileHashByHandle(byte[] handle, TElSftpCheckFileReply reply) {
        requestFileHashByHandle(handle, 0, 0, 0,
                                "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
    }

    /**
     * With progress events, the local file is opened with access 1 and streamed through the
     * progress-reporting uploadStream; without them it is a regular overwrite upload.
     */
    public final void uploadFile(String fileName, String newFileName, boolean fireProgressEvents) {
        if (!fireProgressEvents)
          uploadFile(fileName, newFileName, TSBFileTransferMode.ftmOverwrite);
        else
        {
          TElCustomFileSystemAdapter adapter = currentFSAdapter();
          TElVFSOutputFileStream adapterStream = new TElVFSOutputFileStream();
          FErrorCode = 0;
          int errorCode = adapter.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, adapterStream);
          TElStream outputStream = adapterStream.Stream;
          if (errorCode != 0)
          {
            SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, fileName);
          }
          try
          {
            uploadStream(outputStream, newFileName, fireProgressEvents);
          }
          finally
          {
            Object[] outputStreamRef = {outputStream};
            SBUtils.freeAndNil(outputStreamRef);
            outputStream = (TElStream) outputStreamRef[0];
          }
        }
    }

    /**
     * Passes localPath as both mask arguments of the seven-argument overload and the three
     * booleans as case sensitivity, include-files and include-directories.
     */
    public final void readDirectory(byte[] handle, ArrayList fileList, String localPath, boolean readNamesOnly, boolean fireDirectoryEvents, boolean makeDirs) {
        readDirectory(handle, fileList, localPath, localPath, readNamesOnly, fireDirectoryEvents, makeDirs);
    }

    /**
     * Reorders the arguments so the mask comes before the remote directory, using plain copy.
     */
    public final void uploadFiles(String localDirectory, String remoteDirectory, String fileMask, TSBFileTransferMode transferMode, boolean fireProgressEvents, TSBCaseConversion namesCase, boolean recursive) {
        uploadFiles(localDirectory, fileMask, remoteDirectory, transferMode, TSBFileCopyMode.fcmCopy, fireProgressEvents, namesCase, recursive);
    }

    /**
     * deleteAfterUpload selects copy-and-delete, which removes each local file after its upload
     * succeeds.
     */
    public final void uploadFiles(String localDirectory, String remoteDirectory, String fileMask, TSBFileTransferMode transferMode, boolean fireProgressEvents, TSBCaseConversion namesCase, boolean recursive, boolean deleteAfterUpload) {
        uploadFiles(localDirectory, fileMask, remoteDirectory, transferMode, 
                deleteAfterUpload ? TSBFileCopyMode.fcmCopyAndDeleteOnCompletion : TSBFileCopyMode.fcmCopy, fireProgressEvents, namesCase, recursive);
    }

    /**
     * String form of elementBelongsToSubtree: path lies under subtreeParentPath when the latter is
     * found at position 1; both come from the directory lists and already end in a separator.
     */
    public static final boolean directoryElementBelongsToSubtree(SBSimpleSftpUploadFilesNestedVars v, String path, String subtreeParentPath) {
        return SBStrUtils.stringIndexOf(path, subtreeParentPath) == 1;
    }
	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Builds the subsystem tunnel, the command tunnel and the synchronous engine, binds each
	 * engine event to a handler here, and sets defaults: disk adapter, a disabled keep-alive
	 * timer, transfer flags and three server locations for the fallback. The keep-alive event
	 * starts signalled so the first ping and waitKeepAliveComplete are not blocked.
	 */
	public TElSimpleSFTPClient() throws ClassNotFoundException
	{
		FTunnel = new TElSubsystemSSHTunnel();
		FTunnel.setTunnelList(FTunnelList);
		FCmdTunnel = new TElCommandSSHTunnel();
		FSFTPClient = new TElSftpClient();
		FSFTPClient.setSynchronousMode(true);
		FSFTPClient.setTunnel(FTunnel);
		// Each event object gets the handler's name and parameter types, so these must match the
		// methods of this class exactly.
		FSFTPClient.setOnDirectoryListing(new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing", new Class[] {DestructibleObject.class, TElSftpFileInfo[].class}));
		FSFTPClient.setOnOpenConnection(new TNotifyEvent(this, "handleSftpOpen", new Class[] {DestructibleObject.class}));
		FSFTPClient.setOnCloseConnection(new TNotifyEvent(this, "handleSftpClose", new Class[] {DestructibleObject.class}));
		FSFTPClient.setOnAbsolutePath(new TSBSftpAbsolutePathEvent(this, "handleAbsolutePath", new Class[] {DestructibleObject.class, String.class}));
		FSFTPClient.setOnError(new TSBSftpErrorEvent(this, "handleSFTPError", new Class[] {DestructibleObject.class, int.class, String.class}));
		FSFTPClient.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] {DestructibleObject.class, TElSftpFileAttributes.class}));
		FSFTPClient.setOnData(new TSBSftpDataEvent(this, "handleSftpData", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		FSFTPClient.setOnProgress(new TSBProgressEvent(this, "handleSftpProgress", new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
		FSFTPClient.setOnExtendedReply(new TSBSftpDataEvent(this, "handleSftpExtendedReply", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		FSFTPClient.setOnFileHash(new TSBSftpFileHashEvent(this, "handleSftpFileHash", new Class[] {DestructibleObject.class, TElSftpCheckFileReply.class, TSBBoolean.class}));
		FSFTPClient.setOnAvailableSpace(new TSBSftpAvailableSpaceEvent(this, "handleSftpAvailableSpace", new Class[] {DestructibleObject.class, TElSftpSpaceAvailableReply.class}));
		FSFTPClient.setOnStatVFS(new TSBSftpStatvfsEvent(this, "handleSftpStatVFS", new Class[] {DestructibleObject.class, TElSftpStatVFSReply.class}));
		FSFTPClient.setOnName(new TSBSftpNameEvent(this, "handleSftpName", new Class[] {DestructibleObject.class, TElSftpFileInfo.class}));
		FSFTPClient.setOnBlockTransferPrepared(new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared", new Class[] {DestructibleObject.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}));
		FSFTPClient.setSBB3Compatible(false);
		// The engine pumps messages through handleSftpMessageLoop while it waits for replies.
		FSFTPClient.setMessageLoop(new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[] { }));
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FDownloading = false;
		FUploading = false;
		FASCIIMode = false;
		FExtendedResponseStream = null;
		FSR = new TElSharedResource();
		FKeepInProgressEvent = new ManualResetEvent(false);
		FKeepInProgressEvent.set();
		FKeepAlive = 0;
		FKeepAliveTimer = new TElTimer();
		FKeepAliveTimer.setRecreateThreads(true);
		FKeepAliveTimer.setEnabled(false);
		// The timer stays off with interval 0 until setKeepAliveTimeOut gives it a positive
		// period.
		FKeepAliveTimer.setInterval(0);
		FKeepAliveTimer.setOnTimer(new TNotifyEvent(this, "doSendKeepAlive", new Class[] {DestructibleObject.class}));
		FAdjustFileTimes = false;
		FPreserveExistingFileTimes = false;
		FDefaultTransferBlock = 0;
		FUseTruncateFlagOnUpload = true;
		FTreatZeroSizeAsUndefined = true;
		FSFTPServerExecutableLocations = new TElStringList();
		FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
		FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
		FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");
		FCopyEmptyDirs = false;
		FDeleteFailedDownloads = false;
		FWriteOpInProgress = false;
		setForceIndirectOpen(false);
	}

	/**
	 * Disables the keep-alive timer and waits for a ping in flight before freeing the event it
	 * waits on, then frees the tunnels, engine, lock, both adapters and the location list before
	 * the base class cleans up.
	 */
	@Override
	public void Destroy()
	{
		if (FKeepAliveTimer.getEnabled())
		{
			FKeepAliveTimer.setEnabled(false);
			waitKeepAliveComplete();
		}
		{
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
		super.Destroy();
	}

	/**
	 * Locks a byte range of an open file through the engine under FSR.
	 */
	public final void block(byte[] handle, long offset, long len, int quotaIdentifier)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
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
		// Overrides the base check to answer true in all cases.
		return true;
	}

	/**
	 * Disables the keep-alive timer, closes the base connection with the silent-close and
	 * check-active flags set for that call only, then waits for any ping still running.
	 */
	@Override
	public void close(boolean force)
	{
		try
		{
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
		waitKeepAliveComplete();
	}

	/**
	 * Closes a file or directory handle under the lock; the bulk and listing methods call it from
	 * finally blocks.
	 */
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

	/**
	 * Server-side copy between two open handles.
	 */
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

	/**
	 * Server-side file copy by name.
	 */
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

	/**
	 * Creates path and any missing parents top-down by recursion: when its attributes can be
	 * fetched it exists and nothing is done; errors 119810 and 119818 make it create the parent
	 * first and then path itself. For '/a/b/c/' with only '/a' present, the '/' is cut, '/a/b/c'
	 * is missing, the recursion creates '/a/b', then '/a/b/c'. A path whose last component is
	 * empty returns at once.
	 */
	public final void createDirectoryPath(String path)
	{
		if (SBStrUtils.stringEndsWith(path, "/"))
		{
			// One-based substring from position 1 drops the final '/'.
			path = SBStrUtils.stringSubstring(path, 1, (path == null ? 0 : path.length()) - 1);
		}
		String p = SBStrUtils.sbExtractFileName(path);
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
					p = SBStrUtils.sbExtractFilePath(path);
					createDirectoryPath(p);
					makeDirectory(path, null);
					return;
				}
				else
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Creates a remote file and returns its handle, which must be closed with closeHandle.
	 */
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

	/**
	 * A custom adapter wins; with none set, the built-in disk adapter is used.
	 */
	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		return (FFileSystemAdapter == null) ? FDefaultFSAdapter : FFileSystemAdapter;
	}

	/**
	 * True only when the path's attributes report file type ordinal 1; errors 119810 and 119818
	 * return false, other errors propagate. A trailing '/' is trimmed except on '/' itself.
	 */
	public final boolean dirExists(String dirName)
	{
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

	/**
	 * Without a handler, skip and cancel keep the values the caller put there.
	 */
	public final void doFileOperation(TSBSftpFileOperation operation, String path, String name, TSBBoolean skip, TSBBoolean cancel)
	{
		TElFileOperationEventParams eventParams = new TElFileOperationEventParams();
		if (FOnFileOperation.method.method != null)
		{
			FOnFileOperation.invoke(this, operation, path, name, eventParams);
			TSBBoolean.assign(eventParams.Skip).fpcDeepCopy(skip);
			TSBBoolean.assign(eventParams.Cancel).fpcDeepCopy(cancel);
		}
	}

	/**
	 * The handler may set skip, which callers treat as a cancel request.
	 */
	public final void doFileOperationResult(TSBSftpFileOperation operation, String srcPath, String srcName, int status, String errorMessage, TSBBoolean skip)
	{
		if (FOnFileOperationResult.method.method != null)
		{
			FOnFileOperationResult.invoke(this, operation, srcPath, srcName, status, errorMessage, skip);
		}
	}

	/**
	 * Passes its arguments to the progress event in the order it receives them.
	 */
	public final void doProgress(long processed, long total, TSBBoolean cancel)
	{
		if (FOnProgress.method.method != null)
		{
			FOnProgress.invoke(this, processed, total, cancel);
		}
	}

	/**
	 * True means carry on with the fallback: open() tries the command approach, and
	 * tryOpenSFTPConnectionIndirectly moves to the next location, only when this returns true.
	 * With no handler it returns true; a handler that sets its flag makes it return false.
	 */
	public final boolean doTunnelOpenFailed(TElCustomSSHTunnel tunnel)
	{
		TSBBoolean shouldRetry = new TSBBoolean();
		boolean result;
		if (FOnTunnelOpenFailed.method.method == null)
		{
			result = true;
		}
		else
		{
			TSBBoolean.assign(false).fpcDeepCopy(shouldRetry);
			FOnTunnelOpenFailed.invoke(this, tunnel, shouldRetry);
			result = TSBBoolean.not(shouldRetry);
		}
		return result;
	}

	public final boolean fGetThreadSafe()
	{
		// Reports whether the FSR lock is active.
		return FSR.getEnabled();
	}

	public final void fSetThreadSafe(boolean value)
	{
		FSR.setEnabled(value);
	}

	/**
	 * Any successful attribute request counts as existing, file or directory; only error 119810
	 * means missing, and other errors propagate.
	 */
	public final boolean fileExists(String fileName)
	{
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

	/**
	 * Called after the last text-mode block; runs without taking FSR.
	 */
	public final void finalizeTextWrite(byte[] internalHandle)
	{
		FSFTPClient.finalizeTextWriteSync(internalHandle);
	}
	/**
	 * Returns a copy of the binding; changing the copy has no effect on this client, so use
	 * setOnProgress instead.
	 */
	public TSBProgressEvent getOnProgress() 
	{
		TSBProgressEvent event = new TSBProgressEvent();
		this.FOnProgress.fpcDeepCopy(event); 
		return event;
	}
	public TSBSftpFileOperationEvent getOnFileOperation() 
	{
		TSBSftpFileOperationEvent event = new TSBSftpFileOperationEvent();
		this.FOnFileOperation.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpFileOperationResultEvent getOnFileOperationResult() 
	{
		TSBSftpFileOperationResultEvent event = new TSBSftpFileOperationResultEvent();
		this.FOnFileOperationResult.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() 
	{
		TSBSftpBlockTransferPreparedEvent event = new TSBSftpBlockTransferPreparedEvent();
		this.FOnBlockTransferPrepared.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpTunnelOpenFailedEvent getOnTunnelOpenFailed() 
	{ 
		TSBSftpTunnelOpenFailedEvent event = new TSBSftpTunnelOpenFailedEvent();
		this.FOnTunnelOpenFailed.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpSecondaryChannelEvent getOnSecondaryChannelPrepared() 
	{
		TSBSftpSecondaryChannelEvent event = new TSBSftpSecondaryChannelEvent();
		this.FOnSecondaryChannelPrepared.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpSecondaryChannelEvent getOnSecondaryChannelOpen() 
	{
		TSBSftpSecondaryChannelEvent event = new TSBSftpSecondaryChannelEvent();
		this.FOnSecondaryChannelOpen.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpSecondaryChannelErrorEvent getOnSecondaryChannelError() 
	{
		TSBSftpSecondaryChannelErrorEvent event = new TSBSftpSecondaryChannelErrorEvent();
		this.FOnSecondaryChannelError.fpcDeepCopy(event);
		return event; 
		
	}
	public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded() 
	{
		TSBSftpFileNameChangeNeededEvent event = new TSBSftpFileNameChangeNeededEvent();
		this.FOnFileNameChangeNeeded.fpcDeepCopy(event);
		return event; 
		
	}
	public TElCustomFileSystemAdapter getFileSystemAdapter() { return FFileSystemAdapter; }

	public boolean getForceIndirectOpen() 
	{
		return FForceIndirectOpen;
	}
	public TSBSftpExtendedAttribute[] getSFTPExt() {
		return FSFTPExt;
	}

	public boolean getASCIIMode() 
	{
		return FASCIIMode;
	}

	/**
	 * Reflects the SFTP layer rather than the SSH connection, and is false before the engine
	 * exists or after Destroy.
	 */
	@Override
	public boolean getActive() {
		return (FSFTPClient != null) && FSFTPClient.getActive();
	}

	public boolean getAdjustFileTimes() 
	{
		return FAdjustFileTimes;
	}

	public final boolean getAutoAdjustTransferBlock() {
		return FSFTPClient.getAutoAdjustTransferBlock();
	}

	@Override
	public int getCheckWaitTimeForReceive() {
		return -1;
	}
	@Override
	public int getCheckWaitTimeForSend() {
		return -1;
	}

	public boolean getCopyEmptyDirs() 
	{
		return FCopyEmptyDirs;
	}

	public int getDefaultTransferBlock() 
	{
		return FDefaultTransferBlock;
	}

	public boolean getDeleteFailedDownloads() 
	{
		return FDeleteFailedDownloads;
	}

	public final int getDownloadBlockSize() {
		return FSFTPClient.getDownloadBlockSize();
	}

	public final boolean getEarlyIdString() {
		return FClient.getEarlyIdString();
	}

	public final TElSftpExtendedProperties getExtendedProperties() {
		return FSFTPClient.getExtendedProperties();
	}

	/**
	 * Maps the seven numeric digest identifiers to their names; any other value raises 120840.
	 */
	public final String getFileHashAlgorithmString(int value) {
		switch (value) {
			case 28929 : return "sha1";
			case 28930 : return "md5";
			case 28935 : return "sha224";
			case 28932 : return "sha256";
			case 28933 : return "sha384";
			case 28934 : return "sha512";
			case 28938 : return "crc32";
		}
		throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
	}

	/**
	 * Returns -1 when the server answers 119810, so callers can compare sizes without a separate
	 * existence check; other errors propagate.
	 */
	public final long getFileSize(String path) {
		long result;
		TElSftpFileAttributes a = null;
		try {
			a = new TElSftpFileAttributes();
			a.setIncludedAttributes(1);
			requestAttributes(path, true, a);
			result = a.getSize();
		} catch (EElSFTPError E) {
			if (E.getErrorCode() == 119810) {
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "GetFileSize", E);
				}
				result = -1;
			} else 
				throw E;
		} finally {
			SBUtils.freeAndNil(new Object[] { a });
		}
		return result;
	}

	public long getKeepAlivePeriod() 
	{
		return FKeepAlive;
	}

	/**
	 * For FErrorCode 601 or 603 the text comes from FClient's error string; otherwise from the
	 * engine's last synchronous error.
	 */
	public final String getLastSyncComment() {
		if ((FErrorCode == 601) || (FErrorCode == 603)) {
			return FClient.getErrorString();
		} else
			return FSFTPClient.getLastSyncComment();
	}

	/**
	 * Same split as getLastSyncComment: codes 601 and 603 are returned as recorded here, any other
	 * value comes from the engine.
	 */
	public final int getLastSyncError() {
		if ((FErrorCode == 601) || (FErrorCode == 603)) {
			return FErrorCode;
		} else
			return FSFTPClient.getLastSyncError();
	}

	public final byte[] getLocalNewLineConvention() {
		return FSFTPClient.getLocalNewLineConvention();
	}

	public final byte[] getNewLineConvention() {
		return FSFTPClient.getNewLineConvention();
	}

	public final TSBOperationErrorHandling getOperationErrorHandling() {
		TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
		return FSFTPClient.getOperationErrorHandling();
	}

	public final int getPipelineLength() {
		return FSFTPClient.getPipelineLength();
	}

	public boolean getPreserveExistingFileTimes() 
	{
		return FPreserveExistingFileTimes;
	}

	public final String getRemoteCharset() {
		return FSFTPClient.getRemoteCharset();
	}

	/**
	 * locations of the sftp server executable
	 * 
	 */
	public TElStringList getSFTPServerExecutableLocations() 
	{
		return FSFTPServerExecutableLocations;
	}

	/**
	 * exit message of the command executed on the remote side, if any
	 * 
	 */
	public String getSecondaryChannelExitMessage() 
	{
		return FSecChannelExitMessage;
	}

	/**
	 * exit signal name of the command executed on the remote side, if any
	 * 
	 */
	public String getSecondaryChannelExitSignal() 
	{
		return FSecChannelExitSignal;
	}

	/**
	 * exit status of the command executed on the remote side
	 * 
	 */
	public int getSecondaryChannelExitStatus() 
	{
		return FSecChannelExitStatus;
	}

	public final int getSftpBufferSize() {
		return FSFTPClient.getSftpBufferSize();
	}

	public final boolean getThreadSafe() {
		return fGetThreadSafe();
	}

	public final long getTotalBytesReceived() {
		return FClient.getTotalBytesReceived();
	}

	public final long getTotalBytesSent() {
		return FClient.getTotalBytesSent();
	}

	public boolean getTreatZeroSizeAsUndefined() 
	{
		return FTreatZeroSizeAsUndefined;
	}

	public final int getUploadBlockSize() {
		return FSFTPClient.getUploadBlockSize();
	}

	public boolean getUseTruncateFlagOnUpload() 
	{
		return FUseTruncateFlagOnUpload;
	}

	public final boolean getUseUTF8() {
		return FSFTPClient.getUseUTF8();
	}

	public final boolean getUseUTF8OnV3() {
		return FSFTPClient.getUseUTF8OnV3();
	}

	public final short getVersion() {
		return FSFTPClient.getVersion();
	}

	public final short getVersions() {
		return FSFTPClient.getVersions();
	}

	/**
	 * the main client loop
	 * 
	 */
	public final boolean handleSftpMessageLoop() {
		// Message-loop callback for the synchronous engine: runs one pass of doMessageLoop(false)
		// and returns its result.
		return doMessageLoop(false);
	}

	/**
	 * Runs command on a new command tunnel and blocks until the channel closes, errors or stays
	 * idle longer than FCommandTimeout. Output and stderr are collected by the handleSecChannel*
	 * callbacks; stdErr[0] receives the stderr buffer and the stdout buffer is returned. A channel
	 * error raises 120839 after both buffers are handed out, and the tunnel is freed in every
	 * case.
	 */
	public final byte[] internalExecuteCommand(String command, byte[][] stdErr, boolean redirectStdErr) {
		byte[] result = SBUtils.emptyArray();
		stdErr[0] = SBUtils.emptyArray();
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		TElCommandSSHTunnel tunnel = new TElCommandSSHTunnel();
		try {
			tunnel.setTunnelList(FTunnelList);
			tunnel.setRequestTerminal(false);
			tunnel.setCommand(command);
			TSBSftpSecondaryChannelEvent preparedEvent = FOnSecondaryChannelPrepared;
			// The prepared event lets a handler adjust the tunnel before it opens.
			if (preparedEvent.method.method != null) {
				preparedEvent.invoke(this, tunnel);
			}
			tunnel.setOnOpen(new TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class<?>[] { DestructibleObject.class, TElSSHTunnelConnection.class }));
			tunnel.setOnClose(new TTunnelEvent(this, "handleSecChannelTunnelClose", new Class<?>[] { DestructibleObject.class, TElSSHTunnelConnection.class }));
			tunnel.setOnError(new TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class<?>[] { DestructibleObject.class, int.class, DestructibleObject.class }));
			// State is reset before open, so the callbacks for this command start from empty
			// buffers and a clear error code.
			FSecChannelActive = true;
			FSecChannelError = 0;
			FSecChannelRedirectStdErr = redirectStdErr;
			FSecChannelStdOutData = SBUtils.emptyArray();
			FSecChannelStdErrData = SBUtils.emptyArray();
			tunnel.open(tunnel);
			FSecChannelLastActivityMoment = (int) SBDateUtils.getTickCount();

			while (FSecChannelActive) {
				// A false return from the message loop means the connection is gone, reported as
				// 94209.
				if (!doMessageLoop(false)) {
					throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
				}
				int num1 = SBDateUtils.tickDiff(FSecChannelLastActivityMoment, (int) SBDateUtils.getTickCount());
				// tick differences are compared as unsigned values
				if (FCommandTimeout > 0 && Integer.compareUnsigned(num1, FCommandTimeout) > 0) {
					break;
				}
				// Polling slows as the channel stays quiet: no real sleep up to 1000 ticks idle,
				// 50 up to 4000, then 500.
				if (Integer.compareUnsigned(num1, 1000) <= 0) {
					SBThreading.sleep(0);
				} else if (Integer.compareUnsigned(num1, 4000) <= 0) { 
					SBThreading.sleep(50);
				} else { 
					SBThreading.sleep(500);
				}
			}
			result = FSecChannelStdOutData;
			stdErr[0] = FSecChannelStdErrData;
			if (FSecChannelError != 0) {
				throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
			}
			return result;            
		}
		finally {
			SBUtils.freeAndNil(new Object[] { tunnel });
		}
	}

	/**
	 * Uploads src to path with open flags taken from the transfer mode. Ordinals 1, 2 and 3 first
	 * ask for the remote size: 1 leaves an existing file untouched and writes nothing, 2 appends
	 * from the remote size, 3 resumes from offset or the remote size. Other modes create at offset
	 * 0, as does a missing remote file (119810). Before writing, missing parent directories are
	 * created through the event-aware helper; the stream is then copied in blocks through write()
	 * with progress and cancel checks.
	 */
	public final void internalUploadStream(TElStream src, String path, TSBFileTransferMode mode, long offset, boolean createPath)
	{
		TSBBoolean cancelled = new TSBBoolean(), created = new TSBBoolean();
		TElSftpFileAttributes fa;
		byte[] handle;
		int mask = 0, bufferLength = 0;
		byte[] buffer = new byte[0];
		SBUtils.emptyArray();

		if (FDefaultTransferBlock == 0)
			bufferLength = this.getRealUploadBlockSize();
		else
			bufferLength = FDefaultTransferBlock;

		try
		{
			// write, create and truncate; 0x40 marks a text mode transfer
			mask = 26;
			if (FASCIIMode)
				mask = mask | 0x40;

			// Resume cannot combine with text mode, so the check happens before any request is
			// sent.
			if ((mode.fpcOrdinal() == 3) && (mask & 0x40) != 0)
				throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");

			boolean createNew = false;
			boolean fileMissing = false;

			if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3))
			{

				try
				{
					fa = new TElSftpFileAttributes();
					try
					{
						fa.setIncludedAttributes(1);
						requestAttributes(path, true, fa);

						if ((fa.getIncludedAttributes() & 1) == 1)
						{
							if (mode.fpcOrdinal() == 1)
							{
								createNew = false;
								offset = 0;
							}
							else if (mode.fpcOrdinal() == 2)
							{
								offset = fa.getSize();
								createNew = true;
							}
							else if (mode.fpcOrdinal() == 3)
							{
								// Resume writes only when the remote copy is shorter than the
								// source: remote 4,000 of a 10,000-byte stream resumes at 4,000,
								// while remote 10,000 writes nothing.
								createNew = fa.getSize() < src.getLength();
								if (offset == -1)
								{
									offset = fa.getSize();
								}
								if (fa.getSize() < offset)
									throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) offset);
							}
						}
						else
						{
							createNew = true;
							offset = 0;
						}
					}
					finally
					{
						Object[] GC = {fa};
						SBUtils.freeAndNil(GC);
						fa = (TElSftpFileAttributes) GC[0];
					}
				}
				catch (EElSFTPError sfe)
				{

					if (sfe.getErrorCode() != 119810)
						throw sfe;
					TElDumper dumper = SBDumper.Dumper;
					if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", sfe);

					offset = 0;
					createNew = true;
					fileMissing = true;
				}

				// the create and truncate bits are replaced for an existing file
				if (((mode.fpcOrdinal() == 2)) && (createNew) && !fileMissing)
					mask = (mask & ~0x18) | 0x84;

				// Append clears 0x18 and adds 0x84, resume clears 0x18 and adds 0x80; from the
				// base 0x1A this gives 0x86 and 0x82.
				if (((mode.fpcOrdinal() == 3)) && (createNew) && !fileMissing)
					mask = (mask & ~0x18) | 0x80;
			}
			else
			{
				createNew = true;
				offset = 0;
			}

			// Overwrite (ordinal 0) drops the 0x10 truncate bit when FUseTruncateFlagOnUpload is
			// off, leaving 0x0A.
			if ((mode.fpcOrdinal() == 0) && (!FUseTruncateFlagOnUpload))
				mask = mask & ~0x10;

			if (createNew)
			{

				// First, create the remote path (if needed)
				try
				{
					// The parent directory is checked first, so the open below does not fail on a
					// missing folder.
					String extractedPath = SBStrUtils.sbExtractFilePath(path);

					if (!dirExists(extractedPath))
					{
						TSBBoolean.assign(false).fpcDeepCopy(created);
						TSBBoolean.assign(false).fpcDeepCopy(cancelled);
						// A non-empty parent path gets a trailing '/' before it is created.
						if (!(extractedPath == null) && (extractedPath.length() > 0) && !SBStrUtils.stringEndsWith(extractedPath, "/"))
						{
							String extractedPath2String[] = new String[1];
							ArrayHelper.clearStringSlot(extractedPath2String, 0);
							extractedPath2String[0] = extractedPath;
							ArrayHelper.concatInto(extractedPath, "/", extractedPath2String);
							extractedPath = extractedPath2String[0];
						}
						conditionallyCreateRemoteDirectory(extractedPath, created, cancelled);
						// A skip returns without uploading; a cancel also returns, or raises the
						// internal cancellation when createPath is set.
						if (TSBBoolean.assign(created))
							return;
						if (TSBBoolean.assign(cancelled))
						{
							if (createPath)
								throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
							return;
						}
					}
				}
				catch(EElInternalMultipleFileOperationCancellationException fmofce)
				{
					throw fmofce;
				}
				catch (Exception e)
				{
					// ignore all but critical exceptions
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
				}

				try
				{
					handle = openFile(path, mask, null);
				}
				catch (EElSFTPError sfe)
				{

					if (sfe.getErrorCode() == 119810) // unable to open file i.e. file is missing
					{
						// Only overwrite retries: an existing file is removed and the open
						// repeated with the 0x20 bit added.
						if (mode.fpcOrdinal() != 0)
							throw sfe;

						TElDumper dumper = SBDumper.Dumper;
						if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", sfe);

						if (fileExists(path)) // delete before, if needed
							removeFile(path);

						int params = mask | 0x20;
						handle = openFile(path, params, null);
					}
					else
					{
						throw sfe;
					}
				}

				FUploading = true;
				try
				{
					// An empty handle returns without writing; finally still closes it when the
					// connection allows.
					if (handle != null)
					{
						if (handle.length == 0)
							return;
						FCurrUploadDelta = 0;
						FCurrUploadOffset = offset;

						// Except when appending, the source is moved to the resume offset so both
						// sides line up; appending keeps the source position because offset there
						// is the remote end.
						if ((offset != 0) && (mode.fpcOrdinal() != 2))
							src.setPosition(offset);

						try
						{
							// FTotalUploadSize is the full stream size, which matches
							// FCurrUploadOffset starting at the resume offset.
							this.FTotalUploadSize = SBStreams.streamSize(src);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
							FTotalUploadSize = -1;
						}
						buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[bufferLength], false, true);
						int bytesRead = 0;

						TSBBoolean.assign(false).fpcDeepCopy(cancelled);
						doProgress(FTotalUploadSize, 0, cancelled);
						if (TSBBoolean.assign(cancelled))
							throw new EElOperationCancelledError("Synchronous operation has been cancelled");
						while (true)
						{

							bytesRead = 0;
							try
							{
								bytesRead = src.read(buffer, 0, bufferLength);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
								bytesRead = 0;
							}

							if (bytesRead > 0)
							{
								write(handle, offset, buffer, 0, bytesRead);
								offset += bytesRead;
								FCurrUploadOffset += bytesRead;
							}

							// Both conditions reduce to an empty read, which ends the loop after
							// finalizeTextWrite in text mode.
							if (((FTotalUploadSize == -1) && (bytesRead == 0)) || ((FTotalUploadSize >= 0) && (bytesRead == 0)))
							{
								if ((FASCIIMode))
								{
									finalizeTextWrite(handle);
								}
								break;
							}

							TSBBoolean.assign(false).fpcDeepCopy(cancelled);
							doProgress(FTotalUploadSize, offset, cancelled);
							if (TSBBoolean.assign(cancelled))
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");
						}
					}
				}
				finally
				{
					FUploading = false;
					// over the internal socket the handle is only closed in socket state 4
					if (getActive())
					{
						if (!this.getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4)))
							closeHandle(handle);
					}
				}
			}
		}
		finally
		{
			byte[][] array3D = new byte[1][];
			ArrayHelper.clearArraySlot(array3D, 0);
			array3D[0] = buffer;
			SBUtils.releaseArray(array3D);
		}
	}

	/**
	 * Creates one remote directory; createDirectoryPath builds on it for missing parents.
	 */
	public final void makeDirectory(String dirName, TElSftpFileAttributes els)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FOpParams = null;
			FSFTPClient.makeDirectorySync(dirName, els);
		}
		finally
		{
			FSR.done();
		}
	}

	/**
	 * The reply is copied into fileInfo by the callback that delivers it.
	 */
	public final void makeTempFolder(TElSftpFileInfo fileInfo)
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = fileInfo;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.makeTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}

	/**
	 * Connects and brings up SFTP in stages: license check, tunnel wiring (the subsystem tunnel
	 * unless FForceIndirectOpen), socket, then SSH negotiation pumped until FClient is active or
	 * an error is recorded, then the SFTP channel pumped until handleSftpOpen fires. If the
	 * channel did not open, or indirect open is forced, it runs a server binary over the command
	 * tunnel. It throws unless both FClient and the engine end up active.
	 */
	@Override
	public void open()
	{
		SBUtils.checkLicenseKey();

		// Fails when a license key is set but does not include package 15.
		if ((SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15)))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// The command tunnel is detached here and only attached by
		// tryOpenSFTPConnectionIndirectly.
		FCmdTunnel.setTunnelList(null);
		if (!FForceIndirectOpen)
		{
			FTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FTunnel);
		}
		else
		{
			// With forced indirect open, the subsystem tunnel stays off the list and the engine
			// has no tunnel until the fallback assigns FCmdTunnel.
			FTunnel.setTunnelList(null);
			FSFTPClient.setTunnel(null);
		}

		openSocket();

		// Exit details from an earlier command are cleared along with the error code.
		FErrorCode = 0;
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Socket connection established");

		FClient.open();

		// Pumps messages until SSH is up; an error recorded by a handler ends the wait, and a
		// false loop result raises 94209.
		while ((!FClient.getActive()) && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
				throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
		}
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SSH connection negotiated");

		if (FClient.getActive())
		{
			if (!FForceIndirectOpen)
			{
				// Waits for handleSftpOpen or an error; a false loop result raises with the
				// current error code.
				while ((!FOpened) && (FErrorCode == 0))
				{

					if (!doMessageLoop(false))
						throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
					if (FOpened || FErrorCode != 0)
						break;
				}
			}

			dumper = SBDumper.Dumper;
			if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SFTP channel opened");

			if (!FOpened || FForceIndirectOpen)
			{
				dumper = SBDumper.Dumper;
				if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Could not open SFTP channel, falling back to the indirect approach (running SFTP binary as a command)");

				// The fallback runs when forced, or when the error is 120843 and
				// doTunnelOpenFailed allows it.
				if ((FClient.getActive()) && (FForceIndirectOpen || (FErrorCode == 120843 && doTunnelOpenFailed(FTunnel))))
					tryOpenSFTPConnectionIndirectly();
			}
			else
			{
				// Engine initialisation runs under the lock, like every other engine call.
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

			if (!FSFTPClient.getActive())
				throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
		}

		if (!FClient.getActive())
			throw new EElSimpleSFTPClientError(FErrorCode, "Connection error %d", FErrorCode);
	}

	/**
	 * Returns a directory handle for the read methods; it must be released with closeHandle.
	 */
	public final byte[] openDirectory(String path)
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = null;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			return FSFTPClient.openDirectorySync(path);
		}
		finally
		{
			FSR.done();
		}
	}

	/**
	 * Goes to the engine without taking FSR or stamping FLastOpTick.
	 */
	public final TElSftpStream openStream(String path, int desiredAccess)
	{
		return FSFTPClient.openStream(path, desiredAccess);
	}

/**
 * Deletes a local file after a successful upload, wrapped in delete-file events. The arrays act as
 * in/out values: on failure the first and second become true (the caller's overall and per-file
 * error flags) and the code (-1 for non-library errors) and message are filled; on success the
 * result event gets status 0. abort is cleared before the result event, so only that handler's
 * answer counts.
 */
public final void postTransferDeleteLocalFile(TElCustomFileSystemAdapter fs, String localPath, final boolean[] targetExists, final boolean[] fileOperationCompleted, final int[] fileOperationErrorCode, final String[] fileOperationErrorMessage, final TSBBoolean skip, final TSBBoolean abort)
{
    this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", localPath, skip, abort);
    if (!TSBBoolean.assign(abort) && TSBBoolean.not(skip))
    {
        fileOperationCompleted[0] = false;
        try
        {
            // A non-zero adapter code is raised as an exception so it takes the same error path as
            // a thrown failure.
            int fsError = fs.fileDelete(localPath);
            if (fsError != 0)
            {
                SBCustomFSAdapter.raiseVFSAdapterError(fsError, localPath);
            }
        }
        catch (Exception e)
        {
            if (this.getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                throw e;
            
            TElDumper Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteLocalFile", e);

            fileOperationCompleted[0] = true;
            targetExists[0] = true;
            fileOperationErrorMessage[0] = e.getMessage();
            if (e instanceof EObnoRixError)
                fileOperationErrorCode[0] = ((EObnoRixError)e).getErrorCode();
            else
                fileOperationErrorCode[0] = -1;
        }        
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", localPath, (fileOperationCompleted[0] == false) ? 0 : fileOperationErrorCode[0], (fileOperationCompleted[0] == false) ? "" : fileOperationErrorMessage[0], abort);
        TSBBoolean.assign(abort);
    }
}

/**
 * Remote counterpart using removeFile; a non-library error here leaves the code at whatever the
 * caller passed in.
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
            if (e instanceof EObnoRixError)
                fileOperationErrorCode[0] = ((EObnoRixError)e).getErrorCode();
        }        
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", (fileOperationCompleted[0] == false) ? 0 : fileOperationErrorCode[0], (fileOperationCompleted[0] == false) ? "" : fileOperationErrorMessage[0], abort);
        TSBBoolean.assign(abort);
    }
}

/**
 * With the internal socket in use and data already waiting (a zero-wait check), lets FClient
 * process it.
 */
public final void processServerInitiatedData()
{
    if (FDoUseInternalSocket == true && FSocket.canReceive(0) == true)
    {
        FClient.dataAvailable();
    }
}

/**
 * The reply is copied into availableSpace by handleSftpAvailableSpace.
 */
public final void queryAvailableSpace(String path, TElSftpSpaceAvailableReply availableSpace)
{
    FSR.waitToWrite();
    try
    {
        FOpParams = availableSpace;
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FCurOp = TElSftpOperation.soExtension;
        FSFTPClient.queryAvailableSpaceSync(path);
    }
    finally
    {
        FSR.done();
    }
}

/**
 * The reply reaches homedir through the callback that receives a file-info object in FOpParams.
 */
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

/**
 * The reply is copied into statVFS by handleSftpStatVFS.
 */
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

/**
 * linkInfo is filled by the callback that delivers the reply while it sits in FOpParams.
 */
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

/**
 * Removes a single remote file by name under the lock.
 */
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

/**
 * Renames on the server; the upload and download modes use it to move an existing file aside.
 */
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

/**
 * Returns FOpStrParams after the lock is released; it holds whatever handleAbsolutePath last
 * stored, so without a reply it is an earlier result.
 */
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

    return FOpStrParams;
}

/**
 * Extended realpath with a control byte and extra path parts; the result is read the same way.
 */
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

/**
 * The reply reaches folder through the file-info callbacks.
 */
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

/**
 * Sends attributes by path; the upload methods use it to write file times.
 */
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

/**
 * Same as setKeepAliveTimeOut.
 */
public final void setKeepAlivePeriod(long value)
{
    this.setKeepAliveTimeOut(value);
}

/**
 * One value sets both the threshold and the timer interval; a positive value enables the timer,
 * and a value above Integer.MAX_VALUE wraps when cast for the interval.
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

/**
 * Ignores non-positive values and unchanged lengths, so restoring a saved length of 1 when it is
 * already 1 sends nothing to the engine.
 */
public final void setPipelineLength(int value)
{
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
    // Changes only while inactive, and only for positive values that differ from the current size.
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

/**
 * Text-mode seek on an open handle under the lock.
 */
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
 * Points the engine at the command tunnel and tries each server location in order: opens the
 * tunnel running it, pumps messages until handleSftpOpen fires or an error appears, opens the
 * engine on success, and stops at the first location that leaves the engine active or when
 * doTunnelOpenFailed returns false. An empty list does nothing.
 */
public final void tryOpenSFTPConnectionIndirectly()
{
    if (FSFTPServerExecutableLocations.getCount() > 0)
    {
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
                
                // State is reset per attempt, so an error from the previous location does not end
                // this wait.
                FErrorCode = 0;
                FOpened = false;
                FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
                FCmdTunnel.open(null);

                while (FOpened == false && FErrorCode == 0)
                {
                    if (this.doMessageLoop(false) == false)
                        throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);

                    if (FOpened == true || FErrorCode != 0)
                        break;
                }

                if (FOpened == true && FErrorCode == 0)
                {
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
 * Blocks until no keep-alive ping is running; returns at once when the event is already set.
 */
public final void waitKeepAliveComplete()
{
    FKeepInProgressEvent.waitOne();
}

    /**
     * Throws any Throwable, checked or not, without declaring it; the return type lets a caller
     * write throw rethrow$(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException can occur and the original
        // object is thrown as it is.
        throw (T) thrown;
    }
}
