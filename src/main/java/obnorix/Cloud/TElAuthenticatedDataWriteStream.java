package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

/**
 * Read-only stream that authenticates the data of its source stream: the counterpart of
 * TElAuthenticatedDataReadStream. Each block of FBlockSize bytes gets an HMAC keyed with FKey and
 * the block number (8 bytes big-endian), truncated or zero-padded to FDigestSize. Digests are
 * cached (addlExternal), follow each block (addlEmbedded) or trail all the data (addlAppended).
 * A last short block is closed at the end of the data; empty data gets the digest of one empty
 * block.
 */
public class TElAuthenticatedDataWriteStream extends TElStream
{
	TElStream FSourceStream;
	long FDataSize;
	long FDataRead;
	long FRead;
	long FBlockSize;
	int FDigestSize;
	TSBAuthenticatedDataDigestsLocation FDigestsLocation;
	byte[] FKey;
	long FCurrBlockNumber;
	long FCurrBlockDone;
	boolean FAnyBlockClosed;
	boolean FFinished;
	TElHMACKeyMaterial FCurrBlockKey;
	TElHashFunction FCurrBlockHF;
	TElByteArrayList FCachedDigests;
	byte[] FSpool;
	int FSpoolPtr;

	/**
	 * size is the number of source bytes to authenticate; 0 or -1 means all that remain.
	 */
	public TElAuthenticatedDataWriteStream(TElStream sourceStream, int algorithm, long blockSize, int digestSize, TSBAuthenticatedDataDigestsLocation location, byte[] key, long firstBlockNumber, long size, TElCustomCryptoProviderManager cryptoManager)
	{
		super();
		FSourceStream = sourceStream;
		FDataSize = (size > 0) ? SBUtils.min(size, SBStreams.streamBytesRemaining(sourceStream)) : SBStreams.streamBytesRemaining(sourceStream);
		FBlockSize = blockSize;
		FDigestSize = (digestSize == 0) ? (TElHashFunction.getDigestSizeBits(TElHashFunction.class, algorithm, null) >>> 3) : digestSize;
		FDigestsLocation = location;
		FKey = key;
		FCurrBlockNumber = firstBlockNumber;
		FCurrBlockKey = new TElHMACKeyMaterial(null);
		FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
		FCurrBlockHF = new TElHashFunction(algorithm, (TElCustomCryptoProvider)null);
		FCurrBlockHF.setKey(FCurrBlockKey);
		FCachedDigests = new TElByteArrayList();
		FSpool = new byte[0];
	}

	public final byte[] generateBlockKey(long blockNumber)
	{
		return SBBufferUtils.sbConcatArrays(FKey != null ? FKey : new byte[0], SBBufferUtils.getByteArrayFromInt64BE(blockNumber));
	}

	/** Closes the current block: caches its digest and, embedded, queues it for output. */
	final void closeBlock()
	{
		byte[] digest = FCurrBlockHF.finish();
		byte[] truncated = new byte[FDigestSize];
		SBBufferUtils.sbMove(digest, 0, truncated, 0, Math.min(digest.length, FDigestSize));
		FCachedDigests.add(truncated);
		if (FDigestsLocation.fpcOrdinal() == 2)
			queue(truncated);
		FCurrBlockNumber++;
		FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
		FCurrBlockHF.reset();
		FCurrBlockDone = 0;
		FAnyBlockClosed = true;
	}

	final void queue(byte[] data)
	{
		FSpool = SBBufferUtils.sbConcatArrays(SBBufferUtils.cloneArray(FSpool, FSpoolPtr, FSpool.length - FSpoolPtr), data);
		FSpoolPtr = 0;
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		AuthDataStreamReadVars scope = new AuthDataStreamReadVars();
		scope.owner = this;
		scope.Buffer = buffer;
		scope.Ptr = offset;
		scope.DataLeft = count;
		while (scope.DataLeft > 0)
		{
			if (FSpoolPtr < FSpool.length)
			{
				int n = Math.min(scope.DataLeft, FSpool.length - FSpoolPtr);
				SBBufferUtils.sbMove(FSpool, FSpoolPtr, scope.Buffer, scope.Ptr, n);
				FSpoolPtr += n;
				scope.Ptr += n;
				scope.DataLeft -= n;
				continue;
			}
			if (FFinished)
				break;
			int want = (int)SBUtils.min(SBUtils.min(scope.DataLeft, FBlockSize - FCurrBlockDone), FDataSize - FDataRead);
			int got = (want > 0) ? FSourceStream.read(scope.Buffer, scope.Ptr, want) : 0;
			if (got > 0)
			{
				FCurrBlockHF.update(scope.Buffer, scope.Ptr, got);
				FCurrBlockDone += got;
				FDataRead += got;
				scope.Ptr += got;
				scope.DataLeft -= got;
			}
			if (FCurrBlockDone == FBlockSize)
				closeBlock();
			if ((FDataRead == FDataSize) || (got <= 0))
			{
				if ((FCurrBlockDone != 0) || !FAnyBlockClosed)
					closeBlock();
				if (FDigestsLocation.fpcOrdinal() == 3)
					for (int i = 0; i < FCachedDigests.getCount(); i++)
						queue(FCachedDigests.getItem(i));
				FFinished = true;
			}
		}
		FRead += count - scope.DataLeft;
		return count - scope.DataLeft;
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		throw new EElAuthenticatedDataWriteStreamError("Stream is not writable");
	}

	/** Only a zero move from the current position is answered; anything else returns 0. */
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		return ((origin.fpcOrdinal() == 1) && (offset == 0)) ? FRead : 0;
	}

	@Override
	public long getPosition()
	{
		return FRead;
	}

	/** Data plus the digests that go out with it. */
	@Override
	public long getLength()
	{
		long blocks = (FDataSize == 0) ? 1 : (FDataSize + FBlockSize - 1) / FBlockSize;
		return FDataSize + ((FDigestsLocation.fpcOrdinal() >= 2) ? blocks * FDigestSize : 0);
	}

	public TElByteArrayList getCachedDigests()
	{
		return FCachedDigests;
	}

	@Override
	public void Destroy()
	{
		SBUtils.freeAndNil(new Object[]{FCurrBlockHF});
		SBUtils.freeAndNil(new Object[]{FCurrBlockKey});
		SBUtils.freeAndNil(new Object[]{FCachedDigests});
		super.Destroy();
	}
}
