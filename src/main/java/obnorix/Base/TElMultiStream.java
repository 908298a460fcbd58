/*
 * Joins a list of streams into one read-only stream that is read back to back. addStream appends a
 * stream wrapped in a TElDataStream and marks the cached total stale. getTotalSize recounts on
 * demand, seek clamps the shared position FPosition against that total, and doRead maps the
 * position onto successive inner streams. Writes and length changes throw
 * UnsupportedOperationException.
 */
package obnorix.Base;

public class TElMultiStream extends TElStream
{
	protected ArrayList FStreams = new ArrayList();
	protected long FPosition; //Int64
	/**
	 * While true, FTotalSize is the current sum; it starts true because an empty list sums to 0.
	 */
	protected boolean FSizeValid = true;
	protected long/*Int64*/ FTotalSize = 0L;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Recounts by summing streamSize over every wrapped stream, but only when the cache is stale.
	 */
	public final long getTotalSize()
	{
		long totalSize; //Int64
		if (!FSizeValid)
		{
			totalSize = 0L;
			{
				int stop = (FStreams.getCount() - 1);
				if (stop >= 0) {
					int index = -1;
					do {
						index++;
						totalSize += SBStreams.streamSize(((TElDataStream) FStreams.getItem(index)).getStream());
					} while (!(index == stop));
				}
			}
			FTotalSize = totalSize;
			FSizeValid = true;
		}
		else
		{
			totalSize = FTotalSize;
		}
		return totalSize;
	}

	@Override
	public void Destroy()
	{
		cleanupStreams();
		super.Destroy();
	}

	/**
	 * Rejects a stream that is already present, compared by reference, and returns false;
	 * otherwise appends it after the existing ones and returns true.
	 */
	public final boolean addStream(TElStream stream, boolean owned)
	{
		boolean result;
		result = true;
		{
			int stop = (FStreams.getCount() - 1);
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					if (((TElDataStream) FStreams.getItem(i)).getStream() == stream)
					{
						result = false;
						return result;
					}
				} while (!(i == stop));
			}
		}
		FStreams.add_2(new TElDataStream(stream, owned));
		// A new stream changes the total, so the next getTotalSize must recount.
		FSizeValid = false;
		return result;
	}

	public final void cleanupStreams()
	{
		{
			int stop = (FStreams.getCount() - 1);
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					Object[] tempVar = {((TElDataStream) FStreams.getItem(i))};
					SBUtils.freeAndNil(tempVar);
					TElDataStream freed = (TElDataStream) tempVar[0];
				} while (!(i == stop));
			}
		}
		FStreams.clear();
	}

	/**
	 * Example: streams of 10 and 5 bytes with FPosition 12. The first loop passes the first stream
	 * (0+10 is not above 12) and stops at the second with pos 10. That stream is then read from
	 * its offset 2 for at most min(3, count) bytes.
	 */
	public final int doRead(byte[] buffer, int offset, int count)
	{
		int result = 0;
		long read; //Int64
		TElStream stream;
		int idx;
		long pos; //Int64
		long cnt; //Int64
		long lSize; //Int64
		cnt = count;
		pos = 0;
		idx = 0;
		// skip the streams that lie completely before the current position
		while (!(FStreams.getCount() <= idx))
		{
			lSize = SBStreams.streamSize(((TElDataStream) FStreams.getItem(idx)).getStream());
			if (pos + lSize > FPosition)
			{
				break;
			}
			pos += lSize;
			idx++;
		}
		// The position is at or past the end of all streams, so 0 is returned without reading.
		if (FStreams.getCount() == idx)
		{
			return result;
		}
		while (!(FStreams.getCount() <= idx))
		{
			stream = ((TElDataStream) FStreams.getItem(idx)).getStream();
			{
				// pos is the logical offset where this stream begins, so the difference is the
				// offset inside it.
				stream.setPosition(FPosition - pos);
				long /*Int64*/ tempVar = stream.getPosition();
				read = stream.read(buffer, offset, (int)SBUtils.min(SBStreams.streamSize(stream) - tempVar, cnt));
			}
			FPosition += read; //Int64
			result += (int) read;
			offset += (int) read;
			cnt -= read;
			if (cnt == 0)
			{
				return result;
			}
			pos += SBStreams.streamSize(stream);
			idx++;
		}
		return result;
	}

	@Override
	public long getPosition()
	{
		return FPosition;
	}

	@Override
	public void setPosition(long newPosition)
	{
		seek(newPosition, TSBSeekOrigin.soFromBeginning);
	}

	@Override
	public long getLength()
	{
		return getTotalSize();
	}

	@Override
	public void setLength(long value)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result; //Int64
		long sz; //Int64
		sz = getTotalSize();
		// Each origin leaves FPosition unchanged for an offset it rejects and returns the
		// resulting position. With a total of 15, ordinal 0 with offset 20 gives 15, and ordinal 2
		// with offset 4 gives 11 while offset 15 or more gives 0.
		switch (origin.fpcOrdinal()) {
			case 2: 
				if (sz > offset)
				{
					if (0 <= offset)
					{
						FPosition = sz - offset;
					}
				}
				else
				{
					FPosition = 0;
				}
				break;
			case 1: 
				// Ordinal 1: the offset is applied to the current position and clamped to 0..size. A
				// zero offset changes nothing.
				if (0 > offset)
				{
					FPosition = SBUtils.max(0L, FPosition + offset);
				}
				else
				{
					if (0 < offset)
					{
						FPosition = SBUtils.min(sz, FPosition + offset);
					}
				}
				break;
			case 0: 
				if (0 <= offset)
				{
					FPosition = SBUtils.min(sz, offset);
				}
				break;
		}
		result = FPosition;
		return result;
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		int result;
		//read the data
		{
			result = doRead(buffer, offset, count);
		}
		//return the result
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
