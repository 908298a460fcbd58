package obnorix.SFTP.Client;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpCopyDataExtension;
import obnorix.SFTP.TElSftpCopyFileExtension;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpRemovalManager;
import obnorix.SFTP.TElSftpTransferManager;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpFileOpenEvent;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpSuccessEvent;
import obnorix.SFTP.TSBSftpTextHandleInfo;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject {
	
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();

	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();

protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();

protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();

protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();

protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();

protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();

protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();

protected  boolean FActive;

protected boolean FSynchronousMode;

protected boolean FUseUTF8;

protected  int FSFTPVersion;

protected  String FRemoteCharset;

protected  TElSftpExtendedProperties FExtendedProperties;

protected boolean FAutoAdjustTransferBlock;

protected byte[] FLocalNewLineConvention;

protected byte[] FNewLineConvention;

protected  TElSftpOperation FSyncRequest;

protected  TElSftpOperation FSyncRequestComplete;

protected  int FLastSyncError;

protected  String FLastSyncComment;

protected  byte[] FLastSyncHandle;

protected  ArrayList FTextHandles;

protected  ArrayList FTransfers;

protected  TElSSHTunnelConnection FTunnelConnection;

protected  int FDownloadBlockSize;

protected  TElSftpRemovalManager FRemovalManager;

protected int FLastReadCount;

protected  TPlConverter FRemoteEncodingToLocal;

protected TPlConverter FRemoteEncodingFromLocal;

public final boolean block(byte[] Handle, long Offset, long Length, int Flags){
    boolean Result;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    // byte-range locking needs protocol version 6 or later; older versions just fail
    if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0)
    {
        // In asynchronous mode true only means the request was sent. The outcome comes through
        // OnSuccess or OnError.
        sendBlock(Handle, Offset, Length, Flags);
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soBlock;
            // Waits until doSuccess or doError sets FSyncRequestComplete to this request. It also
            // stops if the message-loop handler returns false, and in that case FLastSyncError is
            // whatever it was before.
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            // Both markers go back to soNone so that the next synchronous request starts from a
            // matching, idle state.
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final void blockSync(byte[] Handle, long Offset, long Length, int Flags){
    if (!getSynchronousMode())
    {
        // The *Sync variants depend on the wait loop inside the plain call, which runs only in
        // synchronous mode.
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    // Clears any error left from an earlier call, so that only this request's failure is thrown.
    FLastSyncError = 0;
    if (!block(Handle, Offset, Length, Flags))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Each transfer is terminated before it is freed. The list is cleared afterwards so that no freed
 * entries remain in it.
 */
public final void clearTransfers(){
    int i;
    i = 0;
    while ((i) < (FTransfers.getCount()))
    {
        ((TElSftpTransferManager)(FTransfers.getItem(i))).terminate();
        ((TElSftpTransferManager)(FTransfers.getItem(i))).Free();
        i++;
    }

    FTransfers.clear();
 
  }

public final boolean closeHandle(byte[] Handle){
    boolean Result;
    CloseHandleContext context = new CloseHandleContext();
    context.client = this;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        // The text handle is dropped from the list before the close is sent. This happens even if
        // the server then rejects the close.
        if (isTextHandle(Handle))
        {
            removeTextHandleFromList(context, Handle);

        }

        sendClose(Handle);
  
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCloseHandle;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
			                if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
  }

public final void closeHandleSync(byte[] Handle){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!closeHandle(Handle))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Converts FromNewLine sequences in Second[Offset..Offset+Count) to ToNewLine, with pending placed
 * in front, and writes the result to Filt[0]. A null or empty FromNewLine or ToNewLine means CRLF.
 * Any trailing bytes that could be the start of a FromNewLine split across chunks go to p[0]. The
 * caller passes p[0] back as pending on the next call. Example: FromNl CRLF, ToNl LF, pending
 * empty, data "a\r\nb\r" gives Filt "a\nb" and p "\r".
 */
public final void convertNewLine(byte[] FromNewLine, byte[] ToNewLine, byte[] pending, byte[] Second, int Offset, int Count, byte[][] Filt, byte[][] p){
    byte[] FromNl = FromNewLine;

    byte[] ToNl = ToNewLine;

    byte[] tmp = new byte[0];
    try
    {
        int FromL;

        if (FromNewLine!= null )
        {
            FromL = FromNewLine.length;
        }

        else
        {
            FromL = 0;
        }

        int ToL;

        if (ToNewLine!= null )
        {
            ToL = ToNewLine.length;
        }

        else
        {
            ToL = 0;
        }

        if (FromL == 0)
        {
            FromNl = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
            FromL = 2;
        }

        if (ToL == 0)
        {
            ToNl = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
            ToL = 2;
        }

        // the pending tail of the previous chunk goes before the new data
        tmp = SBBufferUtils.cloneArray(pending);
        int Len;

        if (tmp!= null )
        {
            Len = tmp.length;
        }

        else
        {
            Len = 0;
        }

        int Total = Len + Count;
        tmp = (byte[])ArrayHelper.setLength(tmp, new byte[Total], false, true);
        SBBufferUtils.sbMove(Second, Offset, tmp, Len, Count);
        
        // Worst-case output size. If ToL is larger than FromL, every match can grow the output.
        // For LF to CRLF with Total 10, that is 10 * 2 / 1 = 20 bytes. Otherwise it is Total.
        Filt[0] = (byte[]) ArrayHelper.setLength(Filt[0], new byte[(int) SBUtils.max((long) Total, (long) (Total * ToL / FromL))], false, true);
        int Pos = 0;
        int Start = 0;
        // Scans only while a full FromL-byte match still fits. The last FromL - 1 bytes at most
        // are left for the tail check below.
        while (Total - FromL + 1 > Pos)
        {
            if (SBBufferUtils.compareMem(tmp, Pos, FromNl, 0, FromL))
            {
                SBBufferUtils.sbMove(ToNl, 0, Filt[0], Start, ToL);
                Start = (Start) + (ToL);
                Pos = (Pos) + (FromL);
            } else
            {
                
                Filt[0][Start++] = (byte) (tmp[Pos] & 0xff);

                Pos++;
            }

        }

        int remaining = Total - Pos;

        // Check for partial pattern
        p[0] = new byte[0];
        if (remaining > 0)
        {
            int i;
            i = 0;
            // Finds the first offset whose remaining bytes are a prefix of FromNl. The bytes
            // before it are emitted as is, and that suffix is held back. If no offset matches,
            // every byte is emitted and p[0] stays empty.
            while ((i) < (remaining))
            {
                if (SBBufferUtils.compareMem(tmp, Pos + i, FromNl, 0, remaining - i))
                {
                    p[0] = (byte[])ArrayHelper.setLength(p[0], new byte[remaining - i], false, true);
                    SBBufferUtils.sbMove(tmp, Pos + i, p[0], 0, p[0] != null ? p[0].length : 0);
                    break ;
                } else
                {
                    Filt[0][Start++] = (byte) (tmp[Pos + i] & 0xff);
                }
                i++;
            }
        }

        // Trims the buffer down to the bytes actually written.
        Filt[0] = (byte[]) ArrayHelper.setLength(Filt[0], new byte[Start], false, true);
    } finally
    {
        // The combined working buffer is released even if the conversion throws.
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = tmp;
        SBUtils.releaseArray(holder);
    }

  }

public final boolean copyRemoteData(byte[] ReadHandle, long FromReadOffset, byte[] WriteHandle, long ToWriteOffset, long Length){
    TElSftpCopyDataExtension Ext;
    byte[] ms;
    Ext = new TElSftpCopyDataExtension();
    Ext.setReadHandle(ReadHandle);
    Ext.setReadOffset(FromReadOffset);
    Ext.setWriteHandle(WriteHandle);
    Ext.setWriteOffset(ToWriteOffset);
    Ext.setDataLength(Length);
    Ext.saveToBuffer();
    ms = Ext.getExtData();
    // The extension is freed once serialized. Only its buffer ms is needed for the request, and
    // that buffer is released in the finally block.
    Object[] extRef = {Ext};
    SBUtils.freeAndNil(extRef);
    Ext = (TElSftpCopyDataExtension) extRef[0];
    try
    {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA), ms);
    } finally
    {
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = ms;
        SBUtils.releaseArray(holder);
    }
 
  }

public final void copyRemoteDataSync(byte[] ReadHandle, long FromReadOffset, byte[] WriteHandle, long ToWriteOffset, long Length){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!copyRemoteData(ReadHandle, FromReadOffset, WriteHandle, ToWriteOffset, Length))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

public final boolean copyRemoteFile(String Source, String Destination, boolean Overwrite){
    TElSftpCopyFileExtension Ext;
    byte[] ms;
    Ext = new TElSftpCopyFileExtension();
    Ext.setUseUTF8(FUseUTF8);
    Ext.setRemoteCharset(FRemoteCharset);
    Ext.setSource(Source);
    Ext.setDestination(Destination);
    Ext.setOverwrite(Overwrite);
    Ext.saveToBuffer();
    ms = Ext.getExtData();
    Object[] extRef = {Ext};
    SBUtils.freeAndNil(extRef);
    Ext = (TElSftpCopyFileExtension) extRef[0];
    try
    {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE), ms);
    } finally
    {
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = ms;
        SBUtils.releaseArray(holder);
    }
 
  }

public final void copyRemoteFileSync(String Source, String Destination, boolean Overwrite){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!copyRemoteFile(Source, Destination, Overwrite))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

public final boolean createFile(String FileName){
    boolean Result;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        sendOpenFile(encodeString(FileName), 26, null, 0);
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCreateFile;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final byte[] createFileSync(String FileName){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!createFile(FileName))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }

    // The handle recorded by doOpenFile for this request.
    return FLastSyncHandle;
 
 
  }

public final boolean createHardLink(String OldPath, String NewPath){
    boolean Result;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    // hard links need protocol version 5 or later; older versions just fail
    if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
    {
        sendLink(encodeString(OldPath), encodeString(NewPath), false);
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCreateHardLink;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final void createHardLinkSync(String OldPath, String NewPath){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!createHardLink(OldPath, NewPath))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

public final boolean createSymLink(String Destination, String Name){
    boolean Result;
    byte[] p1;
    byte[] p2;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        p1 = encodeString(Destination);
        p2 = encodeString(Name);
        // Version 5 still uses sendSymlink. Only version 6 and later go through sendLink with the
        // symbolic flag.
        if (Integer.compareUnsigned(FSFTPVersion, 5) <= 0)
        {
            sendSymlink(p1, p2); // For older protocol versions
        } else
        {
            sendLink(p1, p2, true); // For newer protocol versions
        }

        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCreateSymLink;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final void createSymLinkSync(String Destination, String Name){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!createSymLink(Destination, Name))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

public final String decodeString(byte[] s){
    String Result;
    // Decoding uses UTF-8 or the remote-charset converter, depending on FUseUTF8. It must match
    // encodeString so that paths round-trip.
    Result = SBSSHCommon.sshDecodeString(s, FUseUTF8, FRemoteEncodingToLocal);
    return Result;
 
  }

public final void doCloseConnection(){
    FActive = false;
    TNotifyEvent tmp;
    tmp = FOnCloseConnection;
    if (tmp.method.handler != null)
    {
        tmp.invoke(this);
    } 
    // Pending transfers are terminated and freed as soon as the connection closes.
    clearTransfers();
    // Ends any synchronous wait in progress, with no error recorded.
    if (getSynchronousMode())
    {
        FLastSyncError = 0;
        FLastSyncComment = "";
        FSyncRequestComplete = FSyncRequest;
    } 
  }

public final void doError(int ErrorCode, String Message){
    TSBSftpErrorEvent tmp;
    tmp = FOnError;
    if (tmp.method.handler != null)
    {
        tmp.invoke(this, ErrorCode, Message);
    } 
    // some operations (by ordinal) complete the synchronous request themselves
    if (getSynchronousMode() && FSyncRequest.fpcOrdinal()!=6 && FSyncRequest.fpcOrdinal()!=15 && (FSyncRequest.fpcOrdinal()!=10 || FRemovalManager == null))
    {
        FLastSyncError = ErrorCode;
        FLastSyncComment = Message;
        FSyncRequestComplete = FSyncRequest;
    } 
  }

public final void doOpenConnection(){
    FActive = true;
    TNotifyEvent tmp;
    tmp = FOnOpenConnection;
    // In synchronous mode the open-connection event is not raised. The caller learns of completion
    // through FSyncRequestComplete instead.
    if (tmp.method.handler != null && !FSynchronousMode)
    {
        tmp.invoke(this);
    } 
    if (getSynchronousMode())
    {
        FLastSyncError = 0;
        FLastSyncComment = "";
        FSyncRequestComplete = FSyncRequest;
    } 
  }

public final void doOpenFile(byte[] Handle){
    TSBSftpFileOpenEvent tmp;
    tmp = FOnOpenFile;
    if (tmp.method.handler != null)
    {
        tmp.invoke(this, Handle);
    } 
    if (getSynchronousMode())
    {
        FLastSyncError = 0;
        FLastSyncComment = "";
        FSyncRequestComplete = FSyncRequest;
        // Keeps its own copy of the handle for createFileSync to return.
        FLastSyncHandle = SBStrUtils.sbCopy(Handle);
    } 
  }

public final void doSuccess(String Message){
    TSBSftpSuccessEvent tmp;
    tmp = FOnSuccess;
    if (tmp.method.handler != null)
    {
        tmp.invoke(this, Message);
    } 
    // some operations (by ordinal) complete the synchronous request themselves
    if (getSynchronousMode() && FSyncRequest.fpcOrdinal()!=6 && FSyncRequest.fpcOrdinal()!=15 && (FSyncRequest.fpcOrdinal()!=10 || FRemovalManager == null))
    {
        FLastSyncError = 0;
        FLastSyncComment = Message;
        FSyncRequestComplete = FSyncRequest;
    } 
  }

public final byte[] encodeString(String s){
    byte[] Result;
    Result = SBSSHCommon.sshEncodeString(s, FUseUTF8, FRemoteEncodingFromLocal);
    return Result;
 
  }

public final boolean finalizeTextWrite(byte[] Handle){
boolean Result;
        byte[] tmp;
        tmp = new byte[0];
        try
{
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        if (isTextHandle(Handle))
        {
            tmp = getCacheForTextHandle(Handle);
            // An empty cache sends nothing and the call returns true.
            if ((tmp!= null) && (tmp.length!= 0))
            {
                if (getSynchronousMode())
                {
                    // The request is marked before sendWrite, so a reply handled during the send
                    // is still matched.
                    FSyncRequest = TElSftpOperation.soWrite;
                }

                // The cache is emptied before writing, so a repeated call cannot send the same
                // bytes twice.
                setCacheForTextHandle(Handle, SBUtils.emptyArray());
                sendWrite(Handle, getRealOffsetForTextHandle(Handle), tmp, 0, tmp != null ? tmp.length : 0, new int[]{0});
                if (getSynchronousMode())
                {
                    while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
                    {
                        if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                        {
                            break ;
                        }

                        SBThreading.sleep(0);
                    }

                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    if (FLastSyncError!= 0 )
                    {
                        return Result;
                    }

                }

            }

        } else
        {
            // Only handles registered as text handles can be finalized.
            doError(120846, "The supplied handle is not a text file handle");
            return Result;
        }

        Result = true;
    }

    return Result;
 }finally{
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = tmp;
        SBUtils.releaseArray(holder);
        }
  }

public final void finalizeTextWriteSync(byte[] Handle){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!finalizeTextWrite(Handle))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

public final boolean getActive(){
    boolean Result;
    // The component counts as active only while the tunnel connection is also assigned.
    Result = FActive && (FTunnelConnection!= null);
    return Result;
 
  }

public boolean getAutoAdjustTransferBlock(){
    return FAutoAdjustTransferBlock;
 
  }

public final byte[] getCacheForTextHandle(byte[] Handle){
    byte[] cache;
    int i;
    cache = SBUtils.emptyArray();
    i = 0;
    while ((i) < (FTextHandles.getCount()))
    {
        // The first entry with equal handle bytes wins. The cache is returned as a copy, and an
        // unknown handle yields an empty array.
        if (SBBufferUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle))
        {
            cache = SBBufferUtils.cloneArray(((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Cache);
            break ;
        }

        i++;
    }

    return cache;
 
  }

public int getDownloadBlockSize(){
    return FDownloadBlockSize;
 
  }

public TElSftpExtendedProperties getExtendedProperties(){
    return FExtendedProperties;
 
  }

public int getLastReadCount(){
    return FLastReadCount;
 
  }

public String getLastSyncComment(){
    return FLastSyncComment;
 
  }

public int getLastSyncError(){
    return FLastSyncError;
 
  }

public byte[] getLocalNewLineConvention(){
    return FLocalNewLineConvention;
 
  }

/**
 * Returns a copy of the event, so assigning a handler on the result does not change the client.
 */
public TSBSftpMessageLoopEvent getMessageLoop(){
    TSBSftpMessageLoopEvent v;
    v = new TSBSftpMessageLoopEvent();
    FMessageLoop.fpcDeepCopy(v);
    return v;
 
  }

public byte[] getNewLineConvention(){
    return FNewLineConvention;
 
  }

public TSBSftpAbsolutePathEvent getOnAbsolutePath(){
    TSBSftpAbsolutePathEvent v;
    v = new TSBSftpAbsolutePathEvent();
    FOnAbsolutePath.fpcDeepCopy(v);
    return v;
 
  }

public TSBSftpAvailableSpaceEvent getOnAvailableSpace(){
	TSBSftpAvailableSpaceEvent v = new TSBSftpAvailableSpaceEvent();
	FOnAvailableSpace.fpcDeepCopy(v);
	return v;
}

}
