package obnorix.SFTP.Client;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpCheckFileExtension;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpRemovalManager;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SFTP.TSBSftpTextHandleInfo;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject
{
    protected TElSSHTunnelConnection FTunnelConnection;
    
    protected byte[] FOutBuffer;
    protected int FInBufferIndex;
    protected byte[] FInBuffer;
    
    protected ArrayList FRequests;
    protected ArrayList FOpenRequests;
    protected ArrayList FTextHandles;
    protected int FCurrentID;
    protected int FSFTPVersion;
    protected short FVersions;
    protected boolean FActive;
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    protected String FRemoteCharset;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected short FSelectedVersion;
    protected ArrayList FTransfers;
    protected TSBSftpMessageLoopEvent FMessageLoop;
    
    protected int FUploadBlockSize;
    protected int FDownloadBlockSize;
    protected int FSftpBufferSize;
    protected int FPipelineLength;
    protected boolean FAutoAdjustTransferBlock;
    
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FWinSSHDServer;
    protected boolean FSshlibGlobalscapeServer;
    protected boolean FPlainSshlibServer;
    protected boolean FTitanMFTServer;
    protected boolean FModSftpServer;
    protected boolean FChaseHPServer;
    protected boolean FMaverickServer;
    protected boolean FCrushFTPSSHDServer;
    protected boolean FGoAnywhere6Server;
    protected boolean FOracleFileServerV1;
    
    protected TElSharedResource FTransferCS;
    protected boolean FSBB3Compatible;
    protected TElSftpRemovalManager FRemovalManager;
    
    protected byte[] FLocalNewLineConvention;
    protected byte[] FNewLineConvention;
    protected TSBOperationErrorHandling FOperationErrorHandling;
    
    protected int FLastReadCount;
    protected TPlConverter FRemoteEncodingToLocal;
    protected TPlConverter FRemoteEncodingFromLocal;
    
    protected ArrayList FSFTPExt;
    protected TElSftpOperation FSyncRequest;
    protected int FLastSyncError;
    protected TElSftpOperation FSyncRequestComplete;
    protected String FLastSyncComment;


    /**
     * Builds a check-file request for a path and sends it as an extension command. The return
     * value follows extensionCmd: false when not connected, or when a synchronous call got an
     * error.
     */
    public final boolean requestFileHash(String fileName, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        boolean result = false;
        byte[] extension;
        TElSftpCheckFileExtension req = new TElSftpCheckFileExtension();
        // Only the name variant sets encoding options, because a path string has to be encoded.
        // The handle variant passes the handle bytes as they are.
        req.setUseUTF8(FUseUTF8);
        req.setRemoteCharset(FRemoteCharset);
        req.setName(fileName);
        req.setStartOffset(startOffset);
        req.setDataLength(dataLength);
        req.setBlockSize(blockSize);
        // An empty algorithm list leaves the request's own default in place.
        if (!SBStrUtils.stringIsEmpty(hashAlgorithms))
        {
            req.setHashAlgorithms(hashAlgorithms);
        }
        req.saveToBuffer();
        // The encoded bytes are taken before the request object is freed. They are released only
        // after extensionCmd has used them.
        extension = req.getExtData();
        Object[] reqRef = {req};
        SBUtils.freeAndNil(reqRef);
        req = (TElSftpCheckFileExtension)(reqRef[0]);
        try
        {
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME), extension);
        }
        finally
        {
            byte[][] extensionRef = new byte[1][];
            ArrayHelper.initArrayElements(extensionRef, 0);
            extensionRef[0] = extension;
            SBUtils.releaseArray(extensionRef);
        }
        return result;
    }
    
    public final boolean requestFileHashByHandle(byte[] handle, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        boolean result = false;
        byte[] extension;
        TElSftpCheckFileExtension req = new TElSftpCheckFileExtension();
        req.setHandle(handle);
        req.setStartOffset(startOffset);
        req.setDataLength(dataLength);
        req.setBlockSize(blockSize);
        if (!SBStrUtils.stringIsEmpty(hashAlgorithms))
        {
            req.setHashAlgorithms(hashAlgorithms);
        }
        req.saveToBuffer();
        extension = req.getExtData();
        Object[] reqRef = {req};
        SBUtils.freeAndNil(reqRef);
        req = (TElSftpCheckFileExtension)(reqRef[0]);
        try
        {
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE), extension);
        }
        finally
        {
            byte[][] extensionRef = new byte[1][];
            ArrayHelper.initArrayElements(extensionRef, 0);
            extensionRef[0] = extension;
            SBUtils.releaseArray(extensionRef);
        }
        return result;
    }
    
    /**
     * Throws 120848 unless in synchronous mode. FLastSyncError is cleared first, so a failure
     * throws the code and comment from this call's reply.
     */
    public final void requestFileHashByHandleSync(byte[] handle, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)(0));
        }
        FLastSyncError = 0;
        if (!requestFileHashByHandle(handle, startOffset, dataLength, blockSize, hashAlgorithms))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)(0));
        }
    }
    
    /**
     * Throws 120848 unless in synchronous mode. FLastSyncError is cleared first, so a failure
     * throws the code and comment from this call's reply.
     */
    public final void requestFileHashSync(String fileName, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)(0));
        }
        FLastSyncError = 0;
        if (!requestFileHash(fileName, startOffset, dataLength, blockSize, hashAlgorithms))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)(0));
        }
    }
    
    
    /**
     * Writes the 4-byte big-endian length and the type byte into FOutBuffer[0..4]. The caller must
     * already have put headerSize bytes of header fields at FOutBuffer[5..]. The type byte is
     * taken as unsigned, 0..255.
     */
    public final void sendOnTransportLayer(int headerSize, byte[] packet, int startIndex, int len, byte request)
    {
        int requestType;
        int totalLen;
        TSBSftpRequestInfo info;
        requestType = request & 255;
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer2", "Sending packet: " + SBStrUtils.intToStr(requestType) + "");
            }
        }
        // The length field counts the type byte, the header fields and the payload, but not its
        // own 4 bytes. With headerSize 4 and len 100 it is 105, and 9 header bytes plus 100
        // payload bytes are sent.
        totalLen = headerSize + 1 + len;
        byte[] OutBuffer = FOutBuffer;
        OutBuffer[0] = (byte)((long)(totalLen) >> (24) & 0xFF);
        OutBuffer[1] = (byte)((long)(totalLen) >> (16) & 0xFF);
        OutBuffer[2] = (byte)((long)(totalLen) >> (8) & 0xFF);
        OutBuffer[3] = (byte)((long)(totalLen) & 0xFF);
        FOutBuffer[4] = (byte)(requestType);
        // The request is recorded under the current FCurrentID before any bytes are sent. The id
        // is advanced only after sending, so one call uses one id.
        info = new TSBSftpRequestInfo();
        info.Id = FCurrentID;
        info.Request = requestType;
        pushRequest(info);
        // Either the header and payload go in a single send, or they go as two separate sends. The
        // bytes sent are the same either way.
        if (SBSftp.G_DisablePacketFragmentation)
        {
            doSend(FOutBuffer, 0, headerSize + 5, packet, startIndex, len);
        }
        else
        {
            doSend(FOutBuffer, 0, headerSize + 5);
            doSend(packet, startIndex, len);
        }
        FCurrentID++;
    }
    
    /**
     * Copies buffer[startIndex .. startIndex+len) into an array of exactly len bytes, because the
     * array overload sends the whole array. The copy is released even if the write throws.
     */
    public final boolean write(byte[] handle, long offset, byte[] buffer, int startIndex, int len)
    {
        boolean result = false;
        byte[] dataBlock = new byte[0];
        try
        {
            dataBlock = (byte[])(ArrayHelper.resizeArray(dataBlock, new byte[len], false, true));
            SBBufferUtils.sbMove(buffer, startIndex, dataBlock, 0, len);
            result = write(handle, offset, dataBlock);
        }
        finally
        {
            byte[][] dataBlockRef = new byte[1][];
            ArrayHelper.initArrayElements(dataBlockRef, 0);
            dataBlockRef[0] = dataBlock;
            SBUtils.releaseArray(dataBlockRef);
        }
        return result;
    }
    
    /**
     * Same slice copy as write, but it goes through the synchronous path, which throws on failure.
     */
    public final void writeSync(byte[] handle, long offset, byte[] buffer, int startIndex, int len)
    {
        byte[] dataBlock = new byte[0];
        try
        {
            dataBlock = (byte[])(ArrayHelper.resizeArray(dataBlock, new byte[len], false, true));
            SBBufferUtils.sbMove(buffer, startIndex, dataBlock, 0, len);
            writeSync(handle, offset, dataBlock);
        }
        finally
        {
            byte[][] dataBlockRef = new byte[1][];
            ArrayHelper.initArrayElements(dataBlockRef, 0);
            dataBlockRef[0] = dataBlock;
            SBUtils.releaseArray(dataBlockRef);
        }
    }
    
    public final boolean extensionCmd(byte[] extension)
    {
        boolean result = false;
        result = extensionCmd(extension, SBUtils.emptyArray());
        return result;
    }
    
    /**
     * Sends an extended request named by extension. When not connected, it reports through doError
     * and returns false without throwing. Versions below 3 throw instead.
     */
    public final boolean extensionCmd(byte[] extension, byte[] data)
    {
        boolean result = false;
        byte[] extensionStr;
        result = false;
        if (!getActive())
        {
            doError(120849, "SFTP component not connected");
        }
        else
        {
            // the protocol version is an unsigned value
            if (Integer.compareUnsigned(FSFTPVersion, 3) < 0)
            {
                throw new EElSFTPError(120845, "Unsupported operation", (byte)(0));
            }
            extensionStr = encodeString(SBUtils.stringOfBytes(extension));
            try
            {
                sendExtended(extensionStr, data);
            }
            finally
            {
                byte[][] extensionStrRef = new byte[1][];
                ArrayHelper.initArrayElements(extensionStrRef, 0);
                extensionStrRef[0] = extensionStr;
                SBUtils.releaseArray(extensionStrRef);
            }
            // In synchronous mode, pumps the message loop until the reply marks soExtension
            // complete, or until the loop's invoke returns false. Both markers are reset to soNone
            // afterwards, so the next synchronous call starts clean.
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soExtension;
                FLastSyncError = 0;
                while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) && getMessageLoop().invoke())
                {
                  SBThreading.sleep(0);
                }
                FSyncRequestComplete = TElSftpOperation.soNone;
                FSyncRequest = TElSftpOperation.soNone;
                // Only an error code other than 0 or 119809 makes this return false.
                // FLastSyncError keeps the code for the Sync wrappers to throw.
                if ((FLastSyncError != 0) && (FLastSyncError != 119809))
                {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Frees and removes the first text-handle entry whose handle bytes match. An unknown handle
     * does nothing.
     */
    public static final void removeTextHandleFromList(CloseHandleScope _scope, byte[] handle)
    {
        TSBSftpTextHandleInfo info;
        int i;
        int tempIndex = -1;
        info = null;
        i = _scope.client.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i))).Handle))
                {
                    tempIndex = i;
                    info = (TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i));
                    break;
                }
            } while (_maxItemIdx > i);
        }
        if (tempIndex >= 0)
        {
            Object[] infoRef = {info};
            SBUtils.freeAndNil(infoRef);
            info = (TSBSftpTextHandleInfo)(infoRef[0]);
            _scope.client.FTextHandles.removeAt(tempIndex);
        }
    }
    
    /**
     * Appends the bytes to the Cache of the first entry with a matching handle. Cache grows by
     * exactly len. With no matching handle the data is dropped without error.
     */
    public static final void appendToTextHandleCache(TransferAsciiScope _scope, byte[] handle, byte[] buffer, int startIndex, int len)
    {
        int i;
        i = _scope.client.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i))).Handle))
                {
                    TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i));
                    int initLength = (((info.Cache) == null ) ? 0 : (info.Cache).length);
                    info.Cache = (byte[])(ArrayHelper.resizeArray(info.Cache, new byte[initLength + len], false, true));
                    SBBufferUtils.sbMove(buffer, startIndex, info.Cache, initLength, len);
                    return;
                }
            } while (_maxItemIdx > i);
        }
    }
    
    /**
     * Appends to DecodedCache in the same way. A null cache counts as empty, so the first append
     * starts at offset 0.
     */
    public static final void appendToTextHandleDecodedCache(TransferFinishScope _scope, byte[] handle, byte[] buffer, int startIndex, int len)
    {
        int i;
        i = _scope.client.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i))).Handle))
                {
                    TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i));
                    int initLength = (((info.DecodedCache) == null ) ? 0 : (info.DecodedCache).length);
                    info.DecodedCache = (byte[])(ArrayHelper.resizeArray(info.DecodedCache, new byte[initLength + len], false, true));
                    SBBufferUtils.sbMove(buffer, startIndex, info.DecodedCache, initLength, len);
                    return;
                }
            } while (_maxItemIdx > i);
        }
    }
    
    /**
     * Stores a copy of the handle, so later changes to the caller's array cannot break lookups.
     * Duplicate handles are not checked. Lookups find only the first one.
     */
    public static final void addTextHandleToList(ParseHandleScope _scope, byte[] handle)
    {
        TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
        info.Handle = SBBufferUtils.cloneArray(handle);
        info.Cache = SBUtils.emptyArray();
        info.RealOffset = 0;
        _scope.client.FTextHandles.add_2(info);
    }
    
    /**
     * For protocol version 3 and below, the server newline is set to a single LF byte. Later
     * versions keep the CRLF default set in the constructor.
     */
    public static final void adjustServerNewLineConvention(ParseVersionScope _scope)
    {
        // the protocol version is an unsigned value
        if (Integer.compareUnsigned(_scope.client.FSFTPVersion, 3) <= 0)
        {
            _scope.client.FNewLineConvention = SBBufferUtils.getByteArrayFromByte((byte)(10));
        }
    }
    
    /**
     * Reports the error first, then closes the SFTP layer, then the tunnel channel.
     */
    public static final void sshVerError(ParseVersionScope _scope)
    {
        _scope.client.doError(120841, "Unsupported Protocol Version");
        _scope.client.doCloseConnection();
        _scope.client.FTunnelConnection.close(false);
    }
    
    /**
     * Returns a copy of the decoded cache, so the caller cannot change the stored one. Returns an
     * empty array when the handle is not in the list.
     */
    public static final byte[] getDecodedCacheForTextHandle(ReadScope _scope, byte[] handle)
    {
        byte[] result = SBUtils.emptyArray();
        int i;
        i = _scope.client.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i))).Handle))
                {
                    result = SBBufferUtils.cloneArray(((TSBSftpTextHandleInfo)(_scope.client.FTextHandles.getItem(i))).DecodedCache);
                    return result;
                }
            } while (_maxItemIdx > i);
        }
        return result;
    }
    
    
    /**
     * FOutBuffer has a fixed 128 KiB and holds the header that sendOnTransportLayer builds.
     * FInBuffer starts at FSftpBufferSize and can grow in analizeBuffer.
     */
    public TElSftpClient()
    {
        super();
        FMessageLoop = new TSBSftpMessageLoopEvent();
        FSftpBufferSize = 128 * 1024;
        FOutBuffer = (byte[])(ArrayHelper.resizeArray(FOutBuffer, new byte[128 * 1024], false, true));
        FInBuffer = (byte[])(ArrayHelper.resizeArray(FInBuffer, new byte[FSftpBufferSize], false, true));
        FRequests = new ArrayList();
        FOpenRequests = new ArrayList();
        FTextHandles = new ArrayList();
        FCurrentID = 0;
        // Binds the message-loop event to this client's intMessageLoop method and copies that
        // binding into FMessageLoop. The synchronous waits in extensionCmd depend on it.
        new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[]{}).fpcDeepCopy(FMessageLoop);
        FSFTPExt = new ArrayList();
        FVersions = 124;
        FActive = false;
        FUseUTF8 = false;
        FUseUTF8OnV3 = false;
        FRemoteCharset = "";
        FExtendedProperties = new TElSftpExtendedProperties();
        FSelectedVersion = 1;
        FTransfers = new ArrayList();
        FUploadBlockSize = 32256;
        FDownloadBlockSize = 64 * 1024;
        FPipelineLength = 32;
        FAutoAdjustTransferBlock = true;
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FWinSSHDServer = false;
        FSshlibGlobalscapeServer = false;
        FPlainSshlibServer = false;
        FTitanMFTServer = false;
        FModSftpServer = false;
        FChaseHPServer = false;
        FMaverickServer = false;
        FCrushFTPSSHDServer = false;
        FGoAnywhere6Server = false;
        FOracleFileServerV1 = false;
        FTransferCS = new TElSharedResource();
        FTransferCS.setEnabled(false);
        FSBB3Compatible = true;
        FRemovalManager = null;
        // Both newline conventions start as CRLF. Version negotiation may replace the server one.
        FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
        FLocalNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
        FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
        FLastReadCount = 0;
        FRemoteEncodingToLocal = null;
        FRemoteEncodingFromLocal = null;
        FSyncRequest = TElSftpOperation.soNone;
    }
    
    /**
     * Request lists are cleared before they are freed. Extended-attribute items are freed one by
     * one, because freeing the list does not free them.
     */
    @Override
    public void Destroy()
    {
        FRequests.clear();
        Object[] requestsRef = {FRequests};
        SBUtils.freeAndNil(requestsRef);
        FRequests = (ArrayList)(requestsRef[0]);
        FOpenRequests.clear();
        Object[] openRequestsRef = {FOpenRequests};
        SBUtils.freeAndNil(openRequestsRef);
        FOpenRequests = (ArrayList)(openRequestsRef[0]);
        Object[] textHandlesRef = {FTextHandles};
        SBUtils.freeAndNil(textHandlesRef);
        FTextHandles = (ArrayList)(textHandlesRef[0]);
        clearTransfers();
        Object[] transfersRef = {FTransfers};
        SBUtils.freeAndNil(transfersRef);
        FTransfers = (ArrayList)(transfersRef[0]);
        Object[] transferCSRef = {FTransferCS};
        SBUtils.freeAndNil(transferCSRef);
        FTransferCS = (TElSharedResource)(transferCSRef[0]);
        if (FRemovalManager != null)
        {
            Object[] removalManagerRef = {FRemovalManager};
            SBUtils.freeAndNil(removalManagerRef);
            FRemovalManager = (TElSftpRemovalManager)(removalManagerRef[0]);
        }
        for (int i = 0, _ub = FSFTPExt.getCount() - 1; i <= _ub; i++)
        {
            ((TSBSftpExtendedAttribute)(FSFTPExt.getItem(i))).Free();
        }
        Object[] sftpExtRef = {FSFTPExt};
        SBUtils.freeAndNil(sftpExtRef);
        FSFTPExt = (ArrayList)(sftpExtRef[0]);
        Object[] extendedPropertiesRef = {FExtendedProperties};
        SBUtils.freeAndNil(extendedPropertiesRef);
        FExtendedProperties = (TElSftpExtendedProperties)(extendedPropertiesRef[0]);
        // The two converters are freed as a pair, guarded by the to-local one.
        if (FRemoteEncodingToLocal != null)
        {
            Object[] toLocalRef = {FRemoteEncodingToLocal};
            SBUtils.freeAndNil(toLocalRef);
            FRemoteEncodingToLocal = (TPlConverter)(toLocalRef[0]);
            Object[] fromLocalRef = {FRemoteEncodingFromLocal};
            SBUtils.freeAndNil(fromLocalRef);
            FRemoteEncodingFromLocal = (TPlConverter)(fromLocalRef[0]);
        }
        byte[][] outBufferRef = new byte[1][];
        ArrayHelper.initArrayElements(outBufferRef, 0);
        outBufferRef[0] = FOutBuffer;
        SBUtils.releaseArray(outBufferRef);
        FOutBuffer = outBufferRef[0];
        byte[][] inBufferRef = new byte[1][];
        ArrayHelper.initArrayElements(inBufferRef, 0);
        inBufferRef[0] = FInBuffer;
        SBUtils.releaseArray(inBufferRef);
        FInBuffer = inBufferRef[0];
        byte[][] newLineRef = new byte[1][];
        ArrayHelper.initArrayElements(newLineRef, 0);
        newLineRef[0] = FNewLineConvention;
        SBUtils.releaseArray(newLineRef);
        FNewLineConvention = newLineRef[0];
        byte[][] localNewLineRef = new byte[1][];
        ArrayHelper.initArrayElements(localNewLineRef, 0);
        localNewLineRef[0] = FLocalNewLineConvention;
        SBUtils.releaseArray(localNewLineRef);
        FLocalNewLineConvention = localNewLineRef[0];
        super.Destroy();
    }
    
    
    /**
     * Takes complete packets off the front of FInBuffer and parses them. Any trailing partial
     * packet stays in the buffer until more data arrives. FInBufferIndex is the number of valid
     * bytes held.
     */
    public final void analizeBuffer()
    {
        byte[] dataBlock = new byte[0];
        try
        {
            while (FInBufferIndex >= 4)
            {
                // the first four bytes hold the big-endian packet length
                int len = ((FInBuffer[0] & 0xFF) << 24) | ((FInBuffer[1] & 0xFF) << 16) | ((FInBuffer[2] & 0xFF) << 8) | (FInBuffer[3] & 0xFF);
                // A length with the top bit set reads as negative, so it fails the len <= 0 test
                // along with zero. Lengths from 1 up to 8 * 1024 * 1024 - 256 (8388352) only make
                // the buffer grow. Anything else is treated as a corrupt stream and the connection
                // is closed.
                if ((((FInBuffer) == null ) ? 0 : (FInBuffer).length) < len || len <= 0)
                {
                    if (len > 0 && len < 8 * 1024 * 1024 - 256)
                    {
                        if ((((FInBuffer) == null ) ? 0 : (FInBuffer).length) < len)
                        {
                            FInBuffer = (byte[])(ArrayHelper.resizeArray(FInBuffer, new byte[len], false, true));
                        }
                    }
                    else
                    {
                        if (SBDumper.Dumper != null)
                        {
                            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "AnalyzeBuffer", "Invalid SFTP packet received");
                            }
                        }
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                        return;
                    }
                }
                // Waits for more input until the full body is present after the 4-byte prefix.
                if (FInBufferIndex - 4 < len)
                {
                    break;
                }
                dataBlock = (byte[])(ArrayHelper.resizeArray(dataBlock, new byte[len], false, true));
                SBBufferUtils.sbMove(FInBuffer, 4, dataBlock, 0, len);
                parseOnTransportLayer(dataBlock, len);
                // Moves the unparsed remainder to the start of the buffer. With 30 bytes held and
                // len 20, a 20-byte body is parsed, the last 6 bytes move to index 0, and
                // FInBufferIndex becomes 6.
                SBBufferUtils.sbMove(FInBuffer, 4 + len, FInBuffer, 0, FInBufferIndex - len - 4);
                FInBufferIndex -= 4 + len;
            }
        }
        finally
        {
            byte[][] dataBlockRef = new byte[1][];
            ArrayHelper.initArrayElements(dataBlockRef, 0);
            dataBlockRef[0] = dataBlock;
            SBUtils.releaseArray(dataBlockRef);
        }
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
}
