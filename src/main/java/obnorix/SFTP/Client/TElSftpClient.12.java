package obnorix.SFTP.Client;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TSBSftpFileOpenEvent;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SFTP.TSBSftpSuccessEvent;
import obnorix.SFTP.TSBSftpTextHandleInfo;
import obnorix.SFTP.TSBSftpTransferCompletedEvent;
import obnorix.SFTP.TSBSftpVersionSelectEvent;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElSubsystemSSHTunnel;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

public class TElSftpClient extends TSBBaseObject {
	protected TSBOperationErrorHandling FOperationErrorHandling;
    protected int FPipelineLength;
    protected int FUploadBlockSize;
    protected boolean FSynchronousMode;
    protected boolean FSBB3Compatible;
    protected TElCustomSSHTunnel FTunnel;
    protected TElSSHTunnelConnection FTunnelConnection;
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected TElSftpOperation FSyncRequest;
    protected TElSftpOperation FSyncRequestComplete;
    protected ArrayList FTextHandles;
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected int FSFTPVersion;
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    protected TPlConverter FRemoteEncodingToLocal;
    protected TPlConverter FRemoteEncodingFromLocal;
    protected String FRemoteCharset;
    protected short FVersions;
    /**
     * Default of 131072 bytes (128 KiB), twice the smallest size setSftpBufferSize accepts.
     */
    protected int FSftpBufferSize = 131072;
    protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
    protected byte[] FOutBuffer;
    protected byte[] FInBuffer;
    protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
    protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
    protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
    protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();

    public void setOnOpenFile(TSBSftpFileOpenEvent value) {
        value.fpcDeepCopy(FOnOpenFile);
    }

    public void setOnProgress(TSBProgressEvent value) {
        value.fpcDeepCopy(FOnProgress);
    }

    public void setOnStatVFS(TSBSftpStatvfsEvent value) {
        value.fpcDeepCopy(FOnStatVFS);
    }

    public void setOnSuccess(TSBSftpSuccessEvent value) {
        value.fpcDeepCopy(FOnSuccess);
    }

    public void setOnTransferCompleted(TSBSftpTransferCompletedEvent value) {
        value.fpcDeepCopy(FOnTransferCompleted);
    }

    public void setOnVersionSelect(TSBSftpVersionSelectEvent value) {
        value.fpcDeepCopy(FOnVersionSelect);
    }

    public void setOperationErrorHandling(TSBOperationErrorHandling value) {
        FOperationErrorHandling = value;
    }

    public void setPipelineLength(int value) {
        FPipelineLength = value;
    }

    /**
     * Linear search by handle contents. Only the first match is updated. An unknown handle or an
     * empty list changes nothing.
     */
    public final void setRealOffsetForTextHandle(byte[] handle, long offset) {
        int count = FTextHandles.getCount();
        int i = -1;
        if (count - 1 >= 0) {
            do {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
                    ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset = offset;
                    return;
                }
            } while ((count - 1) > i);
        }
    }

    public final void setRemoteCharset(String value) {
        if (value == null || value.length() == 0) {
            // Both converters are always created and freed together, so checking one is enough.
            if (FRemoteEncodingToLocal != null) {
                Object[] toLocalHolder = new Object[]{FRemoteEncodingToLocal};
                SBUtils.freeAndNil(toLocalHolder);
                FRemoteEncodingToLocal = (TPlConverter)toLocalHolder[0];
                Object[] fromLocalHolder = new Object[]{FRemoteEncodingFromLocal};
                SBUtils.freeAndNil(fromLocalHolder);
                FRemoteEncodingFromLocal = (TPlConverter)fromLocalHolder[0];
            }
            // A null or empty name drops both converters and stores an empty charset.
            FRemoteCharset = "";
        } else {
            if (FRemoteEncodingToLocal == null) {
                FRemoteEncodingToLocal = new TPlConverter();
                FRemoteEncodingFromLocal = new TPlConverter();
                // The unicode side of each converter is fixed once at creation. Later calls change
                // only the remote charset side.
                FRemoteEncodingToLocal.setDstCharsetName("unicode");
                FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
            }
            FRemoteCharset = value;
            FRemoteEncodingToLocal.setSrcCharsetName(value);
            FRemoteEncodingFromLocal.setDstCharsetName(value);
        }
    }

    public void setSBB3Compatible(boolean value) {
        FSBB3Compatible = value;
    }

    public final void setSftpBufferSize(int value) {
        // The size changes only while disconnected, only to a different value, and only above
        // 65535; any other call is silently ignored. Both buffers are resized to the same new
        // length.
        if (FSftpBufferSize != value && !getActive() && value > 65535) {
            FSftpBufferSize = value;
            FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[FSftpBufferSize], false, true);
            FOutBuffer = (byte[]) ArrayHelper.resize(FOutBuffer, new byte[FSftpBufferSize], false, true);
        }
    }

    public final void setSynchronousMode(boolean value) {
        FSynchronousMode = value;
    }

    public final void setTunnel(TElCustomSSHTunnel value) {
        // When the tunnel is replaced, the old one gets empty handlers so it can no longer call
        // back into this client.
        if ((FTunnel != value) && ((FTunnel != null))) {
            FTunnel.setOnOpen(new TTunnelEvent());
            FTunnel.setOnClose(new TTunnelEvent());
            FTunnel.setOnError(new TTunnelErrorEvent());
        }

        // The connection is cleared on every call, even when the same tunnel is set again; the
        // handlers are then reinstalled.
        FTunnelConnection = null;
        FTunnel = value;

        if (FTunnel != null) {
            FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new Class[] { DestructibleObject.class, TElSSHTunnelConnection.class }));
            FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new Class[] { DestructibleObject.class, TElSSHTunnelConnection.class }));
            FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[] { DestructibleObject.class, int.class, DestructibleObject.class }));

            // Subsystem tunnels are pointed at the "sftp" subsystem automatically.
            if (FTunnel instanceof TElSubsystemSSHTunnel) {
                ((TElSubsystemSSHTunnel)FTunnel).setSubsystem("sftp");
            }
        }
    }

    public void setUploadBlockSize(int value) {
        FUploadBlockSize = value;
    }

    public void setUseUTF8(boolean value) {
        FUseUTF8 = value;
    }

    public void setUseUTF8OnV3(boolean value) {
        FUseUTF8OnV3 = value;
    }

    public void setVersions(short value) {
        FVersions = value;
    }

    public final boolean textSeek(byte[] handle, long pos) {
        boolean result = false;
        if (!getActive()) {
            doError(120849, "SFTP component not connected");
        } else {
            // text-seek needs protocol version 4 or later (unsigned comparison)
            if (Integer.compareUnsigned(FSFTPVersion, 4) >= 0) {
                // Request body is the handle as an SSH string followed by the position as 8
                // big-endian bytes.
                byte[] hdlEn = SBSSHUtils.writeString(handle, false);
                byte[] posEn = SBBufferUtils.getByteArrayFromInt64BE(pos);
                byte[] buf = SBBufferUtils.sbConcatArrays(hdlEn, posEn);
                byte[][] hdlEnHolder = new byte[1][];
                ArrayHelper.initArray(hdlEnHolder, 0);
                hdlEnHolder[0] = hdlEn;
                // The pieces are released once they are concatenated into buf. buf itself is
                // released even if extensionCmd throws.
                SBUtils.releaseArray(hdlEnHolder);
                byte[][] posEnHolder = new byte[1][];
                ArrayHelper.initArray(posEnHolder, 0);
                posEnHolder[0] = posEn;
                SBUtils.releaseArray(posEnHolder);
                try {
                    return extensionCmd("text-seek", buf);
                } finally {
                    byte[][] bufHolder = new byte[1][];
                    ArrayHelper.initArray(bufHolder, 0);
                    bufHolder[0] = buf;
                    SBUtils.releaseArray(bufHolder);
                }
            } else {
                doError(120845, "Unsupported operation");
            }
        }
        return result;
    }

    public final void textSeekSync(byte[] handle, long pos) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
        } else {
            // Cleared first so a failure is reported with this call's error, not an earlier one.
            FLastSyncError = 0;
            if (!textSeek(handle, pos)) {
                throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
            }
        }
    }

    public final boolean unblock(byte[] handle, long offset, long length) {
        boolean result = false;
        if (!getActive()) {
            doError(120849, "SFTP component not connected");
        } else {
            // unblock needs protocol version 6 or later (unsigned comparison)
            if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0) {
                // Below version 6 nothing is sent and false is returned.
                sendUnblock(handle, offset, length);
                if (getSynchronousMode()) {
                    FSyncRequest = TElSftpOperation.soUnblock;
                    // Pumps the message loop until the unblock reply is marked complete, or until
                    // the loop reports it can run no further. sleep(0) yields between passes.
                    while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) && (getMessageLoop().invoke())) {
                        SBThreading.sleep(0);
                    }

                    // Both markers go back to soNone so the next synchronous wait starts clean.
                    FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
                    // In synchronous mode a nonzero error from the reply makes the call return
                    // false. In asynchronous mode, true means only that the request was sent.
                    if (FLastSyncError != 0) {
                        return result;
                    }
                }

                result = true;
            }
        }
        return result;
    }

    public final void unblockSync(byte[] handle, long offset, long length) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
        } else {
            // Reset so the exception carries the error from this unblock, not a stale one.
            FLastSyncError = 0;
            if (!unblock(handle, offset, length)) {
                throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
            }
        }
    }

    /**
     * The unchecked cast lets a checked exception be thrown without declaring it. The return type
     * only lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
