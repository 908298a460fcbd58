package obnorix.SFTP.Client;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpHomeDirectoryExtension;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpRemovalManager;
import obnorix.SFTP.TElSftpSpaceAvailableExtension;
import obnorix.SFTP.TElSftpStatvfsExtension;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpOpenRequestInfo;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SFTP.TSBSftpRemovalRequestEvent;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SSH.SBSSHUtils;

public class TElSftpClient extends TSBBaseObject {
    /**
     * The pending list takes ownership of Request; reset() frees anything still queued.
     */
    public final void pushRequest(TSBSftpRequestInfo Request) {
        FRequests.add_2(Request);
    }

    public final void pushOpenRequest(int Modes)  {
        TSBSftpOpenRequestInfo Request;

        Request = new TSBSftpOpenRequestInfo() ;
        Request.Modes = Modes;
        intPushOpenRequest(Request);
    }

    /**
     * Modes[0] is 0 when no open request is pending. Otherwise the request's modes are copied out
     * and the request object is freed here.
     */
    public final void popOpenRequest(int[] Modes) {
        TSBSftpOpenRequestInfo[] Request = new TSBSftpOpenRequestInfo[1];
        intPopOpenRequest(Request);
        if(Request[0] == null)
            Modes[0] = 0;
        else
        {
            Modes[0] = Request[0].Modes;

            {Object[] bTmp01 = new Object[] {Request[0]}; SBUtils.freeAndNil( bTmp01); Request[0] = (TSBSftpOpenRequestInfo)bTmp01[0];  }
        }

    }

    /**
     * Removes the request with the given ID from the pending list and hands it to the caller, who
     * then owns it. Request[0] is null when no request has that ID.
     */
    public final void popRequest(int ID, TSBSftpRequestInfo[] Request) {
        int i;

        Request[0] = null;
        Request[0] = null;
        for(i = 0; i < FRequests.getCount(); i++)
        if(((TSBSftpRequestInfo)FRequests.getItem(i)).Id == ID)
        {
            Request[0] = ((TSBSftpRequestInfo)FRequests.getItem(i));
            FRequests.remove(((TSBSftpRequestInfo)FRequests.getItem(i)));
        }

    }

    /**
     * Builds a removal manager whose pipeline length is the number of removal requests it may keep
     * outstanding. The caller owns the result, and its events are routed back to this client.
     */
    public final TElSftpRemovalManager prepareRemoval(TElStringList Paths) {
        TElSftpRemovalManager result = null;
        int ActualPipelinelength = 0;
        {
        // Without auto-adjust, the configured FPipelineLength is used unchanged. With auto-adjust,
        // the listed server flags force one request at a time, and every other server gets 8.
        if(!FAutoAdjustTransferBlock)
            ActualPipelinelength = FPipelineLength;
        else if((!FOpenSSHServer || FChaseHPServer) && (FFSecureServer || FChaseHPServer || FGoAnywhere6Server || FOracleFileServerV1))
            ActualPipelinelength = 1;
        else
            ActualPipelinelength = 8;
        }

        // For error-handling mode ordinal 1, one request at a time is always used, overriding the
        // choice above.
        if(FOperationErrorHandling.fpcOrdinal() == 1)
            ActualPipelinelength = 1;
        result = new TElSftpRemovalManager(Paths, ActualPipelinelength);
        result.setOnRemovalRequest(new TSBSftpRemovalRequestEvent((TSBBaseObject)this,"handleRemovalManagerRemovalRequest", new Class[] {DestructibleObject.class, String.class}));
        result.setOnFinish(new TNotifyEvent((TSBBaseObject)this,"handleRemovalManagerFinish", new Class[] {DestructibleObject.class}));
        result.setOnProgress(new TSBProgressEvent((TSBBaseObject)this,"handleRemovalManagerProgress", new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
        return result;
    }

    /**
     * The extension object is freed as soon as its payload has been taken. The payload is released
     * after extensionCmd, even if the command throws.
     */
    public final boolean  queryAvailableSpace(String Path) {
        boolean  result = false;
        TElSftpSpaceAvailableExtension ext;
        byte[] extData;

        ext = new TElSftpSpaceAvailableExtension() ;
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setPath(Path);
        ext.saveToBuffer();
        extData = ext.getExtData();
        {Object[] arg04 = new Object[] {ext}; SBUtils.freeAndNil( arg04); ext = (TElSftpSpaceAvailableExtension)arg04[0];  }

        try { 
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE), extData);
        } finally { {byte[][] arg05 = new byte[1][]; ArrayHelper.initElements(arg05, 0); arg05[0] = extData; SBUtils.releaseArray( arg05); extData = arg05[0];  }

        }
        return result;
    }

    /**
     * Each Sync wrapper throws if the client is not in synchronous mode. Any failed call is turned
     * into an EElSFTPError carrying the last sync error code and comment.
     */
    public final void queryAvailableSpaceSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!queryAvailableSpace(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    public final boolean  queryHomeDirectory(String Username) {
        boolean  result = false;
        TElSftpHomeDirectoryExtension ext;
        byte[] extData;

        ext = new TElSftpHomeDirectoryExtension() ;
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setUsername(Username);
        ext.saveToBuffer();
        extData = ext.getExtData();
        {Object[] arg06 = new Object[] {ext}; SBUtils.freeAndNil( arg06); ext = (TElSftpHomeDirectoryExtension)arg06[0];  }

        try { 
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY), extData);
        } finally { {byte[][] arg07 = new byte[1][]; ArrayHelper.initElements(arg07, 0); arg07[0] = extData; SBUtils.releaseArray( arg07); extData = arg07[0];  }

        }
        return result;
    }

    public final void queryHomeDirectorySync(String Username)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!queryHomeDirectory(Username))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * The extension object is freed in a finally block, so it is released even if serialization
     * throws. The payload is released after the command either way.
     */
    public final boolean  queryStatVFS(String Path) {
        boolean  result = false;
        TElSftpStatvfsExtension ext;
        byte[] extData = null;

        ext = new TElSftpStatvfsExtension() ;
        try { 
            ext.setUseUTF8(FUseUTF8);
            ext.setRemoteCharset(FRemoteCharset);
            ext.setPath(Path);
            ext.saveToBuffer();
            extData = ext.getExtData();
        } finally { {Object[] arg08 = new Object[] {ext}; SBUtils.freeAndNil( arg08); ext = (TElSftpStatvfsExtension)arg08[0];  }

        }
        try { 
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS), extData);
        } finally { {byte[][] arg09 = new byte[1][]; ArrayHelper.initElements(arg09, 0); arg09[0] = extData; SBUtils.releaseArray( arg09); extData = arg09[0];  }

        }
        return result;
    }

    public final void queryStatVFSSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!queryStatVFS(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Sends a read-directory request. In synchronous mode it also waits for the reply. Error
     * 119809 is not treated as a failure here, so the call still returns true for it.
     */
    public final boolean  readDirectory(byte[] Handle) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendReadDir(Handle);
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soReadDirectory;
                // Spins until the reply handler marks this operation complete or the message loop
                // reports it can no longer run. sleep(0) yields between turns.
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                // Both markers go back to soNone so the next synchronous call starts from a clean
                // state.
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0 && FLastSyncError != 119809)
                return result;

            }

            result = true;
        }

        return result;
    }

    /**
     * Returns false when readDirectory accepted error 119809, because FLastSyncError is then
     * nonzero. Any other error throws.
     */
    public final boolean  readDirectorySync(byte[] Handle)  {
        boolean  result = false;
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        // Cleared first so an error left by an earlier call cannot be reported for this one.
        FLastSyncError = 0;
        if(!readDirectory(Handle))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

        result = FLastSyncError == 0;
        return result;
    }

    public final boolean  readSymLink(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            // The path is encoded with encodeString before sending. Success in synchronous mode
            // requires FLastSyncError to be exactly 0.
            sendReadlink(encodeString(Path));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soReadSymLink;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void readSymLinkSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!readSymLink(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    public final boolean  removeDirectory(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRmDir(encodeString(Path));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveDirectory;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void removeDirectorySync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!removeDirectory(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    public final boolean  removeFile(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRemoveFile(encodeString(Path), new int[] {0});
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveFile;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void removeFileSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!removeFile(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Only one bulk removal may run at a time; a second call while FRemovalManager is set throws.
     * In synchronous mode this waits until the removal signals completion.
     */
    public final boolean  removeFiles(TElStringList Paths)  {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            if(FRemovalManager != null)
            throw new EElSFTPError("Removal is already in progress");

            FRemovalManager = prepareRemoval(Paths);
            // The expected operation is recorded before run() starts, so the wait below has a
            // target to compare completion against.
            if(getSynchronousMode())
                FSyncRequest = TElSftpOperation.soRemoveFile;

            FRemovalManager.run();
            if(getSynchronousMode())
            {
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void removeFilesSync(TElStringList Paths)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        // For error-handling mode ordinal 2, a failed bulk removal does not throw here.
        if(!removeFiles(Paths) && FOperationErrorHandling.fpcOrdinal() != 2)
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    public final boolean  renameFile(String Path, String NewPath) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRenameFile(encodeString(Path), encodeString(NewPath));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRenameFile;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void renameFileSync(String Path, String NewPath)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!renameFile(Path, NewPath))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Uses rcNoCheck with no compose list. requestAbsolutePathEx lets the caller choose both.
     */
    public final boolean  requestAbsolutePath(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRealPath(encodeString(Path), TSBSftpRealpathControl.rcNoCheck, ((TElStringList)null));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final boolean  requestAbsolutePathEx(String Path, TSBSftpRealpathControl Control, TElStringList ComposePath) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRealPath(encodeString(Path), Control, ComposePath);
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    /**
     * On success the resolved path is taken from FLastSyncText, which the reply handler fills in.
     */
    public final String  requestAbsolutePathExSync(String Path, TSBSftpRealpathControl Control, TElStringList ComposePath)  {
        String  result = null;
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!requestAbsolutePathEx(Path, Control, ComposePath))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

        result = FLastSyncText;
        return result;
    }

    public final String  requestAbsolutePathSync(String Path)  {
        String  result = null;
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!requestAbsolutePath(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

        result = FLastSyncText;
        return result;
    }

    /**
     * This extension command carries no payload, so an empty array is sent.
     */
    public final boolean  requestTempFolder() {
        boolean  result = false;
        result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), (byte[]) SBUtils.emptyArray());
        return result;
    }

    public final void requestTempFolderSync()  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!requestTempFolder())
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    public final void reset() {
        // Both buffers are resized to FSftpBufferSize (131072 bytes, which is 128 KiB, by
        // default). Any earlier content is not kept in a usable form.
        FOutBuffer = (byte[])ArrayHelper.setLength(FOutBuffer , new byte[this.FSftpBufferSize], false, true);
        FInBuffer = (byte[])ArrayHelper.setLength(FInBuffer , new byte[this.FSftpBufferSize], false, true);
        // free every pending request, then empty the list
        int RequestCount = FRequests.getCount();
        for (int i = 0; i < RequestCount; i++)
        {
            {Object[] arg010 = new Object[] {(TSBSftpRequestInfo)FRequests.getItem(i)}; SBUtils.freeAndNil( arg010);  }
        }
        FRequests.clear();

        int ExtCount = FSFTPExt.getCount();
        for (int i = 0; i < ExtCount; i++)
            ((TSBSftpExtendedAttribute)(FSFTPExt.getItem(i))).Free();
        FSFTPExt.clear();

        if(FRemovalManager != null) 
        {
            {Object[] arg011 = new Object[] {FRemovalManager}; SBUtils.freeAndNil( arg011); FRemovalManager = (TElSftpRemovalManager)arg011[0];  }
        }

        FOpenRequests.clear();
        FTextHandles.clear();
        // Request IDs restart from 0, and the protocol version and all server-detection flags go
        // back to their defaults. They must be detected again on the next session.
        FCurrentID = 0;
        FSelectedVersion = 1;
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FChaseHPServer = false;
        FGoAnywhere6Server = false;
        FOracleFileServerV1 = false;
        FLastReadCount = 0;
        FInBufferIndex = 0;
        FDataSpool = new byte[0];
        clearTransfers();
        FLastSyncError = 0;
        FLastSyncComment = "";
        // Setting the completion marker equal to the pending request ends any synchronous wait
        // loop that is still spinning, since its exit test becomes true.
        FSyncRequestComplete=FSyncRequest;
    }

    /**
     * Builds one block request and sends it as packet type 22. The payload is packet ID (4 bytes),
     * the encoded file name, offset (8 bytes), length (8 bytes) and access flags (4 bytes), so the
     * fixed part is 24 bytes plus the name. The packet ID is the current FCurrentID; this method
     * does not advance it.
     */
    public final void sendBlock(byte[] FileName, long Offset, long Length, int Access) {
        int DwordAccess = 0;
        byte[] PacketID = null, NameString = null, LongOffset = null, LongLength = null, DwordAccArray = null, CombinedArray = null;
        DwordAccess = SBSftpCommon.fileOpenAccessToUInt32(Access);
        PacketID = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        NameString = SBSSHUtils.writeString(FileName, false);
        LongOffset = SBBufferUtils.getByteArrayFromInt64BE(Offset);
        LongLength = SBBufferUtils.getByteArrayFromInt64BE(Length);
        DwordAccArray = SBBufferUtils.getByteArrayFromDWordBE(DwordAccess);
        CombinedArray = SBBufferUtils.sbConcatArrays(PacketID, NameString, LongOffset, LongLength, DwordAccArray);
        {byte[][] arg012 = new byte[1][]; ArrayHelper.initElements(arg012, 0); arg012[0] = PacketID; SBUtils.releaseArray( arg012); PacketID = arg012[0];  }

        {byte[][] arg013 = new byte[1][]; ArrayHelper.initElements(arg013, 0); arg013[0] = NameString; SBUtils.releaseArray( arg013); NameString = arg013[0];  }

        {byte[][] arg014 = new byte[1][]; ArrayHelper.initElements(arg014, 0); arg014[0] = LongOffset; SBUtils.releaseArray( arg014); LongOffset = arg014[0];  }

        {byte[][] arg015 = new byte[1][]; ArrayHelper.initElements(arg015, 0); arg015[0] = LongLength; SBUtils.releaseArray( arg015); LongLength = arg015[0];  }

        {byte[][] arg016 = new byte[1][]; ArrayHelper.initElements(arg016, 0); arg016[0] = DwordAccArray; SBUtils.releaseArray( arg016); DwordAccArray = arg016[0];  }

        // The payload is copied to offset 5 of FOutBuffer, leaving the first five bytes for
        // sendOnTransportLayer. FOutBuffer must be at least 5 plus the payload length, which
        // reset() sizes to FSftpBufferSize.
        SBBufferUtils.sbMove(CombinedArray, 0, FOutBuffer, 5, (CombinedArray == null ? 0 : CombinedArray.length));
        // The length is read before CombinedArray is released on the next line, because the send
        // needs it afterwards.
        int CombinedLength = (CombinedArray == null ? 0 : CombinedArray.length);
        {byte[][] arg017 = new byte[1][]; ArrayHelper.initElements(arg017, 0); arg017[0] = CombinedArray; SBUtils.releaseArray( arg017); CombinedArray = arg017[0];  }

        sendOnTransportLayer(CombinedLength, (byte)22);
    }

    protected byte[] FDataSpool;
    protected int FInBufferIndex;
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected String FLastSyncText;
    protected TElSftpOperation FSyncRequestComplete;
    /**
     * Default size for both FInBuffer and FOutBuffer; reset() applies it.
     */
    protected int FSftpBufferSize = 131072;
    protected byte[] FOutBuffer;
    protected byte[] FInBuffer;
    protected ArrayList FRequests;
    protected ArrayList FOpenRequests;
    protected ArrayList FTextHandles;
    protected int FCurrentID;
    protected ArrayList FSFTPExt;
    protected boolean FUseUTF8;
    protected String FRemoteCharset;
    protected short FSelectedVersion;
    protected int FPipelineLength;
    protected boolean FAutoAdjustTransferBlock;
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FChaseHPServer;
    protected boolean FGoAnywhere6Server;
    protected boolean FOracleFileServerV1;
    protected TElSftpRemovalManager FRemovalManager;
    protected TSBOperationErrorHandling FOperationErrorHandling;
    protected int FLastReadCount;
    /**
     * Set to the operation a synchronous call is waiting for, and soNone otherwise. The wait ends
     * when FSyncRequestComplete matches it.
     */
    protected TElSftpOperation FSyncRequest;
}
