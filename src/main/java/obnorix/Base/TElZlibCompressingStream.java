/*
 * Compresses data on demand as the caller reads, pulling input from either a source stream or an
 * ASN.1 data source; write does nothing. Each read first serves leftover compressed bytes from a
 * spool, then repeatedly reads an input chunk, runs it through SBZlib.compressEx into the spool,
 * and copies spool bytes to the caller. When the source yields no bytes, finalizeCompression
 * flushes the zlib tail into the spool once. A constructor must set up the zlib context before
 * read, and Destroy finalizes and then releases the spool.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

class TElZlibCompressingStream extends TElStream
{
	/**
	 * Zlib state shared by read and finalizeCompression; both constructors that take a source
	 * initialize it.
	 */
	TZlibContext FZLibCtx = new TZlibContext();
protected 	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TElASN1DataSource FDataSource;
	TElStream FSourceStream;
	/**
	 * FRead counts input bytes taken from the source, and FWritten counts compressed bytes handed
	 * to callers.
	 */
	long FRead;
	long FWritten;
	/**
	 * Compressed bytes produced but not yet read: writeToSpool appends at the end and
	 * readFromSpool removes from the front.
	 */
	byte[] FSpool;
	/**
	 * Input limit: once FRead reaches it, the read request size becomes 0.
	 */
	long FTotalIn;
	long FTotalOut;
	/**
	 * Guards finalizeCompression so the zlib tail is written to the spool only once.
	 */
	boolean FFinalized;
	static{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Flushes any pending compressed tail first, even when the caller never read to the end.
		finalizeCompression();
		byte[][] spoolHolder;
		spoolHolder = new byte[1][];;;;
		ArrayHelper.initArray(spoolHolder, 0);
		spoolHolder[0] = FSpool;
		SBUtils.releaseArray(spoolHolder);
		FSpool = spoolHolder[0];
		super.Destroy();
	}

	public final void finalizeCompression()
	{
		int FinalData_Length = 0;

		byte[] FinalData = new byte[0];
		if (!FFinalized)
			{
			// The callee may hand back a different array and length through the holders, and those
			// are copied back after the call.
			FinalData = (byte[])ArrayHelper.setLength(FinalData, new byte[65536], false, true);
			FinalData_Length = FinalData != null ? FinalData.length : 0;
			try
			{
			TZlibContext context;
			context = FZLibCtx;
			byte[][] dataHolder;
			dataHolder = new byte[1][];;;;
			ArrayHelper.initArray(dataHolder, 0);
			dataHolder[0] = FinalData;
			int[] lengthHolder;
			lengthHolder = new int[1];
			lengthHolder[0] = FinalData_Length;
			SBZlib.finalizeCompressionEx( context, dataHolder, lengthHolder);
			FinalData = dataHolder[0];
			FinalData_Length = lengthHolder[0];
			writeToSpool(FinalData, 0, FinalData_Length);
			// Set only after the tail reaches the spool, so if finalizeCompressionEx throws, the
			// flag stays false.
			FFinalized = true;
			}
			finally
			{
				byte[][] releaseHolder;
				releaseHolder = new byte[1][];;;;
				ArrayHelper.initArray(releaseHolder, 0);
				releaseHolder[0] = FinalData;
				SBUtils.releaseArray(releaseHolder);
				FinalData = releaseHolder[0];
			}
			}
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		// Returns a copy, so changing the result does not alter the handler stored here.
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public void setOnProgress(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}
	@Override
	public int read(byte[] Buffer, int Offset, int Count)
	{
		try
		{
		int result = 0;
		result = 0;
		final TSBBoolean Cancel = new TSBBoolean();
		byte[] InBuffer = new byte[0];
		int InBuffer_Length = 0;

		byte[] OutBuffer = new byte[0];
		int OutBuffer_Length = 0;

		int Limit = 0;
		InBuffer = (byte[])ArrayHelper.setLength(InBuffer, new byte[32768], false, true);
		OutBuffer = (byte[])ArrayHelper.setLength(OutBuffer, new byte[40000], false, true);
		try
		{
		// Bytes left over from an earlier call are served first, and if they cover Count the loop
		// is skipped.
		result = readFromSpool(Buffer, Offset, Count);
		FWritten = FWritten + result;
		Offset = Offset + result;
		Limit = Count - result;
		while (Limit>0)
			{
			if (!FFinalized)
				{
				int BytesRead = 0;
				if (FSourceStream == null)
					{
					TElASN1DataSource source;
					source = FDataSource;
					InBuffer_Length = InBuffer != null ? InBuffer.length : 0;
					int readCount;
					// Requests the smaller of the buffer size and the remaining input: with
					// FTotalIn 40000 and FRead 32768, it requests 7232.
					long readLimit = SBUtils.min(InBuffer_Length, FTotalIn - FRead);
					readCount = (int)readLimit;
					// The data source is read at the absolute position FRead.
					BytesRead = TSBInteger.assign(source.read(InBuffer, 0, readCount, FRead));
				}
				else
				{
					TElStream stream;
					stream = FSourceStream;
					InBuffer_Length = InBuffer != null ? InBuffer.length : 0;
					int readCount;
					long readLimit = SBUtils.min(InBuffer_Length, FTotalIn - FRead);
					readCount = (int)readLimit;
					BytesRead = stream.read(InBuffer, 0, readCount);
				}
				FRead = FRead + BytesRead;
				TSBBoolean.assign(false).fpcDeepCopy(Cancel);
				if (FOnProgress.method.method != null)
					FOnProgress.invoke(this, FTotalIn, FRead, Cancel);
				// Cancel is reset to false before each callback, and a handler that sets it aborts
				// the read with error 8213.
				if (TSBBoolean.assign(Cancel))
					throw new EElMessageError(8213, "Cancelled by user");
				// A zero-byte read, whether the source is exhausted or FTotalIn is reached,
				// finalizes instead of compressing.
				if (BytesRead>0)
					{
					OutBuffer_Length = OutBuffer != null ? OutBuffer.length : 0;
					TZlibContext context;
					context = FZLibCtx;
					byte[][] outHolder;
					outHolder = new byte[1][];;;;
					ArrayHelper.initArray(outHolder, 0);
					outHolder[0] = OutBuffer;
					int[] outLength;
					outLength = new int[1];
					outLength[0] = OutBuffer_Length;
					SBZlib.compressEx( context, InBuffer, BytesRead, outHolder, outLength, false);
					OutBuffer = outHolder[0];
					OutBuffer_Length = outLength[0];
					writeToSpool(OutBuffer, 0, OutBuffer_Length);
					}
				else
					finalizeCompression();
				}
			// Copies at most Limit spool bytes: with 500 spooled and Limit 200, it copies 200 and
			// leaves 300.
			long spoolAvailable = SBUtils.min(FSpool != null ? FSpool.length : 0, Limit);
			int BytesRequested = (int)spoolAvailable;
			readFromSpool(Buffer, Offset, BytesRequested);
			Offset = Offset + BytesRequested;
			FWritten = FWritten + BytesRequested;
			result = result + BytesRequested;
			Limit = Limit - BytesRequested;
			// Until finalized, the reported size stays ahead of what has been written
			if (FFinalized)
				FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0);
			else
				FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0) + 1;
			// Ends the loop once everything is flushed and handed out, so the result can be less
			// than Count.
			if (FFinalized && (FSpool == null || FSpool.length == 0))
				Limit = 0;
			}
		}
		finally
		{
			byte[][] outHolder;
			outHolder = new byte[1][];;;;
			ArrayHelper.initArray(outHolder, 0);
			outHolder[0] = OutBuffer;
			byte[][] inHolder;
			inHolder = new byte[1][];;;;
			ArrayHelper.initArray(inHolder, 0);
			inHolder[0] = InBuffer;
			// Both work buffers are released even when compression or cancellation throws.
			SBUtils.releaseArrays(outHolder, inHolder);
			OutBuffer = outHolder[0];
			InBuffer = inHolder[0];
		}
		return result;
		}
		catch (Throwable e)
		{
			// Rethrows checked exceptions without declaring them.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void write(byte[] Buffer, int Offset, int Count)
	{
	}

	/**
	 * Copies min(BytesRequested, spool length) bytes from the front and shifts the rest down: a
	 * spool of 10 with a request of 4 returns 4 and leaves 6.
	 */
	public final int readFromSpool(byte[] Target, int TargetOffset, int BytesRequested)
	{
		int result = 0;
		long available = SBUtils.min((long)BytesRequested, (long)(FSpool != null ? FSpool.length : 0));
		result = (int)available;
		SBBufferUtils.sbMove(FSpool, 0, Target, TargetOffset, result);
		SBBufferUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
		FSpool = (byte[])ArrayHelper.setLength(FSpool, 
			new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
		return result;
	}

	public final void writeToSpool(byte[] Data, int DataOffset, int BytesToWrite)
	{
		int oldLen;
		oldLen = FSpool != null ? FSpool.length : 0;
		// Grows the spool to the old length plus BytesToWrite, then copies Data after the old
		// bytes.
		FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[oldLen + BytesToWrite], false, true);
		SBBufferUtils.sbMove(Data, DataOffset, FSpool, oldLen, BytesToWrite);
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
	long result = 0;
		result = 0;
		result = 0;
		// Only ordinal 2 (with offset 0, giving FTotalOut) and ordinal 1 (giving FWritten) report
		// anything; every other call returns 0 and moves nothing.
		if (origin.fpcOrdinal()==2 && offset==0)
			result = FTotalOut;
		else if (origin.fpcOrdinal()==1 && offset==0)
			result = FWritten;
		return result;
	}

	public TElZlibCompressingStream(TElStream SrcStream, int Level, long InputCount)
	{
		FDataSource = null;
		FSourceStream = SrcStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// InputCount 0 means all remaining source bytes; otherwise the smaller of InputCount and
		// what remains is used.
		if (InputCount==0)
			FTotalIn = SBStreams.streamBytesRemaining(SrcStream);
		else 
			FTotalIn = SBUtils.min(InputCount, SBStreams.streamBytesRemaining(SrcStream));
		// Starts at 1 to match read's rule that the size stays above the output until finalized.
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeCompressionEx(FZLibCtx, Level, -13);
	}

	public TElZlibCompressingStream(TElASN1DataSource PlainText, int Level)
	{
		FDataSource = PlainText;
		FSourceStream = null;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		FTotalIn = PlainText.getSize();
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeCompressionEx(FZLibCtx, Level, -13);
	}

	public TElZlibCompressingStream()
	{
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
