package obnorix.SFTPClient;
import runtime.ArrayHelper;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SSHClient.TElSSHBaseClient;

/**
 * Simple synchronous SFTP client on top of TElSSHBaseClient. Transfers go through FSFTPClient, and
 * each synchronous request is taken under the FSR write lock.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {
    protected TElSftpOperation FCurOp;
    protected long FCurrDownloadOffset;
    protected TElStream FDownloadStream;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected long FTotalDownloadSize;
    protected TElSftpClient FSFTPClient;
    protected boolean FDownloading;
    protected boolean FASCIIMode;
    protected TElStream FExtendedResponseStream;
    protected TElSharedResource FSR;
    protected boolean FAdjustFileTimes;
    protected int FDefaultTransferBlock;
    protected boolean FTreatZeroSizeAsUndefined;
    protected boolean FCopyEmptyDirs;
    protected boolean FDeleteFailedDownloads;

    /**
     * overwrite selects fcmCopyAndDeleteOnCompletion, otherwise fcmCopy. The call is then passed
     * on to the copy-mode overload.
     */
    public final void downloadFiles(String remoteFolder, String localFolder, String fileMask, TSBFileTransferMode transferMode, boolean mirror, TSBCaseConversion genCase, boolean includeFolderName, boolean overwrite) {
        TSBFileCopyMode v = TSBFileCopyMode.fcmCopy;
        if (overwrite) {
            v = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
        } else {
            v = TSBFileCopyMode.fcmCopy;
        }
        downloadFiles(remoteFolder, localFolder, fileMask, transferMode, v, mirror, genCase, includeFolderName);
    }

    public final void downloadStream(String remoteFile, TElStream stream, TSBFileTransferMode transferMode) {
        // An offset of -1 resumes from the current end of the stream; it matters only in resume
        // mode.
        this.downloadStream(remoteFile, stream, transferMode, -1);
    }

    /**
     * Downloads remoteFile into stream. The remote size is asked for first. It counts as known
     * only when the server returns it and it is above 0, or when FTreatZeroSizeAsUndefined is off.
     * With a known size, binary reads stop after that many bytes. With an unknown size, reads go
     * on until one returns 0 bytes.
     */
    public final void downloadStream(String remoteFile, TElStream stream, TSBFileTransferMode transferMode, long resumeOffset) {
        long totalSize = -1;
        boolean clampRead = false;
        {
            long origRead = 0;
            long blocksize = 0;
            boolean fetchAfterResume = false;
            boolean cachedBlockAdjust = false;
            int cachedPipeline = 0;
            byte[] fileHandle = null;
            boolean decodedAscii = false;
            {
                TSBBoolean cancel0 = new TSBBoolean();
                SBUtils.emptyArray();
                try {
                    TElSftpFileAttributes info0 = new TElSftpFileAttributes();
                    try {
                        // flag 1 asks for the file size
                        info0.setIncludedAttributes(1);
                        requestAttributes(remoteFile, true, info0);
                        if ((info0.getIncludedAttributes() & 1) == 1) {
                            // With FTreatZeroSizeAsUndefined set, a reported size of 0 is handled
                            // as unknown, so the file is read until a zero-length read instead of
                            // being skipped.
                            if ((info0.getSize() > 0) || !FTreatZeroSizeAsUndefined) {
                                totalSize = info0.getSize();
                                clampRead = true;
                            }
                        }
                    } finally {
                        Object[] os = {info0};
                        SBUtils.freeAndNil(os);
                    }
                } catch (Exception ignore) {
                    if (SBBaseClasses.defaultExceptionHandler(ignore)) {
                        throw ignore;
                    }
                }
                if (!clampRead) {
                    FTotalDownloadSize = -1;
                } else {
                    FTotalDownloadSize = totalSize;
                }
                FErrorCode = 0;
                if (!FASCIIMode) {
                    decodedAscii = false;
                } else {
                    decodedAscii = true;
                }
                {
                    // 64 is the text-mode flag passed to openFile
                    int v = 0;
                    if (!decodedAscii) {
                        v = 0;
                    } else {
                        v = 64;
                    }
                    // transfer mode ordinal 3 resumes, ordinal 2 appends
                    if ((transferMode.fpcOrdinal() == 3) && (v != 0)) {
                        throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
                    }
                    long curOff = 0;
                    if (transferMode.fpcOrdinal() != 2) {
                        if (transferMode.fpcOrdinal() == 3) {
                            if (resumeOffset == -1) {
                                // With no explicit offset, the resume point is the current stream
                                // length. For example, a 1000-byte partial stream resumes at
                                // remote offset 1000.
                                curOff = stream.getLength();
                            } else {
                                curOff = resumeOffset;
                            }
                            // An offset past the end of the stream is rejected. An offset equal to
                            // the length is allowed.
                            if (stream.getLength() < curOff) {
                                throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) curOff);
                            }
                            if (resumeOffset == -1) {
                                stream.seek(0, TSBSeekOrigin.soFromEnd);
                            } else {
                                stream.seek(resumeOffset, TSBSeekOrigin.soFromBeginning);
                            }
                            // When the known remote size is at or below the resume point, nothing
                            // is left to fetch. The remote file is then never opened and no
                            // progress is reported.
                            if ((clampRead) && (totalSize <= curOff)) {
                                fetchAfterResume = false;
                            } else {
                                fetchAfterResume = true;
                            }
                        } else {
                            curOff = 0;
                            fetchAfterResume = true;
                        }
                    } else {
                        // Append mode moves the local stream to its end but reads the remote file
                        // from offset 0, so the whole remote file follows the existing content.
                        stream.seek(0, TSBSeekOrigin.soFromEnd);
                        curOff = 0;
                        fetchAfterResume = true;
                    }
                    if (fetchAfterResume) {
                        fileHandle = openFile(remoteFile, 1 | v, null);
                        // Binary reads of a known size keep the caller's pipeline settings. Every
                        // other case forces one request in flight and turns off block
                        // auto-adjustment. The finally block restores them under the same
                        // condition.
                        if ((!FASCIIMode) && (clampRead)) {
                            cachedPipeline = 1;
                            cachedBlockAdjust = getAutoAdjustTransferBlock();
                        } else {
                            cachedPipeline = getPipelineLength();
                            cachedBlockAdjust = getAutoAdjustTransferBlock();
                            setPipelineLength(1);
                            setAutoAdjustTransferBlock(false);
                        }
                        try {
                            FDownloading = true;
                            FDownloadStream = stream;
                            FCurrDownloadOffset = curOff;
                            // An empty handle ends the call here. The finally block still clears
                            // FDownloading and may close the handle.
                            if ((fileHandle != null ? fileHandle.length : 0) == 0) {
                                return;
                            }
                            // The cancel flag is reset before the initial progress call. A cancel
                            // at this point raises before any data is read.
                            TSBBoolean.assign(false).fpcDeepCopy(cancel0);
                            doProgress(FTotalDownloadSize, 0, cancel0);
                            if (TSBBoolean.assign(cancel0)) {
                                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                            }
                            FCurOp = TElSftpOperation.soRead;
                            // The text-mode loop advances by the count the client reports as
                            // actually read, not by the return value. It stops only when a read
                            // returns 0.
                            if (v == 64) {
                                {
                                    long blocksRemaining = totalSize;
                                    while (true) {
                                        if (FDefaultTransferBlock != 0) {
                                            blocksize = FDefaultTransferBlock;
                                        } else {
                                            // Without a default block, text reads ask for at most
                                            // 64 * 512 = 32768 bytes.
                                            blocksize = SBUtils.min(blocksRemaining, 64 * 512);
                                        }
                                        // The lock is held for one block at a time and released
                                        // between blocks, not for the whole download.
                                        FSR.waitToWrite();
                                        try {
                                            FCurOp = TElSftpOperation.soRead;
                                            origRead = FSFTPClient.readSync(fileHandle, curOff, null, 0, (int) blocksize);
                                        } finally {
                                            FSR.done();
                                        }
                                        curOff += FSFTPClient.getLastReadCount();
                                        blocksRemaining -= FSFTPClient.getLastReadCount();
                                        FCurrDownloadOffset = curOff;
                                        if (origRead == 0) {
                                            break;
                                        }
                                    }
                                    return;
                                }
                            }
                            if (!clampRead) {
                                while (true) {
                                    if (FDefaultTransferBlock != 0) {
                                        blocksize = FDefaultTransferBlock;
                                    } else {
                                        blocksize = SBUtils.min(totalSize, 65535L);
                                    }
                                    FSR.waitToWrite();
                                    try {
                                        FCurOp = TElSftpOperation.soRead;
                                        origRead = FSFTPClient.readSync(fileHandle, curOff, null, 0, (int) blocksize);
                                    } finally {
                                        FSR.done();
                                    }
                                    curOff += origRead;
                                    FCurrDownloadOffset = curOff;
                                    if (origRead == 0) {
                                        break;
                                    }
                                }
                                return;
                            }
                            // With a known size, the offset and the remaining count move by the
                            // requested block, not by the bytes returned. With
                            // FDefaultTransferBlock set, the last request can go past the end. For
                            // example, 100000 bytes in 65536-byte blocks takes two reads and
                            // leaves totalSize at -31072, which ends the loop.
                            while (true) {
                                if (!(totalSize > 0)) break;
                                if (FDefaultTransferBlock != 0) {
                                    blocksize = FDefaultTransferBlock;
                                } else {
                                    // Without a default block, each request is capped at 2048 * 64
                                    // * 256 = 33554432 bytes.
                                    blocksize = SBUtils.min(totalSize, 2048 * 64 * 256);
                                }
                                FSR.waitToWrite();
                                try {
                                    FCurOp = TElSftpOperation.soRead;
                                    FSFTPClient.readSync(fileHandle, curOff, null, 0, (int) blocksize);
                                } finally {
                                    FSR.done();
                                }
                                curOff += blocksize;
                                totalSize -= blocksize;
                                FCurrDownloadOffset = curOff;
                            }
                        } finally {
                            FDownloading = false;
                            if (FASCIIMode || !clampRead) {
                                setPipelineLength(cachedPipeline);
                                setAutoAdjustTransferBlock(cachedBlockAdjust);
                            }
                            // The remote handle is closed only while the client is active and,
                            // when the internal socket is used, only when its state is 4.
                            if (getActive() && ((!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4))))) {
                                closeHandle(fileHandle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With fallbackMode off, this is a plain overwrite download. With it on, no size is queried.
     * It reads from offset 0 with pipeline length 1 and auto-adjust off until a zero-length read,
     * and always restores both settings.
     */
    public final void downloadStream(String remoteFile, TElStream stream, boolean fallbackMode) {
        long origRead = 0;
        long resumeOffset = 0;
        boolean cachedBlockAdjust = false;
        int cachedPipeline = 0;
        byte[] fileHandle = null;
        {
            TSBBoolean cancel = new TSBBoolean();
            SBUtils.emptyArray();
            if (!fallbackMode) {
                downloadStream(remoteFile, stream, TSBFileTransferMode.ftmOverwrite, -1);
            } else {
                FTotalDownloadSize = -1;
                FErrorCode = 0;
                {
                    // 64 is the text-mode flag passed to openFile
                    int v = 0;
                    if (!FASCIIMode) {
                        v = 0;
                    } else {
                        v = 64;
                    }
                    // Text mode only changes the open flags and the read loop; resume and append
                    // do not apply here.
                    fileHandle = openFile(remoteFile, 1 | v, null);
                    cachedPipeline = getPipelineLength();
                    cachedBlockAdjust = getAutoAdjustTransferBlock();
                    setPipelineLength(1);
                    setAutoAdjustTransferBlock(false);
                    {
                        long blocksize = 0;
                        try {
                            FDownloading = true;
                            FDownloadStream = stream;
                            FCurrDownloadOffset = resumeOffset;
                            if ((fileHandle != null ? fileHandle.length : 0) == 0) {
                                return;
                            }
                            TSBBoolean.assign(false).fpcDeepCopy(cancel);
                            doProgress(FTotalDownloadSize, 0, cancel);
                            if (TSBBoolean.assign(cancel)) {
                                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                            }
                            FCurOp = TElSftpOperation.soRead;
                            if (v == 64) {
                                {
                                    long blocksRemaining = -1;
                                    while (true) {
                                        if (FDefaultTransferBlock != 0) {
                                            blocksize = SBUtils.min(blocksRemaining, FDefaultTransferBlock);
                                        } else {
                                            blocksize = SBUtils.min(blocksRemaining, 64 * 512);
                                        }
                                        FSR.waitToWrite();
                                        try {
                                            FCurOp = TElSftpOperation.soRead;
                                            origRead = FSFTPClient.readSync(fileHandle, resumeOffset, null, 0, (int) blocksize);
                                        } finally {
                                            FSR.done();
                                        }
                                        resumeOffset += FSFTPClient.getLastReadCount();
                                        blocksRemaining -= FSFTPClient.getLastReadCount();
                                        FCurrDownloadOffset = resumeOffset;
                                        if (origRead == 0) {
                                            break;
                                        }
                                    }
                                    return;
                                }
                            }
                            while (true) {
                                if (FDefaultTransferBlock != 0) {
                                    blocksize = FDefaultTransferBlock;
                                } else {
                                    // Without a default block, binary fallback reads use
                                    // 65535-byte requests.
                                    blocksize = 65535L;
                                }
                                FSR.waitToWrite();
                                try {
                                    FCurOp = TElSftpOperation.soRead;
                                    origRead = FSFTPClient.readSync(fileHandle, resumeOffset, null, 0, (int) blocksize);
                                } finally {
                                    FSR.done();
                                }
                                resumeOffset += origRead;
                                FCurrDownloadOffset = resumeOffset;
                                if (origRead == 0) {
                                    break;
                                }
                            }
                        } finally {
                            FDownloading = false;
                            setPipelineLength(cachedPipeline);
                            setAutoAdjustTransferBlock(cachedBlockAdjust);
                            if (getActive() && ((!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4))))) {
                                closeHandle(fileHandle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the command and asks for its result. The extra buffer filled through the reference slot
     * is released, and only the returned bytes reach the caller.
     */
    public final byte[] executeSSHCommand(String commandText) {
        byte[] commandResult = null;
        byte[] result = new byte[0];
        {
            byte[][] reference = new byte[1][];
            ArrayHelper.clearSlot(reference, 0);
            reference[0] = result;
            commandResult = internalExecuteCommand(commandText, reference, true);
            result = reference[0];
            byte[][] helperRelease0 = new byte[1][];
            ArrayHelper.clearSlot(helperRelease0, 0);
            helperRelease0[0] = result;
            SBUtils.releaseArray(helperRelease0);
        }
        return commandResult;
    }

    /**
     * Same as the one-argument form, but wantResult is passed through to the command runner.
     */
    public final byte[] executeSSHCommand(String commandText, boolean wantResult) {
        byte[] commandResult = null;
        byte[] result = new byte[0];
        {
            byte[][] reference = new byte[1][];
            ArrayHelper.clearSlot(reference, 0);
            reference[0] = result;
            commandResult = internalExecuteCommand(commandText, reference, wantResult);
            result = reference[0];
            byte[][] helperRelease0 = new byte[1][];
            ArrayHelper.clearSlot(helperRelease0, 0);
            helperRelease0[0] = result;
            SBUtils.releaseArray(helperRelease0);
        }
        return commandResult;
    }

    /**
     * result must have at least one slot. Its first entry goes in, and is replaced by whatever the
     * command runner leaves there. wantResult is always false on this path.
     */
    public final byte[] executeSSHCommand(String commandText, byte[][] result) {
        byte[] commandResult = null;
        {
            byte[][] reference = new byte[1][];
            ArrayHelper.clearSlot(reference, 0);
            reference[0] = result[0];
            commandResult = this.internalExecuteCommand(commandText, reference, false);
            result[0] = reference[0];
        }
        return commandResult;
    }

    /**
     * The response stream is attached only for this synchronous call, under the lock. The finally
     * block detaches it even when the call throws.
     */
    public final void extensionCmd(String extName, TElStream response) {
        FSR.waitToWrite();
        try {
            FExtendedResponseStream = response;
            // Records when the operation started; the tick count is narrowed to int.
            FLastOpTick = (int) obnorix.Base.SBUtils.getTickCount();
            FSFTPClient.extensionCmdSync(extName);
        } finally {
            FExtendedResponseStream = null;
            FSR.done();
        }
    }

    public final void extensionCmd(String extName, byte[] data, TElStream response) {
        FSR.waitToWrite();
        try {
            FExtendedResponseStream = response;
            FLastOpTick = (int) obnorix.Base.SBUtils.getTickCount();
            FSFTPClient.extensionCmdSync(extName, data);
        } finally {
            FExtendedResponseStream = null;
            FSR.done();
        }
    }

    /**
     * Thread safety is the enabled flag of FSR; when it is off, waitToWrite/done are left to FSR
     * to handle.
     */
    public final boolean fGetThreadSafe() {
        return FSR.getEnabled();
    }

    public final void fSetThreadSafe(boolean value) {
        FSR.setEnabled(value);
    }

    /**
     * Returns true when the attributes request succeeds. SFTP status 2 gives false and is logged
     * at debug level when a dumper is active. Any other SFTP error is rethrown.
     */
    public final boolean fileExists(String remotePath) {
        boolean fileExistsResult = false;
        try {
            TElSftpFileAttributes info = new TElSftpFileAttributes();
            try {
                info.setIncludedAttributes(1);
                requestAttributes(remotePath, true, info);
            } finally {
                Object[] os = {info};
                SBUtils.freeAndNil(os);
            }
            fileExistsResult = true;
        } catch (EElSFTPError e) {
            // status 2: no such file
            if (e.getErrorCode() != 2) {
                throw e;
            }
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
                        "TElSimpleSFTPClient", "FileExists", e);
            }
        }
        return fileExistsResult;
    }

    /**
     * Passed straight to the synchronous client call for the given handle.
     */
    public final void finalizeTextWrite(byte[] handle) {
        FSFTPClient.finalizeTextWriteSync(handle);
    }

    public boolean getASCIIMode() {
        return FASCIIMode;
    }

    @Override
    public boolean getActive() {
        // Reports false while FSFTPClient has not been created.
        TElSftpClient client = FSFTPClient;
        return ((client != null) && client.getActive());
    }

    public boolean getAdjustFileTimes() {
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

    public boolean getCopyEmptyDirs() {
        return FCopyEmptyDirs;
    }

    public int getDefaultTransferBlock() {
        return FDefaultTransferBlock;
    }

    public boolean getDeleteFailedDownloads() {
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
     * Maps the algorithm codes listed below to digest names. Any other code raises error 120840.
     */
    public final String getFileHashAlgorithmString(int alg) {
        String hashAlgorithmString = "";
        {
            switch (alg) {
                case 28929:
                    {
                        hashAlgorithmString = "sha1";
                        break;
                    }
                case 28930:
                    {
                        hashAlgorithmString = "md5";
                        break;
                    }
                case 28932:
                    {
                        hashAlgorithmString = "sha256";
                        break;
                    }
                case 28933:
                    {
                        hashAlgorithmString = "sha384";
                        break;
                    }
                case 28934:
                    {
                        hashAlgorithmString = "sha512";
                        break;
                    }
                case 28935:
                    {
                        hashAlgorithmString = "sha224";
                        break;
                    }
                case 28937:
                    {
                        hashAlgorithmString = "crc32";
                        break;
                    }
                default:
                    {
                        throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
                    }
            }
        }
        return hashAlgorithmString;
    }

    /**
     * Returns the size exactly as the server reports it, 0 included, or -1 when the file does not
     * exist (status 2). Other SFTP errors are rethrown.
     */
    public final long getFileSize(String remotePath) {
        long fileSizeResult = 0;
        try {
            TElSftpFileAttributes info = new TElSftpFileAttributes();
            try {
                info.setIncludedAttributes(1);
                requestAttributes(remotePath, true, info);
                fileSizeResult = info.getSize();
            } finally {
                Object[] os = {info};
                SBUtils.freeAndNil(os);
            }
        } catch (EElSFTPError e) {
            // status 2: no such file
            if (e.getErrorCode() != 2) {
                throw e;
            }
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
                        "TElSimpleSFTPClient", "GetFileSize", e);
            }
            fileSizeResult = -1;
        }
        return fileSizeResult;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }
}
