/*
 * Keeps a growable in-memory byte stream with separate logical size, capacity and position. It can
 * be filled from an InputStream when constructed and flushed to an OutputStream on close. Reads
 * and writes move through FBuffer at FPosition. Writes past the end call setLength, which
 * zero-fills any gap and asks setCapacity to grow or shrink the array with slack. The accessors
 * call checkClosed before touching state, and doClose releases the buffer and zeroes size,
 * capacity and position.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class TElMemoryStream extends TElStream
{
	/**
	 * Backing array, kept FCapacity bytes long by setCapacity; only the first FSize bytes are
	 * stream content, the rest is slack.
	 */
	protected byte[] FBuffer;
	protected long FCapacity;
	protected long FSize;
	/**
	 * Current offset for read and write; seek can set it negative or past FSize, and read and
	 * write check for both cases.
	 */
	protected long FPosition;
	/**
	 * When non-null, doClose writes the first FSize bytes to it once; clear drops it without
	 * writing.
	 */
	protected OutputStream FOutStream;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElMemoryStream()
	{
		FBuffer = new byte[0];
		FCapacity = 0;
		FSize = 0;
		FPosition = 0;
		FOutStream = null;
	}

	/**
	 * Drains AInput in 64 KB chunks through write until read returns -1, then rewinds to 0 so the
	 * content can be read back.
	 */
	public TElMemoryStream(InputStream AInput)
	{
		super();
		byte[] LBuf = new byte[0];

		FSize = 0;
		FCapacity = 0;
		FPosition = 0;
		FBuffer = new byte[0];
		FOutStream = null;
		if (AInput != null)
		{
			int LReadCount;
			LBuf = (byte[]) ArrayHelper.resizeArray(LBuf, new byte[65536], false, true);
			try
			{
				do {
					LReadCount = AInput.read(LBuf, 0, (LBuf != null) ? LBuf.length : 0);
					if (LReadCount > 0)
					{
						write(SBUtils.jByteArrayToByteArray(LBuf), 0, LReadCount);
					}
				} while (!(LReadCount == -1));
			}
			catch (Exception e)
			{
				// If the default handler returns false, the exception is swallowed and the stream
				// keeps whatever bytes were read before the failure.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw rethrow(e);
				}
			}
			FPosition = 0;
		}
	}

	/**
	 * Same as the InputStream constructor, except that the final content is written to AOutput
	 * when the stream closes.
	 */
	public TElMemoryStream(InputStream AInput, OutputStream AOutput)
	{
		this(AInput);
		FOutStream = AOutput;
	}

	/**
	 * Copies ALength bytes starting at AOffset, so the stream owns an exact-size buffer positioned
	 * at its start.
	 */
	public TElMemoryStream(byte[] ABuffer, int AOffset, int ALength)
	{
		FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[ALength], false, true);
		FCapacity = ALength;
		FSize = FCapacity;
		SBBufferUtils.sbMove(ABuffer, AOffset, FBuffer, 0, ALength);
		FPosition = 0;
		FOutStream = null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Setting FSize to 0 first lets setCapacity(0) pass its size guard and drop the array.
	 */
	public final void clear()
	{
		FSize = 0;
		FPosition = 0;
		setCapacity(0);
		FOutStream = null;
	}

	@Override
	public void doClose()
	{
		// The one-element array acts as an in-out parameter so releaseArray can replace the
		// reference.
		byte[][] LBuf = new byte[1][];
		if (FOutStream != null)
		{
			try
			{
				FOutStream.write(SBUtils.byteArrayToJByteArray(FBuffer), 0, (int)(FSize));
			}
			catch (IOException e)
			{
				throw rethrow(e);
			}
			// Cleared so a second close does not write the content again.
			FOutStream = null;
		}
		ArrayHelper.initArrayElements(LBuf, 0);
		LBuf[0] = FBuffer;
		SBUtils.releaseArray(LBuf);
		FBuffer = LBuf[0];
		FCapacity = 0;
		FSize = 0;
		FPosition = 0;
	}

	/**
	 * Returns the backing array itself, which may be longer than getLength because of capacity
	 * slack; toByteArray gives an exact-length copy.
	 */
	public final byte[] getBuffer()
	{
		checkClosed();
		return FBuffer;
	}

	@Override
	public long getLength()
	{
		checkClosed();
		return FSize;
	}

	@Override
	public int read(byte[] ABuffer, int AOffset, int ACount)
	{
		checkClosed();
		int Result = 0;
		// Copies min(ACount, FSize - FPosition) bytes and advances the position. At or past the
		// end, or with a negative position or count, it returns 0 rather than -1. Example: FSize
		// 10, FPosition 7, ACount 5 copies 3 bytes and leaves the position at 10.
		if ((FPosition >= 0) && (ACount >= 0))
		{
			Result = (int)(FSize - FPosition);
			if (Result > 0)
			{
				if (ACount < Result)
				{
					Result = ACount;
				}
				SBBufferUtils.sbMove(FBuffer, (int)(FPosition), ABuffer, AOffset, Result);
				FPosition += Result;
				return Result;
			}
		}
		Result = 0;
		return Result;
	}

	/**
	 * No bounds check: a position past FSize lets the next write extend the stream with zero fill,
	 * and an origin ordinal outside 0 to 2 leaves the position unchanged.
	 */
	@Override
	public long seek(long Offset, final TSBSeekOrigin Origin)
	{
		checkClosed();
		switch (Origin.fpcOrdinal())
		{
			case 0/*soBeginning*/: FPosition = Offset; break;
			case 1/*soCurrent*/: FPosition += Offset; break;
			case 2/*soEnd*/: FPosition = FSize + Offset; break;
		}
		return FPosition;
	}

	/**
	 * A NewCapacity below FSize is ignored. A nonzero request is raised to at least 256 and, when
	 * growing, to at least twice the current capacity. A shrink happens only below a quarter of
	 * it. Example: capacity 256 asked for 300 becomes 512. Capacity 4096 asked for 1100 stays 4096
	 * because 4400 > 4096, and asked for 500 it becomes 500.
	 */
	public final void setCapacity(long NewCapacity)
	{
		checkClosed();
		long LNewCap;
		if (NewCapacity < FSize)
		{
			return;
		}
		if (NewCapacity != FCapacity)
		{
			if (NewCapacity > 0)
			{
				LNewCap = 256;
				if (NewCapacity > LNewCap)
				{
					LNewCap = NewCapacity;
				}
				if (FCapacity > LNewCap)
				{
					// do not shrink unless the new capacity is under a quarter of the current one
					if ((LNewCap << 2) > FCapacity)
					{
						return;
					}
				}
				else
				{
					if ((FCapacity << 1) > LNewCap)
					{
						LNewCap = FCapacity << 1;
					}
				}
				FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[(int)(LNewCap)], false, true);
				FCapacity = LNewCap;
			}
			else
			{
				// A zero request frees the array entirely.
				FBuffer = new byte[0];
				FCapacity = 0;
			}
		}
	}

	@Override
	public void setLength(long NewSize)
	{
		checkClosed();
		if (NewSize < 0)
		{
			NewSize = 0;
		}
		long LOld = FSize;
		// FSize is updated before setCapacity so that its size guard accepts a shrink to NewSize.
		FSize = NewSize;
		setCapacity(NewSize);
		if (LOld < NewSize)
		{
			// Only the newly exposed range is zeroed, because slack kept after an earlier shrink
			// can still hold old bytes.
			SBBufferUtils.zeroBytes(FBuffer, (int)(LOld), (int)(NewSize - LOld));
		}
		if (FPosition > NewSize)
		{
			// A position left beyond the new size is reset through seek with offset 0 from the end
			// origin.
			seek(0, TSBSeekOrigin.soFromEnd);
		}
	}

	public final byte[] toByteArray()
	{
		checkClosed();
		// Copies exactly FSize bytes, dropping the capacity slack.
		return SBUtils.jByteArrayToByteArray(Arrays.copyOf(SBUtils.byteArrayToJByteArray(FBuffer), (int)(FSize)));
	}

	@Override
	public void write(byte[] ABuffer, int AOffset, int ACount)
	{
		checkClosed();
		long LPos = 0;
		// A write that ends past FSize first grows the stream through setLength, which zero-fills
		// any gap left by a seek past the end. Example: size 4, position 10, count 2 sets the
		// length to 12 and zeroes bytes 4 to 11, then the data is copied to bytes 10 and 11. A
		// zero-byte write at position 0 does nothing.
		if ((FPosition >= 0) && (ACount >= 0))
		{
			LPos = FPosition + ACount;
			if (LPos > 0)
			{
				if (FSize < LPos)
				{
					setLength(LPos);
				}
				SBBufferUtils.sbMove(ABuffer, AOffset, FBuffer, (int)(FPosition), ACount);
				FPosition = LPos;
				return;
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
