package obnorix.SFTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.BooleanAssignHelper;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SFTP.TSBSftpFileOperationEvent;
import obnorix.SFTP.TSBSftpFileOperationResultEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelEvent;
import obnorix.SFTP.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCommandSSHTunnel;

public class TElSimpleSFTPClient extends TElSSHBaseClient {

    protected long FCurrDownloadOffset;
    protected long FTotalUploadSize;
    protected long FCurrUploadOffset;
    protected long FTotalDownloadSize;
    protected long FCurrUploadDelta;
    protected boolean FOpened;
    protected TElSftpOperation FCurOp;
    protected Object FOpParams;
    protected String FOpStrParams;
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
    protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
    protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
    protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
    protected TElCommandSSHTunnel FCmdTunnel;
    protected boolean FSecChannelActive;
    protected int FSecChannelError;
    protected int FSecChannelExitStatus;
    protected String FSecChannelExitSignal;
    protected String FSecChannelExitMessage;
    protected byte[] FSecChannelStdErrData;
    protected byte[] FSecChannelStdOutData;
    protected boolean FSecChannelRedirectStdErr;
    protected TElSftpClient FSFTPClient;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    protected boolean FDownloading;
    protected boolean FUploading;
    protected boolean FASCIIMode;
    protected boolean FForceIndirectOpen;
    protected int FSecChannelLastActivityMoment;
    protected TElStream FDownloadStream;
    protected TElStream FExtendedResponseStream;
    protected TElSharedResource FSR;
    protected ManualResetEvent FKeepInProgressEvent;
    protected long FKeepAlive;
    protected TElTimer FKeepAliveTimer;
    protected boolean FAdjustFileTimes;
    protected boolean FPreserveExistingFileTimes;
    protected int FDefaultTransferBlock;
    protected boolean FUseTruncateFlagOnUpload;
    protected boolean FTreatZeroSizeAsUndefined;
    protected TSBSftpExtendedAttribute[] FSFTPExt;
    protected TElStringList FSFTPServerExecutableLocations;
    protected boolean FCopyEmptyDirs;
    protected boolean FDeleteFailedDownloads;
    protected boolean FWriteOpInProgress;

    static {
        fpc_init_typed_consts_helper();
    }

    public static final boolean elementBelongsToSubtree(UploadFilesNestedVars nestedVars, TElVFSEntryInformation obj, String path) {
        String fullName = obj.getFullName();
        // Entries of file type ordinal 2 get a trailing separator unless they already end with
        // either of the adapter's two separators. The directory named by path then also counts as
        // part of its own subtree.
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
        // Matches only when stringIndexOf reports position 1, so path must sit at the very start
        // of fullName. With 1-based counting, path "/data/" against "/data/a.txt" gives 1, and
        // against "/old/data/" gives 5.
        if (SBStrUtils.stringIndexOf(fullName, path) == 1) {
            return true;
        }
        return false;
    }

    public final void conditionallyCreateLocalDirectory(String dirName, TElCustomFileSystemAdapter fsAdapter, TSBBoolean done, TSBBoolean cancel) {
        String errMsg = null;
        int id = -1;
        boolean res = false;
        // Both flags are cleared first so the handler of doFileOperation decides alone. If it sets
        // done (it handled the step) or cancel, the directory is not made and no result event
        // fires.
        BooleanAssignHelper.assignBooleans(false, done,
                false, cancel);
        doFileOperation(TSBSftpFileOperation.sfoMakeDir,
                "", dirName, done, cancel);
        if (!(TSBBoolean.or(cancel, done))) {
            try {
                fsAdapter.directoryMake(dirName);
                res = true;
                id = 0;
                errMsg = "";
            } catch (Exception e) {
                id = -1;
                // With error handling of ordinal 1 the exception propagates to the caller.
                // Otherwise it is logged and turned into an error code and message for the result
                // event, unless defaultExceptionHandler asks for a rethrow.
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

            doFileOperationResult(TSBSftpFileOperation.sfoMakeDir,
                    "", dirName, res ? 0 : id, res ? "" : errMsg, cancel);
        }
    }

    public final void conditionallyCreateRemoteDirectory(String dirName, TSBBoolean done, TSBBoolean cancel) {
        String errMsg = null;
        int id = -1;
        boolean res = false;
        // Same contract as the local variant: the handler may claim or cancel the step before
        // createDirectoryPath runs.
        BooleanAssignHelper.assignBooleans(false, done,
                false, cancel);
        doFileOperation(TSBSftpFileOperation.sfoMakeDir,
                dirName, "", done, cancel);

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

    public final void doSendKeepAlive(DestructibleObject sender) {
        try {
            if ((FKeepInProgressEvent != null) && (getActive()) &&
                    ((SBDateUtils.tickDiff(FLastOpTick, (int) SBDateUtils.getTickCount()) & 0xffffffffL) >= FKeepAlive)) {
                // Waits at most 1 ms. If another keep-alive still holds the event, this tick is
                // skipped rather than queued.
                if (FKeepInProgressEvent.waitOne(1)) {
                    FKeepInProgressEvent.reset();
                    try {
                        // Asking for the absolute path of "." gives a request and response on an
                        // otherwise idle session.
                        requestAbsolutePath(".");
                    } finally {
                        // Set in finally so a failed request does not block every later
                        // keep-alive.
                        FKeepInProgressEvent.set();
                    }
                }
            }
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
        }
    }

    public final void downloadFile(String serverPath, String localPath) {
        downloadFile(serverPath, localPath, TSBFileTransferMode.ftmOverwrite);
    }

    public final void downloadFiles(String sourceMask, String destPath, String filter, TSBFileTransferMode downloadMode,
                                    TSBFileCopyMode copyMode, boolean vfsParams, TSBCaseConversion caseConversion, boolean copySubdirs) {
        try {
            recursiveDownloadFiles(sourceMask, destPath, filter, downloadMode, copyMode, vfsParams, caseConversion, copySubdirs);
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

    public final void downloadStream(String serverPath, TElStream outStream, TSBFileTransferMode transferMode) {
        downloadStream(serverPath, outStream, transferMode, -1);
    }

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

    public final void extensionCmd(String request, TElStream responseStream) {
        // Takes the shared resource for writing so the response stream and FOpParams cannot be
        // changed by a concurrent operation.
        FSR.waitToWrite();
        try {
            FExtendedResponseStream = responseStream;
            FOpParams = null;
            // Counts as activity, which resets the idle time that doSendKeepAlive measures.
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FSFTPClient.extensionCmdSync(request);
        } finally {
            // Cleared in finally so later extended replies are never written into a stream the
            // caller may already have released.
            FExtendedResponseStream = null;
            FSR.done();
        }
    }

    public final void getFilenamesMatchingTheMask(String path, String mask, boolean caseSensitive, boolean recursive, TElStringList filteredFiles) {
        try {
            String dirPath = path;
            String fileMask;
            TElStringList all;
            TElStringTokenizer tokens;
            TElBuiltinExpressionEvaluator evaluator;
            if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
                // Strips the five-character "expr:" prefix using 1-based positions. For example,
                // "expr:FileSize>0" (15 chars) becomes substring(6, 10), which is "FileSize>0".
                fileMask = SBStrUtils.stringSubstring(mask, 6, ((mask == null) ? 0 : mask.length()) - 5);
                evaluator = new TElBuiltinExpressionEvaluator();
                evaluator.setExpression(fileMask);
                all = null;
                tokens = null;
            } else {
                // "regex:" masks always fail here with EElSimpleSFTPClientError.
                if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError(
                            "Regular expressions in masks are not supported in this version of compiler / platform"
                    );
                }
                tokens = new TElStringTokenizer();
                // A plain mask may list several alternatives, such as "*.txt|*.log". A name is
                // kept when it matches any one of them.
                tokens.setDelimiters("|");
                tokens.setSourceString(mask);
                all = tokens.getAll();
                evaluator = null;
                fileMask = "";
            }
            try {
                // Ensures dirPath ends with "/" so names can be appended directly. An empty or
                // null path is left unchanged.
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
                            // Skipping "." and ".." keeps the recursive walk from revisiting the
                            // same or parent directory forever.
                            if (info.getName().equals(".") || info.getName().equals("..")) {
                                continue;
                            }
                            if (info.getAttributes().getDirectory()) {
                                // Directories are only descended into, never added to
                                // filteredFiles, whether or not they match the mask.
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
                            // An empty fileMask marks plain-mask mode. The expression branch sets
                            // fileMask to the text after "expr:".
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
                                // Variables are rebuilt for every entry so a value such as
                                // FileSize from the previous file cannot carry over to one that
                                // lacks it.
                                evaluator.getVariables().clear();
                                evaluator.getVariables().add("CurrentTime", (DestructibleObject) (Object) SBDateUtils.dateTimeUtcNow());
                                evaluator.getVariables().add("FileName", (DestructibleObject) (Object) info.getName());
                                // Each attribute variable is added only when the server reported
                                // that attribute for this entry.
                                if (info.getAttributes().isAttributeIncluded(1)) {
                                    evaluator.getVariables().add("FileSize",
                                            (DestructibleObject) (Object) Integer.valueOf((int) info.getAttributes().getSize()));
                                }
                                if (info.getAttributes().isAttributeIncluded(256)) {
                                    evaluator.getVariables().add("FileCTime",
                                            (DestructibleObject) (Object) info.getAttributes().getCTime());
                                }
                                if (info.getAttributes().isAttributeIncluded(128)) {
                                    evaluator.getVariables().add("FileMTime",
                                            (DestructibleObject) (Object) info.getAttributes().getMTime());
                                }
                                // The expression must evaluate to a Boolean; the cast fails for
                                // any other result type.
                                if (!(Boolean) evaluator.getResultValue()) {
                                    continue;
                                }
                            }
                            String[] strArr = new String[1];
                            ArrayHelper.initStrings(strArr, 0);
                            strArr[0] = "";
                            ArrayHelper.concat(dirPath, info.getName(), strArr);
                            // Results are full paths (dirPath plus name), so names from nested
                            // directories stay distinct.
                            filteredFiles.add(strArr[0]);
                        }
                        // The list does not own its items, so each TElSftpFileInfo is freed before
                        // the list itself.
                        int count = list.getCount();
                        for (int l = 0; l < count; l++) {
                            ((TElSftpFileInfo) list.getItem(l)).Free();
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[]{list});
                    }
                } finally {
                    // The remote directory handle is closed even when reading or matching throws.
                    closeHandle(handle);
                }
            } finally {
                // The evaluator or the tokenizer set is null, depending on the mode. All of them
                // are released here either way.
                SBUtils.freeAndNil(new Object[]{evaluator});
                SBUtils.freeAndNil(new Object[]{tokens});
                SBUtils.freeAndNil(new Object[]{all});
                SBUtils.releaseString(new String[]{fileMask});
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


}
