/*
 * Decompresses the body of a PGP compressed-data packet as a stream. initialize wires a
 * TElPGPStreamProcessor's read, write, packet, packet-processed and finish events back to this
 * object and starts it in async mode. The processor pulls input through onProcessorRead, which
 * forwards to FInputFunc, and hands packet body bytes to onProcessorWrite. processBlock sets up
 * the decompressor from the packet's algorithm byte on the first block, then passes each block to
 * zlib, to bzip2 or straight to output, and decompressed bytes reach writeToOutput through the two
 * output callbacks. When the processor finishes, nFinalize flushes the decompressor and frees the
 * packet entity before FOnFinish fires.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBzip2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBBzip2OutputFunc;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPGPDecompressingStream extends TElPGPStream
{

	/**
	 * Set once per run from the compressed packet on the first block, then reused by every later
	 * block and by nFinalize to choose which decompressor to feed or flush.
	 */
	protected int FAlgorithm;
	protected TElPGPCompressed FCompressed;
	/**
	 * Set true by initialize and cleared after setup, so decompressor initialisation and the start
	 * event happen once per run.
	 */
	protected boolean FFirstBlock;
	/**
	 * Tag of the most recent packet reported by the processor, which onProcessorPacketProcessed
	 * reads to set Continue.
	 */
	protected byte FLastPacket;
	/**
	 * Decompressor contexts kept across blocks: initialised in processBlock on the first block and
	 * finalised in nFinalize.
	 */
	protected TZlibContext strm = new TZlibContext();
	protected TBzip2Context bz_strm = new TBzip2Context();
	protected TNotifyEvent FOnDecompressionStart = new TNotifyEvent();
	
	protected TElPGPStreamProcessor FProcessor = new TElPGPStreamProcessor(); 
	
	/**
	 * Output callback given to SBBzip2 in processBlock and nFinalize; it forwards each
	 * decompressed chunk to the stream output and returns true.
	 */
	public final boolean bzip2DecomprOutput(byte[] Data, int Offset, int Size, DestructibleObject Sender)
    {
        writeToOutput(Data, Offset, Size);
        return true;
    }
	
    /**
     * Output callback given to SBZlib; its data always starts at offset 0, so only the size is
     * passed on.
     */
    public final boolean decomprOutput(byte[] Data, int Size, DestructibleObject Sender) 
    {
        writeToOutput(Data, 0, Size);
        return true;
    }
	
	public final void onProcessorFinish(DestructibleObject Sender) throws ClassNotFoundException
	{
        nFinalize();
        if (FOnFinish.method.method != null)
	        FOnFinish.invoke(this);
	}
	
	public final void onProcessorPacket(DestructibleObject Sender, byte PacketTag, TElPGPEntity[] EntityObject, 
			TSBBoolean OwnEntity) 
	{
        FLastPacket =  (byte) PacketTag;
        
        switch (FLastPacket) 
        {
            // compressed data packet
            case 8:
            	// A fresh entity is handed back for the processor to fill. OwnEntity is set false,
            	// and this class frees FCompressed itself in initialize, nFinalize and Destroy.
            	FCompressed = new TElPGPCompressed();
            	// Undefined-length processing is forced whenever FIgnoreDataPacketLengthTag is set
            	// on this stream.
            	FCompressed.setForceUndefLenProcessing(FIgnoreDataPacketLengthTag);
                EntityObject[0] = FCompressed;
                TSBBoolean.assign(false).fpcDeepCopy(OwnEntity);
                break;
                
            // Tags 10 and 21 are accepted without creating an entity; any tag other than 8, 10 or
            // 21 throws.
            case 10:
            case 21:
                return;
                
            default:
                throw new EElPGPDecompressionStreamException("Unexpected packet");
        }
	}
	
	public final void onProcessorPacketProcessed(DestructibleObject Sender, TElPGPEntity Entity, TSBBoolean Continue) 
	{
        // Continue is true for every packet except tag 8. Masking with 0xff compares the tag as an
        // unsigned value.
        TSBBoolean.assign((FLastPacket & 0xff) != 8).fpcDeepCopy(Continue);
	}
	
	public final void onProcessorRead(DestructibleObject Sender, DestructibleObject Consumer, byte[][] Buffer, 
			int Length, int[] ActualLength, TSBBoolean IsEOF) 
	{
        // With no input function set, Buffer and ActualLength are left untouched.
        if (FInputFunc.method.method != null)
        {
        	// A one-slot holder lets the input function replace the buffer; whatever it leaves
        	// there is copied back into Buffer[0].
        	byte[][] LBuffer = new byte[1][];
        	ArrayHelper.setReference(LBuffer, 0);
        	LBuffer[0] = Buffer[0];
        	int actualLength =  FInputFunc.invoke(LBuffer, Length, IsEOF);
        	Buffer[0] = LBuffer[0];
        	ActualLength[0] = actualLength;
        }
	}
	
	public final void onProcessorWrite(DestructibleObject Sender, DestructibleObject Consumer, byte[] Buffer, 
			int Offset, int Length) throws ClassNotFoundException
	{
        // Every body chunk the processor writes goes straight into processBlock.
        processBlock(Buffer, Offset, Length);
	}
	
	public static void fpc_init_typed_consts_helper()
	{}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
        // freeAndNil works on an array slot, so the field is read back from the slot afterwards.
        Object[] compressedRef = {FCompressed};
        SBUtils.freeAndNil(compressedRef);
        FCompressed = (TElPGPCompressed) compressedRef[0];
        Object[] processorRef = {FProcessor};
        SBUtils.freeAndNil(processorRef);
        FProcessor = (TElPGPStreamProcessor) processorRef[0];
		super.Destroy();
	}

	public void dataAvailable()
	{
        FProcessor.dataAvailable();
	}


	public int getAlgorithm()
	{
		return FAlgorithm;
	}


	public TNotifyEvent getOnDecompressionStart()
	{
        // Returns a deep copy in a new TNotifyEvent rather than the stored handler itself.
        TNotifyEvent tempVar = new TNotifyEvent();
		FOnDecompressionStart.fpcDeepCopy(tempVar);
		return tempVar;
	}


	public void initialize() throws ClassNotFoundException
	{
        // Frees any packet entity left over from an earlier run before the processor is restarted.
        if (FCompressed != null)
        {
            Object[] compressedRef = {FCompressed};
            SBUtils.freeAndNil(compressedRef);
            FCompressed = (TElPGPCompressed) compressedRef[0];
        }

        FProcessor.setOnRead(new TSBPGPReadEvent(this, "onProcessorRead", new Class<?>[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
        FProcessor.setOnWrite(new TSBPGPWriteEvent(this, "onProcessorWrite", new Class<?>[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
        FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onProcessorPacket", new Class<?>[] {DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
        FProcessor.setOnFinish(new TNotifyEvent(this, "onProcessorFinish", new Class<?>[] {DestructibleObject.class}));
        FProcessor.setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onProcessorPacketProcessed", new Class<?>[] {DestructibleObject.class, TElPGPEntity.class, TSBBoolean.class}));
        FProcessor.setAsyncMode(true);
        // Both are reset before process starts, so the first body block triggers algorithm setup
        // again.
        FLastPacket = 0;
        FFirstBlock = true;
        FProcessor.process(null, null);
	}


	public void nFinalize() throws ClassNotFoundException
	{
        // Algorithm 0 has nothing to flush. For bzip2 the output callback is passed because
        // finalisation can still emit data.
        switch (FAlgorithm)
        {
            case 1:
            case 2:
                SBZlib.finalizeDecompressionEx(strm);
                break;
                
            case 3:
                SBBzip2.finalizeDecompression(bz_strm, new TSBBzip2OutputFunc(this, "bzip2DecomprOutput", new Class<?>[] {Class.forName("[B"), int.class, int.class, DestructibleObject.class}), null);
                break;
        }
        Object[] compressedRef = {FCompressed};
        SBUtils.freeAndNil(compressedRef);
        FCompressed = (TElPGPCompressed) compressedRef[0];
	}


	public void processBlock(byte[] Block, int Offset, int Length) throws ClassNotFoundException
	{
        byte[] OutData = new byte[0];

        try
        {
            if (FFirstBlock)
            {
                // Masking gives the unsigned value, so a stored byte of -1 becomes 255, falls to
                // the default case and throws.
                FAlgorithm = FCompressed.getAlgorithm() & 0xff;
                // 1 and 2 are handled by zlib, 3 by bzip2, 0 passes the data through
                switch  (FAlgorithm)
                {
                    case 1:
                        SBZlib.initializeDecompressionEx(strm, false);
                        break;
                        
                    case 2:
                        SBZlib.initializeDecompressionEx(strm, true);
                        break;
                        
                    case 3:
                        SBBzip2.initializeDecompression(bz_strm, 0, false);
                        break;
                        
                    case 0:
                        break;// just transfer the data
                        
                    default:
                        throw new EElPGPDecompressionStreamException(SBStrUtils.format("Unknown compression algorithm: [%d]", new Object[] {Integer.valueOf(FCompressed.getAlgorithm() & 0xff)}));
                }
                
                // Fires once, after the decompressor is initialised and before any block of this
                // run is decompressed.
                if (FOnDecompressionStart.method.method != null)
    	        	FOnDecompressionStart.invoke(this);
                
                FFirstBlock = false;
            }
            
            try
            {
                switch (FAlgorithm)
                {
                    case 1:
                    case 2:
                    	// zlib receives a copy of the block range starting at index 0, because
                    	// decompressEx takes no offset; the copy is released in the finally block.
                    	OutData = SBStrUtils.sbCopy(Block, Offset, Length);
                        SBZlib.decompressEx(strm, OutData, Length, new TSBZLibOutputFunc(this, "decomprOutput", new Class<?>[] {Class.forName("[B"), int.class, DestructibleObject.class}), null);
                        break;
                        
                    case 3:
                        SBBzip2.decompress(bz_strm, Block, Offset, Length, new TSBBzip2OutputFunc(this, "bzip2DecomprOutput", new Class<?>[] {Class.forName("[B"), int.class, int.class, DestructibleObject.class}), null);
                        break;
                        
                    case 0:
                        writeToOutput(Block, Offset, Length);
                        break;
                }
            }
            catch (Exception E)
            {
                // Errors are passed to the default handler. If it returns false they become a
                // generic "Decompression failed" error, otherwise the original exception is
                // rethrown. An unknown algorithm is thrown before this try and is not converted.
                if (!SBBaseClasses.defaultExceptionHandler(E,""))
                	throw new EElPGPDecompressionStreamException("Decompression failed");
                throw E;
            }
        }
        finally
        {
            // Releases OutData, which stays the empty array unless the zlib branch copied the
            // block.
            byte[][] outDataRef = new byte[1][];
            ArrayHelper.setReference(outDataRef, 0);
            outDataRef[0] = OutData;
            SBUtils.releaseArray(outDataRef);
        }
	}

	public void setOnDecompressionStart(final TNotifyEvent Value)
	{
        // Copies Value into the stored handler rather than keeping the reference; Value must not
        // be null.
        Value.fpcDeepCopy(FOnDecompressionStart);
	}

}
