/*
 * Implements a write-only stream that passes each written chunk through decompressNextChunk and
 * writes any non-empty output to a destination stream. The first write calls
 * initializeDecompression. finalizeOutput flushes whatever finalizeDecompression returns, but only
 * if at least one write happened. The base chunk step copies its input unchanged, so by default
 * bytes pass straight through. Length and position both report FWritten, and seeking only answers
 * position queries.
 */
package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCustomDecompressingStream extends TElStream
{
	TElStream FDestStream;
	long FRead;
	long FWritten;
	byte[] FSpool;
	boolean FInitialized;
	boolean FFinalized;
	boolean FReleaseDestStream;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCustomDecompressingStream()
	{
		super();
	}
	
	public TElCustomDecompressingStream(TElStream DestStream, boolean ReleaseDestStream)
	{
		super();
		FDestStream = DestStream;
		FRead = 0L;
		FWritten = 0L;
		FSpool = new byte[0];
		FInitialized = false;
		FFinalized = false;
		FReleaseDestStream = ReleaseDestStream;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// The destination stream is freed only when ReleaseDestStream was true at construction;
		// otherwise the caller still owns it.
		if (FReleaseDestStream)
		{
			Object[] oo = new Object[1];
			oo[0] = FDestStream;
			SBUtils.freeAndNil(oo);
			FDestStream = (TElStream)oo[0];
		}
		byte[][] Spool = new byte[][] { FSpool };
		SBUtils.releaseArray(Spool);
		FSpool = Spool[0];
		super.Destroy();
	}
	
	public byte[] decompressNextChunk(byte[] Buffer, int Offset, int Count)
	{
		byte[] Result = null;
		// Copies Count bytes starting at Offset, so this default stage forwards data unchanged.
		Result = SBBufferUtils.cloneArray(Buffer, Offset, Count);
		return Result;
	}
	
	public byte[] finalizeDecompression()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public final void finalizeOutput()
	{
		byte[] TmpArray = null;
		// If nothing was ever written, there is nothing to finish: the method returns without
		// flushing and FFinalized stays false.
		if (!FInitialized)
		{
			SBUtils.emptyArray();
			return;
		}
		TmpArray = finalizeDecompression();
		// An empty final chunk is not written to the destination.
		if ((TmpArray != null) && (TmpArray.length > 0))
		{
			FDestStream.write(TmpArray, 0, (TmpArray != null) ? TmpArray.length : 0);
		}
		FFinalized = true;
		SBUtils.releaseArray(new byte[][] { TmpArray });
	}
	
	public TElStream getDestStream()
	{
		TElStream Result = null;
		Result = FDestStream;
		return Result;
	}
	
	@Override
	public long getLength()
	{
		long Result = 0L;
		Result = FWritten;
		return Result;
	}
	
	@Override
	public long getPosition()
	{
		long Result = 0L;
		Result = FWritten;
		return Result;
	}
	
	public void initializeDecompression()
	{
	}
	
	@Override
	public int read(byte[] Buffer, int Offset, int Count)
	{
		throw new EElDecompressingStreamError("Stream does not support reading");
	}
	
	@Override
	public long seek(long Offset, TSBSeekOrigin Origin)
	{
		long Result = 0L;
		Result = 0L;
		// Only offset 0 from origin ordinal 2 or 1 returns FWritten; for example, seek(0, ordinal
		// 1) returns FWritten, while seek(10, ordinal 1) returns 0. Neither call moves anything.
		if ((Origin.fpcOrdinal() == 2) && (Offset == 0L))
		{
			Result = FWritten;
		}
		else if ((Origin.fpcOrdinal() == 1) && (Offset == 0L))
		{
			Result = FWritten;
		}
		return Result;
	}
	
	@Override
	public void setLength(long NewLength)
	{
	}
	
	@Override
	public void setPosition(long Pos)
	{
	}
	
	@Override
	public void write(byte[] Buffer, int Offset, int Count)
	{
		// Initialization happens lazily on the first write, so an unused stream never starts
		// decompression.
		if (!FInitialized)
		{
			initializeDecompression();
			FInitialized = true;
		}
		byte[] TmpArray = decompressNextChunk(Buffer, Offset, Count);
		if ((TmpArray != null) && (TmpArray.length > 0))
		{
			FDestStream.write(TmpArray, 0, (TmpArray != null) ? TmpArray.length : 0);
		}
		// The temporary chunk is released after it has been forwarded.
		SBUtils.releaseArray(new byte[][] { TmpArray });
	}
	
}
