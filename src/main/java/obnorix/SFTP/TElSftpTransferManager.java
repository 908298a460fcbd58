/*
 * Splits an SFTP read or write of one file range into chunk-sized blocks and runs them as a
 * pipeline of at most FMaxActiveCount outstanding requests. The constructor builds the block list.
 * run sends the first batch through the read or write request handlers, which return request ids.
 * The caller then passes each reply to processData or processStatus, which match it to a block by
 * id. Downloaded bytes go into the shared target buffer at each block's position, or to the data
 * handler in list order, with blocks that arrive early cached. The finish handler fires once the
 * list is empty.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElSftpTransferManager extends DestructibleObject   {
  TSBSftpDataEvent FOnData=new TSBSftpDataEvent();
  TSBSftpDataEvent FOnASCIIData=new TSBSftpDataEvent();
  TSBSftpReadRequestEvent FOnReadRequest=new TSBSftpReadRequestEvent();
  TSBSftpWriteRequestEvent FOnWriteRequest=new TSBSftpWriteRequestEvent();
  TNotifyEvent FOnFinish=new TNotifyEvent();
  TSBProgressEvent FOnProgress=new TSBProgressEvent();
  /**
   * Blocks are kept in file-offset order. A block leaves the list when its data is fully
   * delivered, when its status arrives, or when it is cancelled, so an empty list means nothing is
   * left to do.
   */
  ArrayList FBlocks;
  byte[]  FHandle;
  long  FOffset;
  byte[]  FBuffer;
  int  FStartIndex;
  int  FSize;
  int  FChunkSize;
  /**
   * This is the number of blocks requested and not yet answered. It goes up in flushNextRequestSet
   * and down in processData and processStatus.
   */
  int  FActiveCount;
  int  FMaxActiveCount;
  long  FReceived;
  long  FProcessed;
  long  FTotal;
  TSBSftpTransferDirection FDirection;
  boolean  FTextMode;
  int  FLastError;
  String FLastComment;
  
  /**
   * Returns true when the reply covers the whole block, so the caller can free it. Returns false
   * when the block was shortened and put back in the queue. Text-mode data always goes whole to
   * the ASCII handler and counts as complete.
   */
  public final boolean blockDataReceived(TElSftpTransferBlock block, byte[] data, int offset, int size){
    boolean result;
    result =  true;
    if (FTextMode) {
      if (FOnASCIIData.method.method!= null)
        FOnASCIIData.invoke(this,SBBufferUtils.cloneArray(data, offset, size));
    } else {
      // The old index is saved because the partial branch below moves FStartIndex, while this
      // reply's bytes belong at the old position.
      int  prevStIndex = block.FStartIndex;
      // A reply longer than the block is cut to the block size, so nothing past the block is
      // copied.
      if (size >= block.FSize) {
        size = (int) (block.FSize);
      } else {
        // partial data: the rest of the block is requested again later
        block.FOffset += size;
        // For example, a 4096-byte block at offset 8192 that gets 1000 bytes becomes a 3096-byte
        // block at offset 9192, with its buffer index 1000 further on. Its id becomes -1 until it
        // is sent again.
        block.FSize -= size;
        block.FId = -1;
        if (FBuffer!=null && FBuffer.length != 0)
          block.FStartIndex += size;
        block.FState = TSBSftpTransferBlockState.bsPostponed;
        result = false;
      }
      if (FDirection == TSBSftpTransferDirection.tdDownload) {
        if (FBuffer!=null && FBuffer.length != 0)
          SBBufferUtils.sbMove(data, offset,FBuffer, prevStIndex , size);
        else
        if (FOnData.method.method!= null)
          FOnData.invoke(this,SBBufferUtils.cloneArray(data, offset, size));
      }
    }
    return result;
  }
  
  /**
   * Requested blocks stay in the list, so their pending replies still find a block by id and still
   * lower FActiveCount.
   */
  public final void cancelAllRequests(){
    int  i;
    i = 0;
    // drops the blocks that have not been requested yet, and cached ones, which a short reply
    // ahead of them could otherwise leave in the list for good
    while (FBlocks.getCount() > i) {
      if (((TElSftpTransferBlock)(FBlocks.getItem(i))).FState == TSBSftpTransferBlockState.bsPostponed
          || ((TElSftpTransferBlock)(FBlocks.getItem(i))).FState == TSBSftpTransferBlockState.bsFinished) {
        ((TElSftpTransferBlock)(FBlocks.getItem(i))).Free();
        FBlocks.removeAt(i);
      } else
        i++;
    }
  }
  
  /**
   * Returns false only when the progress handler sets the abort flag, which is reset to false
   * before each call. With no handler, the transfer always goes on.
   */
  public final boolean doProgress(long total, long current){
    boolean result;
    TSBBoolean abort=new TSBBoolean();
    if (FOnProgress.method.method== null)
      result =  true;
    else {
      TSBBoolean.assign(false).fpcDeepCopy(abort);
      FOnProgress.invoke(this,total, current,abort);
      result = TSBBoolean.not(abort);
    }
    return result;
  }
  
  /**
   * Sends requests for postponed blocks, scanning the whole list while fewer than FMaxActiveCount
   * are outstanding. For example, with a limit of 2 and four postponed blocks, the first two are
   * requested and the scan passes over the other two.
   */
  public final void flushNextRequestSet(){
    int  i;
    int  reqId;
    TElSftpTransferBlock block;
    // An empty list means every block is done or was dropped, so the finish handler fires here.
    // This includes a zero-size transfer started by run.
    if (FBlocks.getCount() == 0) {
      if (FOnFinish.method.method!= null)
        FOnFinish.invoke(this);
    } else {
      i = 0;
      while (FBlocks.getCount() > i) {
        if (FMaxActiveCount > FActiveCount) {
          block = (TElSftpTransferBlock)FBlocks.getItem(i);
          if (block.FState == TSBSftpTransferBlockState.bsPostponed) {
            if (FDirection == TSBSftpTransferDirection.tdDownload) {
              if (FOnReadRequest.method.method!= null) {
                reqId = FOnReadRequest.invoke(this,FHandle, block.FOffset, (int) (block.FSize));
                block.FId = reqId;
              }
            } else
            if (FDirection == TSBSftpTransferDirection.tdUpload) {
              // The write handler is told when this block is the last one in the list.
              boolean last = (FBlocks.getCount() - 1 == i);
              if (FOnWriteRequest.method.method!= null) {
                reqId = FOnWriteRequest.invoke(this,FHandle, FBuffer, block.FStartIndex, block.FOffset,  (int) (block.FSize), last);
                block.FId = reqId;
              }
            }
            // Marking the block as requested keeps later scans from sending it twice. It counts as
            // active until its reply or status comes in.
            block.FState = TSBSftpTransferBlockState.bsRequested;
            FActiveCount++;
          }
        }
        i++;
      }
    }
  }
  
  public TSBSftpTransferDirection getDirection(){
    TSBSftpTransferDirection result;
    result = TSBSftpTransferDirection.tdDownload;
    result = FDirection;
    return result;
  }
  
  public byte[]  getHandle(){
    byte[]  result;
    result = null;
    result = FHandle;
    return result;
  }
  
  public String getLastComment(){
    String result;
    result = "";
    result = FLastComment;
    return result;
  }
  
  public int  getLastError(){
    int  result;
    result =  0;
    result = FLastError;
    return result;
  }
  
  public TSBSftpDataEvent getOnASCIIData(){
    TSBSftpDataEvent result=new TSBSftpDataEvent();
    FOnASCIIData.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSftpDataEvent getOnData(){
    TSBSftpDataEvent result=new TSBSftpDataEvent();
    FOnData.fpcDeepCopy(result);
    return result;
  }
  
  public TNotifyEvent getOnFinish(){
    TNotifyEvent result=new TNotifyEvent();
    FOnFinish.fpcDeepCopy(result);
    return result;
  }
  
  public TSBProgressEvent getOnProgress(){
    TSBProgressEvent result=new TSBProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSftpReadRequestEvent getOnReadRequest(){
    TSBSftpReadRequestEvent result=new TSBSftpReadRequestEvent();
    FOnReadRequest.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSftpWriteRequestEvent getOnWriteRequest(){
    TSBSftpWriteRequestEvent result=new TSBSftpWriteRequestEvent();
    FOnWriteRequest.fpcDeepCopy(result);
    return result;
  }
  
  public long getReceived(){
    long result;
    result =  0L;
    result = FReceived;
    return result;
  }
  
  public boolean getTextMode(){
    boolean result;
    result =  false;
    result = FTextMode;
    return result;
  }
  
  /**
   * True once no blocks remain, whether they completed, were cancelled or were dropped by
   * terminate.
   */
  public final boolean operationFinished(){
    boolean result;
    result = FBlocks.getCount() == 0;
    return result;
  }
  
  /**
   * Matches a data reply to a block by request id and returns whether any block matched. For an
   * unknown id, the only effect is that a new batch may be sent if nothing is outstanding.
   */
  public final boolean processData(int id, byte[] data, int offset, int size){
    boolean result;
    int  i;
    TElSftpTransferBlock block;
    result = false;
    i = 0;
    while (FBlocks.getCount() > i) {
      if (((TElSftpTransferBlock)FBlocks.getItem(i)).FId == id) {
        result =  true;
        block = (TElSftpTransferBlock)FBlocks.getItem(i);
        // Without a target buffer, data can be handed on only for the first block in the list,
        // which keeps the data in order. With a buffer, any block can be written in place.
        if (i == 0 || FBuffer!=null && FBuffer.length != 0) {
          if (blockDataReceived(block, data, offset, size)) {
            ((TElSftpTransferBlock)FBlocks.getItem(i)).Free();
            FBlocks.removeAt(i);
          }
          if (FBuffer==null || FBuffer.length == 0) {
            // deliver cached blocks that are now in order
            while (FBlocks.getCount() != 0)
            if (((TElSftpTransferBlock)(FBlocks.getItem(0))).FState == TSBSftpTransferBlockState.bsFinished) {
              block = (TElSftpTransferBlock)(FBlocks.getItem(0));
              // A cached block is given its whole cache, which may be shorter than the block. In
              // that case the block is shortened and queued again, and delivery stops at it.
              if (blockDataReceived(block,block.FCache, 0, block.FCache!=null?block.FCache.length:0)) {
                ((TElSftpTransferBlock)(FBlocks.getItem(0))).Free();
                FBlocks.removeAt(0);
              } else {
                break;
              }
            } else {
              break;
            }
          }
        } else {
          // out-of-order data without a target buffer is cached until earlier blocks arrive
          block.FCache = SBBufferUtils.cloneArray(data, offset, size);
          block.FState = TSBSftpTransferBlockState.bsFinished;
        }
        // This counts every byte in the reply, even when blockDataReceived cut the data to the
        // block size.
        FReceived += size;
        FProcessed += size;
        FActiveCount--;
        // Cancelling drops the blocks not in flight; replies already in flight are still
        // processed, and the cancel is recorded as processStatus records it.
        if (!doProgress(FTotal, FProcessed)) {
          cancelAllRequests();
          FLastError = 120847;
          FLastComment = "Synchronous operation has been cancelled";
        }
        break;
      }
      i++;
    }
    // Requests go out in batches: the next set is sent only after every outstanding request has
    // been answered.
    if (FActiveCount == 0)
      flushNextRequestSet();
    return result;
  }
  
  /**
   * Matches a status reply to a block by id, frees and removes the block, and returns whether any
   * block matched. Any code other than 1 counts the block's full size as processed. Any nonzero
   * code cancels the blocks not yet sent and records the code plus 119808, along with the
   * description.
   */
  public final boolean processStatus(int id, int code, String description){
    boolean result;
    int  i;
    TElSftpTransferBlock block;
    result = false;
    i = 0;
    while (FBlocks.getCount() > i) {
      if (((TElSftpTransferBlock)(FBlocks.getItem(i))).FId == id) {
        result =  true;
        block = (TElSftpTransferBlock)(FBlocks.getItem(i));
        if (code != 1) {
          FProcessed += block.FSize;
        }
        java.lang.Object[] inp_block = new java.lang.Object[]{block};
        // The block is freed before removeAt, and its list entry is dropped on the next line, so
        // nothing reads it in between.
        SBUtils.freeAndNil(inp_block);
        block = (TElSftpTransferBlock) inp_block[0];
        FBlocks.removeAt(i);
        FActiveCount--;
        if (code != 0) {
          cancelAllRequests();
          FLastError = code + 119808;
          FLastComment = description;
        }
        if (!doProgress(FTotal, FProcessed)) {
          cancelAllRequests();
          FLastError = 120847;
          FLastComment = "Synchronous operation has been cancelled";
        }
        break;
      }
      i++;
    }
    if (FActiveCount == 0)
      flushNextRequestSet();
    return result;
  }
  
  /**
   * Starts the transfer; the constructor has already built the blocks, so this only sends the
   * first batch.
   */
  public final void run(){
    flushNextRequestSet();
  }
  
  public void setOnASCIIData(TSBSftpDataEvent Value){
    Value.fpcDeepCopy(FOnASCIIData);
  }
  
  public void setOnData(TSBSftpDataEvent Value){
    Value.fpcDeepCopy(FOnData);
  }
  
  public void setOnFinish(TNotifyEvent Value){
    Value.fpcDeepCopy(FOnFinish);
  }
  
  public void setOnProgress(TSBProgressEvent Value){
    Value.fpcDeepCopy(FOnProgress);
  }
  
  public void setOnReadRequest(TSBSftpReadRequestEvent Value){
    Value.fpcDeepCopy(FOnReadRequest);
  }
  
  public void setOnWriteRequest(TSBSftpWriteRequestEvent Value){
    Value.fpcDeepCopy(FOnWriteRequest);
  }
  
  /**
   * Cuts FSize bytes into blocks of at most FChunkSize. For example, a size of 10000 with a chunk
   * size of 4096 gives blocks of 4096, 4096 and 1808 bytes at offsets FOffset, FOffset+4096 and
   * FOffset+8192. Buffer indexes advance the same way from FStartIndex; without a buffer, each
   * index is -1.
   */
  public final void splitIntoBlocks(){
    long  totalSize;
    int  startIndex;
    TElSftpTransferBlock block;
    long  blockSize;
    totalSize = 0;
    startIndex = FStartIndex;
    while (FSize > totalSize) {
      block = new TElSftpTransferBlock();
      block.FId = -1;
      blockSize = SBUtils.min(FChunkSize, FSize - totalSize);
      block.FSize = blockSize;
      block.FOffset = FOffset + totalSize;
      if (FBuffer!=null && FBuffer.length != 0) {
        block.FStartIndex = startIndex;
        startIndex += blockSize;
      } else {
        block.FStartIndex = -1;
      }
      totalSize += blockSize;
      block.FState = TSBSftpTransferBlockState.bsPostponed;
      FBlocks.add_2(block);
    }
  }
  
  /**
   * Frees every block whatever its state. After this, outstanding replies no longer match any
   * block, and operationFinished returns true.
   */
  public final void terminate(){
    while (FBlocks.getCount() != 0)
     {
      ((TElSftpTransferBlock)(FBlocks.getItem(0))).Free();
      FBlocks.removeAt(0);
    }
  }
  
  /**
   * Frees the block list object and releases the reference to the target buffer before the base
   * class cleanup.
   */
  @Override
  public void Destroy(){
    java.lang.Object[] inp_FBlocks = new java.lang.Object[]{FBlocks};
    SBUtils.freeAndNil(inp_FBlocks);
    FBlocks = (ArrayList)  inp_FBlocks[0];
    byte[][] inp_FBuffer = new byte[][]{FBuffer};
    ArrayHelper.initByteArrays(inp_FBuffer,0);
    inp_FBuffer[0] = FBuffer;
    SBUtils.releaseArray(inp_FBuffer);
    FBuffer = inp_FBuffer[0];
    super.Destroy();
  }
  
  public TElSftpTransferManager(){
  }
  
  /**
   * Only buffer[0] is used, and downloads write straight into that array, so the caller sees the
   * data there. size sets both the number of bytes to transfer and the progress total.
   */
  public TElSftpTransferManager(byte[]  handle, long  offset, byte[][] buffer, 
      int  startIndex, int  size, int  chunkSize, int  maxActiveCount, 
      TSBSftpTransferDirection direction, boolean  textMode){
    FBlocks = new ArrayList();
    FHandle = handle;
    FOffset = offset;
    FBuffer = buffer[0];
    FStartIndex = startIndex;
    FSize = size;
    FChunkSize = chunkSize;
    FActiveCount = 0;
    FMaxActiveCount = maxActiveCount;
    FReceived = 0;
    FProcessed = 0;
    FTotal = size;
    FDirection = direction;
    FTextMode = textMode;
    FLastError = 0;
    FLastComment = "";
    splitIntoBlocks();
  }
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
