/*
 * Decompresses BZip2 entry data: processBlock feeds compressed bytes to the context, and each
 * chunk it produces reaches decomprOutput. That callback updates the CRC32 and passes the bytes on
 * through doOutputData. initializeProcessing must come before processBlock, and finalizeProcessing
 * drains the remaining output.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

class TElZipBZip2DecompressingUnit extends TElZipProcessingUnit
{
	protected int FCompressionLevel;
	protected TBzip2Context FBZip2Ctx = new TBzip2Context();

	public final boolean decomprOutput(byte[] buffer, int offset, int len, DestructibleObject param)
	{
		boolean result = false;

		// The CRC is taken over decompressed bytes, which matches the compressing unit, since that
		// unit sums its uncompressed input.
		updateCRC32(buffer, offset, len);
		doOutputData(buffer, offset, len);
		result = true;
		return result;
	}

	public TElZipBZip2DecompressingUnit()
	{
	}

	public void finalizeProcessing()
	{
		SBBzip2.finalizeDecompression(FBZip2Ctx, new TSBBzip2OutputFunc(this, "decomprOutput", new Class[] {byte[].class, int.class, int.class, DestructibleObject.class}), null);
		super.finalizeProcessing();
	}

	public void initializeProcessing()
	{
		super.initializeProcessing();
		SBBzip2.initializeDecompression(FBZip2Ctx, 0, false);
	}

	public void processBlock(byte[] data, int offset, int[] sz)
	{
		// Empty blocks are skipped without calling the decompressor.
		if (sz[0] > 0)
			SBBzip2.decompress(FBZip2Ctx, data, offset, sz[0], new TSBBzip2OutputFunc(this, "decomprOutput", new Class[] {byte[].class, int.class, int.class, DestructibleObject.class}), null);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
