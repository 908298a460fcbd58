/*
 * Inflates compressed input on demand as the caller reads, taking input from a stream or, in
 * order, from the compressed content parts of a PKCS#7 compressed-data object. Each input chunk
 * goes to SBZlib.decompressEx, which delivers output through zLibOutput into a spool, and read
 * then copies spool bytes to the caller. A zero-byte input read finalizes the zlib context, and
 * the loop ends once the spool is empty. Destroy finalizes only if that never happened and then
 * releases the spool.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

class TElZlibDecompressingStream extends TElStream
{
	/**
	 * read passes this method to decompressEx by name and parameter types, so renaming it or
	 * changing its signature breaks the lookup; it always returns true and ignores aTag.
	 */
	public final boolean zLibOutput(byte[] aBuffer, int aBufferLength, DestructibleObject aTag)
	{
		boolean result = false;
		writeToSpool(aBuffer, 0, aBufferLength);
		result = true;
		return result;
	}
	TZlibContext FZLibCtx = new TZlibContext();
	protected 	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TElPKCS7CompressedData FSourceData;
	/**
	 * Index of the content part being read; FCurrentContentPartRead is the offset inside it.
	 */
	int FCurrentContentPart;
	TElStream FSourceStream;
	long FRead;
	long FCurrentContentPartRead;
	long FWritten;
	byte[] FSpool;
	/**
	 * Either the stream limit or the sum of all content part sizes.
	 */
	long FTotalIn;
	long FTotalOut;
	boolean FFinalized;
	static{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Skipped when read already finalized the context, so it is not finalized twice.
		if (!FFinalized)
			SBZlib.finalizeDecompressionEx(FZLibCtx);
		byte[][] spoolHolder;
		spoolHolder = new byte[1][];;;;
		ArrayHelper.initArray(spoolHolder, 0);
		spoolHolder[0] = FSpool;
		SBUtils.releaseArray(spoolHolder);
		FSpool = spoolHolder[0];
		super.Destroy();
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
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

		int Limit = 0;
		InBuffer = (byte[])ArrayHelper.setLength(InBuffer, new byte[32768], false, true);
		result = readFromSpool(Buffer, Offset, Count);
		FWritten = FWritten + result;
		Offset = Offset + result;
		Limit = Count - result;
		try
		{
		while (Limit>0)
			{
			if (!FFinalized)
				{
				int BytesRead = 0;
				if (FSourceStream == null)
					{
					// Moves to the next part once the current one is fully read, resetting the
					// offset within the part.
					if (FSourceData.getCompressedContentPart(FCurrentContentPart).getSize()<=FCurrentContentPartRead)
						{
						FCurrentContentPart = FCurrentContentPart + 1;
						FCurrentContentPartRead = 0;
						}
					// Past the last part, BytesRead stays 0, and that triggers finalization below.
					if (FSourceData.getCompressedContentPartCount()<=FCurrentContentPart)
						BytesRead = 0;
					else 
						{
						TElASN1DataSource contentPart;
						contentPart = FSourceData.getCompressedContentPart(FCurrentContentPart);
						InBuffer_Length = InBuffer != null ? InBuffer.length : 0;
						int readCount;
						long readLimit = SBUtils.min(InBuffer_Length, FTotalIn - FRead);
						readCount = (int)readLimit;
						BytesRead = TSBInteger.assign(contentPart.read(InBuffer, 0, readCount, FCurrentContentPartRead));

						FCurrentContentPartRead = FCurrentContentPartRead + BytesRead;
						}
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
				// Decompress data
				if (BytesRead<=0)
					{
					// A zero-byte input ends decompression, and the flag keeps Destroy from
					// finalizing again.
					SBZlib.finalizeDecompressionEx(FZLibCtx);
					FFinalized = true;
					}
				else
					SBZlib.decompressEx(FZLibCtx, InBuffer, BytesRead, new TSBZLibOutputFunc(this, "zLibOutput", new Class[] {Class.forName("[B"), int.class, DestructibleObject.class}), null);
				if (FOnProgress.method.method != null)
					FOnProgress.invoke(this, FTotalIn, FRead, Cancel);
				// The Cancel flag is checked after the progress callback, and a set flag aborts
				// with error 8213.
				if (TSBBoolean.assign(Cancel))
					throw new EElMessageError(8213, "Cancelled by user");
				}
			long spoolAvailable = SBUtils.min((long)(FSpool != null ? FSpool.length : 0), (long)Limit);
			int BytesRequested = (int)spoolAvailable;
			// readFromSpool clamps Limit to the spool length, so it copies exactly BytesRequested
			// bytes.
			readFromSpool(Buffer, Offset, Limit);
			Offset = Offset + BytesRequested;
			FWritten = FWritten + BytesRequested;
			result = result + BytesRequested;
			Limit = Limit - BytesRequested;
			// Until finalized, the reported size stays ahead of what has been written
			if (FFinalized)
				FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0);
			else
				FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0) + 1;
			// Without this, a finalized stream with an empty spool would loop forever while Limit
			// stays positive.
			if (FFinalized && (FSpool == null || FSpool.length == 0))
				Limit = 0;
			}
		}
		finally
		{
			byte[][] inHolder;
			inHolder = new byte[1][];;;;
			ArrayHelper.initArray(inHolder, 0);
			inHolder[0] = InBuffer;
			// The input buffer is released even when decompression or cancellation throws.
			SBUtils.releaseArray(inHolder);
			InBuffer = inHolder[0];
		}
		return result;
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	@Override
	public void write(byte[] Buffer, int Offset, int Count)
	{
	}

	/**
	 * Returns the count copied: a spool of 10 with a request of 4 gives 4 and leaves 6.
	 */
	public final int readFromSpool(byte[] Target, int TargetOffset, int BytesRequested)
	{
		int result = 0;
		long available = SBUtils.min((long)BytesRequested, (long)(FSpool != null ? FSpool.length : 0));
		result = (int)available;
		// Copy requested amount of bytes from spool
		SBBufferUtils.sbMove(FSpool, 0, Target, TargetOffset, result);
		// Remove copied bytes from spool
		SBBufferUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
		FSpool = (byte[])ArrayHelper.setLength(FSpool, 
			new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
		return result;
	}

	public final void writeToSpool(byte[] Data, int DataOffset, int BytesToWrite)
	{
		int oldLen;
		oldLen = FSpool != null ? FSpool.length : 0;
		// Appends by growing the array to the old length plus BytesToWrite.
		FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[oldLen + BytesToWrite], false, true);
		SBBufferUtils.sbMove(Data, DataOffset, FSpool, oldLen, BytesToWrite);
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
	long result = 0;
		result = 0;
		result = 0;
		// Ordinal 2 with offset 0 reports FTotalOut, ordinal 1 with offset 0 reports FWritten, and
		// anything else returns 0.
		if (origin.fpcOrdinal()==2 && offset==0)
			result = FTotalOut;
		else if (origin.fpcOrdinal()==1 && offset==0)
			result = FWritten;
		return result;
	}

	public TElZlibDecompressingStream(TElStream SrcStream, int InputCount)
	{
		FSourceData = null;
		FSourceStream = SrcStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// InputCount 0 means all remaining source bytes; otherwise the smaller value is used.
		if (InputCount==0)
			FTotalIn = SBStreams.streamBytesRemaining(SrcStream);
		else 
			FTotalIn = SBUtils.min(InputCount, SBStreams.streamBytesRemaining(SrcStream));
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeDecompressionEx(FZLibCtx, true);
	}

	public TElZlibDecompressingStream(TElPKCS7CompressedData SourceData)
	{
		int i, stop;
		FSourceData = SourceData;
		FCurrentContentPart = 0;
		FSourceStream = null;
		FRead = 0;
		FCurrentContentPartRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		FTotalIn = 0;
		// An object with no parts leaves FTotalIn at 0 and skips the loop.
		stop = SourceData.getCompressedContentPartCount() - 1;
		if (stop>=0)
			for (i = 0; i<= stop; i++)
				FTotalIn = FTotalIn + SourceData.getCompressedContentPart(i).getSize();
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeDecompressionEx(FZLibCtx, true);
	}

	public TElZlibDecompressingStream()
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
