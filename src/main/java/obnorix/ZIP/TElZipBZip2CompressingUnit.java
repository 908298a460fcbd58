/*
 * Compresses entry data with BZip2: each block is fed to the shared context, and compressed output
 * reaches doOutputData through the comprOutput callback. initializeProcessing must run before any
 * processBlock call, and finalizeProcessing flushes whatever the context still holds.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

class TElZipBZip2CompressingUnit extends TElZipProcessingUnit
{
	protected TBzip2Context FBZip2Ctx = new TBzip2Context();
	protected int FCompressionLevel = 9;

	public final boolean comprOutput(byte[] buffer, int offset, int len, DestructibleObject param)
	{
		boolean result = false;

		doOutputData(buffer, offset, len);
		result = true;
		return result;
	}

	public TElZipBZip2CompressingUnit()
	{
	}

	public void finalizeProcessing()
	{
		SBBzip2.finalizeCompression(FBZip2Ctx, new TSBBzip2OutputFunc(this, "comprOutput", new Class[] {byte[].class, int.class, int.class, DestructibleObject.class}), null);
		super.finalizeProcessing();
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	public void initializeProcessing()
	{
		super.initializeProcessing();
		// The level is read only here, so setCompressionLevel must be called before initialization
		// to take effect.
		SBBzip2.initializeCompression(FBZip2Ctx, FCompressionLevel, 0, 30);
	}

	public void processBlock(byte[] data, int offset, int[] sz)
	{
		if (sz[0] > 0)
		{
			// CRC32 is taken over the uncompressed input, before compression.
			updateCRC32(data, offset, sz[0]);
			SBBzip2.compress(FBZip2Ctx, data, offset, sz[0], new TSBBzip2OutputFunc(this, "comprOutput", new Class[] {byte[].class, int.class, int.class, DestructibleObject.class}), null);
		}
	}

	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
