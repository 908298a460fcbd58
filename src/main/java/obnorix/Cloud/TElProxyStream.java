/*
 * Wraps a client stream either transparently (start offset -1) or as a window starting at a fixed
 * offset, where positions, length and seeks are given relative to that start. In window mode,
 * read() and seek() are clipped to the window size when it is known. Reads and writes pass through
 * before and after handlers, and the before-write handler can cancel a write. FTotalRead adds up
 * the bytes returned by each read.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSeekOrigin;

public class TElProxyStream extends TElStream
{
    /**
     * The sum of read() results, not of requested counts.
     */
    protected long FTotalRead;
    protected long FClientStreamSize;
    /**
     * A value of -1 selects pass-through mode, and every positional method then delegates straight
     * to the client.
     */
    protected long FStartOffset;
    /**
     * A value of -1 means no upper bound: reads are not clipped, and getLength and seek refuse to
     * work in window mode.
     */
    protected long FSize;
    // Event handlers
    protected TSBProxyStreamReadWriteEvent FOnBeforeRead = new TSBProxyStreamReadWriteEvent();
    protected TSBProxyStreamReadWriteEvent FOnAfterRead = new TSBProxyStreamReadWriteEvent();
    protected TSBProxyStreamBeforeWriteEvent FOnBeforeWrite = new TSBProxyStreamBeforeWriteEvent();
    protected TSBProxyStreamReadWriteEvent FOnAfterWrite = new TSBProxyStreamReadWriteEvent();
    
    TElStream FClientStream;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    // Returns -1 if the stream size cannot be determined
    public final long tryGetStreamSize(TElStream stream)
    {
        long result = 0;
        try
        {
            result = SBStreams.streamSize(stream);
        }
        catch (java.lang.Exception __ex)
        {
            // The shared handler decides whether to rethrow; a suppressed error turns into -1 so
            // callers can skip the bounds check.
            if (SBBaseClasses.defaultExceptionHandler(__ex, ""))
            {
                throw __ex;
            }
            else
            {
                result = -1;
            }
        }
        return result;
    }
    
    public TElProxyStream()
    {
        super();
    }
    
    /**
     * Creates a pass-through proxy: every marker is set to -1, and the client position is left as
     * it is.
     */
    public TElProxyStream(TElStream clientStream)
    {
        FClientStream = clientStream;
        FStartOffset = -1;
        FSize = -1;
        FTotalRead = 0;
        FClientStreamSize = -1;
    }
    
    public TElProxyStream(TElStream clientStream, long startOffset, long size, boolean clampLength)
    {
        super();
        if (startOffset < 0)
        {
            throw new EObnoRixError("Bad parameters");
        }
        
        // Checking that start + size is within bounds
        FClientStreamSize = tryGetStreamSize(clientStream);
        // The check is skipped when the client size is unknown or size is negative. For example,
        // client size 100, start 80 and size 50 raises an error, or with clampLength shrinks size
        // to 20.
        if (FClientStreamSize != -1 && size >= 0 && (startOffset + size > FClientStreamSize))
        {
            if (!clampLength)
            {
                throw new EObnoRixError("Bad parameters");
            }
            else
            {
                size = FClientStreamSize - startOffset;
            }
        }
        
        FClientStream = clientStream;
        FStartOffset = startOffset;
        FSize = size;
        FTotalRead = 0;
        // Moves the client to the window start so that the relative position begins at 0.
        clientStream.setPosition(startOffset);
    }
    
    public TElStream getClientStream()
    {
        return FClientStream;
    }
    
    @Override
    public long getLength()
    {
        long result = 0;
        // Window mode can only report a length when a size was given.
        if (FStartOffset >= 0)
        {
            if (FSize != -1)
            {
                result = FSize;
            }
            else
            {
                throw new EObnoRixError("Cannot perform the operation, stream length is unknown");
            }
        }
        else
        {
            result = FClientStream.getLength();
        }
        return result;
    }
    
    @Override
    public void setLength(long value)
    {
        // Only pass-through mode may resize the client; a window's extent is fixed.
        if (FStartOffset < 0)
        {
            FClientStream.setLength(value);
        }
        else
        {
            throw new EObnoRixError("Unsupported operation");
        }
    }
    
    public TSBProxyStreamReadWriteEvent getOnAfterRead()
    {
        TSBProxyStreamReadWriteEvent result = new TSBProxyStreamReadWriteEvent();
        FOnAfterRead.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnAfterRead(TSBProxyStreamReadWriteEvent value)
    {
        value.fpcDeepCopy(FOnAfterRead);
    }
    
    public TSBProxyStreamReadWriteEvent getOnAfterWrite()
    {
        TSBProxyStreamReadWriteEvent result = new TSBProxyStreamReadWriteEvent();
        FOnAfterWrite.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnAfterWrite(TSBProxyStreamReadWriteEvent value)
    {
        value.fpcDeepCopy(FOnAfterWrite);
    }
    
    public TSBProxyStreamReadWriteEvent getOnBeforeRead()
    {
        TSBProxyStreamReadWriteEvent result = new TSBProxyStreamReadWriteEvent();
        FOnBeforeRead.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnBeforeRead(TSBProxyStreamReadWriteEvent value)
    {
        value.fpcDeepCopy(FOnBeforeRead);
    }
    
    public TSBProxyStreamBeforeWriteEvent getOnBeforeWrite()
    {
        TSBProxyStreamBeforeWriteEvent result = new TSBProxyStreamBeforeWriteEvent();
        FOnBeforeWrite.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnBeforeWrite(TSBProxyStreamBeforeWriteEvent value)
    {
        value.fpcDeepCopy(FOnBeforeWrite);
    }
    
    @Override
    public long getPosition()
    {
        long result = 0;
        
        if (FStartOffset >= 0)
        {
            result = FClientStream.getPosition() - FStartOffset;
        }
        else
        {
            result = FClientStream.getPosition();
        }
        
        return result;
    }
    
    @Override
    public void setPosition(long value)
    {
        if (FStartOffset >= 0)
        {
            FClientStream.setPosition(value + FStartOffset);
        }
        else
        {
            FClientStream.setPosition(value);
        }
    }
    
    public long getTotalRead()
    {
        return FTotalRead;
    }
    
    @Override
    public void write(byte[] buffer, int offset, int count)
    {
        TSBBoolean cancel = new TSBBoolean();
        // The cancel flag starts false, and only the before-write handler can set it; a cancelled
        // write skips both the client write and the after-write event.
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        if (FOnBeforeWrite.method.method != null)
        {
            TSBProxyStreamBeforeWriteEvent tmpEH = FOnBeforeWrite;
            tmpEH.invoke(this, buffer, offset, count, cancel);
        }
        
        // Write only if not canceled
        if (TSBBoolean.not(cancel))
        {
            // Writes are not clipped to the window, unlike reads.
            FClientStream.write(buffer, offset, count);
            if (FOnAfterWrite.method.method != null)
            {
                TSBProxyStreamReadWriteEvent tmpEH = FOnAfterWrite;
                tmpEH.invoke(this, count);
            }
        }
    }
    
    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        int result = 0;
        if (FOnBeforeRead.method.method != null)
        {
            TSBProxyStreamReadWriteEvent tmpEH = FOnBeforeRead;
            tmpEH.invoke(this, count);
        }
        if (FSize != -1)
        {
            // Clips count to the bytes left in the window: FSize minus (client position minus
            // start). For example, start 80, size 20, client at 95 and count 10 give min(10, 5) =
            // 5.
            count =  (int)(SBUtils.min((long) count, (long)( FSize - FClientStream.getPosition() + FStartOffset)));
        }
        result = FClientStream.read(buffer, offset, count);
        FTotalRead += result;
        if (FOnAfterRead.method.method != null)
        {
            TSBProxyStreamReadWriteEvent tmpEH = FOnAfterRead;
            // The after-read handler gets the clipped requested count, not the number of bytes
            // actually read.
            tmpEH.invoke(this, count);
        }
        return result;
    }
    
    @Override
    public long seek(long offset, TSBSeekOrigin seekOrigin)
    {
        long result = 0;
        if (FStartOffset >= 0)
        {
            if (FSize >= 0)
            {
                // Ordinals 0, 1 and 2 are taken relative to the window start, the current position
                // and the window end. Any other origin keeps the current position and ignores
                // offset.
                switch (seekOrigin.fpcOrdinal())
                {
                    case 0:
                        break;
                    case 1:
                        offset = offset + FClientStream.getPosition() - FStartOffset;
                        break;
                    case 2:
                        offset = offset + FSize;
                        break;
                    default:
                        offset = FClientStream.getPosition() - FStartOffset;
                        break;
                }
                // The target is clamped to [0, FSize]. For example, size 20 and seek(-5, end) give
                // 15, which becomes client offset 95 for start 80, and the method returns 15.
                if (offset < 0)
                {
                    offset = 0;
                }
                if (offset > FSize)
                {
                    offset = FSize;
                }
                offset = offset + FStartOffset;
                result = FClientStream.seek(offset, TSBSeekOrigin.soFromBeginning) - FStartOffset;
            }
            else
            {
                throw new EObnoRixError("Cannot perform the operation, stream length is unknown");
            }
        }
        else
        {
            result = FClientStream.seek(offset, seekOrigin);
        }
        return result;
    }
}
