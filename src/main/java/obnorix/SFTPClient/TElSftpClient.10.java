package obnorix.SFTPClient;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SSHCommon.SBSSHUtils;

/**
 * SFTP client.
 *
 */
public class TElSftpClient extends TSBBaseObject {
    protected obnorix.SFTPCommon.TElSftpExtendedProperties FExtendedProperties;
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected int FSFTPVersion;
    protected byte[] FOutBuffer;
    protected int FCurrentID;
    protected TElSftpOperation FSyncRequest;
    protected TElSftpOperation FSyncRequestComplete;


    public final void sendRealPath(byte[] path, TSBSftpRealpathControl aControl, obnorix.Base.TElStringList composePath) {
        byte[] payload;
        byte[] extended;
        byte[] idBytes;
        byte[] pathString;
        byte[] sPath;
        byte[] sPathString;
        TElDumper dumper;
        int length; int i; int last;
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRealPath", "Path: " + SBStrUtils.utf8ToStr(path) );
        }
        // Offset 5 in FOutBuffer leaves room for the SFTP packet header: a 4-byte length and a
        // 1-byte type, written ahead of the payload.
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(path, false);
        payload = SBUtils.sbConcatArrays(idBytes, pathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        // the version is compared as an unsigned value
        if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0) {
            // From version 6 on, compose paths need the control byte in front of them, so the byte
            // is always sent when the list is non-empty, even for the default control.
            if ((composePath != null) && (composePath.getCount() > 0)) {
                extended = SBUtils.sbConcatArrays(payload, (byte) (SBSftpCommon.realPathControlToByte(aControl) & 0xFF));
                SBUtils.releaseArray(new byte[][] {payload});
                payload = extended;
                // Compose paths are appended in list order, each encoded with encodeString and
                // written as a length-prefixed string.
                last = composePath.getCount() - 1;
                i = 0;
                while (i <= last) {
                    sPath = encodeString(composePath.getString(i));
                    sPathString = SBSSHUtils.writeString(sPath, false);
                    extended = SBUtils.sbConcatArrays(payload, sPathString);
                    SBUtils.releaseArray(new byte[][] {payload});
                    SBUtils.releaseArray(new byte[][] {sPath});
                    SBUtils.releaseArray(new byte[][] {sPathString});
                    payload = extended;
                    i = i + 1;
                }
            }
            else
            if (aControl.fpcOrdinal() != 0) {
                extended = SBUtils.sbConcatArrays(payload, (byte) (SBSftpCommon.realPathControlToByte(aControl) & 0xFF));
                SBUtils.releaseArray(new byte[][] {payload});
                payload = extended;
            }
        }
        // Every send method copies its payload to index 5 of FOutBuffer and passes only the
        // payload length; the type byte goes as a separate argument.
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        // The length is read before the payload is released, so it does not depend on what the
        // release leaves in the array.
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 16);
    }
    public final void sendRemoveFile(byte[] relativePath, int[] requestID) {
        byte[] payload;
        byte[] idBytes;
        byte[] pathString;
        TElDumper dumper;
        int length;
        // The caller gets the id this request goes out under, so it can match the reply; requestID
        // needs at least one element.
        requestID[0] = FCurrentID;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(relativePath, false);
        payload = SBUtils.sbConcatArrays(idBytes, pathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRemoveFile", "File: " + SBStrUtils.utf8ToStr(relativePath) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 13);
    }
    public final void sendRenameFile(byte[] oldPath, byte[] newPath) {
        byte[] payload;
        byte[] extended;
        byte[] idBytes;
        byte[] oldPathString;
        byte[] newPathString;
        byte[] flags;
        TElDumper dumper;
        int length;
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRenameFile", "Old path: " + SBStrUtils.utf8ToStr(oldPath) + ", new path: " + SBStrUtils.utf8ToStr(newPath) );
        }
        idBytes = SBUtils.getBytes32(FCurrentID);
        oldPathString = SBSSHUtils.writeString(oldPath, false);
        newPathString = SBSSHUtils.writeString(newPath, false);
        payload = SBUtils.sbConcatArrays(idBytes, oldPathString, newPathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {oldPathString});
        SBUtils.releaseArray(new byte[][] {newPathString});
        // the version is compared as an unsigned value
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            flags = SBUtils.getBytes32(FExtendedProperties.getRenameFlagsUInt32());
            extended = SBUtils.sbConcatArrays(payload, flags);
            SBUtils.releaseArray(new byte[][] {payload});
            SBUtils.releaseArray(new byte[][] {flags});
            payload = extended;
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 18);
    }
    public final void sendRmDir(byte[] path) {
        byte[] payload;
        byte[] idBytes;
        byte[] pathString;
        TElDumper dumper;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(path, false);
        payload = SBUtils.sbConcatArrays(idBytes, pathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRmDir", "Path: " + SBStrUtils.utf8ToStr(path) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 15);
    }
    public final void sendSetStat(byte[] relativePath, obnorix.SFTPCommon.TElSftpFileAttributes attributes) {
        byte[] payload;
        byte[] sAttrs;
        byte[] idBytes;
        byte[] pathString;
        TElDumper dumper;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(relativePath, false);
        // The attributes are serialized for the negotiated FSFTPVersion, so their layout follows
        // the session version.
        sAttrs = attributes.saveToBuffer(FSFTPVersion);
        payload = SBUtils.sbConcatArrays(idBytes, pathString, sAttrs);
        SBUtils.releaseArray(new byte[][] {sAttrs});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendSetStat", "Path: " + SBStrUtils.utf8ToStr(relativePath) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 9);
    }
    public final void sendStat(byte[] path) {
        byte[] payload;
        byte[] idBytes;
        byte[] pathString;
        byte[] requestAttrs;
        TElDumper dumper;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(path, false);
        // the version is compared as an unsigned value
        if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0) {
            payload = SBUtils.sbConcatArrays(idBytes, pathString);
        }
        else {
            requestAttrs = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
            payload = SBUtils.sbConcatArrays(idBytes, pathString, requestAttrs);
            SBUtils.releaseArray(new byte[][] {requestAttrs});
        }
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendStat", "Path: " + SBStrUtils.utf8ToStr(path) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 17);
    }
    public final void sendSymlink(byte[] linkPath, byte[] targetPath) {
        byte[] payload;
        byte[] idBytes;
        byte[] linkPathString;
        byte[] targetPathString;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        linkPathString = SBSSHUtils.writeString(linkPath, false);
        targetPathString = SBSSHUtils.writeString(targetPath, false);
        payload = SBUtils.sbConcatArrays(idBytes, linkPathString, targetPathString);
        SBUtils.releaseArray(new byte[][] {targetPathString});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {linkPathString});
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 20);
    }
    public final void sendUnblock(byte[] handle, long offset, long blockSize) {
        byte[] payload;
        byte[] idBytes;
        byte[] handleString;
        byte[] offsetBytes;
        byte[] blockSizeBytes;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        handleString = SBSSHUtils.writeString(handle, false);
        // The offset and the block size are both written as 64-bit values.
        offsetBytes = SBUtils.getBytes64(offset);
        blockSizeBytes = SBUtils.getBytes64(blockSize);
        payload = SBUtils.sbConcatMultipleArrays(new byte[][] {idBytes, handleString, offsetBytes, blockSizeBytes});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {handleString});
        SBUtils.releaseArray(new byte[][] {offsetBytes});
        SBUtils.releaseArray(new byte[][] {blockSizeBytes});
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 23);
    }
    public final boolean sendVendorID(obnorix.SFTPCommon.TElSftpVendorIDExtension vendorID) {
        boolean result;
        // saveToBuffer runs first so that the extension type and data read next reflect the
        // current fields of vendorID.
        vendorID.saveToBuffer();
        result = extensionCmd(SBUtils.stringOfBytes(vendorID.getExtType()), vendorID.getExtData());
        return result;
    }
    public final void sendVendorIDSync(obnorix.SFTPCommon.TElSftpVendorIDExtension vendorID) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        // The error is cleared before sending so that a failure left by an earlier call is not
        // thrown for this one.
        FLastSyncError = 0;
        if (!sendVendorID(vendorID)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }
    public final void sendWrite(byte[] handle, long offset, byte[] buffer, int offsetInBuffer, int countToWrite, int[] requestID) {
        byte[] payload;
        byte[] idBytes;
        byte[] handleString;
        byte[] offsetBytes;
        byte[] countBytes;
        TElDumper dumper;
        int length;
        // The caller gets the id this request goes out under; requestID needs at least one
        // element.
        requestID[0] = FCurrentID;
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendWrite", "Offset: " + SBStrUtils.intToStr(offset) + ", length: " + SBStrUtils.intToStr(countToWrite) );
        }
        idBytes = SBUtils.getBytes32(FCurrentID);
        handleString = SBSSHUtils.writeString(handle, false);
        offsetBytes = SBUtils.getBytes64(offset);
        // countToWrite is also the length prefix of the data string, so it must equal the number
        // of bytes sent from buffer starting at offsetInBuffer.
        countBytes = SBUtils.getBytes32(countToWrite);
        payload = SBUtils.sbConcatMultipleArrays(new byte[][] {idBytes, handleString, offsetBytes, countBytes});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {handleString});
        SBUtils.releaseArray(new byte[][] {offsetBytes});
        SBUtils.releaseArray(new byte[][] {countBytes});
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        // The data goes to the transport straight from the caller's buffer and is never copied
        // into FOutBuffer; only the header fields sit there.
        sendOnTransportLayer(length, buffer, offsetInBuffer, countToWrite, (byte) 6);
    }
    /**
     * Sets file attributes.
     *
     * @param path A file path to set attributes on.
     * @param attributes Attributes to set on a file.
     * @return True if the attributes where changed successfully, and False otherwise.
     */
    public final boolean setAttributes(String path, obnorix.SFTPCommon.TElSftpFileAttributes attributes) {
        boolean result;
        result = false;
        // When not connected, error 6 is reported and false is returned without sending anything.
        if (!getActive()) {
            doError(6, "SFTP component not connected" );
            return result;
        }
        sendSetStat(encodeString(path), attributes);
        // In asynchronous mode the method returns true once the request is sent; the server's
        // answer comes later.
        if (getSynchronousMode()) {
            FSyncRequest = TElSftpOperation.soSetAttributes;
            // This waits until FSyncRequestComplete matches the pending operation, or until the
            // message loop stops. sleep(0) only yields between iterations.
            while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
                SBThreading.sleep(0);
            }
            // Both fields are reset to soNone so the next synchronous call does not start out
            // matching a stale completion.
            FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
            if (FLastSyncError != 0) {
                return result;
            }
        }
        result = true;
        return result;
    }
    /**
     * Sets file attributes.
     *
     * @param handle Handle of an open file.
     * @param attributes Attributes to set on a file.
     * @return True if the attributes where changed successfully, and False otherwise.
     */
    public final boolean setAttributesByHandle(byte[] handle, obnorix.SFTPCommon.TElSftpFileAttributes attributes) {
        boolean result;
        result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected" );
            return result;
        }
        // This uses the same synchronous wait and result rules as setAttributes, but addresses the
        // file by an open handle instead of a path.
        sendFSetStat(handle, attributes);
        if (getSynchronousMode()) {
            FSyncRequest = TElSftpOperation.soSetAttributes;
            while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
                SBThreading.sleep(0);
            }
            FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
            if (FLastSyncError != 0) {
                return result;
            }
        }
        result = true;
        return result;
    }
}
