package obnorix.SFTPClient;

import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;

/**
 * Blocking SFTP client on top of the SSH base client. Each remote operation takes the FSR write
 * lock, stamps FLastOpTick and runs the synchronous call on FSFTPClient; results arrive through
 * FOpParams.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {

    protected TElSftpOperation FCurOp;

    protected Object FOpParams;

    protected boolean FOpened;

    protected int FSecChannelExitStatus;

    protected String FSecChannelExitSignal;

    protected String FSecChannelExitMessage;

    protected TElCommandSSHTunnel FCmdTunnel;

    protected TElSftpClient FSFTPClient;

    protected TElSharedResource FSR;

    /**
     * The handle is closed in the finally block, so it is released even when reading or filtering
     * throws. Entries are appended to items, which is not cleared first.
     */
    public final void listDirectory(String path, ArrayList items, String mask, boolean caseSensitive, boolean returnFiles, boolean returnDirectories, boolean returnRelativePaths) throws Exception {
        byte[] handle;
        if ((items == null)) {
            throw new Exception("Listing argument shouldn't be equal to null");
        }
        handle = openDirectory(path);
        try {
            // The same mask is passed as both the mask and the full mask.
            readDirectory(handle, items, mask, mask, caseSensitive, returnFiles, returnDirectories, returnRelativePaths, path);
        } finally {
            closeHandle(handle);
        }
    }

    public final void makeDirectory(String path, TElSftpFileAttributes attributes) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.makeDirectorySync(path, attributes);
        } finally {
            FSR.done();
        }
    }

    public final void makeTempFolder(TElSftpFileInfo sftpFileInfo) {
        FSR.waitToWrite();
        try {
            FOpParams = sftpFileInfo;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.makeTempFolderSync();
        } finally {
            FSR.done();
        }
    }

    @Override
    public void open() {
        // The steps run in order: license check, tunnel setup, socket, reset of error and exit
        // state, SSH open, wait for the SFTP tunnel, then the SFTP subsystem open. Every failure
        // path ends in an EElSimpleSFTPClientError.
        int ErrorCode;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet()) {
            if (!SBUtils.swSPackageIncluded(15)) {
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            }
        }
        // Only FTunnel gets the caller's tunnel list; the command tunnel is detached so it does
        // not open too.
        FCmdTunnel.setTunnelList(null);
        FTunnel.setTunnelList(FTunnelList);
        FSFTPClient.setTunnel(FTunnel);
        openSocket();
        FErrorCode = 0;
        // -1 marks "no exit status received yet" for the new session.
        FSecChannelExitStatus = -1;
        FSecChannelExitSignal = "";
        FSecChannelExitMessage = "";
        FClient.open();
        // Pumps messages until the SSH layer is active or an error code is set; a false return
        // from doMessageLoop means the user closed the connection.
        while (!FClient.getActive() && (FErrorCode == 0)) {
            if (!doMessageLoop(false))
                throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
        }
        if (FClient.getActive()) {
            while (!FOpened && (FErrorCode == 0)) {
                if (!doMessageLoop(false)) {
                    ErrorCode = FErrorCode;
                    throw new EElSimpleSFTPClientError(ErrorCode, "Connection failed due to error %d", new Object[] {
                    ErrorCode});
                }
                // This second check exits as soon as a message handler sets FOpened or FErrorCode.
                if (FOpened || (FErrorCode != 0))
                    break;
            }
            if (!FOpened) {
                // Error 102 on a live SSH connection leads to a fallback attempt. It runs only
                // when doTunnelOpenFailed returns true.
                if (FClient.getActive() && (FErrorCode == 102)) {
                    if (doTunnelOpenFailed(FTunnel))
                        tryOpenSFTPConnectionIndirectly();
                }
            } else {
                FSR.waitToWrite();
                try {
                    FSFTPClient.open();
                } finally {
                    FSR.done();
                }
            }
            // This check also covers the fallback path; if the subsystem is still inactive,
            // FErrorCode is reported.
            if (!FSFTPClient.getActive()) {
                ErrorCode = FErrorCode;
                throw new EElSimpleSFTPClientError(ErrorCode, "Connection failed due to error %d", new Object[] {
                ErrorCode});
            }
        }
        if (!FClient.getActive()) {
            ErrorCode = FErrorCode;
            throw new EElSimpleSFTPClientError(ErrorCode, "Connection error %d", new Object[] {
            ErrorCode});
        }
    }

    public final byte[] openDirectory(String path) {
        byte[] Result;
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.openDirectorySync(path);
        } finally {
            FSR.done();
        }
        return Result;
    }

    public final byte[] openFile(String fileName, int access, int fileAttrs, TElSftpFileAttributes sftpFileAttributes) {
        byte[] Result;
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.openFileSync(fileName, access, fileAttrs, sftpFileAttributes);
        } finally {
            FSR.done();
        }
        return Result;
    }

    public final byte[] openFile(String fileName, int fileAttrs, TElSftpFileAttributes sftpFileAttributes) {
        byte[] Result;
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.openFileSync(fileName, fileAttrs, sftpFileAttributes);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Unlike the other operations, this takes no FSR lock and does not update FLastOpTick.
     */
    public final TElSftpStream openStream(String fileName, int access) {
        TElSftpStream Result;
        Result = FSFTPClient.openStream(fileName, access);
        return Result;
    }

    /**
     * Out parameters are single-element arrays. The file-operation event runs first and may cancel
     * the deletion or handle it itself. The local delete runs only when neither happened.
     */
    public final void postTransferDeleteLocalFile(TElCustomFileSystemAdapter fileAdapter, String destDir, boolean[] ErrorIsHandled, boolean[] IsError, int[] ErrorNum, String[] ErrorMsg, TSBBoolean handled, TSBBoolean cancel) {
        int LMappedLastResult;
        doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", destDir, handled, cancel);
        if (!TSBBoolean.assign(cancel) && TSBBoolean.not(handled)) {
            IsError[0] = false;
            try {
                LMappedLastResult = fileAdapter.fileDelete(destDir);
                if (LMappedLastResult != 0) {
                    SBCustomFSAdapter.raiseVFSAdapterError(LMappedLastResult, destDir);
                }
            } catch (Exception e) {
                // An exception is rethrown only when the error-handling mode has ordinal 1 or the
                // default handler asks for it. Otherwise it is stored in the out parameters.
                if ((getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
                TElDumper LDumper = SBDumper.Dumper;
                if ((LDumper != null) && (LDumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteLocalFile", e);
                }
                IsError[0] = true;
                ErrorIsHandled[0] = true;
                ErrorMsg[0] = e.getMessage();
                if (!(e instanceof EObnoRixError)) {
                    // Exceptions that are not ObnoRix errors carry no code, so -1 is
                    // reported.
                    ErrorNum[0] = -1;
                } else {
                    ErrorNum[0] = ((EObnoRixError) e).getErrorCode();
                }
            }
            // cancel is reset before the result event, so only that event's handler decides the
            // final value.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            // The result event receives 0 and an empty message on success.
            doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", destDir, (!IsError[0]) ? 0 : ErrorNum[0], (!IsError[0]) ? "" : ErrorMsg[0], cancel);
            TSBBoolean.assign(cancel);
        }
    }

    /**
     * Same flow as the local variant. Here ErrorNum keeps its previous value when the exception is
     * not a ObnoRix error.
     */
    public final void postTransferDeleteRemoteFile(String srcFile, boolean[] ErrorIsHandled, boolean[] IsError, int[] ErrorNum, String[] ErrorMsg, TSBBoolean handled, TSBBoolean cancel) {
        doFileOperation(TSBSftpFileOperation.sfoDeleteFile, srcFile, "", handled, cancel);
        if (!TSBBoolean.assign(cancel) && TSBBoolean.not(handled)) {
            IsError[0] = false;
            try {
                removeFile(srcFile);
            } catch (Exception e) {
                if ((getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
                TElDumper LDumper = SBDumper.Dumper;
                if ((LDumper != null) && (LDumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteRemoteFile", e);
                }
                IsError[0] = true;
                ErrorIsHandled[0] = true;
                ErrorMsg[0] = e.getMessage();
                if (e instanceof EObnoRixError) {
                    ErrorNum[0] = ((EObnoRixError) e).getErrorCode();
                }
            }
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, srcFile, "", (!IsError[0]) ? 0 : ErrorNum[0], (!IsError[0]) ? "" : ErrorMsg[0], cancel);
            TSBBoolean.assign(cancel);
        }
    }

    public final void processServerInitiatedData() {
        // canReceive(0) only polls and never blocks. Nothing happens when an external socket is
        // used.
        if (FDoUseInternalSocket && FSocket.canReceive(0))
            FClient.dataAvailable();
    }

    public final void queryAvailableSpace(String path, TElSftpSpaceAvailableReply sftpSpaceAvailableReply) {
        FSR.waitToWrite();
        try {
            // The reply object is stored before the call, since the synchronous call fills it
            // through FOpParams during the request.
            FOpParams = sftpSpaceAvailableReply;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.queryAvailableSpaceSync(path);
        } finally {
            FSR.done();
        }
    }

    public final void queryHomeDirectory(String targetPath, TElSftpFileInfo info) {
        FSR.waitToWrite();
        try {
            FOpParams = info;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.queryHomeDirectorySync(targetPath);
        } finally {
            FSR.done();
        }
    }

    public final void queryStatVFS(String path, TElSftpStatVFSReply sftpStatVFSReply) {
        FSR.waitToWrite();
        try {
            FOpParams = sftpStatVFSReply;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.queryStatVFSSync(path);
        } finally {
            FSR.done();
        }
    }

    public final int read(byte[] handle, long offset, byte[] dataBuf, int dataBufOffset, int bytesToRead) {
        int Result;
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soRead;
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.readSync(handle, offset, dataBuf, dataBufOffset, bytesToRead);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Data goes into dataBuf[0] from index 0, so dataBuf[0] must hold at least dataSize bytes.
     */
    public final int read(byte[] handle, long offset, byte[][] dataBuf, int dataSize) {
        int Result;
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soRead;
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.readSync(handle, offset, dataBuf[0], 0, dataSize);
        } finally {
            FSR.done();
        }
        return Result;
    }

    public final void readDirectory(byte[] handle, ArrayList items) {
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soReadDirectory;
            // Entries accumulate in items through FOpParams while the loop calls readDirectorySync
            // until it returns false.
            FOpParams = items;
            FLastOpTick = (int)(SBUtils.getTickCount());
            while (FSFTPClient.readDirectorySync(handle)) {
            }
        } finally {
            FSR.done();
        }
    }

    public final void readDirectory(byte[] handle, ArrayList items, String mask, String fullMask, boolean caseSensitive, boolean returnFiles, boolean returnDirectories) {
        String LMaskExpr;
        boolean LMatched;
        ArrayList LTmpItems;
        TElStringTokenizer LMaskStrings;
        TElStringList LMaskList;
        TElBuiltinExpressionEvaluator LEval;
        TElSftpFileInfo LItem;
        int i;
        int ii;
        try {
            // "expr:" masks are evaluated as expressions, other masks are '|'-separated wildcard lists
            if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
                // Start is 1-based: for "expr:Size>0" (length 11) the call takes 6 characters from
                // position 6, giving "Size>0".
                LMaskExpr = SBStrUtils.stringSubstring(mask, 5 + 1, ( (mask == null) ? 0 : mask.length() ) - 5);
                LMaskStrings = null;
                LMaskList = null;
                LEval = new TElBuiltinExpressionEvaluator();
                LEval.setExpression(LMaskExpr);
            } else {
                LMaskExpr = "";
                if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
                }
                // Non-expression masks are split on '|', so "*.txt|*.log" yields two wildcards,
                // and an entry that matches any one of them is kept.
                LMaskStrings = new TElStringTokenizer();
                LMaskStrings.setDelimiters("|");
                LMaskStrings.setSourceString(mask);
                LMaskList = LMaskStrings.getAll();
                LEval = null;
            }
            try {
                LTmpItems = new ArrayList();
                try {
                    readDirectory(handle, LTmpItems);
                    for (i = 0; i < LTmpItems.getCount(); i++) {
                        LItem = (TElSftpFileInfo) LTmpItems.getItem(i);
                        // The type filter is applied first; entries of an unrequested kind are
                        // rejected without evaluating the mask.
                        if ((!LItem.getAttributes().getDirectory() && returnFiles) || (LItem.getAttributes().getDirectory() && returnDirectories)) {
                            if (!SBStrUtils.stringIsEmpty(LMaskExpr)) {
                                // Variables are cleared for each entry so values from the previous
                                // entry cannot leak into this one.
                                LEval.getVariables().clear();
                                LEval.getVariables().add("CurrentTime", (EventSender) (Object) SBUtils.utcNow());
                                LEval.getVariables().add("FileName", (EventSender) (Object) LItem.getName());
                                // Size and times are bound only when the server sent the
                                // attribute; for other entries these variables are absent.
                                if (LItem.getAttributes().isAttributeIncluded(1)) {
                                    LEval.getVariables().add("FileSize", (EventSender) (Object) Integer.valueOf((int) (LItem.getAttributes().getSize())));
                                }
                                if (LItem.getAttributes().isAttributeIncluded(256)) {
                                    LEval.getVariables().add("FileCTime", (EventSender) (Object) LItem.getAttributes().getCTime());
                                }
                                if (LItem.getAttributes().isAttributeIncluded(128)) {
                                    LEval.getVariables().add("FileMTime", (EventSender) (Object) LItem.getAttributes().getMTime());
                                }
                                // The expression must evaluate to a Boolean, or the cast throws.
                                LMatched = (Boolean) LEval.getResultValue();
                            } else {
                                LMatched = false;
                                if (SBStrUtils.stringIsEmpty("")) {
                                    for (ii = 0; ii < LMaskList.getCount(); ii++) {
                                        if (SBStrUtils.filenameMatchesMask(LItem.getName(), LMaskList.getString(ii), caseSensitive)) {
                                            LMatched = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            LMatched = false;
                        }

                        if (!LMatched) {
                            // Rejected entries are freed here. Accepted ones move to items, which
                            // then owns them, so freeing the temporary list does not affect them.
                            SBUtils.freeAndNil(new Object[] {LItem});
                        }

                        else {
                            items.add_2(LItem);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {LTmpItems});
                }
            } finally {
                // Cleanup runs even if listing or evaluation throws. Whichever of the evaluator or
                // the tokenizer was not created is still null.
                SBUtils.freeAndNil(new Object[] {LEval});
                SBUtils.freeAndNil(new Object[] {LMaskStrings});
                SBUtils.freeAndNil(new Object[] {LMaskList});
                String[] LExprRef = new String[1];
                ArrayHelper.initStrings(LExprRef, 0);
                LExprRef[0] = LMaskExpr;
                SBUtils.releaseString(LExprRef);
                String[] LEmptyRef = new String[1];
                ArrayHelper.initStrings(LEmptyRef, 0);
                LEmptyRef[0] = "";
                SBUtils.releaseString(LEmptyRef);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public final void readDirectory(byte[] handle, ArrayList items, String mask, boolean caseSensitive, boolean returnFiles, boolean returnDirectories) {
        readDirectory(handle, items, mask, mask, caseSensitive, returnFiles, returnDirectories);
    }

    public final void readSymLink(String linkPath, TElSftpFileInfo linkInfo) {
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soReadSymLink;
            FOpParams = linkInfo;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.readSymLinkSync(linkPath);
        } finally {
            FSR.done();
        }
    }

    public final void removeDirectory(String path) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.removeDirectorySync(path);
        } finally {
            FSR.done();
        }
    }

    public final void removeDirectory(String path, boolean recursive) {
        // An empty path is a no-op rather than an error.
        if ((((path == null) ? 0 : path.length()) == 0)) {
            return;
        }
        if (!recursive) {
            removeDirectory(path);
        } else {
            // A trailing '/' is added so child names can be appended directly, e.g. "/a" becomes
            // "/a/" and a child b becomes "/a/b".
            if (path.charAt(((path == null) ? 0 : path.length()) - 1) != '/') {
                String[] LPathRef = new String[1];
                ArrayHelper.initStrings(LPathRef, 0);
                LPathRef[0] = "";
                ArrayHelper.concatStrings(LPathRef, path, "/");
                path = LPathRef[0];
            }
            // Files are removed first. removeDirectorySubtree only descends into directories and
            // removes each one, so this step has to clear the files beforehand.
            removeFiles(path, "*", false, true);
            removeDirectorySubtree(path);
        }
    }

    /**
     * Depth-first: every subdirectory is removed before path itself. Each failure is swallowed
     * unless the error-handling mode or the default handler rethrows it, so a failing branch does
     * not stop its siblings.
     */
    public final void removeDirectorySubtree(String path) {
        try {
            SBUtils.emptyArray();
            try {
                byte[] handle = openDirectory(path);
                try {
                    ArrayList items = new ArrayList();
                    try {
                        readDirectory(handle, items);
                        for (int i = 0; i < items.getCount(); i++) {
                            // "." and ".." are skipped, since following them would recurse into
                            // the same or the parent directory.
                            if ((ArrayHelper.compareStrings(((TElSftpFileInfo) items.getItem(i)).getName(), ".") != 0) && (ArrayHelper.compareStrings(((TElSftpFileInfo) items.getItem(i)).getName(), "..") != 0) && ((TElSftpFileInfo) items.getItem(i)).getAttributes().getDirectory()) {
                                String Dir = "";
                                String[] LDirRef = new String[1];
                                ArrayHelper.initStrings(LDirRef, 0);
                                LDirRef[0] = Dir;
                                ArrayHelper.concatStrings(LDirRef, path, ((TElSftpFileInfo) items.getItem(i)).getName());
                                Dir = LDirRef[0];
                                // Each child path gets a trailing '/' so the recursive call can
                                // append names to it in the same way.
                                if ((( (Dir == null) ? 0 : Dir.length() ) > 0) && (Dir.charAt(((Dir == null) ? 0 : Dir.length()) - 1) != '/')) {
                                    String[] LSlashRef = new String[1];
                                    ArrayHelper.initStrings(LSlashRef, 0);
                                    LSlashRef[0] = Dir;
                                    ArrayHelper.concatStrings(LSlashRef, Dir, "/");
                                    Dir = LSlashRef[0];
                                }
                                removeDirectorySubtree(Dir);
                            }
                        }
                        // The listed entries belong to this method and are freed before the list.
                        for (int i = 0; i < items.getCount(); i++) {
                            ((TElSftpFileInfo) items.getItem(i)).Free();
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[] {items});
                    }
                } finally {
                    // The handle is closed before removeDirectory, so the directory is no longer
                    // held open when it is removed.
                    closeHandle(handle);
                }
                removeDirectory(path);
            } catch (Exception e) {
                if ((getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public final void removeFile(String path) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.removeFileSync(path);
        } finally {
            FSR.done();
        }
    }
}
