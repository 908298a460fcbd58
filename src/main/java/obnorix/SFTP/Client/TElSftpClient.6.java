package obnorix.SFTP.Client;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpRemovalManager;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TElSftpTransferManager;
import obnorix.SFTP.TElSftpVersionSelectExtension;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElSSHTunnelConnection;

/**
 * SFTP client side of the protocol. It parses server packets, pairs each reply with its pending
 * request by id, and passes results to the FOn* events. An event counts as assigned only when its
 * method.code is not null.
 */
public class TElSftpClient extends TSBBaseObject
{
    /**
     * Uses the scale doError uses for server statuses, 119808 plus the status, so 119809 means
     * status 1.
     */
    protected int FLastSyncError;
    protected String FLastSyncText;
    protected int FSFTPVersion;

    /**
     * A reply parser marks a synchronous call as done by copying FSyncRequest here. Early returns
     * on bad packets skip this step.
     */
    protected TElSftpOperation FSyncRequestComplete;

    protected TElSSHTunnelConnection FTunnelConnection;

    protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
    protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
    protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
    protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
    protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
    protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
    protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();

    protected short FVersion = 0;
    protected short FSelectedVersion;

    /**
     * Holds TElSftpTransferManager items. Read and write statuses are offered to them in index
     * order.
     */
    protected ArrayList FTransfers;

    protected boolean FSBB3Compatible;

    /**
     * May be null. It is freed and set back to null when a failed remove terminates the whole
     * removal.
     */
    protected TElSftpRemovalManager FRemovalManager;

    protected TSBOperationErrorHandling FOperationErrorHandling;

    protected TElSftpOperation FSyncRequest;

    /**
     * Handles an SSH_FXP_EXTENDED_REPLY body with the type byte already stripped. The extension
     * type is not in the packet; it comes from the pending request with the same id. Always
     * returns 0.
     */
    public final int parseExtendedReply(byte[] buffer, int messageSize)
    {
        TSBBoolean Handled = new TSBBoolean();
        String ExtType = "";
        byte[] extData = new byte[0];

        try
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseExtendedReply", "");
            }

            int RequestID;
            try
            {
                RequestID = SBSSHUtils.readLength(buffer, 0, messageSize);
            }
            catch (java.lang.Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
                    throw exception;
                doError(120842, "Invalid Packet");
                doCloseConnection();
                FTunnelConnection.close(false);
                return 0;
            }

            TSBSftpRequestInfo[] requestInfo = new TSBSftpRequestInfo[1];
            // An id with no pending request throws EElSFTPError instead of closing the connection
            // as a short packet does.
            popRequest(RequestID, requestInfo);
            if (requestInfo[0] == null)
                throw new EElSFTPError(120842, "Invalid request id", (byte) 0);
            ExtType = requestInfo[0].ExtType;

            // The payload excludes the 4-byte request id, e.g. a 40-byte body gives 36 bytes of
            // extension data.
            extData = (byte[]) ArrayHelper.resize(extData, new byte[messageSize - 4], false, true);
            SBBufferUtils.sbMove(buffer, 4, extData, 0, messageSize - 4);

            // Handled starts true and is cleared only just before a typed handler runs. If no
            // typed handler is assigned, or its reply fails to load, the raw data still goes to
            // FOnExtendedReply.
            TSBBoolean.assign(true).fpcDeepCopy(Handled);

            byte[] _chk1 = SBUtils.bytesOfString(ExtType);

            if ((SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)
                    || SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))
                    && FOnFileHash.method.code != null)
            {
                TElSftpCheckFileReply checkFileReply = new TElSftpCheckFileReply();
                try
                {
                    checkFileReply.setReplyData(extData);
                    if (!checkFileReply.loadFromBuffer())
                    {
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                    }
                    else
                    {
                        // The check-file handler receives Handled and can set it back to true to
                        // have the raw data passed on as well. The space and statvfs handlers
                        // cannot.
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        FOnFileHash.invoke(this, checkFileReply, Handled);
                    }
                }
                finally
                {
                    // The reply object is freed right after the event, so a handler must not keep
                    // it.
                    Object[] os = {checkFileReply};
                    SBUtils.freeAndNil(os);
                }
            }
            else if (SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)
                    && FOnAvailableSpace.method.code != null)
            {
                TElSftpSpaceAvailableReply sftpSpaceAvailableReply = new TElSftpSpaceAvailableReply();
                try
                {
                    sftpSpaceAvailableReply.setReplyData(extData);
                    if (!sftpSpaceAvailableReply.loadFromBuffer())
                    {
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        FOnAvailableSpace.invoke(this, sftpSpaceAvailableReply);
                    }
                }
                finally
                {
                    Object[] os = {sftpSpaceAvailableReply};
                    SBUtils.freeAndNil(os);
                }
            }
            else if (SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_STATVFS)
                    && FOnStatVFS.method.code != null)
            {
                TElSftpStatVFSReply statVFSReply = new TElSftpStatVFSReply();
                try
                {
                    statVFSReply.setReplyData(extData);
                    if (!statVFSReply.loadFromBuffer())
                    {
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        FOnStatVFS.invoke(this, statVFSReply);
                    }
                }
                finally
                {
                    Object[] os = {statVFSReply};
                    SBUtils.freeAndNil(os);
                }
            }

            // replies not handled above are passed on as raw data
            if (TSBBoolean.and(Handled, FOnExtendedReply.method.code != null))
                FOnExtendedReply.invoke(this, extData);

            // set operation complete
            FSyncRequestComplete = FSyncRequest;
        }
        finally
        {
            String[] extTypeRef = new String[1];
            ArrayHelper.fillEmptyStrings(extTypeRef, 0);
            extTypeRef[0] = ExtType;
            SBUtils.releaseString(extTypeRef);
            byte[][] extDataRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(extDataRef, 0);
            extDataRef[0] = extData;
            SBUtils.releaseArray(extDataRef);
        }
        return 0;
    }


    /**
     * Returns the number of bytes the attributes took. The layout depends on the negotiated
     * FSFTPVersion.
     */
    public final int parseFileAttributes(byte[] buffer, int pos, TElSftpFileAttributes attributes)
    {
        return attributes.loadFromBuffer(buffer, pos, FSFTPVersion);
    }

    /**
     * Handles SSH_FXP_HANDLE: request id, then the handle as a length-prefixed string.
     */
    public final void parseHandle(byte[] buffer, int messageSize)
    {
        ParseHandleVars parent = new ParseHandleVars();
        byte[] handle = new byte[0];

        parent.self = this;

        try
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, parent.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseHandle", "");
            }

            int RequestID;
            try
            {
                RequestID = SBSSHUtils.readLength(buffer, 0, messageSize);
                handle = SBSSHUtils.readBuffer(buffer, 4, messageSize);
            }
            catch (java.lang.Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, parent.self.getInternalObjectID()))
                    throw exception;
                parent.self.doError(120842, "Invalid Packet");
                parent.self.doCloseConnection();
                parent.self.FTunnelConnection.close(false);
                return;
            }

            TSBSftpRequestInfo[] requestInfo = new TSBSftpRequestInfo[1];
            parent.self.popRequest(RequestID, requestInfo);
            // Only the id was needed. The request info is freed at once.
            Object[] os = {requestInfo[0]};
            SBUtils.freeAndNil(os);

            int[] o = {0};
            // popOpenRequest gets no request id, so the flags are matched to this handle by order
            // alone. parseStatus also pops one entry when an open fails, which keeps that order in
            // step.
            parent.self.popOpenRequest(o);
            int flags = o[0];
            // handles opened in text mode are remembered
            if ((flags & 0x40) == 0x40)
                addTextHandleToList(parent, handle);

            // The handle is recorded as a text handle before doOpenFile sees it.
            parent.self.doOpenFile(handle);
        }
        finally
        {
            byte[][] handleRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(handleRef, 0);
            handleRef[0] = handle;
            SBUtils.releaseArray(handleRef);
        }
    }

    /**
     * Handles SSH_FXP_NAME: id, count, then per entry a name, a long name below version 4, and
     * attributes.
     */
    public final void parseName(byte[] buffer, int messageSize)
    {
        byte[] data = new byte[0];
        byte[] extData = new byte[0];
        TElSftpFileInfo[] fileInfo = new TElSftpFileInfo[0];

        try
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseName", "");
            }

            TSBSftpRequestInfo[] requestInfo = new TSBSftpRequestInfo[1];
            int pos = 0;
            int BLength = 0;
            int ID, Count = 0, i;
            try
            {
                ID = SBSSHUtils.readLength(buffer, 0, messageSize);
                Count = SBSSHUtils.readLength(buffer, 4, messageSize);
                // every entry takes at least a four-byte name length
                if (Integer.compareUnsigned(Count, (messageSize - 8) / 4) > 0)
                {
                    doError(120842, "Invalid Packet");
                    doCloseConnection();
                    FTunnelConnection.close(false);
                    return;
                }
                pos = 8;
                // Allocated only after the count check, e.g. a 20-byte body allows at most (20 -
                // 8) / 4 = 3 entries. A bogus count therefore cannot force a huge array.
                fileInfo = (TElSftpFileInfo[]) ArrayHelper.resize(fileInfo, new TElSftpFileInfo[Count], false, true);
                for (i = 0; i <= Count - 1; i++)
                {
                    fileInfo[i] = new TElSftpFileInfo();
                }
                for (i = 0; i <= Count - 1; i++)
                {
                    data = SBSSHUtils.readBuffer(buffer, pos, messageSize);
                    if (data != null)
                        BLength = data.length;
                    else
                        BLength = 0;
                    fileInfo[i].setName(decodeString(data));
                    // Advances past the string and its 4-byte length prefix. A null read counts as
                    // an empty string.
                    pos += BLength + 4;
                    // the long name is only sent below protocol version 4
                    if (Integer.compareUnsigned(FSFTPVersion, 4) < 0)
                    {
                        data = SBSSHUtils.readBuffer(buffer, pos, messageSize);
                        if (data != null)
                            BLength = data.length;
                        else
                            BLength = 0;
                        fileInfo[i].setLongName(decodeString(data));
                        pos += BLength + 4;
                    }
                    // The attributes are parsed from a copy starting at pos. The byte count they
                    // return moves pos to the next entry.
                    extData = (byte[]) ArrayHelper.resize(extData, new byte[messageSize - pos], false, true);
                    SBBufferUtils.sbMove(buffer, pos, extData, 0, messageSize - pos);
                    pos += parseFileAttributes(extData, messageSize, fileInfo[i].getAttributes());
                }
            }
            catch (java.lang.Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
                    throw exception;
                doError(120842, "Invalid Packet");
                doCloseConnection();
                FTunnelConnection.close(false);
                for (i = 0; i <= Count - 1; i++)
                {
                    fileInfo[i].Free();
                }
                return;
            }

            popRequest(ID, requestInfo);
            TSBSftpRequestInfo Request = requestInfo[0];
            int Req = Request.Request;
            // SSH_FXP_READDIR
            if ((Req == 12) && (Count == 0))
            {
                // An empty directory page is recorded as 119808 + 1, the same code a status of 1
                // (SSH_FX_EOF) maps to.
                FLastSyncError = 119809;
            }

            // SSH_FXP_READDIR
            if (Req == 12)
            {
                if (FOnDirectoryListing.method.code != null)
                {
                    FOnDirectoryListing.invoke(this, fileInfo);
                }
            }
            // SSH_FXP_REALPATH
            else if (Req == 16)
            {
                if (FOnAbsolutePath.method.code != null)
                {
                    FOnAbsolutePath.invoke(this, fileInfo[0].getName());
                }
                // Synchronous realpath callers read the resolved path from FLastSyncText.
                FLastSyncText = fileInfo[0].getName();
            }
            // SSH_FXP_EXTENDED
            else if (Req == 200)
            {
                // For extended requests, several entries go out as a listing and exactly one as a
                // single name. Zero entries raise no event.
                if ((fileInfo != null) && (fileInfo.length > 1) && (FOnDirectoryListing.method.code != null))
                {
                    FOnDirectoryListing.invoke(this, fileInfo);
                }
                else if ((fileInfo != null) && (fileInfo.length == 1) && (FOnName.method.code != null))
                {
                    FOnName.invoke(this, fileInfo[0]);
                }
            }
            // SSH_FXP_READLINK
            else if (Req == 19)
            {
                if (FOnDirectoryListing.method.code != null)
                {
                    FOnDirectoryListing.invoke(this, fileInfo);
                }
            }

            // The request and every file info are freed right after the events. Handlers must copy
            // anything they need to keep.
            Object[] os = {Request};
            SBUtils.freeAndNil(os);
            for (i = 0; i <= Count - 1; i++)
            {
                fileInfo[i].Free();
            }
            // set operation complete
            FSyncRequestComplete = FSyncRequest;
        }
        finally
        {
            byte[][] dataRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(dataRef, 0);
            dataRef[0] = data;
            SBUtils.releaseArray(dataRef);
            byte[][] extDataRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(extDataRef, 0);
            extDataRef[0] = extData;
            SBUtils.releaseArray(extDataRef);
        }
    }

    /**
     * Entry point for one SFTP packet: byte 0 is the packet type, the rest is the body.
     */
    public final void parseOnTransportLayer(byte[] buffer, int messageSize)
    {
        byte[] B = new byte[0];

        try
        {
            int Com = buffer[0] & 0xFF;
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseOnTransportLayer", "Received packet: " + SBStrUtils.intToStr(Com) + " of " + SBStrUtils.intToStr(messageSize) + " bytes");
            }

            // Each parser gets the body without the type byte, so its size is messageSize - 1.
            B = (byte[]) ArrayHelper.resize(B, new byte[messageSize - 1], false, true);
            SBBufferUtils.sbMove(buffer, 1, B, 0, messageSize - 1);
            switch (Com)
            {
                // SSH_FXP_VERSION
                case 2:
                {
                    parseVersion(B, messageSize - 1);
                    // Unless FSelectedVersion is 1, the version-select extension is sent after the
                    // server's version is parsed.
                    if (FSelectedVersion != 1)
                    {
                        TElSftpVersionSelectExtension versionSelect = new TElSftpVersionSelectExtension();
                        try
                        {
                            versionSelect.setVersion(FSelectedVersion);
                            versionSelect.saveToBuffer();
                            if (extensionCmd(SBUtils.stringOfBytes(versionSelect.getExtType()), versionSelect.getExtData()))
                            {
                                // The client's versions change only when the extension command
                                // succeeds. Otherwise the parsed version stays in force.
                                FVersion = versionSelect.getVersion();
                                FSFTPVersion = versionSelect.getVersionInt();
                            }
                        }
                        finally
                        {
                            Object[] os = {versionSelect};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    break;
                }
                // SSH_FXP_STATUS
                case 101:
                {
                    parseStatus(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_HANDLE
                case 102:
                {
                    parseHandle(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_DATA
                case 103:
                {
                    parseData(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_NAME
                case 104:
                {
                    parseName(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_ATTRS
                case 105:
                {
                    parseAttrs(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_EXTENDED_REPLY
                case 201:
                {
                    parseExtendedReply(B, messageSize - 1);
                    break;
                }
                // Unknown packet types are dropped without an error.
                default:
                    break;
            }
        }
        finally
        {
            byte[][] BRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(BRef, 0);
            BRef[0] = B;
            SBUtils.releaseArray(BRef);
        }
    }

    /**
     * Handles SSH_FXP_STATUS: id, status code, then an optional message.
     */
    public final void parseStatus(byte[] buffer, int messageSize)
    {
        int Status = 0, ID;
        byte[] Msg = new byte[0];

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseStatus", "");
        }

        String Msg2 = "";
        try
        {
            ID = SBSSHUtils.readLength(buffer, 0, messageSize);
            Status = SBSSHUtils.readLength(buffer, 4, messageSize);
            // Some servers send only id and code. The message is read only when bytes remain after
            // them.
            if (messageSize > 8)
            {
                Msg = SBSSHUtils.readBuffer(buffer, 8, messageSize);
            }
        }
        catch (java.lang.Exception exception)
        {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
                throw exception;
            doError(120842, "Invalid Packet");
            doCloseConnection();
            FTunnelConnection.close(false);
            return;
        }

        TSBSftpRequestInfo[] Request = new TSBSftpRequestInfo[1];
        popRequest(ID, Request);

        // A status whose id matches no pending request is ignored, with no event.
        if (Request[0] != null)
        {
            // The request kind is copied out before the request info is freed.
            int Req = Request[0].Request;
            Object[] os = {Request[0]};
            SBUtils.freeAndNil(os);
            Msg2 = decodeString(Msg);
            byte[][] MsgRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(MsgRef, 0);
            MsgRef[0] = Msg;
            SBUtils.releaseArray(MsgRef);
            // SSH_FXP_REMOVE
            if ((Req == 13) && (FRemovalManager != null))
            {
                // With error handling of ordinal 1, one failed remove stops the whole removal.
                // Otherwise each status goes to the manager.
                if ((Status != 0) && (FOperationErrorHandling.fpcOrdinal() == 1))
                {
                    FRemovalManager.terminate();
                    Object[] managerRef = {FRemovalManager};
                    SBUtils.freeAndNil(managerRef);
                    // freeAndNil clears the array slot, so reading it back leaves the field null.
                    FRemovalManager = (TElSftpRemovalManager) managerRef[0];
                }
                else
                    FRemovalManager.processStatus(ID, Status, Msg2);
            }
            else
            {
                // SSH_FXP_READ
                if (Req == 5)
                {
                    // Transfers are asked in index order from 0. The first one that claims the id
                    // ends the search.
                    int i = FTransfers.getCount() - 1;
                    if (i >= 0)
                    {
                        int tmpForVar1 = 0;
                        for (; ; )
                        {
                            int i_ = tmpForVar1++;
                            if (((TElSftpTransferManager)(FTransfers.getItem(i_))).processStatus(ID, Status, Msg2))
                            {
                                if ((FLastSyncError == 0) || (FLastSyncError == 119809))
                                {
                                    // A read status claimed by a transfer is reported as success
                                    // whenever no error, or only the empty-listing code, is
                                    // recorded.
                                    Status = 0;
                                }
                                break;
                            }
                            if (!(i > tmpForVar1 - 1))
                                break;
                        }
                    }
                }

                // in SBB3-compatible mode read and write statuses are not reported
                if (Integer.compareUnsigned(Req - 5, 2) >= 0 || !FSBB3Compatible)
                {
                    // Req - 5 is compared unsigned, so 5 gives 0 and 6 gives 1, both under 2,
                    // while 4 wraps to a large value. A failure maps to Status + 119808, e.g.
                    // status 2 becomes 119810.
                    if (Status == 0)
                        doSuccess(Msg2);
                    else
                        doError(Status + 119808, Msg2);
                }

                // SSH_FXP_WRITE
                if (Req == 6)
                {
                    // Write statuses go to the transfers after the success or error event, unlike
                    // reads, where the transfer sees the status first.
                    int i = FTransfers.getCount() - 1;
                    if (i >= 0)
                    {
                        int tmpForVar2 = 0;
                        for (; ; )
                        {
                            int i_ = tmpForVar2++;
                            if (((TElSftpTransferManager)(FTransfers.getItem(i_))).processStatus(ID, Status, Msg2))
                            {
                                break;
                            }
                            if (!(i > tmpForVar2 - 1))
                                break;
                        }
                    }
                }

                // SSH_FXP_OPEN
                if (Req == 3)
                    popOpenRequest(new int[]{0});
            }
        }
    }
}
