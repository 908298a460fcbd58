/*
 * Static helpers that move bytes between TElStream objects and java.io streams: chunked copies
 * with or without seeking, exact and best-effort reads, line writes ending in CRLF, and position
 * and length shortcuts. The seeking copies and whole-stream reads use getPosition, setPosition and
 * getLength, while copyStreamNoSeek only reads forward until a read yields no bytes. Several
 * helpers pass checked I/O exceptions on unchecked through rethrow.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// 
// streams-related routines
// 

public final class SBStreams
{
	static final String SStreamNotAssigned = "Stream is not assigned";
	static final int STREAM_CACHE_SIZE = 128*1024;

  /**
   * Chunk size for the seeking copyStream; as a non-final static, a change affects every later
   * call.
   */
  static int copyBufferSize = 8*1024;
  static int copyBufferSizeWithProgress = 8*1024;

  /**
   * Each open and share flag below is a distinct bit, so they combine with bitwise OR.
   */
  public static final byte fmCreate = (byte)0x1;
  public static final byte fmOpenRead = (byte)0x2;
  public static final byte fmOpenReadWrite = (byte)0x8;
  public static final byte fmOpenWrite = (byte)0x4;

  public static final byte fmShareExclusive = (byte)0x20;
  public static final byte fmShareDenyWrite = (byte)0x40;
  /**
   * As a byte this is -128, which widening to int sign-extends to 0xFFFFFF80 unless masked with
   * 0xFF.
   */
  public static final byte fmShareDenyRead = (byte)0x80;
  /**
   * 0x100 does not fit in a byte, hence the short type.
   */
  public static final short fmShareDenyNone = (short)0x100;

  public static final byte fmExclusive = (byte)0x10;
  
  static int copyNoSeekBufferSize = 8*1024;

  // 
  // static methods
  // 

  public static final long copyStream(TElStream inputStream, TElStream outputStream, long count)
	{
		// Copies from the current position, or with count 0 the whole input from position 0,
		// returning the bytes copied; a negative count returns 0. Example: on a 500-byte input at
		// position 100, count 0 copies all 500 bytes, and count 50 copies bytes 100 to 149.
		long result = 0;
    long startpos = 0;
    
    if (count < 0)
      return result;
      
    if (count == 0)
      count = Long.MAX_VALUE;
    else
      startpos = inputStream.getPosition();
    
    result = SBStreams.copyStream(inputStream, outputStream, startpos, count, false);
		
		return result;
	}

  public static final void streamRead(InputStream inputStream, 
                     byte buffer[], 
                     int offset, 
                     int length) throws IOException 
  { 
		// A read may return fewer bytes than asked, so this reads on until length bytes have come;
		// a stream that ends first throws EOFException, an IOException.
		new DataInputStream(inputStream).readFully(buffer, offset, length);
  }

  public static final byte[] streamReadAllFromCurrentPosition(InputStream inputStream)
  {      
    return SBUtils.streamToBuffer(inputStream, 0);
  }

  /**
   * One read, returning what InputStream.read returns: possibly fewer than length bytes, or -1 at
   * end of stream; an IOException reaches the caller unchecked.
   */
  public static final int streamReadAvailable(InputStream inputStream, 
                             byte buffer[], 
                             int offset, 
                             int length)
	{
		int result = 0;
		try
		{
			result = inputStream.read(buffer, offset, length);
		}
		catch (Throwable tmpVar) { throw rethrow(tmpVar); }

		return result;
	}
  
  public static final void streamWrite(OutputStream outputStream, 
                                       TByteArrayConst buffer) throws IOException 
  {
		outputStream.write(buffer.Data, 0, buffer.length());
	}

  /**
   * Writes the string's bytes from SBUtils.bytesOfString, then the two CRLF bytes; an empty string
   * yields only CRLF.
   */
  public static final void streamWriteLn(OutputStream outputStream, 
                                       String value) 
  {
    SBUtils.emptyArray();

    if (!SBStrUtils.stringIsEmpty(value))
    {
      byte[] buffer = SBUtils.bytesOfString(value);
      streamWrite(outputStream, buffer, 0, buffer == null ? 0 : buffer.length);
    }
    
    streamWrite(outputStream, TByteArrayConst.toByteArray(SBConstants.CRLFByteArray), 0, 2);
  }

	/**
	 * Seeks to startPos and copies copyBufferSize chunks until count bytes are done or the
	 * position reaches getLength, returning the total. The finally block restores the entry
	 * position when restorePos is set and releases the buffer, on success or failure. Example:
	 * startPos 0 and count 20000 on a 30000-byte input reads 8192, 8192 and 3616 bytes.
	 */
	public static final long copyStream(TElStream inputStream,
										TElStream outputStream,
										long startPos,
										long count,
										boolean restorePos)
	{
	  int countRead;
		long result = 0;
    byte[] buffer = new byte[0];
    long oldPos = inputStream.getPosition();
    
    try
    {
      buffer = (byte[]) ArrayHelper.resize(
        buffer, new 
        byte[copyBufferSize], false, true);
      
      inputStream.setPosition(startPos);
			
      while ((count > 0) && (SBStreams.streamSize(inputStream) > inputStream.getPosition()))
			{
        // min caps the request at copyBufferSize, so the int cast keeps its value even for a count
        // of Long.MAX_VALUE.
        countRead = (int)inputStream.read(buffer, 0, (int)SBUtils.min(count, copyBufferSize));
				outputStream.write(buffer, 0, countRead);
				count -= countRead;
				result += countRead;
			};
		}
		finally
    {
      if (restorePos)
        inputStream.setPosition(oldPos);
			SBUtils.releaseArray(new byte[][]{ buffer });
		}

		return result;
	}

	/**
	 * One read must fill the whole array in buffer[0], otherwise an IOException is thrown
	 * unchecked; a null or empty array reads nothing.
	 */
	public static final void streamRead(TElStream inputStream, byte buffer[][])
	{
    try
    {
		  if ((buffer[0] != null && buffer[0].length != 0) && 
        (inputStream.read(buffer[0], 0, 
        buffer[0] == null ? 0 : buffer[0].length) != (buffer[0] == null ? 
        0 : buffer[0].length))) 
			throw new IOException();
    }
    catch (Throwable tmpVar) { throw rethrow(tmpVar); }
	}

	/**
	 * Allocates getLength minus position bytes, e.g. 60 for length 100 at position 40, and fills
	 * them with one exact read; on failure the buffer is released and the exception rethrown.
	 */
	public static final byte[] streamReadAllFromCurrentPosition(TElStream inputStream)
	{
		byte[] buffer = new byte[0];
		long oldPos = SBStreams.streamPosition(inputStream);
		buffer = (byte[]) ArrayHelper.resize(buffer, new byte[
      (int)(SBStreams.streamSize(inputStream) - oldPos)], false, true); 
		try
		{
			byte[][] buffer3 = new byte[][]{buffer};
			SBStreams.streamRead(inputStream, buffer3, 0, buffer3[0] == null ? 0 : buffer3[0].length);
      buffer = buffer3[0];
		}
		catch (Throwable tmpException)
		{
			SBUtils.releaseArray(new byte[][]{ buffer });
			throw tmpException;
		}
		
		return buffer;
	}

	/**
	 * Returns 0 without reading for a null or empty array.
	 */
	public static final int streamReadAvailable(TElStream inputStream, byte buffer[][])
	{
		int result = 0;
		if ((buffer[0] != null && buffer[0].length != 0))
			result = (int)inputStream.read(buffer[0], 0, buffer[0] == null ? 0 : buffer[0].length);
		
		return result;
	}

	public static final void streamWrite(OutputStream osw, byte buffer[]) throws IOException
	{
    try
		{
			osw.write(buffer, 0, buffer == null ? 0 : buffer.length);
		}
		catch (Throwable tmpException)
		{
			throw tmpException;
		}
	}

  public static final void streamWriteLn(TElStream stream, String value)
	{
    byte[] emptyArray = SBUtils.emptyArray();
    
		if (!SBStrUtils.stringIsEmpty(value))
		{
			byte[] buffer = emptyArray;
			buffer = SBUtils.bytesOfString(value);
			SBStreams.streamWrite(stream, buffer, 0, buffer == null ? 0 : buffer.length);
		}
		
		SBStreams.streamWrite(stream, TByteArrayConst.toByteArray(SBConstants.CRLFByteArray), 0, 2);
	}

	/**
	 * Like the seeking copy, but after each chunk it calls a deep copy of onProgress with null,
	 * count and the running total, setting canceled to false first; a true canceled or a read of 0
	 * bytes ends the loop. Count 0 returns 0 at once, unlike the three-argument overload. Example:
	 * count 10000 reports 8192 then 10000, after which the next request asks for 0 bytes.
	 */
	public static final long copyStream(TElStream inputStream,
										TElStream outputStream,
										long startPos,
										long count,
										boolean restorePos,
										TSBProgressEvent onProgress)
	{
    try
    {
		TSBBoolean canceled = new TSBBoolean();
		TSBProgressEvent eventCopy = new TSBProgressEvent();
		onProgress.fpcDeepCopy(eventCopy);
		byte[] buffer = new byte[0];
		int countRead;
		long startPosition;
		long result = 0;
		if (count == 0)
			return result;
		
		// Despite its name this is the entry position, which restorePos returns to, not startPos.
		startPosition = inputStream.getPosition();
		try
		{
			buffer = (byte[]) ArrayHelper.resize(
        buffer, new 
        byte[copyBufferSizeWithProgress], false, true);
			inputStream.setPosition(startPos);
			long processStage = count;
			
			do
			{
				
				// read buffer
				countRead = (int)inputStream.read(buffer, 0, (int)SBUtils.min(processStage, copyBufferSizeWithProgress));
				if (countRead == 0)
					break;
				// write buffer
				outputStream.write(buffer, 0, countRead);
				
				// update result and processStage
				processStage -= countRead;
				result += countRead;
				
				// invoke callback
				TSBBoolean.assign(false).fpcDeepCopy(canceled);
				// With no handler attached, only a 0-byte read ends the loop.
				if (eventCopy.method.method != null)
					eventCopy.invoke(null, count, result, canceled);
			}
			while (!TSBBoolean.assign(canceled));
				
		}
		finally 
    {
      if (restorePos)
      {
        inputStream.setPosition(startPosition);
      }
			SBUtils.releaseArray(new byte[][]{ buffer }); 			
		}
		
		return result;
    }
    catch (Throwable tmpVar) { throw rethrow(tmpVar); }
	}

	/**
	 * No retry: a single read returning fewer than length bytes throws IOException, unchecked
	 * through rethrow.
	 */
	public static final void streamRead(TElStream inputStream, byte buffer[][], int offset, int length)
	{
    try
    {
		  if (inputStream.read(buffer[0], offset, length) != length)
			throw new IOException();
    }
    catch (Throwable tmpVar) { throw rethrow(tmpVar); }
	}

	public static final int streamReadAvailable(TElStream inputStream, byte buffer[][], int offset, int length)
	{
		return (int)inputStream.read(buffer[0], offset, length);
	}

	public static final void streamWrite(OutputStream osw, byte buffer[], int offset, int length)
	{
    try
		{
			osw.write(buffer, offset, length);
		}
		catch (Throwable tmpException)
		{
			throw rethrow(tmpException);
		}
	}

	public static final void streamWrite(TElStream stream, TByteArrayConst buffer)
	{
		stream.write(buffer.Data, 0, buffer.length());
	}

	public static final void streamWrite(TElStream stream, byte buffer[])
	{
		if ((buffer != null && buffer.length != 0))
			stream.write(buffer, 0, buffer == null ? 0 : buffer.length);
		
	}

	public static final void streamWrite(TElStream stream, byte buffer[], int offset, int length)
	{
		stream.write(buffer, offset, length);
	}

	/**
	 * Copies forward from the current position without seeking or checking length; a count of 0 or
	 * less means no limit, and a 0-byte read ends the copy. Example: count 10000 reads 8192 then
	 * 1808 bytes, returning 10000.
	 */
	public static final long copyStreamNoSeek(TElStream input, TElStream outputStream, long count)
	{
	  int countRead;
		long result = 0;
    byte[] buffer = new byte[0];
		try
		{
			buffer = (byte[]) ArrayHelper.resize(
        buffer, new 
        byte[copyNoSeekBufferSize], false, true);

			if (count <= 0)
				count = Long.MAX_VALUE;

			while ((count > 0))
			{
				countRead = (int)input.read(buffer, 0, (int)SBUtils.min(count, copyNoSeekBufferSize));
				outputStream.write(buffer, 0, countRead);
				count -= countRead;
				result += countRead;
				if (countRead == 0)
					break;
				
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{ buffer });
		}
		
		return result;
	}

	public static final void setStreamPosition(TElStream stream, long position)
	{
		streamSetPosition(stream, position);
	}

	public static final long streamBytesRemaining(TElStream stream)
	{
		long pos = streamPosition(stream);
		return streamSize(stream) - pos;
	}

	public static final void streamClear(TElStream stream)
	{
		streamSetSize(stream, 0);
	}

	public static final long streamPosition(TElStream stream)
	{
    return stream.getPosition();
	}

	/**
	 * Seeks to 0 and must receive every byte in one read; the position is not restored afterwards,
	 * and on failure the buffer is released before rethrowing.
	 */
	public static final byte[] streamReadAll(TElStream stream)
	{
    byte[] buffer = (byte[]) ArrayHelper.resize(
      new byte[0],
      new byte[(int)streamSize(stream)], false, true); 
		byte[][] buffer2 = null;

		try
		{
      streamSetPosition(stream, 0);
			buffer2 = new byte[][]{buffer};
			streamRead(stream, buffer2, 0, buffer2[0] == null ? 0 : buffer2[0].length);
      buffer = buffer2[0];
		}
		catch (Throwable tmpException)
		{
			SBUtils.releaseArray(new byte[][]{ buffer });
			throw tmpException;
		}
		
		return buffer;
	}

	public static final byte streamReadByte(TElStream stream)
	{
    return (byte)((int)stream.readByte() & 0xFF);

	}

	public static final void streamRewind(TElStream stream)
	{
		streamSetPosition(stream, 0);
	}

	public static final void streamSetPosition(TElStream stream, long value)
	{
		stream.setPosition(value);
	}

	public static final void streamSetSize(TElStream stream, long value)
	{
		stream.setLength(value);
	}

	/**
	 * A null stream counts as size 0.
	 */
	public static final long streamSize(TElStream stream)
	{
		return (stream != null) ? stream.getLength() : 0;
	}

	/**
	 * Relative seek; a negative n moves backwards.
	 */
	public static final void streamSkip(TElStream stream, long n)
	{
		streamSetPosition(stream, streamPosition(stream) + n);
	}

  /**
   * Throws t as is while the compiler treats it as unchecked, since T is inferred as
   * RuntimeException and the cast is erased; the return type lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

}
