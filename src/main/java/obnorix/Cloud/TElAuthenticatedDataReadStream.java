/*
 * Receives authenticated data through write, checks keyed-hash digests of fixed-size blocks, and
 * passes only the data bytes on to FDestStream. write holds back bytes that may belong to digests
 * in FSpool and sends the rest to rawWrite. rawWrite feeds each block into a hash whose key
 * generateBlockKey rebuilds from the block number. It then either caches each computed digest or
 * compares it with the digest read from the input. finalizeOutput must follow the last write: it
 * drains the spool and runs the checks that can only happen at end of data, throwing on short
 * input or a digest mismatch.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;

public
class TElAuthenticatedDataReadStream extends TElStream
{
	/**
	 * Receives only data bytes; digest bytes from the input are never written to it.
	 */
	TElStream FDestStream;
	long FRead;
	/**
	 * Count of all bytes given to write, digests included; finalizeOutput derives the block count
	 * for ordinal 3 from it.
	 */
	long FWritten;
	int FAlgorithm;
	/**
	 * Data bytes per block; a block closes as soon as this many bytes have been hashed.
	 */
	long FBlockSize;
	/**
	 * Digest length in bytes; truncateDigest cuts or zero-pads each computed digest to this size.
	 */
	int FDigestSize;
	TSBAuthenticatedDataDigestsLocation FDigestsLocation;
	byte[] FKey;
	long FCurrBlockNumber;
	/**
	 * Bytes consumed so far of the current block, which is a data block or, under ordinal 2, a
	 * digest block of FDigestSize bytes.
	 */
	long FCurrBlockDone;
	TElHMACKeyMaterial FCurrBlockKey;
	TElHashFunction FCurrBlockHF;
	/**
	 * Only set under ordinal 2, where the input alternates between a data block and its digest.
	 */
	boolean FCurrBlockIsDigest;
	byte[] FCurrDigest;
	/**
	 * Digest computed for the last closed data block; under ordinal 2 it is compared against
	 * FCurrDigest.
	 */
	byte[] FLastDigest;
	/**
	 * Computed digests in block order, appended under ordinals 1 and 3.
	 */
	TElByteArrayList FCachedDigests;
	/**
	 * Tail of the input held back by write because it may be digest bytes.
	 */
	byte[] FSpool;
	boolean FFinalized;
	boolean FExpectFinalize;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	
	public final void finalizeOutput()
	{
		byte[] lastDigest = new byte[0];
		byte[] cachedDigest = new byte[0];
		int toWrite = 0;
		int writeOffset = 0;
		long toWriteVal = 0;
		
		// A call after a successful one returns at once; if a check throws, FFinalized stays
		// false.
		if (FFinalized)
			return;
		
		try
		{
			// digests location by ordinal: 0 - none, 1 - cached while writing, 2 - after each block, 3 - all at the end
			switch (FDigestsLocation.fpcOrdinal())
			{
				case 0:
					break;
					
				case 1:
					// Only close a block that has data, so a stream ending exactly on a block
					// boundary gets no extra empty digest.
					if (FCurrBlockDone != 0 || (FSpool != null && FSpool.length > 0))
					{
						// finalWrite makes rawWrite run once even for zero bytes, and flush closes
						// the partial block so its digest is cached.
						rawWrite(FSpool, 0, FSpool != null ? FSpool.length : 0, true, true);
						FSpool = new byte[0];
					}
	
					break;
					
				case 3:
					if (FWritten == 0)
						throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
	
					// Example: with block 100 and digest 32, 100 data bytes plus one digest give
					// FWritten 132, so numBlocks is 131/132 + 1 = 1 and trailingLength is 100.
					long numBlocks = (long)((FWritten - 1) / (FBlockSize + FDigestSize) + 1);
	
					long trailingLength = (long)(FWritten - (FBlockSize + FDigestSize) * (numBlocks - 1) - FDigestSize);
					if (trailingLength < 0)
						throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
	
					long SpoolLen = (FSpool != null ? FSpool.length : 0);
	
					// The last numBlocks digests sit at the end of the spool, so the spool must
					// hold at least that many bytes.
					if ((FDigestSize * numBlocks) > (long)SpoolLen)
						throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
	
					// Writes the data still spooled and closes the last block. In the example,
					// write kept 64 bytes after passing 68, so 32 more complete the block and its
					// digest is the one cached entry.
					rawWrite(FSpool, 0, (int)(SpoolLen - FDigestSize * numBlocks), true, true);
	
					if (FCachedDigests.getCount() != numBlocks)
						throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
	
					int k = 0;
					// Digests follow in block order, so cached digest k is compared with the k-th
					// digest-sized slice of the spool tail.
					int i = (int)(SpoolLen - numBlocks * FDigestSize);
					int lastIndex = FCachedDigests.getCount() - 1;
					for (k = 0; k <= lastIndex; k++)
					{
						lastDigest = FCachedDigests.getItem(k);
						cachedDigest = SBBufferUtils.cloneArrayPtr(FSpool, i, FDigestSize);
						i += FDigestSize;
						if (!SBBufferUtils.compareContent(lastDigest, cachedDigest))
							throw new EElAuthenticatedDataReadStreamError("Invalid digest");
					}
	
					break;
					
				case 2:
					// In the middle of a digest block, the spool bytes complete that digest and
					// rawWrite compares it.
					if (FCurrBlockIsDigest)
					{
						toWriteVal = (FSpool != null ? FSpool.length : 0);
						writeOffset = 0;
					}
					else
					{
						long excess = (FSpool != null ? FSpool.length : 0) - FDigestSize;
						if (excess <= 0)
						{
							// An empty spool leaves nothing to write; the check below then fails
							// only if a data block was left without a digest.
							if (-FDigestSize == excess)
								toWriteVal = (long)((FSpool != null ? FSpool.length : 0));
							else
							{
								// Marks the partial data block full, so rawWrite closes it at once
								// and reads the spool bytes as its digest. Example: block 100,
								// digest 32, input of 100 data, 32 digest, 50 data, 32 digest; the
								// spool holds the last 32 bytes with 50 done, and they verify the
								// second block.
								FCurrBlockDone = FBlockSize;
								toWriteVal = (long)((FSpool != null ? FSpool.length : 0));
							}
						}
						else
						{
							// Data ahead of the final digest goes out first; then the block is
							// forced closed so the last FDigestSize bytes are read as its digest.
							toWrite = (int)excess;
							writeOffset = toWrite;
							rawWrite(FSpool, 0, toWrite, false, false);
							toWriteVal = FDigestSize;
							FCurrBlockDone = FBlockSize;
						}
					}
					rawWrite(FSpool, writeOffset, (int)toWriteVal, false, false);
	
					// Ending inside a data block, or with a digest shorter than FDigestSize, means
					// the input was cut short.
					if (FCurrBlockDone != 0 || FCurrBlockIsDigest)
						throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
	
					break;
			}
	
			FFinalized = true;
		}
		finally
		{
			{
				byte[][] holder = new byte[1][];
				ArrayHelper.clearSlot(holder, 0);
				holder[0] = lastDigest;
				SBUtils.releaseArray(holder);
			}
			{
				byte[][] holder = new byte[1][];
				ArrayHelper.clearSlot(holder, 0);
				holder[0] = cachedDigest;
				SBUtils.releaseArray(holder);
			}
		}
	}
	
	/**
	 * Grows FSpool by count and appends the new bytes after its current content.
	 */
	public final void writeToSpool(byte[] buffer, int offset, int count)
	{
		int SpoolLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])ArrayHelper.reallocate(FSpool, new byte[SpoolLen + count], false, true);
		SBBufferUtils.sbMove(buffer, offset, FSpool, SpoolLen, count);
	}
	
	/**
	 * Data bytes are hashed and written to FDestStream; digest bytes, which occur only under
	 * ordinal 2, are collected. A block closes when it fills, or on every pass when flush is set.
	 */
	public final void rawWrite(byte[] buffer, int offset, int count, boolean finalWrite, boolean flush)
	{
		long blockSize;
		int writeSize = 0;
		byte[] tempDigest = new byte[0];
		AuthDataStreamRawWriteVars scope = new AuthDataStreamRawWriteVars();
		scope.owner = this;
		
		// finalWrite is cleared on the first pass, so it forces at most one extra pass, even with
		// count zero.
		while (count > 0 || finalWrite)
		{
			finalWrite = false;
			if (!FCurrBlockIsDigest)
				blockSize = FBlockSize;
			else
				blockSize = FDigestSize;
	
			// Never crosses a block boundary, so each block closes before the next block's bytes
			// are read.
			writeSize = (int)SBUtils.min(count, blockSize - FCurrBlockDone);
	
			if (!FCurrBlockIsDigest)
			{
				FCurrBlockHF.update(buffer, offset, writeSize);
				FDestStream.write(buffer, offset, writeSize);
			}
			else
			{
				tempDigest = FCurrDigest;
				byte[] chunk = SBBufferUtils.cloneArrayPtr(buffer, offset, writeSize);
				FCurrDigest = SBBufferUtils.sbConcatArrays(tempDigest, chunk);
				{
					byte[][] holder = new byte[1][];
					ArrayHelper.clearSlot(holder, 0);
					holder[0] = tempDigest;
					SBUtils.releaseArray(holder);
				}
				{
					byte[][] holder = new byte[1][];
					ArrayHelper.clearSlot(holder, 0);
					holder[0] = chunk;
					SBUtils.releaseArray(holder);
				}
			}
	
			FCurrBlockDone += writeSize;
			count -= writeSize;
	
			if ((FCurrBlockDone == blockSize) || flush)
			{
				// Ordinals 1 and 3: the digest is computed and cached, and the next block starts
				// at once.
				if (FDigestsLocation.fpcOrdinal() != 2)
				{
					byte[] tempDigest2 = FCurrBlockHF.finish();
					FLastDigest = truncateDigest(scope, tempDigest2);
					{
						byte[][] holder = new byte[1][];
						ArrayHelper.clearSlot(holder, 0);
						holder[0] = tempDigest2;
						SBUtils.releaseArray(holder);
					}
	
					FCachedDigests.add(FLastDigest);
					FCurrBlockNumber++;
					// The next block gets a fresh key from its number before the hash is reset.
					FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
					FCurrBlockHF.reset();
				}
				else if (!FCurrBlockIsDigest)
				{
					// data block done, its digest follows in the stream
					byte[] tempDigest2 = FCurrBlockHF.finish();
					FLastDigest = truncateDigest(scope, tempDigest2);
					{
						byte[][] holder = new byte[1][];
						ArrayHelper.clearSlot(holder, 0);
						holder[0] = tempDigest2;
						SBUtils.releaseArray(holder);
					}
	
					FCurrBlockIsDigest = true;
				}
				else
				{
					// Compares the expected digest of the data block with the bytes read after it;
					// a mismatch aborts the stream.
					if (!SBBufferUtils.compareContent(FLastDigest, FCurrDigest))
						throw new EElAuthenticatedDataReadStreamError("Invalid digest");
					FCurrDigest = SBUtils.emptyArray();
					FCurrBlockIsDigest = false;
					FCurrBlockNumber++;
					FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
					FCurrBlockHF.reset();
				}
	
				FCurrBlockDone = 0;
			}
			offset += writeSize;
		}
	}
	
	/**
	 * Builds the per-block key as FKey followed by the bytes getByteArrayFromInt64BE gives for
	 * blockNumber, so each block number yields a different key.
	 */
	public final byte[] generateBlockKey(long blockNumber)
	{
		byte[] result = new byte[0];
		byte[] bn = new byte[0];
		
		try
		{
			bn = SBBufferUtils.getByteArrayFromInt64BE(blockNumber);
			result = (byte[])ArrayHelper.reallocate(result, new byte[(FKey != null ? FKey.length : 0) + (bn != null ? bn.length : 0)], false, true);
			SBBufferUtils.sbMove(FKey, 0, result, 0, FKey != null ? FKey.length : 0);
			SBBufferUtils.sbMove(bn, 0, result, FKey != null ? FKey.length : 0, bn != null ? bn.length : 0);
		}
		finally
		{
			byte[][] holder = new byte[1][];
			ArrayHelper.clearSlot(holder, 0);
			holder[0] = bn;
			SBUtils.releaseArray(holder);
		}
		return result;
	}
	
	/**
	 * Returns exactly the owner's FDigestSize bytes: the first bytes of a longer digest, or a
	 * shorter digest copied to the front of a zeroed buffer.
	 */
	public static final byte[] truncateDigest(AuthDataStreamRawWriteVars scope, byte[] digest)
	{
		byte[] result = new byte[0];
		
		if ((digest != null ? digest.length : 0) >= scope.owner.FDigestSize)
			result = SBBufferUtils.cloneArray(digest, 0, scope.owner.FDigestSize);
		else
		{
			result = (byte[])ArrayHelper.reallocate(result, new byte[scope.owner.FDigestSize], false, true);
			SBBufferUtils.fillChar(result, 0, (byte)(result != null ? result.length : 0), 0);
			SBBufferUtils.sbMove(digest, 0, result, 0, digest != null ? digest.length : 0);
		}
		return result;
	}
	
	/**
	 * Frees the list, hash function and key material, and releases the stream's byte arrays,
	 * before the base class cleanup.
	 */
	@Override
	public void Destroy()
	{
		{
			Object[] objHolder = new Object[] {FCachedDigests};
			SBUtils.freeAndNil(objHolder);
			FCachedDigests = (TElByteArrayList)objHolder[0];
		}
		{
			Object[] objHolder = new Object[] {FCurrBlockHF};
			SBUtils.freeAndNil(objHolder);
			FCurrBlockHF = (TElHashFunction)objHolder[0];
		}
		{
			Object[] objHolder = new Object[] {FCurrBlockKey};
			SBUtils.freeAndNil(objHolder);
			FCurrBlockKey = (TElHMACKeyMaterial)objHolder[0];
		}
		{
			byte[][] spoolHolder = new byte[1][];
			ArrayHelper.clearSlot(spoolHolder, 0);
			spoolHolder[0] = FSpool;
			SBUtils.releaseArray(spoolHolder);
			FSpool = (byte[])spoolHolder[0];
		}
		{
			byte[][] keyHolder = new byte[1][];
			ArrayHelper.clearSlot(keyHolder, 0);
			keyHolder[0] = FKey;
			SBUtils.releaseArray(keyHolder);
			FKey = (byte[])keyHolder[0];
		}
		{
			byte[][] currDigestHolder = new byte[1][];
			ArrayHelper.clearSlot(currDigestHolder, 0);
			currDigestHolder[0] = FCurrDigest;
			SBUtils.releaseArray(currDigestHolder);
			FCurrDigest = (byte[])currDigestHolder[0];
		}
		{
			byte[][] lastDigestHolder = new byte[1][];
			ArrayHelper.clearSlot(lastDigestHolder, 0);
			lastDigestHolder[0] = FLastDigest;
			SBUtils.releaseArray(lastDigestHolder);
			FLastDigest = (byte[])lastDigestHolder[0];
		}
		super.Destroy();
	}
	
	public TElAuthenticatedDataReadStream(TElStream destStream, int algorithm, long blockSize, int digestSize, TSBAuthenticatedDataDigestsLocation location, byte[] key, long firstBlockNumber, TElCustomCryptoProviderManager cryptoManager)
	{
		super();
		FDestStream = destStream;
		FRead = 0;
		FWritten = 0;
		FAlgorithm = algorithm;
		FBlockSize = blockSize;
		// Zero means use the algorithm's full digest, converted from bits to bytes.
		if (digestSize == 0)
		{
			FDigestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, algorithm, null) >>> 3;
		}
		else
			FDigestSize = digestSize;
		FDigestsLocation = location;
		FKey = key;
		FCurrBlockNumber = firstBlockNumber;
		FCurrBlockDone = 0;
		FCurrBlockKey = new TElHMACKeyMaterial(null);
		// The key material gets its key before being given to the hash function, which keeps using
		// this object as rawWrite swaps keys.
		FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
		FCurrBlockHF = new TElHashFunction(FAlgorithm, (TElCustomCryptoProvider)null);
		FCurrBlockHF.setKey(FCurrBlockKey);
		FCurrBlockIsDigest = false;
		FCachedDigests = new TElByteArrayList();
		FSpool = new byte[0];
		FFinalized = false;
		FExpectFinalize = true;
	}
	
	/**
	 * Leaves every field at its default; only the other constructor sets up the hashing state.
	 */
	public TElAuthenticatedDataReadStream()
	{
		super();
	}
	
	@Override
	public void setPosition(long value)
	{
		;
	}
	
	@Override
	public long getPosition()
	{
		// Count of input bytes accepted, digests included.
		return FWritten;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		// The stream is write-only.
		throw new EElAuthenticatedDataReadStreamError("Stream is not readable");
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		long approxDigestSize = 0;
		long SpoolLen = 0;
		long totalLen = 0;
		long actualLen = 0L;
		long needWrite = 0;
		long directWrite = 0;
		long spoolWrite = count;
		long parts = 0;
		
		// Ordinal 0 bypasses hashing and the spool entirely.
		if (FDigestsLocation.fpcOrdinal() == 0)
			FDestStream.write(buffer, offset, count);
		else
		{
			switch (FDigestsLocation.fpcOrdinal())
			{
				case 3:
					// Block-count estimate from the total so far. That total includes digest
					// bytes, so the estimate is at least the real block count.
					parts = (long)((FWritten + count) / FBlockSize + 1);
					approxDigestSize = parts * FDigestSize;
					break;
					
				case 2:
					approxDigestSize = FDigestSize;
					break;
					
				default:
					approxDigestSize = 0;
					break;
			}
	
			SpoolLen = (FSpool != null ? FSpool.length : 0);
			totalLen = SpoolLen + count;
			// Ordinals 1 and 3, and empty input, pass everything but the last approxDigestSize
			// bytes.
			if (totalLen <= 0 || FDigestsLocation.fpcOrdinal() != 2)
				actualLen = totalLen - approxDigestSize;
			else
			{
				// whole block+digest chunks pass through; one digest of the tail stays in the spool
				approxDigestSize = FDigestSize;
				long chunkSize = FBlockSize + approxDigestSize;
				// Whole block+digest chunks pass through. For example, with block 100 and digest
				// 32, totalLen 300 passes 264 + 4 bytes and keeps 32, while totalLen 280 passes
				// 248 and keeps 32.
				actualLen = chunkSize * (totalLen / chunkSize);
				long moddigestSize = totalLen - actualLen;
				if (approxDigestSize >= moddigestSize)
					actualLen -= approxDigestSize - moddigestSize;
				else
					actualLen += moddigestSize - approxDigestSize;
			}
	
			if (actualLen <= 0)
			{
				directWrite = 0;
				needWrite = 0;
			}
			else
			{
				// Spooled bytes are older, so they go out first; the rest of the pass-through
				// comes from buffer.
				needWrite = SBUtils.min(SpoolLen, actualLen);
				// Sized so the spool ends at approxDigestSize bytes. Example: ordinal 2, digest
				// 32, spool 32, count 50 gives actualLen 50, needWrite 32, spoolWrite 32 and
				// directWrite 18.
				spoolWrite = approxDigestSize - SpoolLen + needWrite;
				directWrite = count - spoolWrite;
			}
	
			if (needWrite > 0)
			{
				rawWrite(FSpool, 0, (int)needWrite, false, false);
				// Shifts the unsent spool bytes to the front before shrinking, or the shrink would
				// cut them off.
				SBBufferUtils.sbMove(FSpool, (int)(needWrite), FSpool, 0, (int)(SpoolLen - needWrite));
				FSpool = (byte[])ArrayHelper.reallocate(FSpool, new byte[(int)(SpoolLen - needWrite)], false, true);
			}
			if (directWrite > 0)
			{
				rawWrite(buffer, offset, (int)directWrite, false, false);
				offset += (int)directWrite;
			}
			if (spoolWrite > 0)
				writeToSpool(buffer, offset, (int)spoolWrite);
		}
		FWritten += count;
	}
	
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result = 0;
		
		// ordinal 2 - from end, ordinal 1 - from current position
		if ((origin.fpcOrdinal() == 2 && offset == 0) || (origin.fpcOrdinal() == 1 && offset == 0))
			result = FWritten;
		else
			result = 0;
		return result;
	}
	
	@Override
	public long getLength()
	{
		return FWritten;
	}
	
	@Override
	public void setLength(long value)
	{
		
	}
	
	public TElByteArrayList getCachedDigests()
	{
		return FCachedDigests;
	}
	
	public boolean getExpectFinalize()
	{
		return FExpectFinalize;
	}
	
	public final void setExpectFinalize(boolean value)
	{
		FExpectFinalize = value;
	}
	
	public TSBProgressEvent getOnProgress()
	{
		// Returns a deep copy, so changing it does not alter the stream's handler.
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnProgress(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}
	
	
}
