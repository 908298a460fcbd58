/*
 * Wraps another stream and reads ahead into a buffer of 131072 bytes by default. FDataInCache
 * counts the bytes held and FNextDataInCache is the next unread index, so the inner stream sits
 * ahead of the logical position by their difference. read serves from the buffer and refills it,
 * bypassing it for requests larger than the buffer. A current-relative seek moves inside the
 * buffer when possible, and other seeks reset it. setStream must assign a stream before read or
 * seek.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElReadCachingStream extends TElStream
{
	protected TElStream FStream;
	protected byte[] FCache;
	protected int FCacheSize;
	protected int FDataInCache;
	protected int FNextDataInCache;

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	public int getCacheSize()
	{ return FCacheSize; }

	public TElStream getStream()
	{ return FStream; }

	public TElReadCachingStream()
	{
		super();
		FStream = null;
		FCache = (byte[])ArrayHelper.setLength(FCache, new byte[131072], false, true);
		FCacheSize = 131072;
		FDataInCache = 0;
		FNextDataInCache = 0;
	}
	
	@Override
	public void Destroy()
	{
		byte[][] cacheHolder = new byte[1][];
		ArrayHelper.initArray(cacheHolder, 0);
		cacheHolder[0] = FCache;
		SBUtils.releaseArray(cacheHolder);
		FCache = cacheHolder[0];
		FStream = null;
		super.Destroy();
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		int result = 0;

		if (FStream == null)
			throw new EObnoRixError("Stream is not assigned");

		// Example: 100 bytes held with 90 used and 20 requested gives 10 available, so the second
		// branch runs.
		int DataAvailable = FDataInCache - FNextDataInCache;

		if (DataAvailable >= count)
		{
			SBBufferUtils.sbMove(FCache, FNextDataInCache, buffer, offset, count);
			FNextDataInCache += count;
			return count;
		}
		else
		{
			int BytesCopied = 0;
			if (FDataInCache > FNextDataInCache)
			{
				// There is some data in the cache, so we must copy it first

				SBBufferUtils.sbMove(FCache, FNextDataInCache, buffer, offset, DataAvailable);
				BytesCopied = FDataInCache - FNextDataInCache;
	  			offset += BytesCopied;
				count -= BytesCopied;
			}

			// Here count is what remains after the copy from the buffer.
			if (FCacheSize < count)
			{
	  			// The limit of cache size cannot satisfy the request, so we'll read directly

	  			result = FStream.read(buffer, offset, count);
	  			result += BytesCopied;
	  			FNextDataInCache = 0;
	  			FDataInCache = 0;
			}
			else
			{
	  			// We have to fill the cache first and then copy from there

	  			result = FStream.read(FCache, 0, FCacheSize); // Fill the cache
				// A short fill, such as at end of stream, limits the copy to what was read.
				if (result < count)
				{
	    			SBBufferUtils.sbMove(FCache, 0, buffer, offset, result);
	    			count = result;
				}
				else
					SBBufferUtils.sbMove(FCache, 0, buffer, offset, count);

				FDataInCache = result;
				FNextDataInCache = count;

				result = BytesCopied + count;
			}
		}

		return result;
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result = 0;

		if (FStream == null)
			throw new EObnoRixError("Stream is not assigned");

		// ordinal 1 is soFromCurrent
		if (origin.fpcOrdinal() != 1)
		{
			result = FStream.seek(offset, origin);
			FDataInCache = 0;
			FNextDataInCache = 0;
		}
		else
		{
			// Stays inside the buffer when the new index lands within 0..FDataInCache-1.
			if ((offset >= 0) && (FNextDataInCache + offset < FDataInCache))
				FNextDataInCache = FNextDataInCache + (int)offset;
			else if ((offset < 0) && (FNextDataInCache + offset >= 0))
			{
				FNextDataInCache = (int)(FNextDataInCache + offset);
			}
			else
			{
				// the inner stream is ahead of the logical position by the unread cached bytes
				result = FStream.seek(offset - (FDataInCache - FNextDataInCache), origin);
				FNextDataInCache = 0;
				FDataInCache = 0;
				return result;
			}

			// The logical position is the inner position minus the unread bytes.
			result = FStream.getPosition() - (FDataInCache - FNextDataInCache);
		}

		return result;
	}

	public final void setCacheSize(int value)
	{
		// Steps the inner stream back over the unread bytes so they are not lost when the buffer
		// is discarded.
		if (FDataInCache > 0)
			FStream.seek(-(FDataInCache - FNextDataInCache), TSBSeekOrigin.soFromCurrent);

		FCache = (byte[])ArrayHelper.setLength(FCache, new byte[value], false, true);
		FCacheSize = value;
		FDataInCache = 0;
		FNextDataInCache = 0;
	}

	public final void setStream(TElStream value)
	{
		FStream = value;
		FDataInCache = 0;
		FNextDataInCache = 0;
	}
	
	static
	{
	fpc_init_typed_consts_helper();
	};

}
