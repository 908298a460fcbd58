/*
 * Produces zlib-compressed output for gzip while keeping a running CRC-32 of the uncompressed
 * input. initializeProcessing resets the CRC and starts the zlib context with the chosen level.
 * Each processBlock updates the CRC, compresses the block and passes the produced bytes to
 * doOutputData. finalizeProcessing flushes the remaining compressed bytes and completes the CRC.
 * The calls must come in that order, and getCRC32 holds the final checksum only after
 * finalizeProcessing.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TZlibContext;

public class TElGZipCompressingUnit extends TElArcProcessingUnit 
{
	protected int FCRC32;
	protected TZlibContext FZLibCtx = new TZlibContext();
	protected int FCompressionLevel = 6;
	protected boolean FDeflate64 = false;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void finalizeProcessing()
	{
		byte[] output = new byte[0];
		// Flushing uses a 65536-byte buffer; sizeRef passes its capacity in and comes back with
		// the number of bytes produced, which is what gets output.
		output = (byte[]) ArrayHelper.resizeArray(output, new byte[65536], false, true);
		int size = 65536;
		byte[][] outputRef = new byte[1][];
		ArrayHelper.initializeArray(outputRef, 0);
		outputRef[0] = output;
		int[] sizeRef = new int[1];
		sizeRef[0] = size;
		SBZlib.finalizeCompressionEx(FZLibCtx, outputRef, sizeRef);
		output = outputRef[0];
		doOutputData(output, 0, sizeRef[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initializeArray(releaseRef, 0);
		releaseRef[0] = output;
		SBUtils.releaseArray(releaseRef);
		// The CRC is completed after the last output and before the base class finishes.
		finalizeCRC32();
		super.finalizeProcessing();
	}
	
	public void finalizeCRC32()
	{
		// Inverting all bits completes the standard CRC-32, which starts from all ones and is
		// inverted at the end.
		FCRC32 = FCRC32 ^ 0xFFFFFFFF;
	}
	
	public int getCRC32()
	{
		return FCRC32;
	}
	
	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}
	
	@Override
	public void initializeProcessing()
	{
		initializeCRC32();
		super.initializeProcessing();
		// window bits: 15 for deflate, 16 for deflate64
		if (!FDeflate64)
		{
			SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 15);
		}
		else
		{
			SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 16);
		}
	}
	
	public void initializeCRC32()
	{
		FCRC32 = 0xFFFFFFFF;
	}
	
	@Override
	public void processBlock(byte[] block, int offset, int[] amount)
	{
		byte[] output = new byte[0];
		// A zero or negative amount produces no output and leaves the CRC unchanged.
		if (amount[0] > 0)
		{
			updateCRC32(block, offset, amount[0]);
			// Capacity is the input size plus 33280 bytes; for example, a 65536-byte block gets
			// 98816 bytes. amountRef passes this capacity in and returns the produced byte count.
			output = (byte[]) ArrayHelper.resizeArray(output, new byte[amount[0] + 33280], false, true);
			// compressEx takes no offset, so a block starting at index 0 is compressed directly,
			// and any other offset is first copied into a separate array.
			if (offset <= 0)
			{
				byte[][] outputRef = new byte[1][];
				ArrayHelper.initializeArray(outputRef, 0);
				outputRef[0] = output;
				int[] amountRef = new int[1];
				amountRef[0] = amount[0] + 33280;
				SBZlib.compressEx(FZLibCtx, block, amount[0], outputRef, amountRef, false);
				output = outputRef[0];
				doOutputData(output, 0, amountRef[0]);
				byte[][] releaseRef = new byte[1][];
				ArrayHelper.initializeArray(releaseRef, 0);
				releaseRef[0] = output;
				SBUtils.releaseArray(releaseRef);
			}
			else
			{
				byte[] aBlock = SBStrUtils.copy(block, offset, amount[0]);
				byte[][] outputRef = new byte[1][];
				ArrayHelper.initializeArray(outputRef, 0);
				outputRef[0] = output;
				int[] amountRef = new int[1];
				amountRef[0] = amount[0] + 33280;
				SBZlib.compressEx(FZLibCtx, aBlock, amount[0], outputRef, amountRef, false);
				output = outputRef[0];
				doOutputData(output, 0, amountRef[0]);
				byte[][] releaseRef = new byte[1][];
				ArrayHelper.initializeArray(releaseRef, 0);
				releaseRef[0] = output;
				SBUtils.releaseArray(releaseRef);
				byte[][] blockRef = new byte[1][];
				ArrayHelper.initializeArray(blockRef, 0);
				blockRef[0] = aBlock;
				SBUtils.releaseArray(blockRef);
			}
		}
	}
	
	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}
	
	public void updateCRC32(byte[] data, int offset, int count)
	{
		// Each call continues from the previous CRC value, so blocks must arrive in stream order.
		FCRC32 = SBCRC.crc32(data, offset, count, FCRC32);
	}
}
