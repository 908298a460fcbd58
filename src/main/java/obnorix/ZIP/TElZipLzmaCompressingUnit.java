/*
 * Compresses an entry with LZMA in a single pass. The constructor points the input callback at
 * doInputData and the output callback at the inherited doOutputData. doInputData reads from the
 * input stream and updates the CRC over the bytes it read. initializeProcessing marks the entry as
 * needing version 63 and sets up the codec with the level and the entry's file size. processBlock
 * then runs the whole compression, and finalizeProcessing closes the codec before the base
 * finishes.
 */
package obnorix.ZIP;

import obnorix.Base.SBLzma;
import obnorix.Base.TElStream;
import obnorix.Base.TLzmaContext;
import obnorix.Base.TSBLzmaInputFunc;
import obnorix.Base.TSBLzmaOutputFunc;
import obnorix.Base.TSBLzmaProgressFunc;

class TElZipLzmaCompressingUnit extends TElZipProcessingUnit
{
	protected TElStream FInputStream;
	protected TLzmaContext FLzmaCtx;
	protected TSBLzmaOnProgressFunc DoProgressFunc;
	protected TSBLzmaInputFunc DoInputFunc;
	protected TSBLzmaOutputFunc DoOutputFunc;
	protected int FCompressionLevel;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElZipLzmaCompressingUnit()
	{
		super();
		FLzmaCtx = new TLzmaContext();
		DoProgressFunc = new TSBLzmaOnProgressFunc();
		DoInputFunc = new TSBLzmaInputFunc();
		DoOutputFunc = new TSBLzmaOutputFunc();
		
		setDoInput(new TSBLzmaInputFunc(this, "doInputData", new Class[] {byte[].class, Integer.TYPE, Integer.TYPE}));
		setDoOutput(new TSBLzmaOutputFunc(this, "doOutputData", new Class[] {byte[].class, Integer.TYPE, Integer.TYPE}));
		// Default level when none is set.
		FCompressionLevel = 5;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void Destroy()
	{
		// Only drops the reference; the stream itself is not closed here.
		FInputStream = null;
		super.Destroy();
	}
	
	public final int doInputData(byte [] buffer, int offset, int size)
	{
		int result;
		if (getInputStream() != null)
		{
			result = getInputStream().read(buffer, offset, size);
			// The CRC covers the count the stream actually returned, not the size requested.
			updateCRC32(buffer, offset, result);
		}
		else
			result = 0;

		return result;
	}
	
	public void finalizeProcessing()
	{
		SBLzma.finalizeCompression(FLzmaCtx);
		super.finalizeProcessing();
	}
	
	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}
	
	/**
	 * Returns a copy, so changing it does not rewire this unit; setDoInput does that.
	 */
	public TSBLzmaInputFunc getDoInput()
	{
		TSBLzmaInputFunc result = new TSBLzmaInputFunc();
		DoInputFunc.fpcDeepCopy(result);
		return result;
	}
	
	public TSBLzmaOutputFunc getDoOutput()
	{
		TSBLzmaOutputFunc result = new TSBLzmaOutputFunc();
		DoOutputFunc.fpcDeepCopy(result);
		return result;
	}
	
	public TSBLzmaOnProgressFunc getDoProgress()
	{
		TSBLzmaOnProgressFunc result = new TSBLzmaOnProgressFunc();
		DoProgressFunc.fpcDeepCopy(result);
		return result;
	}
	
	public TElStream getInputStream()
	{
		return FInputStream;
	}
	
	public void initializeProcessing()
	{
		super.initializeProcessing();
		getProcessingEntry().setVersionToExtract(63);
		SBLzma.initializeCompression(FLzmaCtx, FCompressionLevel, getProcessingEntry().getFileSize(), DoOutputFunc, DoInputFunc, (TSBLzmaProgressFunc)(Object)DoProgressFunc);
	}
	
	/**
	 * The buffer passed in is not used. Any positive count rewinds the input stream, compresses
	 * all of it in one call, and then reports the entry's whole file size as processed.
	 */
	public void processBlock(byte [] buffer, int size, int [] processed)
	{
		if (processed[0] > 0)
		{
			getInputStream().setPosition(0);
			SBLzma.compress(FLzmaCtx);
			processed[0] = (int)getProcessingEntry().getFileSize();
		}

	}
	
	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}
	
	/**
	 * Copies the given callback into the one held here and does not keep the object passed in.
	 */
	public void setDoInput(TSBLzmaInputFunc value)
	{
		value.fpcDeepCopy(DoInputFunc);
	}
	
	public void setDoOutput(TSBLzmaOutputFunc value)
	{
		value.fpcDeepCopy(DoOutputFunc);
	}
	
	public void setDoProgress(TSBLzmaOnProgressFunc value)
	{
		value.fpcDeepCopy(DoProgressFunc);
	}
	
	public void setInputStream(TElStream value)
	{
		FInputStream = value;
	}
	
}
