/*
 * Decompresses an LZMA entry block by block. initializeProcessing sets up the codec with the
 * entry's file size, and each processBlock feeds the codec the bytes read. decomprOutput receives
 * the codec's output, adds it to the CRC and passes it on. finalizeProcessing closes the codec
 * before the base finishes.
 */
package obnorix.ZIP;

import obnorix.Base.SBLzma;
import obnorix.Base.TLzmaContext;
import obnorix.Base.TSBLzmaOutputFunc;

class TElZipLzmaDecompressingUnit extends TElZipProcessingUnit
{
	protected TLzmaContext FLzmaCtx;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElZipLzmaDecompressingUnit()
	{
		super();
		FLzmaCtx = new TLzmaContext();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final void decomprOutput(byte [] buffer, int offset, int count)
	{
		// The CRC is computed over the decompressed bytes before they are handed on.
		updateCRC32(buffer, offset, count);
		doOutputData(buffer, offset, count);
	}
	
	public void finalizeProcessing()
	{
		SBLzma.finalizeDecompression(FLzmaCtx);
		super.finalizeProcessing();
	}
	
	public void initializeProcessing()
	{
		super.initializeProcessing();
		SBLzma.initializeDecompression(FLzmaCtx, getProcessingEntry().getFileSize());
	}
	
	public void processBlock(byte [] buffer, int size, int [] processed)
	{
		if (processed[0] > 0)
		{
			// SBLzma reports a failed decode as a checked Exception; it leaves here as a ZIP error.
			try
			{
				SBLzma.decompress(FLzmaCtx, buffer, processed[0], new TSBLzmaOutputFunc(this, "decomprOutput", new Class[] {byte[].class, Integer.TYPE, Integer.TYPE}));
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new EElZipError(e.getMessage(), e);
			}
		}

	}
	
}
