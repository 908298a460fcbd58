/*
 * Adds a single 65536-byte cache in front of another TElStream, used either as a read cache or as
 * a pending-write buffer. fPosition is the position callers see, and fBufferOffset is the stream
 * position of fBuffer[0], with fReadLen cached bytes or fWriteLen pending bytes after it. The
 * wrapped stream is positioned only when read, write or flush actually touch it, so seek only
 * moves fPosition. Reads flush pending writes first, and writes discard the read cache, which
 * keeps the two uses from overlapping.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElXMLBufferingStream extends TElStream
{
	public TElXMLBufferingStream()
	{
		super();
		fBuffer = (byte[])ArrayHelper.reallocate(fBuffer, new byte[(int)(BUFFER_SIZE+1)], false, true);
        fStream = null;
        fPosition = 0;
        fBufferOffset = 0;
        fReadLen = 0;
        fWriteLen = 0;
	}

    /**
     * Pending bytes are written before the buffer is released, and the wrapped stream is only
     * dereferenced, not destroyed.
     */
    public void Destroy()
	{
		flush ();

        byte[][] __ref = new byte[][]{fBuffer};
		SBUtils.releaseArray(__ref);
        fBuffer = __ref[0];

        fStream = null;

        super.Destroy();
	}



protected final static long BUFFER_SIZE = 65536;

protected byte[] fBuffer;
protected TElStream fStream;
protected long fPosition;
protected long fBufferOffset;
protected long fReadLen;
protected long fWriteLen;

public void doClose()
{
    flush();
}

/**
 * Writes the pending bytes back at fBufferOffset. With no wrapped stream nothing is written and
 * fWriteLen is kept, so the data stays pending.
 */
public final void flush()
{
    if (fWriteLen > 0)
    {
        if (fStream != null)
        {
            fStream.setPosition(fBufferOffset);
            fStream.write(fBuffer, 0, (int)(fWriteLen));
            fWriteLen = 0;
        }
    }
}

public TElStream getStream()
{
    return fStream;
}

/**
 * True only when fPosition has passed both the cached bytes and the stream length.
 */
public final boolean getEOF()
{
    return (fBufferOffset + fReadLen <= fPosition) && (getLength() <= fPosition);
}

public final boolean getEndOfFile()
{
    return getEOF();
}

public int read(byte[] buffer, int buffer_offset, int count)
{
    int result = 0;
    if (fStream == null || count <= 0)
        return result;

    if (fWriteLen > 0)
        flush();

    // Example: with fBufferOffset 0, fReadLen 100, fPosition 90 and count 30, this copies 10
    // cached bytes, then refills the cache at 100, copies the other 20 and returns 30.
    long offset = fPosition - fBufferOffset;
    long i;
    if ((offset >= 0) && (offset < fReadLen))
    {
        if (count <= fReadLen - offset)
        {
            if (count <= 1)
                buffer[buffer_offset] = (byte)(fBuffer[(int)offset] & 255); 
            else
                SBBufferUtils.sbMove(fBuffer, (int)(offset), buffer, buffer_offset, (int)(count));
            fPosition = fPosition + count;
            result = count;
            return result;
        }
        else
        {
            i = fReadLen - offset;
            SBBufferUtils.sbMove(fBuffer, (int)(offset), buffer, buffer_offset, (int)(i));
            fPosition = fPosition + i;
            count = count - (int)(i);
            buffer_offset = buffer_offset + (int)(i);
            result = (int)(i);
        }
    }
    else
        result = 0;
    // Requests smaller than the buffer go through a fresh cache fill starting at fPosition, and
    // larger ones are read straight into the caller's array.
    if (count < BUFFER_SIZE)
    {
        fBufferOffset = fPosition;
        fStream.setPosition(fPosition);
        fReadLen = fStream.read(fBuffer, 0, (int)(BUFFER_SIZE));
        if (count <= fReadLen)
            i = count;
        else
            i = fReadLen;
        SBBufferUtils.sbMove(fBuffer, 0, buffer, buffer_offset, (int)(i));
        fPosition = fPosition + i;
        result += (int)(i);
        return result;
    }
    else
    {
        fStream.setPosition(fPosition);
        result += fStream.read(buffer, buffer_offset, count);
    }
    fPosition = fStream.getPosition();

    return result;
}

public long seek(long offset, TSBSeekOrigin origin)
{
    long result;
    if (fStream == null)
        result = 0;
    else
    {
        // A current-position query is answered from fPosition without touching fStream. Ordinal 0
        // takes offset as absolute, ordinal 1 is relative to fPosition; any other origin is
        // resolved by fStream.
        if (origin.fpcOrdinal() == 1 && offset == 0)
            result = fPosition;
        else
        {
            if (origin.fpcOrdinal() == 1)
                offset = fPosition + offset;
            else if (origin.fpcOrdinal() != 0)
                offset = fStream.seek(offset, origin);
            // The cache is kept, so a later read reuses it if the new fPosition falls inside the
            // cached range.
            result = offset;
            fPosition = result;
        }
    }
    return result;
}

public void setStream(TElStream value)
{
    fStream = value;
}

public void write(byte[] buffer, int buffer_offset, int count)
{
    if (fStream == null)
        return;

    // Any read cache is discarded because the cached bytes may be overwritten.
    fReadLen = 0;
    // With pending bytes, a full buffer is flushed, and so is one that fPosition lies before or
    // beyond the end of, so new bytes are merged only at a position inside the data or right at
    // its end.
    if (fWriteLen > 0)
    
    
    
    if (fWriteLen == BUFFER_SIZE)
        flush();
    else
    {
        if (fPosition < fBufferOffset || fPosition > fBufferOffset + fWriteLen)
            flush();
    }        

    int i = 0;
    if (fWriteLen > 0)
    {
        int p = (int)(fPosition - fBufferOffset);
        if (count + p <= BUFFER_SIZE)
        {
            if (count <= 1)
                fBuffer[p] = (byte)(buffer[buffer_offset] & 255); 
            else
                SBBufferUtils.sbMove(buffer, buffer_offset, fBuffer, p, count);
            // Overwriting inside the pending bytes keeps fWriteLen, and only writing past its end
            // grows it.
            if (p + count > fWriteLen)
                fWriteLen = p + count;
            fPosition = fPosition + count;
            return;
        }
        else
        {
            // Example: with fBufferOffset 0, fWriteLen 65000, fPosition 65000 and count 1000, this
            // fills the last 536 bytes, flushes all 65536, and leaves 464 to buffer at offset
            // 65536.
            i = (int)(BUFFER_SIZE - p);
            SBBufferUtils.sbMove(buffer, buffer_offset, fBuffer, p, i);
            fWriteLen = BUFFER_SIZE;
            fPosition = fPosition + i;
            count = count - i;
            buffer_offset = buffer_offset + i;
            flush();
        }
    }
    // By now fWriteLen is 0, so a small remainder starts a new buffer at fPosition and a larger
    // one bypasses the buffer.
    if (count > BUFFER_SIZE)
    {
        fStream.setPosition(fPosition);
        fStream.write(buffer, buffer_offset, count);
        fPosition = fStream.getPosition();
    }
    else
    {
        fBufferOffset = fPosition;
        SBBufferUtils.sbMove(buffer, buffer_offset, fBuffer, (int)(fWriteLen), count);
        fWriteLen = count;
        fPosition = fPosition + count;
    }
}

public static void fpc_init_typed_consts_helper()
{
}

static
{
    fpc_init_typed_consts_helper();
}

}
