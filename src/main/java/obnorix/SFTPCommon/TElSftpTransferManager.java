/*
 * Drives a chunked SFTP read or write over one handle. The range of FSize bytes is cut into
 * blocks, each block is sent as a request through the OnReadRequest or OnWriteRequest callback,
 * and replies are matched back to blocks by the id that callback returned. run sends the first
 * window of at most FMaxActiveCount requests. processData and processStatus consume replies,
 * update counters and report progress. Once no request is outstanding they call
 * flushNextRequestSet for the next window, which fires OnFinish when no block is left. Downloads
 * land either in the caller's buffer or, when that buffer is empty, in OnData calls kept in file
 * order by caching early replies.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElSftpTransferManager extends EventSender
{
	/**
	 * Event slots are allocated once and filled by the setters through fpcDeepCopy, so these
	 * objects themselves are never replaced.
	 */
	TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	TSBSftpDataEvent FOnASCIIData = new TSBSftpDataEvent();
	TSBSftpReadRequestEvent FOnReadRequest = new TSBSftpReadRequestEvent();
	TSBSftpWriteRequestEvent FOnWriteRequest = new TSBSftpWriteRequestEvent();
	TNotifyEvent FOnFinish = new TNotifyEvent();
	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	
	/**
	 * Pending blocks in ascending file-offset order; a block is removed once its data or status
	 * has been fully handled, so an empty list means nothing is left to do.
	 */
	ArrayList FBlocks;
	
	byte[] FHandle;
	long FOffset;
    /**
     * When non-empty, uploads read from and downloads write into this array at each block's
     * FStartIndex; when null or empty, downloaded data goes out through OnData instead.
     */
    byte[] FBuffer;
    int FStartIndex;
    int FSize;
    
    /**
     * Upper bound on bytes per request; it must be positive, because with zero every block gets
     * size zero and splitIntoBlocks never advances.
     */
    int FChunkSize;
    /**
     * Requests sent but not yet answered; flushNextRequestSet stops sending once this reaches
     * FMaxActiveCount.
     */
    int FActiveCount;
    int FMaxActiveCount;
    
    /**
     * FReceived adds payload bytes of data replies; FProcessed adds those and also block sizes
     * settled by status replies; FTotal is the original size, and both FProcessed and FTotal are
     * passed to OnProgress.
     */
    long FReceived;
    long FProcessed;
    long FTotal;
    
    TSBSftpTransferDirection FDirection;
    boolean FTextMode;
    
    /**
     * Stays 0 until a status reply carries a nonzero error or the progress handler cancels, which
     * stores 106 with a fixed comment.
     */
    int FLastError;
    String FLastComment;
    
	static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Only the first element of buffer is kept. Every field must be set before splitIntoBlocks
     * runs, since it reads FSize, FChunkSize, FOffset, FStartIndex and FBuffer.
     */
    public TElSftpTransferManager(byte[] handle, long offset, byte[][] buffer, int startIndex, int size, int chunkSize, int maxActiveCount, TSBSftpTransferDirection direction, boolean textMode)
    {
    	super();
    	
        this.FBlocks = new ArrayList();

        this.FHandle = handle;
        this.FOffset = offset;
        this.FBuffer = buffer[0];
        this.FStartIndex = startIndex;
        this.FSize = size;
        this.FChunkSize = chunkSize;
        this.FActiveCount = 0;
        this.FMaxActiveCount = maxActiveCount;
        this.FReceived = 0;
        this.FProcessed = 0;
        this.FTotal = size;
        this.FDirection = direction;
        this.FTextMode = textMode;
        this.FLastError = 0;
        this.FLastComment = "";
        // Example: size 100000 with chunkSize 32768 yields postponed blocks of 32768, 32768, 32768
        // and 1696 bytes.
        this.splitIntoBlocks();
    }
    
    public static void fpc_init_typed_consts_helper()
    {

    }

	@Override
	public void Destroy()
    {
        // freeAndNil and releaseArray take one-element arrays so they can clear the reference,
        // which is then copied back into the field.
        Object[] block = new Object[]{this.FBlocks};
		SBUtils.freeAndNil(block);
		this.FBlocks = (ArrayList) block[0];
        
        byte[][] buffer = new byte[1][];
        ArrayHelper.b(buffer, 0);
        buffer[0] = this.FBuffer;
        SBUtils.releaseArray(buffer);
        this.FBuffer = buffer[0];

        super.Destroy();
    }
	
	/**
	 * Delivers one reply's payload to a block. Returns true when the block is fully served, and
	 * false when a short reply left it postponed for a new request. Text mode passes the whole
	 * payload to OnASCIIData and always returns true; binary uploads only do the bookkeeping.
	 */
	public final boolean blockDataReceived(TElSftpTransferBlock block, byte[] dataBuffer, int dataOffset, int dataSize)
    {
        boolean result = true;
        if (!this.FTextMode)
        {
        	int to_copy;
        	// Captured before any adjustment so the copy below targets the block's original place
        	// in FBuffer.
        	int actual_offset = block.FStartIndex;
            // A payload at least as large as the block serves it whole; bytes beyond FSize are not
            // copied.
            if (dataSize >= block.FSize)
            {
                to_copy = (int) block.FSize;
            }
            else
            {
                // Short reply: a 32768-byte block at offset 0 answered with 10000 bytes becomes a
                // 22768-byte block at offset 10000 with id -1, so the next flush requests the
                // remainder.
                to_copy = (int) dataSize;
                block.FOffset += dataSize;
                block.FSize -= dataSize;
                block.FId = -1;
                // The start index moves only in buffer mode; in stream mode it stays -1.
                if ((this.FBuffer == null ? 0 : this.FBuffer.length) != 0)
                {
                    block.FStartIndex += to_copy;
                }
                block.FState = TSBSftpTransferBlockState.bsPostponed;
                result = false;
            }

            if (this.FDirection == TSBSftpTransferDirection.tdDownload)
            {
                if ((this.FBuffer == null ? 0 : this.FBuffer.length) == 0)
                {
                    if (this.FOnData.method.method != null)
                    {	
                        // Handlers get a fresh copy of just the delivered bytes, not the reply
                        // array itself.
                        this.FOnData.invoke(this, SBUtils.cloneArray(dataBuffer, dataOffset, to_copy));
                    }
                }
                else
                {
                    SBUtils.sbMove(dataBuffer, dataOffset, this.FBuffer, actual_offset, to_copy);
                }
            }
        }
        else
        {
            if (this.FOnASCIIData.method.method != null)
            {
            	
                this.FOnASCIIData.invoke(this, SBUtils.cloneArray(dataBuffer, dataOffset, dataSize));
            }
        }

        return result;
    }

    /**
     * Drops postponed and cached finished blocks. Requested blocks stay so their replies still match and count
     * FActiveCount down. The index advances only past kept blocks.
     */
    public final void cancelAllRequests()
    {
        int i = 0;
        while (this.FBlocks.getCount() > i)
        {
            if (((TElSftpTransferBlock)this.FBlocks.getItem(i)).FState != TSBSftpTransferBlockState.bsPostponed
                && ((TElSftpTransferBlock)this.FBlocks.getItem(i)).FState != TSBSftpTransferBlockState.bsFinished)
            {
                i++;
                continue;
            }

            ((TElSftpTransferBlock)this.FBlocks.getItem(i)).Free();
            this.FBlocks.removeAt(i);
        }
    }

    /**
     * Returns true to continue. With no handler it continues; otherwise the cancel flag is reset
     * to false before each call and the result is its negation.
     */
    public final boolean doProgress(long total, long processed)
    {
        boolean result;
        TSBBoolean cancel = new TSBBoolean();
        if (this.FOnProgress.method.method == null)
        {
            result = true;
        }
        else
        {	
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            this.FOnProgress.invoke(this, total, processed, cancel);
            result = TSBBoolean.not(cancel);
        }

        return result;
    }

    /**
     * Walks the list from the front and requests each postponed block until FActiveCount reaches
     * FMaxActiveCount. A block is marked requested and counted even when no request handler is
     * set, and its id then stays -1. An empty list fires OnFinish instead; a non-empty list with
     * nothing postponed sends nothing.
     */
    public final void flushNextRequestSet()
    {	
    	if (this.FBlocks.getCount() != 0)
        {
            int i = 0;
            while ((this.FBlocks.getCount() > i) && (this.FMaxActiveCount > this.FActiveCount))
            {
                TElSftpTransferBlock block = (TElSftpTransferBlock)this.FBlocks.getItem(i);
                if (block.FState == TSBSftpTransferBlockState.bsPostponed)
                {
                	int id;
                	if (this.FDirection == TSBSftpTransferDirection.tdDownload)
                    {
                        if (this.FOnReadRequest.method.method != null)
                        {
                        	id = this.FOnReadRequest.invoke(this, this.FHandle, block.FOffset, (int) block.FSize);
                        	block.FId = id;
                        }
                    }
                    else if (this.FDirection == TSBSftpTransferDirection.tdUpload)
                    {
                        if (this.FOnWriteRequest.method.method != null)
                        {
                        	// The final argument is true only when this block is the last one in
                        	// the list.
                        	id = this.FOnWriteRequest.invoke(this, this.FHandle, this.FBuffer, block.FStartIndex, block.FOffset, (int) block.FSize, (this.FBlocks.getCount() - 1 == i));
                        	block.FId = id;
                        }
                    }

                    block.FState = TSBSftpTransferBlockState.bsRequested;
                    this.FActiveCount++;
                }

                i++;
            }
        }
        else if (this.FOnFinish.method.method != null)
        {	
            this.FOnFinish.invoke(this);
        }
    }

    public TSBSftpTransferDirection getDirection()
    {
        return this.FDirection;
    }

    public byte[] getHandle()
    {
        return this.FHandle;
    }

    public String getLastComment()
    {
        return this.FLastComment;
    }

    public int getLastError()
    {
        return this.FLastError;
    }

    public TSBSftpDataEvent getOnASCIIData()
    {
    	TSBSftpDataEvent tmpValue = new TSBSftpDataEvent();
    	this.FOnASCIIData.fpcDeepCopy(tmpValue);
        return tmpValue;
    }
    
    public TSBSftpDataEvent getOnData()
    {
    	TSBSftpDataEvent tmpValue = new TSBSftpDataEvent();
    	this.FOnData.fpcDeepCopy(tmpValue);
        return tmpValue;
    }
    
    public TNotifyEvent getOnFinish()
    {
    	TNotifyEvent tmpValue = new TNotifyEvent();
    	this.FOnFinish.fpcDeepCopy(tmpValue);
        return tmpValue;
    }

    public TSBProgressEvent getOnProgress()
    {
    	TSBProgressEvent tmpValue = new TSBProgressEvent();
    	this.FOnProgress.fpcDeepCopy(tmpValue);
        return tmpValue;
    }

    public TSBSftpReadRequestEvent getOnReadRequest()
    {
    	TSBSftpReadRequestEvent tmpValue = new TSBSftpReadRequestEvent();
    	this.FOnReadRequest.fpcDeepCopy(tmpValue);
        return tmpValue;
    }
    
    public TSBSftpWriteRequestEvent getOnWriteRequest()
    {
    	TSBSftpWriteRequestEvent tmpValue = new TSBSftpWriteRequestEvent();
    	this.FOnWriteRequest.fpcDeepCopy(tmpValue);
        return tmpValue;
    }

    public long getReceived()
    {
        return this.FReceived;
    }

    public boolean getTextMode()
    {
        return this.FTextMode;
    }

    /**
     * Also true after terminate or after a cancel has dropped every block, not only after a
     * complete transfer.
     */
    public final boolean operationFinished()
    {
        return this.FBlocks.getCount() == 0;
    }
    
    public final void run()
    {
        this.flushNextRequestSet();
    }

    /**
     * Handles a data reply for request id and returns true if a block carried that id. In stream
     * mode a reply for any block but the first is cached and marked finished, so OnData sees bytes
     * in file order. The first block is delivered at once, then finished blocks at the front are
     * drained from their caches.
     */
    public final boolean processData(int id, byte[] data, int offset, int size)
    {
        boolean result = false;
        
       
        int i = 0;
        while (this.FBlocks.getCount() > i)
        {
        	if (((TElSftpTransferBlock)this.FBlocks.getItem(i)).FId == id)
        	{
                TElSftpTransferBlock block = (TElSftpTransferBlock)this.FBlocks.getItem(i);

                // Buffer mode writes straight to each block's own position, so reply order does
                // not matter there and nothing is cached.
                if (i != 0 && (this.FBuffer == null ? 0 : this.FBuffer.length) == 0)
                {
                    block.FCache = SBUtils.cloneArray(data, offset, size);
                    block.FState = TSBSftpTransferBlockState.bsFinished;
                }
                else
                {
                    if (this.blockDataReceived(block, data, offset, size))
                    {                      
                        ((TElSftpTransferBlock)this.FBlocks.getItem(i)).Free();
                        this.FBlocks.removeAt(i);
                    }

                    if ((this.FBuffer == null ? 0 : this.FBuffer.length) == 0)
                    {
                        // Example: blocks A, B, C with B and C already cached; when A's reply
                        // arrives A is delivered and removed, then B and C are delivered from
                        // cache. A short cached block turns postponed and stops the drain.
                        while ((this.FBlocks.getCount() > 0) && (((TElSftpTransferBlock)this.FBlocks.getItem(0)).FState == TSBSftpTransferBlockState.bsFinished))
                        {
                            block = (TElSftpTransferBlock)this.FBlocks.getItem(0);
                            if (this.blockDataReceived(block, block.FCache, 0, block.FCache == null ? 0 : block.FCache.length))
                            {
                                ((TElSftpTransferBlock)this.FBlocks.getItem(0)).Free();
                                this.FBlocks.removeAt(0);
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }

                // Both counters add the full reply size, even when it exceeds the block.
                this.FReceived += size;
                this.FProcessed += size;
                this.FActiveCount--;

                if (!this.doProgress(this.FTotal, this.FProcessed))
                {
                    this.cancelAllRequests();
                    this.FLastError = 106;
                    this.FLastComment = "Synchronous operation has been cancelled";
                }

                result = true;
                break;
            }
            	
        	i++;
        }
        
        

        // New requests go out only once the whole current window has been answered, so the
        // transfer proceeds in batches; this check runs even when no block matched id.
        if (this.FActiveCount == 0)
        {
            this.flushNextRequestSet();
        }

        return result;
    }
    
    /**
     * Handles a status reply for request id. The matched block is freed and removed whatever the
     * code; any nonzero error also drops postponed and cached blocks and records the error and
     * comment.
     */
    public final boolean processStatus(int id, int error, String comment)
    {
        boolean result = false;
        
        
        int i = 0;
        while (this.FBlocks.getCount() > i)
        {
        	if (((TElSftpTransferBlock)this.FBlocks.getItem(i)).FId == id)
        	{
                TElSftpTransferBlock block = (TElSftpTransferBlock)this.FBlocks.getItem(i);

                // Every code except 1 adds the block's size to FProcessed.
                if (error != 1)
                {
                    this.FProcessed += block.FSize;
                }

                Object[] locBlock = new Object[]{block};
				SBUtils.freeAndNil(locBlock);
				block = (TElSftpTransferBlock) locBlock[0];
				
                this.FBlocks.removeAt(i);
                this.FActiveCount--;

                if (error != 0)
                {
                    this.cancelAllRequests();

                    this.FLastError = error;
                    this.FLastComment = comment;
                }

                // A cancel from the progress handler overwrites any error stored just above with
                // 106.
                if (!this.doProgress(this.FTotal, this.FProcessed))
                {
                    this.cancelAllRequests();
                    this.FLastError = 106;
                    this.FLastComment = "Synchronous operation has been cancelled";    
                }

                result = true;
                break;
            }
        	i++; 
        }
        
        if (this.FActiveCount == 0)
        {
            this.flushNextRequestSet();
        }

        return result;
    }
    
    /**
     * Appends postponed blocks covering FSize bytes from FOffset, each with id -1 and, in stream
     * mode, a start index of -1 since there is no buffer position.
     */
    public final void splitIntoBlocks()
    {
        int offs = this.FStartIndex;   

        long to_alloc = 0;   
        while (this.FSize > to_alloc)
        {
            TElSftpTransferBlock block = new TElSftpTransferBlock();

            block.FId = -1;
            block.FSize = SBUtils.min(this.FChunkSize, this.FSize - to_alloc);
            block.FOffset = this.FOffset + to_alloc;
            if ((this.FBuffer == null ? 0 : this.FBuffer.length) == 0)
            {
                block.FStartIndex = -1;
            }
            else
            {
                block.FStartIndex = offs;
                offs += (int) block.FSize;
            }

            to_alloc += block.FSize;
            
            block.FState = TSBSftpTransferBlockState.bsPostponed;
            this.FBlocks.add_2(block);
        }
    }
    
    /**
     * Frees every block whatever its state, requested ones included, so later replies match
     * nothing and operationFinished turns true; no event fires.
     */
    public final void terminate()
    {
        while (this.FBlocks.getCount() > 0)
        {        	
            ((TElSftpTransferBlock)this.FBlocks.getItem(0)).Free();
            this.FBlocks.removeAt(0);
        }
    }
    
	/**
	 * Setters copy the handler into the existing event object, and getters return a separate copy,
	 * so changing a returned event leaves this manager unchanged.
	 */
	public void setOnASCIIData(TSBSftpDataEvent value)
    {
		value.fpcDeepCopy(this.FOnASCIIData);
    }

    public void setOnData(TSBSftpDataEvent value)
    {
    	value.fpcDeepCopy(this.FOnData);
    }

    public void setOnFinish(TNotifyEvent value)
    {
    	value.fpcDeepCopy(this.FOnFinish);
    }

    public void setOnProgress(TSBProgressEvent value)
    {
    	value.fpcDeepCopy(this.FOnProgress);
    }
    
    public void setOnReadRequest(TSBSftpReadRequestEvent value)
    {
    	value.fpcDeepCopy(this.FOnReadRequest);
    }

    public void setOnWriteRequest(TSBSftpWriteRequestEvent value)
    {
    	value.fpcDeepCopy(this.FOnWriteRequest);
    }

	/**
	 * Leaves FBlocks null and every counter at zero, so the block methods need the full
	 * constructor.
	 */
	public TElSftpTransferManager() {
		super();
		
	}
}
