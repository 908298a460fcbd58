package obnorix.SFTPClient;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

public class TElSimpleSFTPClient extends TElSSHBaseClient {
    protected TElSftpOperation FCurOp;
    protected long FCurrDownloadOffset;
    protected long FCurrUploadDelta;
    protected long FCurrUploadOffset;
    protected TElStream FDownloadStream;
    protected Object FOpParams;
    protected boolean FOpened;
    protected boolean FSecChannelActive;
    protected int FSecChannelError;
    protected String FSecChannelExitMessage;
    protected String FSecChannelExitSignal;
    protected int FSecChannelExitStatus;
    protected int FSecChannelLastActivityMoment;
    protected boolean FSecChannelRedirectStdErr;
    protected byte[] FSecChannelStdErrData;
    protected byte[] FSecChannelStdOutData;
    protected long FTotalDownloadSize;
    protected long FTotalUploadSize;
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
    protected boolean FDownloading;
    protected boolean FUploading;
    protected boolean FASCIIMode;
    protected TElStream FExtendedResponseStream;
    protected int FDefaultTransferBlock;
    protected boolean FUseTruncateFlagOnUpload;
    public final void handleSftpBlockTransferPrepared(EventSender EventSender, long aSeqNumber, long aSize, TSBSftpTransferDirection aDirection, boolean aResume, TSBInteger aDesiredBlockSize, TSBInteger aDesiredTransferSize) {
        TSBSftpBlockTransferPreparedEvent oTemp1 = FOnBlockTransferPrepared;
        if (oTemp1.method.handler != null) {
            oTemp1.invoke(this, aSeqNumber, aSize, aDirection, aResume, aDesiredBlockSize, aDesiredTransferSize);
        }
    }

    public final void handleSftpClose(EventSender EventSender) {
        FOpened = false;
    }

    public final void handleSftpData(EventSender EventSender, byte[] data) {
        byte[] oTemp1;
        switch (FCurOp.fpcOrdinal()) {
            case 6: {
                if (FDownloading && (FDownloadStream != null)) {
                    FDownloadStream.write(data, 0, data != null ? data.length : 0);
                } else {
                    oTemp1 = FDataBuf;
                    // The whole reply is copied into FDataBuf, so FDataBuf must be at least
                    // data.length long. A missing or empty FDataBuf, or one that is the same array
                    // as data, is left untouched.
                    if ((oTemp1 != data) && ((oTemp1 != null ? oTemp1.length : 0 - 0) > 0)) {
                        SBUtils.sbMove(data, 0, FDataBuf, 0, (data != null ? data.length : 0 - 0));
                    }
                }
                break;
            }
        }
    }

    public final void handleSftpExtendedReply(EventSender EventSender, byte[] data) {
        if (FExtendedResponseStream != null) {
            FExtendedResponseStream.write(data, 0, data != null ? data.length : 0);
        }
    }

    public final void handleSftpFileHash(EventSender EventSender, TElSftpCheckFileReply aReply, TSBBoolean aCancel) {
        // The reply is stored only when the caller put a TElSftpCheckFileReply in FOpParams. The
        // hash request is never cancelled here.
        if (FOpParams instanceof TElSftpCheckFileReply) {
            ((TElSftpCheckFileReply) (FOpParams)).assign(aReply);
        }
        (TSBBoolean.assign(false)).fpcDeepCopy(aCancel);
    }

    public final boolean handleSftpMessageLoop() {
        boolean
                result;
        result = doMessageLoop(false);
        return result;
    }

    public final void handleSftpName(EventSender EventSender, TElSftpFileInfo fileInfo) {
        // File info is copied only into a TElSftpFileInfo placed in FOpParams. Otherwise it is
        // dropped.
        if (FOpParams instanceof TElSftpFileInfo) {
            fileInfo.copyTo((TElSftpFileInfo) (FOpParams));
        }
    }

    public final void handleSftpOpen(EventSender EventSender) {
        FOpened = true;
    }

    public final void handleSftpProgress(EventSender EventSender, long total, long processed, TSBBoolean cancel) {
        if (!FUploading) {
            if (FDownloading) {
                // Per-request figures are rebased onto the whole transfer, adding the offset
                // already covered. For example, a resumed upload at offset 1000 with 200 processed
                // reports 1200.
                total = FTotalDownloadSize;
                processed = processed + FCurrDownloadOffset;
            }
        } else {
            total = FTotalUploadSize;
            processed = processed + (FCurrUploadOffset + FCurrUploadDelta);
        }
        // A known total never trails progress. For example, total 100 with 130 processed is
        // reported as 130/130. A negative total is passed through unchanged.
        if ((total < processed) && (total >= 0)) {
            total = processed;
        }
        // Without a progress handler the operation is never cancelled.
        if (FOnProgress.method.handler == null) {
            (TSBBoolean.assign(false)).fpcDeepCopy(cancel);
        } else {
            FOnProgress.invoke(this, total, processed, cancel);
        }
    }

    public final void handleSftpStatVFS(EventSender EventSender, TElSftpStatVFSReply aReply) {
        if (FOpParams instanceof TElSftpStatVFSReply) {
            ((TElSftpStatVFSReply) (FOpParams)).assign(aReply);
        }
    }

    /**
     * Runs aCommand on a secondary channel and returns its stdout, returning stderr through the
     * one-element array aStdErr. Exit status, signal and message are reset first, so stale values
     * from an earlier command are not reported.
     */
    public final byte[] internalExecuteCommand(String aCommand, byte[][] aStdErr, boolean undefinedIfError) {
        byte[] result;
        TElCommandSSHTunnel tun;
        result = SBUtils.emptyArray();
        aStdErr[0] = SBUtils.emptyArray();
        FSecChannelExitStatus = -1;
        FSecChannelExitSignal = "";
        FSecChannelExitMessage = "";
        tun = new TElCommandSSHTunnel();
        try {
            tun.setTunnelList(FTunnelList);
            tun.setRequestTerminal(false);
            tun.setCommand(aCommand);
            if (FOnSecondaryChannelPrepared.method.handler != null) {
                FOnSecondaryChannelPrepared.invoke(this, tun);
            }
            // These handlers are set after the secondary-channel event has run, so they replace
            // any OnOpen, OnClose or OnError the event handler assigned to the tunnel.
            tun.setOnOpen(new TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
            tun.setOnClose(new TTunnelEvent(this, "handleSecChannelTunnelClose", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
            tun.setOnError(new TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class[]{EventSender.class, int.class, EventSender.class}));
            FSecChannelActive = true;
            FSecChannelError = 0;
            FSecChannelRedirectStdErr = undefinedIfError;
            FSecChannelStdOutData = SBUtils.emptyArray();
            FSecChannelStdErrData = SBUtils.emptyArray();
            tun.open(tun);
            FSecChannelLastActivityMoment = (int) (SBUtils.getTickCount());
            while (FSecChannelActive) {
                // A false result from the message loop is reported as a user-closed connection and
                // ends the command with an error.
                if (!doMessageLoop(false)) {
                    throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
                }
                int idle = SBUtils.tickDiff(FSecChannelLastActivityMoment, (int) (SBUtils.getTickCount()));
                // tick counts are compared as unsigned values
                if ((FCommandTimeout > 0) && ((FCommandTimeout ^ 0x80000000) < (idle ^ 0x80000000))) {
                    break;
                }
                // Polling backs off with idle time: up to 1000 ticks it only yields, up to 4000 it
                // sleeps 50, and beyond that it sleeps 500.
                if ((idle ^ 0x80000000) <= (4000 ^ 0x80000000)) {
                    if ((idle ^ 0x80000000) <= (1000 ^ 0x80000000)) {
                        SBThreading.sleep(0);
                    } else {
                        SBThreading.sleep(50);
                    }
                } else {
                    SBThreading.sleep(500);
                }
            }
            // Output is copied out before the error check, so aStdErr[0] holds the gathered stderr
            // even when the tunnel error below is thrown.
            result = FSecChannelStdOutData;
            aStdErr[0] = FSecChannelStdErrData;
            if (FSecChannelError != 0) {
                throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
            }
        } finally {
            Object []aO1 = new Object[]{tun};
            SBUtils.freeAndNil(aO1);
            tun = (TElCommandSSHTunnel) aO1[0];
        }
        return result;
    }

    public final void internalUploadStream(TElStream aStream, String aRemoteFileName, TSBFileTransferMode aMode, long aStartPosition, boolean aMultiFile) {
        try {
            TSBBoolean dirCreationFailed = new TSBBoolean();
            TSBBoolean onDirCreationFailedAborted = new TSBBoolean();
            byte[] buf = new byte[0];
            boolean createNewFile;
            boolean fileNotFound;
            byte[] handle;
            int openFlags;
            int blockSize;
            int readed;
            long uploadStartOffset;
            long totalSize;
            long processed;
            TElSftpFileAttributes attributes;
            buf = SBUtils.emptyArray();
            // A zero default block size falls back to the client's computed upload block size.
            blockSize = FDefaultTransferBlock;
            if (blockSize == 0) {
                blockSize = getRealUploadBlockSize();
            }
            try {
                if (!FASCIIMode) {
                    openFlags = 26;
                } else {
                    openFlags = 90;
                }
                // Of the two starting values only 90 has bit 64 set, so ordinal 3, which the error
                // text names resume, is refused in ASCII mode.
                if ((aMode.fpcOrdinal() == 3) && ((openFlags & 64) != 0)) {
                    throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
                }
                // createNewFile == false means the upload is skipped
                createNewFile = true;
                fileNotFound = false;
                uploadStartOffset = 0;
                if ((aMode.fpcOrdinal() == 1) || (aMode.fpcOrdinal() == 2) || (aMode.fpcOrdinal() == 3)
                ) {
                    attributes = new TElSftpFileAttributes();
                    try {
                        attributes.setIncludedAttributes(1);
                        requestAttributes(aRemoteFileName, true, attributes);
                        // If the reply lacks attribute bit 1, the defaults stand: a new file is
                        // written from offset 0.
                        if ((attributes.getIncludedAttributes() & 1) == 1) {
                            if (aMode.fpcOrdinal() == 1) {
                                createNewFile = false;
                            } else if (aMode.fpcOrdinal() == 2) {
                                uploadStartOffset = attributes.getSize();
                            } else if (aMode.fpcOrdinal() == 3) {
                                // The upload is skipped when the remote file is already at least
                                // as long as the local stream. A start position of -1 means
                                // "continue from the remote size", and an offset past the remote
                                // end is refused.
                                createNewFile = attributes.getSize() < aStream.getLength();
                                uploadStartOffset = aStartPosition;
                                if (uploadStartOffset == -1) {
                                    uploadStartOffset = attributes.getSize();
                                }
                                if (attributes.getSize() < uploadStartOffset) {
                                    throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) uploadStartOffset);
                                }
                            }
                        }
                    } catch (EElSFTPError e) {
                        // Error code 2 on the attribute request is taken as a missing remote file,
                        // which gives a fresh upload from offset 0. Any other SFTP error
                        // propagates.
                        if (e.getErrorCode() == 2) {
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);
                            }
                            createNewFile = true;
                            fileNotFound = true;
                            uploadStartOffset = 0;
                        } else {
                            throw e;
                        }
                    } finally {
                        Object []aO1 = new Object[]{attributes};
                        SBUtils.freeAndNil(aO1);
                        attributes = (TElSftpFileAttributes) aO1[0];
                    }
                    // Flags are rewritten only when the remote file exists and will be written.
                    // Bits 0x18 are cleared and others are set, e.g. 26 becomes (26 & ~0x18) | 132
                    // = 134 for ordinal 2, and 26 becomes 2 | 128 = 130 for ordinal 3.
                    if ((aMode.fpcOrdinal() == 2) && createNewFile && !fileNotFound) {
                        openFlags = (openFlags & ~0x18) | (4 | 128);
                    } else if ((aMode.fpcOrdinal() == 3) && createNewFile && !fileNotFound) {
                        openFlags = (openFlags & ~0x18) | 128;
                    }
                }
                // For ordinal 0 without the truncate option, bit 0x10 is dropped, e.g. 26 becomes
                // 10 and 90 becomes 74.
                if ((aMode.fpcOrdinal() == 0) && !FUseTruncateFlagOnUpload) {
                    openFlags = (openFlags & ~0x10);
                }
                if (createNewFile) {
                    try {
                        String remoteDir = SBStrUtils.sbExtractFilePath(aRemoteFileName);
                        if (!dirExists(remoteDir)) {
                            (TSBBoolean.assign(false)).fpcDeepCopy(dirCreationFailed);
                            (TSBBoolean.assign(false)).fpcDeepCopy(onDirCreationFailedAborted);
                            // A non-empty directory path gets a trailing slash before creation is
                            // attempted.
                            if ((remoteDir == null ? 0 : remoteDir.length()) > 0 && !SBStrUtils.stringEndsWith(remoteDir, "/")) {
                                remoteDir = remoteDir + "/";
                            }
                            conditionallyCreateRemoteDirectory(remoteDir, dirCreationFailed, onDirCreationFailedAborted);
                            // On a failed or aborted directory creation this file is not uploaded.
                            // An abort without failure inside a multi-file operation raises the
                            // internal cancellation so the whole batch stops.
                            if (TSBBoolean.assign(dirCreationFailed) || TSBBoolean.assign(onDirCreationFailedAborted)) {
                                if (!TSBBoolean.assign(dirCreationFailed)) {
                                    if (aMultiFile) {
                                        throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                                    }
                                }
                                return;
                            }
                        }
                    } catch (EElInternalMultipleFileOperationCancellationException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        if (SBBaseClasses.defaultExceptionHandler(ex)) {
                            throw ex;
                        }
                    }
                    try {
                        handle = openFile(aRemoteFileName, openFlags, null);
                    } catch (EElSFTPError e) {
                        // For ordinal 0, error code 2 on open leads to removing any existing file
                        // and retrying once with bit 32 added. Any other failure propagates.
                        if ((e.getErrorCode() == 2) && (aMode.fpcOrdinal() == 0)) {
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);
                            }
                            if (fileExists(aRemoteFileName)) {
                                removeFile(aRemoteFileName);
                            }
                            handle = openFile(aRemoteFileName, openFlags | 32, null);
                        } else {
                            throw e;
                        }
                    }
                    FUploading = true;
                    try {
                        // An empty handle skips the transfer, but the finally block still clears
                        // FUploading.
                        if ((handle != null ? handle.length : 0) > 0) {
                            FCurrUploadDelta = 0;
                            FCurrUploadOffset = uploadStartOffset;
                            // Ordinal 2 leaves the stream where the caller put it while writing at
                            // the remote size. The other modes seek the stream to the same offset
                            // they write at.
                            if ((uploadStartOffset != 0) && (aMode.fpcOrdinal() != 2)) {
                                aStream.setPosition(uploadStartOffset);
                            }
                            try {
                                totalSize = aStream.getLength();
                            } catch (Exception ex) {
                                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                                    throw ex;
                                }
                                // -1 marks an unknown total size for progress reporting.
                                totalSize = -1;
                            }
                            FTotalUploadSize = totalSize;
                            processed = uploadStartOffset;
                            // The buffer is sized to one block. Each write sends at most blockSize
                            // bytes at the absolute remote offset in processed.
                            buf = (byte[]) ArrayHelper.copyArray(buf, new byte[blockSize], false, true);
                            TSBBoolean cancel = new TSBBoolean();
                            (TSBBoolean.assign(false)).fpcDeepCopy(cancel);
                            doProgress(FTotalUploadSize, 0, cancel);
                            if (TSBBoolean.assign(cancel)) {
                                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                            }
                            while (true) {
                                try {
                                    readed = aStream.read(buf, 0, blockSize);
                                } catch (Exception ex) {
                                    if (SBBaseClasses.defaultExceptionHandler(ex)) {
                                        throw ex;
                                    }
                                    readed = 0;
                                }
                                if (readed > 0) {
                                    write(handle, processed, buf, 0, readed);
                                    processed = processed + readed;
                                    FCurrUploadOffset += readed;
                                }
                                // Both branches reduce to the first zero-byte read ending the
                                // upload. A read error swallowed by the default handler also
                                // counts as a zero-byte read.
                                if (((FTotalUploadSize == -1) && (readed == 0)) || ((FTotalUploadSize >= 0) && (readed == 0))) {
                                    if (FASCIIMode) {
                                        finalizeTextWrite(handle);
                                    }
                                    break;
                                }
                                (TSBBoolean.assign(false)).fpcDeepCopy(cancel);
                                doProgress(FTotalUploadSize, processed, cancel);
                                if (TSBBoolean.assign(cancel)) {
                                    throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                                }
                            }
                        }
                    } finally {
                        FUploading = false;
                        // The handle is closed only while the client is active. With the internal
                        // socket, it also requires socket state 4.
                        if (getActive()) {
                            if (getUseInternalSocket()) {
                                if (getUseInternalSocket() && (FSocket.getState() == 4)) {
                                    closeHandle(handle);
                                }
                            } else {
                                closeHandle(handle);
                            }
                        }
                    }
                }
            } finally {
                byte[][]
                        aA1 = new byte[1][];
                aA1[0] = buf;
                SBUtils.releaseArray(aA1);
            }
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown unchecked so this method needs no throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    public final void listDirectory(String aPath, ArrayList enumEntries) throws Exception {
        byte[] handle;
        // A null list is rejected before a directory handle is opened. Once opened, the handle is
        // always closed, even if reading fails.
        if (enumEntries == null) {
            throw new Exception("Listing argument shouldn't be equal to null");
        }
        handle = openDirectory(aPath);
        try {
            readDirectory(handle, enumEntries);
        } finally {
            closeHandle(handle);
        }
    }

    public final void listDirectory(String aPath, ArrayList enumEntries, String extMask, boolean dsCompatibleFilesFilter, boolean excludeNames, boolean sortNames) {
        try {
            byte[] handle;
            if (enumEntries == null) {
                throw new Exception("Listing argument shouldn't be equal to null");
            }
            handle = openDirectory(aPath);
            try {
                readDirectory(handle, enumEntries, extMask, dsCompatibleFilesFilter, excludeNames, sortNames);
            } finally {
                closeHandle(handle);
            }
        } catch (Throwable thrown) {
            // The same as the plain overload, except checked exceptions leave unchecked.
            throw rethrowUnchecked(thrown);
        }
    }
}
