/*
 * Buffers written bytes in a byte array and passes them to an assigned target stream in large
 * blocks, so many small writes become few. setStream must be called before write, flush or seek.
 * flush and seek push out pending bytes first, so the target sees every byte in order before its
 * position changes. Destroy flushes only when a target is assigned, then releases the cache. read
 * returns 0 without reading anything.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

// A caching stream writer that reduces the number of write operations on the underlying stream.
public class TElWriteCachingStream extends TElStream {
	
	protected byte[] FCache;
	protected int FCacheSize;
	/**
	 * Number of pending bytes held at the start of FCache, kept between 0 and FCacheSize; bytes
	 * beyond it are stale.
	 */
	protected int FDataInCache;
	protected TElStream FStream = null;
	
	public TElWriteCachingStream() {
		super();
		FCache = (byte[]) ArrayHelper.resize(FCache, new byte[128 * 1024], false, true); //128 Kb cache by default, can be tuned using CacheSize
		FCacheSize = 128 * 1024;
		FDataInCache = 0;
	}
	
	@Override
	public void Destroy() {
		if (FStream != null) {
			flush();
		}
		byte[][] releaseHolder = new byte[1][];
		ArrayHelper.clearAt(releaseHolder, 0);
		releaseHolder[0] = FCache;
		SBUtils.releaseArray(releaseHolder);
		FCache = releaseHolder[0];
		FStream = null;
		super.Destroy();
	}
	
	public final void flush() {
		if (FStream == null) {
			throw new EObnoRixError("Stream is not assigned");
		}
		if (FDataInCache > 0) {
			FStream.write(FCache, 0, FDataInCache);
			FDataInCache = 0;
		}
	}
	
	public int getCacheSize() {
		return FCacheSize;
	}
	
	public TElStream getStream() {
		return FStream;
	}
	
	@Override
	public int read(byte[] Buffer, int Offset, int Count) {
		return 0;
	}
	
	@Override
	public long seek(long Offset, TSBSeekOrigin Origin) {
		if (FStream == null) {
			throw new EObnoRixError("Stream is not assigned");
		}
		// Pending bytes must reach the target before moving its position, or they would land at
		// the new offset.
		flush();
		return FStream.seek(Offset, Origin);
	}
	
	public final void setCacheSize(int newCacheSize) {
		// Pending bytes are written out before the array is replaced, so a target stream must
		// already be assigned or flush throws.
		flush();
		FCache = (byte[]) ArrayHelper.resize(FCache, new byte[newCacheSize], false, true);
		FCacheSize = newCacheSize;
		FDataInCache = 0;
	}
	
	public final void setStream(TElStream newStream) {
		FStream = newStream;
		// Any bytes still pending for a previous target are dropped, not written.
		FDataInCache = 0;
	}
	
	@Override
	public void write(byte[] Buffer, int Offset, int Count) {
		// The test uses <=, so an exact fill also writes the cache. Example with cache 8, 5
		// pending and Count 10: 3 free bytes fill the cache, all 8 are written, Offset advances by
		// 3 and Count drops to 7, and since 8 >= 7 those 7 bytes are buffered.
		if (FCacheSize - FDataInCache <= Count) {
			// flushing the buffer
			SBBufferUtils.sbMove(Buffer, Offset, FCache, FDataInCache, FCacheSize - FDataInCache);
			FStream.write(FCache, 0, FCacheSize);
			Offset += FCacheSize - FDataInCache;
			Count -= FCacheSize - FDataInCache;
			if (FCacheSize >= Count) {
				SBBufferUtils.sbMove(Buffer, Offset, FCache, 0, Count);
				FDataInCache = Count;
			}
			else {
				// we have to write the data into stream
				FStream.write(Buffer, Offset, Count);
				FDataInCache = 0;
			}
		}
		else {
			SBBufferUtils.sbMove(Buffer, Offset, FCache, FDataInCache, Count);
			FDataInCache = FDataInCache + Count;
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}
