package obnorix.SFTPClient;
import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject {

  protected TElSftpRemovalManager FRemovalManager;
  protected int FLastSyncError;
  protected String FLastSyncComment;

 /** <p>This is the buffer for data which are returned after the confirmation 
  * of data transfer completion. Used with the {@link TElSftpClient#getSBB3Compatible() SBB3Compatible}
  * property on.</p>
 * @see TElSftpClient#getSBB3Compatible() SBB3Compatible
  */
  protected byte[] FDataSpool;
  /** <p>Set to true to switch back to SBB3-compatible mode. 
  * In SBB3 compatibility mode the OnData event fires only at operation completion.</p>
  */
  protected boolean FSBB3Compatible;
  protected boolean FAutoAdjustTransferBlock;
  protected ArrayList FTextHandles;

  /**
   * A synchronous operation counts as finished once FSyncRequestComplete has been assigned
   * FSyncRequest. The finish handlers do that assignment.
   */
  protected TElSftpOperation FSyncRequest,
  FSyncRequestComplete;
  protected boolean FSynchronousMode;
  protected boolean FActive;
  protected long FReceivedSize;
  /* Transfers */
  protected int FSftpBufferSize = 131072;
  protected int FUploadBlockSize;
  protected int FDownloadBlockSize;
  protected int FPipelineLength;
  protected TElCustomSSHTunnel FTunnel;
  protected TElSSHTunnelConnection FTunnelConnection;
  /* Info about installed extensions */
  protected ArrayList FSFTPExt;
  protected short FVersion;
  protected short FVersions;

  /** <p>True while the client is active and a tunnel connection is assigned.</p>
  */
  public final boolean getActive() {
    // FActive alone is not enough: without an assigned tunnel connection the client reports itself
    // inactive.
    return (FActive && (FTunnelConnection != null));
  }

  protected boolean FUseUTF8;
  protected boolean FUseUTF8OnV3;
  /** <p>Buffer size used for SFTP transfers; 128 KB by default.</p>
  */

  public int getSftpBufferSize() {
    return FSftpBufferSize;
  }


  public boolean getAutoAdjustTransferBlock() {
    return FAutoAdjustTransferBlock;
  }

  /**
   * Returns a copy of the raw cache for the first entry whose handle content matches. An empty
   * array means there is no entry, so callers cannot change the stored cache through the result.
   */
  public final byte[] getCacheForTextHandle(byte[] handle) {
    byte[] result;
    int n;
    int i;
    result = SBUtils.emptyArray();
    n = FTextHandles.getCount() - 1;
    if (n < 0)
      return result;
    for (i = 0; i <= n; i++)
      if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle)) {
        result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Cache);
        break;
      }
    return result;
  }

  /**
   * Same lookup as getCacheForTextHandle, but copies the decoded cache.
   */
  public final byte[] getDecodedCacheForTextHandle(byte[] handle) {
    byte[] result;
    int n;
    int i;
    result = SBUtils.emptyArray();
    n = FTextHandles.getCount() - 1;
    if (n < 0)
      return result;
    for (i = 0; i <= n; i++)
      if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle)) {
        result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).DecodedCache);
        break;
      }
    return result;
  }

  public int getDownloadBlockSize() {
    return FDownloadBlockSize;
  }


  public TElSftpExtendedProperties getExtendedProperties() {
    return FExtendedProperties;
  }

  protected ArrayList FTransfers;
  protected TElSftpExtendedProperties FExtendedProperties;
  protected byte[] FNewLineConvention;
  protected byte[] FLocalNewLineConvention;
  protected String FRemoteCharset;
  protected TSBOperationErrorHandling FOperationErrorHandling;

  /** <p>Stores number of bytes read in the last read operation.</p> */
  public int getLastReadCount() {
    return FLastReadCount;
  }

  protected int FLastReadCount;

  /** <p>Comment for the last synchronous operation.</p> */
  public String getLastSyncComment() {
    return FLastSyncComment;
  }


  /** <p>Error code from the last operation.</p> */
  public int getLastSyncError() {
    return FLastSyncError;
  }

  public byte[] getLocalNewLineConvention() {
    return FLocalNewLineConvention;
  }

  protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
  protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
  protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
  protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
  protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
  protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
  protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
  protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
  protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
  protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
  protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
  protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
  protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
  protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
  protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
  protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
  protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();

  /**
   * The event getters return deep copies. Changing the returned object does not change the handler
   * the client invokes.
   */
  public TSBSftpMessageLoopEvent getMessageLoop() {
    TSBSftpMessageLoopEvent result = new TSBSftpMessageLoopEvent();
    FMessageLoop.fpcDeepCopy(result);
    return result;
  }

  public byte[] getNewLineConvention() {
    return FNewLineConvention;
  }

  public TSBSftpAbsolutePathEvent getOnAbsolutePath() {
    TSBSftpAbsolutePathEvent result = new TSBSftpAbsolutePathEvent();
    FOnAbsolutePath.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpAvailableSpaceEvent getOnAvailableSpace() {
    TSBSftpAvailableSpaceEvent result = new TSBSftpAvailableSpaceEvent();
    FOnAvailableSpace.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
    TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
    FOnBlockTransferPrepared.fpcDeepCopy(result);
    return result;
  }

  public TNotifyEvent getOnCloseConnection() {
    TNotifyEvent result = new TNotifyEvent();
    FOnCloseConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpDataEvent getOnData() {
    TSBSftpDataEvent result = new TSBSftpDataEvent();
    FOnData.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
    TSBSftpDirectoryListingEvent result = new TSBSftpDirectoryListingEvent();
    FOnDirectoryListing.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpErrorEvent getOnError() {
    TSBSftpErrorEvent result = new TSBSftpErrorEvent();
    FOnError.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpDataEvent getOnExtendedReply() {
    TSBSftpDataEvent result = new TSBSftpDataEvent();
    FOnExtendedReply.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpFileAttributesEvent getOnFileAttributes() {
    TSBSftpFileAttributesEvent result = new TSBSftpFileAttributesEvent();
    FOnFileAttributes.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpFileHashEvent getOnFileHash() {
    TSBSftpFileHashEvent result = new TSBSftpFileHashEvent();
    FOnFileHash.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpNameEvent getOnName() {
    TSBSftpNameEvent result = new TSBSftpNameEvent();
    FOnName.fpcDeepCopy(result);
    return result;
  }

  public TNotifyEvent getOnOpenConnection() {
    TNotifyEvent result = new TNotifyEvent();
    FOnOpenConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpFileOpenEvent getOnOpenFile() {
    TSBSftpFileOpenEvent result = new TSBSftpFileOpenEvent();
    FOnOpenFile.fpcDeepCopy(result);
    return result;
  }

  public TSBProgressEvent getOnProgress() {
    TSBProgressEvent result = new TSBProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpStatvfsEvent getOnStatVFS() {
    TSBSftpStatvfsEvent result = new TSBSftpStatvfsEvent();
    FOnStatVFS.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpSuccessEvent getOnSuccess() {
    TSBSftpSuccessEvent result = new TSBSftpSuccessEvent();
    FOnSuccess.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
    TSBSftpTransferCompletedEvent result = new TSBSftpTransferCompletedEvent();
    FOnTransferCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpVersionSelectEvent getOnVersionSelect() {
    TSBSftpVersionSelectEvent result = new TSBSftpVersionSelectEvent();
    FOnVersionSelect.fpcDeepCopy(result);
    return result;
  }


  /** <p>Error handling scheme for operations.</p> */
  public TSBOperationErrorHandling getOperationErrorHandling() {
    TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
    return FOperationErrorHandling;
  }

  public int getPipelineLength() {
    return FPipelineLength;
  }

  /**
   * Returns 0 both for an unknown handle and for an entry whose real offset is 0.
   */
  public final long getRealOffsetForTextHandle(byte[] handle) {
    long result;
    int n;
    int i;
    result = 0;
    n = FTextHandles.getCount() - 1;
    if (n < 0)
      return result;
    for (i =  0; i <= n; i++)
      if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle)) {
        result = ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).RealOffset;
        break;
      }
    return result;
  }

  /** <p>The character set to be used on the server side.</p> */
  public String getRemoteCharset() {
    return FRemoteCharset;
  }

  /** <p>Set to true to switch back to SBB3-compatible mode.</p>
  * <p>In SBB3 compatibility mode the OnData event fires only at operation completion.</p>
  */
  public boolean getSBB3Compatible() {
    return FSBB3Compatible;
  }

  /**
   * An index outside 0 to count-1 yields null rather than an exception.
   */
  public final TSBSftpExtendedAttribute getSFTPExt(int i) {
    TSBSftpExtendedAttribute result;
    if ((i < 0) || (FSFTPExt.getCount() <= i))
      result = null;
    else 
      result = ((TSBSftpExtendedAttribute)(FSFTPExt.getItem(i)));
    return result;
  }

  public final int getSFTPExtCount() {
    return FSFTPExt.getCount();
  }

  public boolean getSynchronousMode() {
    return FSynchronousMode;
  }


  public final TElCustomSSHTunnel getTunnel() {
    return FTunnel;
  }

  /** <p>Size of transfer blocks used when uploading, in bytes.</p>
  */
  public int getUploadBlockSize() {
    return FUploadBlockSize;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  public boolean getUseUTF8OnV3() {
    return FUseUTF8OnV3;
  }

  /** <p>Version of SFTP protocol used for the current connection.</p>
  */
  public short getVersion() {
    return FVersion;
  }

  public short getVersions() {
    return FVersions;
  }

  /**
   * Ends a removal run. A failure report is produced only when errors were collected and the error
   * handling mode has ordinal 0; otherwise doSuccess runs with the last stored comment. In
   * synchronous mode the request is marked complete before anything else, so a waiting caller is
   * released even when reporting fails.
   */
  public final void handleRemovalManagerFinish(EventSender Sender) {
    String comment;
    TElStringList errors,
    filenames;
    int err = 0;
    int i;
    if (FSynchronousMode)
      FSyncRequestComplete = FSyncRequest;
    errors = new TElStringList();
    try {
      filenames = new TElStringList();
      try {
        // The error list and file names must be copied before the manager is freed below, because
        // they belong to it. The two lists pair entries by index.
        errors.assignDeep(FRemovalManager.getErrorList());
        filenames.assign(FRemovalManager.getErrorFilenames());
        Object[] managerHolder = {FRemovalManager};
        // freeAndNil works on a holder array, so the nulled reference is written back to
        // FRemovalManager. The next removal then starts without a stale manager.
        SBUtils.freeAndNil(managerHolder);
        FRemovalManager = (TElSftpRemovalManager) managerHolder[0];
        if ((errors.getCount() > 0) && (FOperationErrorHandling.fpcOrdinal() == 0)) {
          comment = "Failed to remove files:\r\n";
          int last0 = errors.getCount() - 1;
          int first0 = 0;
          if (first0 <= last0)
            for (i = first0; i <= last0; i++) {
              // Each error entry carries its numeric code as the attached object. After the loop,
              // err holds the code of the last entry, and that code becomes FLastSyncError.
              err = ((Integer)(errors.getObject(i)));
              String __tempvar__0 = errors.getString(i);
              String s = (SBStrUtils.stringIsEmpty(__tempvar__0) ? "no message" : __tempvar__0);
              // Each entry reads as "name (error code, message)", with "no message" standing in
              // for an empty message. Entries are joined by CRLF with none after the last, so two
              // failures give exactly two lines after the header.
              comment = comment + filenames.getString(i) + " (error " + SBStrUtils.intToStr(err) + ", " + s + ")";
              if (errors.getCount() - 1 != i)
                comment = comment + "\r\n";
            }
          FLastSyncError = err;
          FLastSyncComment = comment;
          FSyncRequestComplete = FSyncRequest;
          // In synchronous mode the error is left only in FLastSyncError and FLastSyncComment, and
          // OnError is not fired.
          if (!getSynchronousMode()) 
            if (FOnError.method.receiver != null)
              FOnError.invoke(this, err, comment);
        } else 
          doSuccess(FLastSyncComment);
        // The return sits inside both try blocks, so both finally blocks still free the local
        // lists.
        return;
      }
      finally {
        SBUtils.freeAndNil(new Object[]{filenames});
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[]{errors});
    }
  }

  public final void handleRemovalManagerProgress(EventSender Sender, long SourceBytes, long ResultBytes, TSBBoolean Cancel) {
    if (FOnProgress.method.receiver != null)
      FOnProgress.invoke(this, SourceBytes, ResultBytes, Cancel);
  }

  /**
   * The removal result comes back from sendRemoveFile through a one-element array used as an out
   * parameter. It stays 0 if sendRemoveFile leaves it unset.
   */
  public final int handleRemovalManagerRemovalRequest(EventSender Sender, String filename) {
    int[] result = {0};
    byte[] slice = null;
    slice = encodeString(filename);
    sendRemoveFile(slice, result);
    return result[0];
  }

  public final void handleTransferManagerASCIIData(EventSender Sender, byte[] Data) {
    appendToTextHandleCache(((TElSftpTransferManager)Sender).getHandle(), Data, 0, Data != null ? Data.length : 0);
  }

  /**
   * Outside SBB3 mode every chunk goes straight to OnData. In SBB3 mode chunks are collected in
   * FDataSpool and delivered when the transfer finishes.
   */
  public final void handleTransferManagerData(EventSender Sender, byte[] Data) {
    if (!FSBB3Compatible) {
      if (FOnData.method.receiver != null)
        FOnData.invoke(this, Data);
    }
 else {
      int oldLength = FDataSpool != null ? FDataSpool.length : 0;
      // The spool grows by the chunk length, keeping the old bytes. For example, 10 spooled bytes
      // plus a 4-byte chunk give 14 bytes, with the chunk copied at offset 10. A null chunk counts
      // as length 0.
      FDataSpool = (byte[])(ArrayHelper.resize(FDataSpool, new byte[(Data != null ? Data.length : 0) + oldLength], false, true));
      SBUtils.sbMove(Data, 0, FDataSpool, oldLength, Data != null ? Data.length : 0);
    }
  }

  /**
   * Every value needed later is read from the transfer manager before it is removed from
   * FTransfers and freed. Sender must not be touched after the freeAndNil call.
   */
  public final void handleTransferManagerFinish(EventSender Sender) {
    byte[] Data = new byte[0];
    byte[] Spool = new byte[0];
    int Error = 0;
    String Comment = "";
    TSBSftpTransferDirection Direction = TSBSftpTransferDirection.tdDownload;
    boolean TextMode = false;
    byte[] HandleData = SBUtils.emptyArray();
    try {
      FReceivedSize = ((TElSftpTransferManager)Sender).getReceived();
      Direction = ((TElSftpTransferManager)Sender).getDirection();
      TextMode = ((TElSftpTransferManager)Sender).getTextMode();
      HandleData = ((TElSftpTransferManager)Sender).getHandle();
      Error = ((TElSftpTransferManager)Sender).getLastError();
      Comment = ((TElSftpTransferManager)Sender).getLastComment();
      FTransfers.remove(Sender);
      SBUtils.freeAndNil(new Object[]{Sender});
      if (!FSBB3Compatible) {
        // ordinal 0: download
        if (TextMode && Direction.fpcOrdinal() == 0) {
          byte[][] dataRef = new byte[][]{Data};
          byte[][] spoolRef = new byte[][]{Spool};
          // Text downloads: the cached bytes for the handle are converted from the remote to the
          // local newline convention. The leftover spool replaces the cache, and the converted
          // data is appended to the decoded cache before it goes to OnData.
          convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(HandleData), null, 0, 0, dataRef, spoolRef);
          Data = dataRef[0];
          Spool = spoolRef[0];
          setCacheForTextHandle(HandleData, Spool);
          appendToTextHandleDecodedCache(HandleData, Data, 0, Data != null ? Data.length : 0);
          if (FOnData.method.receiver != null)
            FOnData.invoke(this, Data);
        }
        // A zero error leaves the previous FLastSyncError and FLastSyncComment unchanged.
        if (Error != 0) {
          FLastSyncError = Error;
          FLastSyncComment = Comment;
        }
        // Completion is signalled in one of two ways. Asynchronous callers get OnTransferCompleted
        // with the received size. Synchronous callers see FSyncRequestComplete set to
        // FSyncRequest.
        if (!FSynchronousMode) {
          if (FOnTransferCompleted.method.receiver != null)
            FOnTransferCompleted.invoke(this, (int)(FReceivedSize));
        }
 else 
          FSyncRequestComplete = FSyncRequest;
      }
 else {
        // ordinal 0: download, ordinal 1: upload
        if (Direction.fpcOrdinal() == 0) {
          if (FOnData.method.receiver != null) {
            // In SBB3 mode a binary download delivers the whole spool in one OnData call. A text
            // download delivers only the converted cache.
            if (!TextMode)
              FOnData.invoke(this, FDataSpool);
 else {
              byte[][] dataRef = new byte[][]{Data};
              byte[][] spoolRef = new byte[][]{Spool};
              convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(HandleData), null, 0, 0, dataRef, spoolRef);
              Data = dataRef[0];
              Spool = spoolRef[0];
              setCacheForTextHandle(HandleData, Spool);
              if (FOnData.method.receiver != null)
                FOnData.invoke(this, Data);
            }
          }
        }
 else if (Direction.fpcOrdinal() == 1) 
          doSuccess(FLastSyncComment);
        if (FSynchronousMode)
          FSyncRequestComplete = FSyncRequest;
      }
    }
    finally {
      // Runs on every exit path, including exceptions raised while converting or from event
      // handlers.
      SBUtils.releaseArray(new byte[][]{Spool});
      SBUtils.releaseArray(new byte[][]{Data});
      SBUtils.releaseString(new String[]{Comment});
    }
  }

}
