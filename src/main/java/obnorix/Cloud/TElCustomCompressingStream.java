/*
 * Base for a read-only stream that returns a transformed copy of a source stream, reading input in
 * chunks of up to 32768 bytes as callers read. Subclasses override initializeCompression,
 * compressNextChunk and finalizeCompression; here they pass data through unchanged. read
 * initializes on the first call, drains leftover output from the spool, then transforms chunks and
 * spools whatever does not fit. When the source yields nothing more, the finalize output is
 * appended once.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCustomCompressingStream extends TElStream
{
	TElStream FSourceStream;
	long FRead;
	long FWritten;
	byte[] FSpool;
	long FTotalIn;
	long FTotalOut;
	boolean FInitialized;
	boolean FFinalized;
	boolean FReleaseSourceStream;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	/**
	 * If reading started but never finished, finalizeCompression still runs so a subclass can end
	 * its state; its output is discarded.
	 */
	public void Destroy()
	{
		if (FReleaseSourceStream)
		{
			Object[] o = {FSourceStream};
			SBUtils.freeAndNil(o);
			FSourceStream = (TElStream)o[0];
		}
		if (!FFinalized && FInitialized)
			finalizeCompression();
		byte[][] b = new byte[1][];
		ArrayHelper.clearElement(b, 0);
		b[0] = FSpool;
		SBUtils.releaseArray(b);
		FSpool = b[0];
		super.Destroy();
	}
	
	/**
	 * The default transformation returns a copy of the slice unchanged.
	 */
	public byte[] compressNextChunk(byte[] buf, int offset, int len)
	{
		byte[] result;
		result = SBBufferUtils.cloneArray(buf, offset, len);
		return result;
	}
	
	/**
	 * The default finalization adds no trailing bytes.
	 */
	public byte[] finalizeCompression()
	{
		byte[] result;
		result = SBUtils.emptyArray();
		return result;
	}
	
	public long getLength()
	{
		long result;
		result = FTotalOut;
		return result;
	}
	
	public long getPosition()
	{
		long result;
		result = FWritten;
		return result;
	}
	
	public void initializeCompression()
	{
	}
	
	public int read(byte[] buffer, int index, int count)
	{
		int result;
		byte[] buf = new byte[32768];
		byte[] buf2 = new byte[0];
		byte[] outbuf;
		int outlen;
		int bufLen;
		
		// Initialization happens only on the first read, not in the constructor.
		if (!FInitialized)
		{
			initializeCompression();
			FInitialized = true;
		}
		try
		{
			result = readFromSpool(buffer, index, count);
			index += result;
			count -= result;
			FWritten += (long)(result);
			while (true)
			{
				if (count <= 0)
					break;
				// Once the read count reaches the expected total, the source is asked for 0 bytes,
				// which leads into the finalization branch.
				bufLen = (int)(SBUtils.min((long)(FTotalIn - FRead), (buf != null)?buf.length:0));
				bufLen = (FSourceStream.read(buf, 0, bufLen));
				FRead += (long)(bufLen);
				if (bufLen > 0)
				{
					outbuf = compressNextChunk(buf, 0, bufLen);
					outlen = (outbuf != null)?outbuf.length:0;
				}
				else
				{
					// After finalization, an empty buffer makes the copy step do nothing.
					if (FFinalized)
					{
						outbuf = buf2;
						outlen = 0;
					}
					else
					{
						outbuf = finalizeCompression();
						outlen = (outbuf != null)?outbuf.length:0;
						FFinalized = true;
					}
				}
				bufLen = (int)(SBUtils.min((long)(outlen), (long)(count)));
				SBBufferUtils.sbMove(outbuf, 0, buffer, index, bufLen);
				index += bufLen;
				FWritten += (long)(bufLen);
				result += (long)(bufLen);
				count -= bufLen;
				// Output beyond the caller's count is kept in the spool for the next read.
				if (bufLen < outlen)
					writeToSpool(outbuf, bufLen, outlen - bufLen);
				byte[][] b = new byte[1][];
				ArrayHelper.clearElement(b, 0);
				b[0] = outbuf;
				SBUtils.releaseArray(b);
				outbuf = b[0];
				if (FFinalized && ((FSpool == null) || (FSpool.length == 0)))
					break;
			}
		}
		finally
		{
			byte[][] b = new byte[1][];
			ArrayHelper.clearElement(b, 0);
			b[0] = buf;
			SBUtils.releaseArray(b);
			buf = b[0];
		}
		return result;
	}
	
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result;
		// ordinal 2: from end, ordinal 1: from current position
		if ((origin.fpcOrdinal() == 2) && (offset == 0))
			result = FTotalOut;
		else
		if ((origin.fpcOrdinal() == 1) && (offset == 0))
			result = FWritten;
		else
			result = 0;
		return result;
	}
	
	public void setLength(long value)
	{
	}
	
	public void setPosition(long value)
	{
	}
	
	public void write(byte[] buffer, int index, int count)
	{
	}
	
	public final void writeToSpool(byte[] value, int index, int count)
	{
		int oldLen;
		oldLen = (FSpool != null)?FSpool.length:0;
		FSpool = ((byte[])ArrayHelper.reuseArray(FSpool, new  byte[oldLen + count], false, true));
		SBBufferUtils.sbMove(value, index, FSpool, oldLen, count);
	}
	
	public final int readFromSpool(byte[] value, int index, int count)
	{
		int result;
		int len;
		len = (int)(SBUtils.min((long)(count), (long)((FSpool != null)?FSpool.length:0)));
		SBBufferUtils.sbMove(FSpool, 0, value, index, len);
		SBBufferUtils.sbMove(FSpool, len, FSpool, 0, ((FSpool != null)?FSpool.length:0) - len);
		FSpool = ((byte[])ArrayHelper.reuseArray(FSpool, new  byte[((FSpool != null)?FSpool.length:0) - len], false, true));
		result = len;
		return result;
	}
	
	/**
	 * A length of 0 means all remaining source bytes; otherwise it is capped at what remains. The
	 * output length is -1 because the transformed size is not known in advance.
	 */
	public TElCustomCompressingStream(TElStream sourceStream, long length, boolean releaseSourceStream)
	{
		super();
		
		
		FSourceStream = sourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new  byte[0];
		if (length != 0)
			FTotalIn = SBUtils.min(length, SBStreams.streamBytesRemaining(sourceStream));
		else
			FTotalIn = SBStreams.streamBytesRemaining(sourceStream);
		FTotalOut = -1;
		FInitialized = false;
		FFinalized = false;
		FReleaseSourceStream = releaseSourceStream;
	}
	
	public TElCustomCompressingStream()
	{
		super();
	}
}
