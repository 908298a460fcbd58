package obnorix.SFTPClient;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

/**
 * Simplified SFTP client built on the SSH base client. Each operation records itself in FCurOp and
 * a result holder in FOpParams, and the handle* callbacks route replies into that holder.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient  {

    /**
     * The handle* callbacks check this operation's ordinal to decide whether a reply belongs to
     * the current call.
     */
    protected TElSftpOperation FCurOp;

    /**
     * Result holder supplied by the current operation. Callbacks fill it only when its runtime
     * type matches what they deliver.
     */
    protected Object FOpParams;
    protected String FOpStrParams;
    protected TSBSftpExtendedAttribute[] FSFTPExt;

    protected boolean FSecChannelActive;
    protected int FSecChannelError;
    protected String FSecChannelExitMessage;
    protected String FSecChannelExitSignal;
    protected int FSecChannelExitStatus;
    protected int FSecChannelLastActivityMoment;
    protected boolean FSecChannelRedirectStdErr;
    /**
     * Both stream buffers only grow, by concatenation in the data handlers below.
     */
    protected byte[] FSecChannelStdErrData;
    protected byte[] FSecChannelStdOutData;

    /**
     * Event wrappers are created up front, so checks such as the one on method.handler never meet
     * a null wrapper.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
    protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
    protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
    protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();

    protected TElSftpClient FSFTPClient;

    protected long FKeepAlive;

    protected boolean FPreserveExistingFileTimes;

    protected boolean FUseTruncateFlagOnUpload;

    protected boolean FTreatZeroSizeAsUndefined;

    protected TElStringList FSFTPServerExecutableLocations;

    /**
     * Retrieves a list of file names subject to mask.
     * The mask is either a "|"-separated list of file masks or an expression prefixed with "expr:".
     * @param path path on the SFTP server to be searched
     * @param mask mask to match file names with
     * @param CaseInsensive case handling flag passed on to the mask matching
     * @param TraverseDirectories true to enable directory traversal
     * @param FileNames result list of file names matching mask
     */
    public final void getFilenamesMatchingTheMask(String path, String mask, boolean CaseInsensive, boolean TraverseDirectories, TElStringList FileNames) {
        // Walks one directory and appends the full paths of matching regular files to FileNames,
        // recursing into subdirectories when TraverseDirectories is set. Matches from all levels
        // go into the same FileNames list.
        TElStringList m;
        String[] parts;
        boolean match;
        String Filepath;
        String FileMask;
        String tmp;
        byte[] Handle;
        int I = 0;
        ArrayList files;
        TElSftpFileInfo fi;
        TElStringTokenizer tok = null;
        TElBuiltinExpressionEvaluator ee = null;
        // FileMask is the directory prefix prepended to every listed name. It starts as path and
        // gains a trailing "/" if missing; an empty path stays empty.
        FileMask = path;
        if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
            // Keeps everything after the five-character "expr:" prefix. For "expr:FileSize>10" (16
            // chars) the count is 16-5 = 11, which is "FileSize>10".
            tmp = SBStrUtils.stringSubstring(mask, 6, ((mask == null) ? 0 : mask.length()) - 5);
            ee = new TElBuiltinExpressionEvaluator();
            ee.setExpression(tmp);
            m = null;
        } else if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
            // A "regex:" mask always throws, before any directory is opened.
            throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        } else {
            tok = new TElStringTokenizer();
            tok.setDelimiters("|");
            tok.setSourceString(mask);
            // Masks are OR-ed: "*.txt|*.log" yields two entries, and a name matching either one is
            // taken.
            m = tok.getAll();
            // An empty tmp selects list matching further down, so tmp must be non-empty only in
            // expression mode.
            tmp = "";
        }
        try {
            if (((path == null) ? 0 : path.length()) > 0 && path.charAt(((path == null) ? 0 : path.length()) - 1) != '/') {
                ArrayHelper.initStrings(parts = new String[1], 0);
                parts[0] = "";
                ArrayHelper.concat(parts, path, "/");
                FileMask = parts[0];
            }
            // The handle must be closed on every path; the finally further down does this even if
            // reading fails.
            Handle = this.openDirectory(FileMask);
            try {
                files = new ArrayList();
                try {
                    readDirectory(Handle, files);
                    Filepath = "";
                    for (I = 0; I <= files.getCount() - 1; I++) {
                        fi = (TElSftpFileInfo) files.getItem(I);
                        // Skipping "." and ".." keeps the recursion from revisiting the same
                        // directory or climbing to its parent.
                        if ((ArrayHelper.compare(fi.getName(), ".") == 0) || (ArrayHelper.compare(fi.getName(), "..") == 0)) {
                            continue;
                        }
                        if (fi.getAttributes().getDirectory()) {
                            if (!TraverseDirectories) {
                                continue;
                            }
                            ArrayHelper.initStrings(parts = new String[1], 0);
                            parts[0] = Filepath;
                            ArrayHelper.concat(parts, FileMask, fi.getName());
                            Filepath = parts[0];
                            // The recursive call gets a path without a trailing slash and adds one
                            // itself.
                            this.getFilenamesMatchingTheMask(Filepath, mask, CaseInsensive, TraverseDirectories, FileNames);
                            continue;
                        }
                        match = false;
                        if (!SBStrUtils.stringIsEmpty(tmp)) {
                            // Variables are cleared for each file, so a size or time from one file
                            // never carries over to the next file that lacks it.
                            ee.getVariables().clear();
                            ee.getVariables().add("CurrentTime", (EventSender) (Object) SBUtils.utcNow());
                            ee.getVariables().add("FileName", (EventSender) (Object) fi.getName());
                            // Only attributes the server reported become variables, so an
                            // expression may see FileSize, FileCTime or FileMTime undefined for
                            // some files.
                            if (fi.getAttributes().isAttributeIncluded(1)) {
                                // The long size is narrowed to int. Sizes above 2147483647 wrap;
                                // for example, 3221225472 becomes -1073741824.
                                ee.getVariables().add("FileSize", (EventSender) (Object) Integer.valueOf((int) ((TElSftpFileInfo) files.getItem(I)).getAttributes().getSize()));
                            }
                            if (fi.getAttributes().isAttributeIncluded(256)) {
                                ee.getVariables().add("FileCTime", (EventSender) (Object) fi.getAttributes().getCTime());
                            }
                            if (fi.getAttributes().isAttributeIncluded(128)) {
                                ee.getVariables().add("FileMTime", (EventSender) (Object) fi.getAttributes().getMTime());
                            }
                            // The expression must evaluate to a Boolean. A null result fails on
                            // unboxing, and any other type fails the cast.
                            match = (Boolean) ee.getResultValue();
                        } else {
                            if (SBStrUtils.stringIsEmpty("")) {
                                for (int i = 0; i <= m.getCount() - 1; ++i) {
                                    // The first matching mask ends the search for this file.
                                    if (SBStrUtils.filenameMatchesMask(fi.getName(), m.getString(i), CaseInsensive)) {
                                        match = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (match) {
                            ArrayHelper.initStrings(parts = new String[1], 0);
                            parts[0] = "";
                            ArrayHelper.concat(parts, FileMask, fi.getName());
                            // The reported name is the directory prefix plus the entry name, e.g.
                            // "/home/u/" + "a.txt".
                            FileNames.add(parts[0]);
                        }
                    }
                    // Entries are freed only after all matches have been copied into FileNames as
                    // strings.
                    for (int i = 0; i <= files.getCount() - 1; i++) {
                        ((TElSftpFileInfo) files.getItem(i)).Free();
                    }
                } finally {
                    // The list is released before the directory handle is closed by the outer
                    // finally.
                    SBUtils.freeAndNil(new Object[]{files});
                }
            } finally {
                this.closeHandle(Handle);
            }
        } finally {
            // In expression mode m is null and tok was never created; in list mode ee is null.
            SBUtils.freeAndNil(new Object[]{ee});
            SBUtils.freeAndNil(new Object[]{tok});
            SBUtils.freeAndNil(new Object[]{m});
            ArrayHelper.initStrings(parts = new String[1], 0);
            parts[0] = tmp;
            SBUtils.releaseString(parts);
            ArrayHelper.initStrings(parts = new String[1], 0);
            parts[0] = "";
            SBUtils.releaseString(parts);
        }
    }

    /**
     * Returns the keep-alive period.
     */
    public long getKeepAlivePeriod() {
        return this.FKeepAlive;
    }

    /**
     * Contains the error message reported by the last invoked method.
     */
    public final String getLastSyncComment() {
        // For error codes 601 and 603 the message comes from FClient. Every other code defers to
        // FSFTPClient, so both getters must keep the same case list.
        switch (FErrorCode) {
            case 601:
            case 603:
                return FClient.getErrorString();
            default:
                return FSFTPClient.getLastSyncComment();
        }
    }

    /**
     * Contains the error code reported by the last invoked method.
     */
    public final int getLastSyncError() {
        // Must mirror the switch in getLastSyncComment so the code and its message come from the
        // same source.
        switch (FErrorCode) {
            case 601:
            case 603:
                return FErrorCode;
            default:
                return FSFTPClient.getLastSyncError();
        }
    }

    /**
     * This property corresponds to the "newline" convention on the local system.
     */
    public final byte[] getLocalNewLineConvention() {
        return FSFTPClient.getLocalNewLineConvention();
    }

    /**
     * Specifies the "newline" convention used by the server.
     */
    public final byte[] getNewLineConvention() {
        return FSFTPClient.getNewLineConvention();
    }

    /**
     * Returns a copy of the OnBlockTransferPrepared event handler.
     */
    public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
        // The handler is returned as a deep copy; changing the returned object leaves the stored
        // handler unchanged.
        TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
        FOnBlockTransferPrepared.fpcDeepCopy(result);
        return result;
    }

    public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded() {
        TSBSftpFileNameChangeNeededEvent result = new TSBSftpFileNameChangeNeededEvent();
        FOnFileNameChangeNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnFileOperation event handler.
     */
    public TSBSftpFileOperationEvent getOnFileOperation() {
        TSBSftpFileOperationEvent result = new TSBSftpFileOperationEvent();
        FOnFileOperation.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnFileOperationResult event handler.
     */
    public TSBSftpFileOperationResultEvent getOnFileOperationResult() {
        TSBSftpFileOperationResultEvent result = new TSBSftpFileOperationResultEvent();
        FOnFileOperationResult.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnProgress event handler.
     */
    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnSecondaryChannelError event handler.
     */
    public TSBSftpSecondaryChannelErrorEvent getOnSecondaryChannelError() {
        TSBSftpSecondaryChannelErrorEvent result = new TSBSftpSecondaryChannelErrorEvent();
        FOnSecondaryChannelError.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnSecondaryChannelOpen event handler.
     */
    public TSBSftpSecondaryChannelEvent getOnSecondaryChannelOpen() {
        TSBSftpSecondaryChannelEvent result = new TSBSftpSecondaryChannelEvent();
        FOnSecondaryChannelOpen.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnSecondaryChannelPrepared event handler.
     */
    public TSBSftpSecondaryChannelEvent getOnSecondaryChannelPrepared() {
        TSBSftpSecondaryChannelEvent result = new TSBSftpSecondaryChannelEvent();
        FOnSecondaryChannelPrepared.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnTunnelOpenFailed event handler.
     */
    public TSBSftpTunnelOpenFailedEvent getOnTunnelOpenFailed() {
        TSBSftpTunnelOpenFailedEvent result = new TSBSftpTunnelOpenFailedEvent();
        FOnTunnelOpenFailed.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns the operation error handling mode of the underlying SFTP client.
     */
    public final TSBOperationErrorHandling getOperationErrorHandling() {
        TSBOperationErrorHandling result = TSBOperationErrorHandling.oehTryAllItems;
        return FSFTPClient.getOperationErrorHandling();
    }

    /**
     * The pipeline length of the underlying SFTP client.
     */
    public final int getPipelineLength() {
        return FSFTPClient.getPipelineLength();
    }

    /**
     * Whether the times of existing files are preserved.
     */
    public boolean getPreserveExistingFileTimes() {
        return FPreserveExistingFileTimes;
    }

    /**
     * Character set used by the server.
     */
    public final String getRemoteCharset() {
        return FSFTPClient.getRemoteCharset();
    }

    /**
     * Returns the SFTP extended attributes.
     */
    public TSBSftpExtendedAttribute[] getSFTPExt() {
        return FSFTPExt;
    }

    /**
     * Specifies the locations on the server where the SFTP server executable can reside.
     */
    public TElStringList getSFTPServerExecutableLocations() {
        return FSFTPServerExecutableLocations;
    }

    /**
     * A message sent along with the exit status.
     */
    public String getSecondaryChannelExitMessage() {
        return FSecChannelExitMessage;
    }

    /**
     * Name of the signal that caused the remote software to die.
     */
    public String getSecondaryChannelExitSignal() {
        return FSecChannelExitSignal;
    }

    /**
     * Exit status code received from the process executed by the server.
     */
    public int getSecondaryChannelExitStatus() {
        return FSecChannelExitStatus;
    }

    /**
     * Size of the SFTP buffer (in bytes).
     */
    public final int getSftpBufferSize() {
        return FSFTPClient.getSftpBufferSize();
    }

    /**
     * Controls the component's thread safety.
     */
    public final boolean getThreadSafe() {
        return this.fGetThreadSafe();
    }

    /**
     * Returns the number of bytes received by the component.
     */
    public final long getTotalBytesReceived() {
        return FClient.getTotalBytesReceived();
    }

    /**
     * Returns the number of bytes sent by the component.
     */
    public final long getTotalBytesSent() {
        return FClient.getTotalBytesSent();
    }

    public boolean getTreatZeroSizeAsUndefined() {
        return FTreatZeroSizeAsUndefined;
    }

    /**
     * Size of the upload block (in bytes).
     */
    public final int getUploadBlockSize() {
        return FSFTPClient.getUploadBlockSize();
    }

    public boolean getUseTruncateFlagOnUpload() {
        return FUseTruncateFlagOnUpload;
    }

    /**
     * Whether UTF-8 charset conventions should be always used instead of the default conventions.
     */
    public final boolean getUseUTF8() {
        return FSFTPClient.getUseUTF8();
    }

    /**
     * Whether UTF-8 charset conventions can be used even if the protocol V.3 is used.
     */
    public final boolean getUseUTF8OnV3() {
        return FSFTPClient.getUseUTF8OnV3();
    }

    /**
     * Version of the underlying SFTP client.
     */
    public final short getVersion() {
        return FSFTPClient.getVersion();
    }

    /**
     * Versions setting of the underlying SFTP client.
     */
    public final short getVersions() {
        return FSFTPClient.getVersions();
    }

    public final void handleAbsolutePath(EventSender sender, String path) {
        // Overwrites FOpStrParams regardless of the current operation. The last path reported
        // wins.
        FOpStrParams = path;
    }

    public final void handleAttributes(EventSender sender, TElSftpFileAttributes FAttrs) {
        // The reply is copied only when the current operation has ordinal 13 and the caller
        // supplied an attributes object. Otherwise it is dropped.
        if (FCurOp.fpcOrdinal() == 13) {
            if (FOpParams instanceof TElSftpFileAttributes) {
                FAttrs.copyTo((TElSftpFileAttributes) FOpParams);
            }
        }
    }

    public final void handleDirectoryListing(EventSender sender, TElSftpFileInfo[] FileList) {
        int I;
        // Works on a copy of the incoming array, so the server-side array is never indexed
        // directly.
        TElSftpFileInfo[] F = new TElSftpFileInfo[FileList != null ? FileList.length : 0];
        ArrayHelper.copyArray(FileList, F);
        // For ordinals 8 and 18 only the first entry is used. The listing is expected to hold at
        // least one entry.
        if ((FCurOp.fpcOrdinal() == 8) || (FCurOp.fpcOrdinal() == 18)) {
            if (FOpParams instanceof TElSftpFileInfo) {
                F[0].copyTo((TElSftpFileInfo) FOpParams);
                return;
            }
        }
        // Each entry is copied into a new object, so FOpParams owns its items. Several listing
        // replies for one operation accumulate in the same list.
        if (FCurOp.fpcOrdinal() == 7) {
            if (FOpParams instanceof ArrayList) {
                for (I = 0; I <= F.length - 1; I++) {
                    TElSftpFileInfo fi = new TElSftpFileInfo();
                    F[I].copyTo(fi);
                    ((ArrayList) FOpParams).add_2(fi);
                }
            }
        }
    }

    public final void handleSFTPError(EventSender sender, int errorCode, String errorText) {
        // This code decides, in getLastSyncError and getLastSyncComment, which component supplies
        // the last error.
        FErrorCode = errorCode;
    }

    public final void handleSecChannelTunnelClose(EventSender sender, TElSSHTunnelConnection tun) {
        FSecChannelActive = false;
        // Exit status, signal and message are captured only here, when the tunnel closes.
        FSecChannelExitStatus = tun.getExitStatus();
        FSecChannelExitSignal = tun.getExitSignal();
        FSecChannelExitMessage = tun.getExitMessage();
    }

    public final void handleSecChannelTunnelConnClose(EventSender sender, TSSHCloseType how) {
        FSecChannelActive = false;
    }

    public final void handleSecChannelTunnelConnData(EventSender sender, byte[] buffer) {
        // The tick count is truncated to int, keeping only its low 32 bits.
        FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
        // The old buffer is held before reassignment so it can be released after concatenation.
        byte[] tmp = FSecChannelStdOutData;
        FSecChannelStdOutData = SBUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
        byte[][] released = new byte[1][];
        ArrayHelper.initByteArrays(released, 0);
        released[0] = tmp;
        SBUtils.releaseArray(released);
    }

    public final void handleSecChannelTunnelConnError(EventSender sender, int errorCode) {
        FSecChannelActive = false;
        FSecChannelError = errorCode;
    }

    public final void handleSecChannelTunnelConnExtData(EventSender sender, byte[] buffer) {
        byte[] tmp;
        byte[][] released;
        FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
        // When stderr is redirected, extended data is merged into the stdout buffer in arrival
        // order.
        if (!FSecChannelRedirectStdErr) {
            tmp = FSecChannelStdErrData;
            FSecChannelStdErrData = SBUtils.sbConcatArrays(FSecChannelStdErrData, buffer);
            released = new byte[1][];
            ArrayHelper.initByteArrays(released, 0);
            released[0] = tmp;
            SBUtils.releaseArray(released);
        } else {
            tmp = FSecChannelStdOutData;
            FSecChannelStdOutData = SBUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
            released = new byte[1][];
            ArrayHelper.initByteArrays(released, 0);
            released[0] = tmp;
            SBUtils.releaseArray(released);
        }
    }

    public final void handleSecChannelTunnelError(EventSender sender, int errorCode, EventSender tunnel) {
        // The error handler runs before the channel is marked inactive and the error code stored.
        if (FOnSecondaryChannelError.method.handler != null) {
            FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel) tunnel, (int) errorCode);
        }
        FSecChannelActive = false;
        FSecChannelError = errorCode;
    }

    public final void handleSecChannelTunnelOpen(EventSender sender, TElSSHTunnelConnection conn) throws ClassNotFoundException {
        if (FOnSecondaryChannelOpen.method.handler != null) {
            // The open handler runs before the connection's data, error and close callbacks are
            // attached.
            FOnSecondaryChannelOpen.invoke(this, conn.getTunnel());
        }
        // Callbacks are bound by method name through reflection; renaming a handle* method breaks
        // this wiring at runtime. "[B" is the class name of byte[].
        conn.setOnData(new TSSHDataEvent(this, "handleSecChannelTunnelConnData", new Class[]{EventSender.class, Class.forName("[B")}));
        conn.setOnExtendedData(new TSSHDataEvent(this, "handleSecChannelTunnelConnExtData", new Class[]{EventSender.class, Class.forName("[B")}));
        conn.setOnError(new TSSHErrorEvent(this, "handleSecChannelTunnelConnError", new Class[]{EventSender.class, int.class}));
        conn.setOnClose(new TSSHChannelCloseEvent(this, "handleSecChannelTunnelConnClose", new Class[]{EventSender.class, TSSHCloseType.class}));
    }

    public final void handleSftpAvailableSpace(EventSender sender, TElSftpSpaceAvailableReply reply) {
        // The reply is copied only if the caller supplied a space-available object; otherwise it
        // is ignored.
        if (FOpParams instanceof TElSftpSpaceAvailableReply) {
            ((TElSftpSpaceAvailableReply) FOpParams).assign(reply);
        }
    }
}
