/*
 * Base MIME stream that routes byte-level work through a small set of overridable methods. The
 * single-byte read, the TSBSeekOrigin seek and both chunked copy loops call back into read, write,
 * getPosition and seek. Here those return 0 or do nothing, so real behaviour comes from a subclass
 * such as the memory stream. Each copy loop sizes one buffer from the bytes left in the source,
 * then alternates reads and writes, counting progress by how far the writer's position moves.
 * create picks the class to build at run time through a reflective CreateInvoker.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCustomMIMEStream extends TElStream
{
    /**
     * Runs the unit initialization hook when the class loads; in this class the hook body is
     * empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    
    /**
     * The deep copy moves the reflective binding into invoker, which then runs it with no
     * arguments and casts the result to TElCustomMIMEStream.
     */
    public static TElCustomMIMEStream create(Class rttiType)
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(rttiType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Reads at most one byte into a scratch array via the three-argument read and stores it in
     * buffer[0] only if one arrived. Returns that read's count, so 0 means buffer is untouched.
     * buffer needs at least one element whenever a byte is available.
     */
    public final int read(byte[] buffer)
    {
        int result = 0;
        byte[] tempBuffer = null;
        tempBuffer = new byte[1];
        result = read(tempBuffer, 0, 1);
        if (result >= 1)
        {
            buffer[0] = (byte)(tempBuffer[0] & 0xFF);
        }
        return result;
    }

    /**
     * Maps the ordinal onto TSeekOrigin (1 to soCurrent, 2 to soEnd, any other value to
     * soBeginning) and forwards to the TSeekOrigin overload, which a subclass may override.
     */
    @Override
    public long seek(long offset, TSBSeekOrigin origin)
    {
        long result = 0;
        TSeekOrigin seekOrigin = TSeekOrigin.soBeginning;
        switch (origin.fpcOrdinal())
        {
            case 1: seekOrigin = TSeekOrigin.soCurrent; break;
            case 2: seekOrigin = TSeekOrigin.soEnd; break;
        }
        result = seek(offset, seekOrigin);
        return result;
    }
    
    /**
     * Returns how far destStream's position advanced. bytes < 0 copies nothing; bytes == 0 first
     * rewinds this stream, then copies until read returns 0 or less. Example: getSize 100000 at
     * position 40000 gives a 60000-byte buffer, so bytes = 25000 takes one read of 25000, while
     * bytes = 0 rewinds first and the buffer becomes the full 100000. With getSize 0, or the
     * position at or past the end, the buffer is 32768 bytes.
     */
    public long _CopyTo(TElStream destStream, long bytes)
    {
        long result = 0;
        byte[] buffer = null;
        byte[] tempBuffer = null;
        long TryCopyCount = 0;
        long TryReadCount = 0;
        long ReadCount = 0;
        long WrittenCount = 0;
        long TotalCopied = 0;
        long TotalWritten = 0;
        long DestPos = 0;
        
        buffer = new byte[0];
        result = 0;
        if (bytes < 0)
        {
            return result;
        }
        if (bytes == 0)
        {
            setPosition(0);
            bytes = java.lang.Long.MAX_VALUE;
        }
        // TryCopyCount holds the buffer size, i.e. the largest chunk copied at once
        TryCopyCount = getSize();
        TryReadCount = getPosition();
        if (TryCopyCount > 0 && TryCopyCount - TryReadCount > 0)
        {
            TryCopyCount = TryCopyCount - TryReadCount;
        }
        else
        {
            TryCopyCount = 32768;
        }
        tempBuffer = new byte[(int)(TryCopyCount)];
        buffer = (byte[])(ArrayHelper.resize(buffer, tempBuffer, false, true));

        TotalCopied = 0;
        while (bytes > TotalCopied)
        {
            TryReadCount = bytes - TotalCopied;
            if (TryCopyCount < TryReadCount)
            {
                TryReadCount = TryCopyCount;
            }
            // Each read asks for the smaller of the buffer size and the bytes still owed. Only a
            // result of 0 or less ends the copy.
            ReadCount = read(buffer, 0, (int)TryReadCount);
            if (ReadCount <= 0)
            {
                break;
            }
            WrittenCount = 0;
            TotalWritten = 0;
            while (ReadCount > TotalWritten)
            {
                // write returns nothing, so progress is the change in destStream's position. A
                // write that leaves the position unchanged ends both loops.
                DestPos = destStream.getPosition();
                destStream.write(buffer, (int)TotalWritten, (int)(ReadCount - TotalWritten));
                WrittenCount = destStream.getPosition() - DestPos;
                if (WrittenCount <= 0)
                {
                    break;
                }
                TotalWritten = TotalWritten + WrittenCount;
                TotalCopied = TotalCopied + WrittenCount;
            }
            if (WrittenCount == 0)
            {
                break;
            }
        }
        {
            final byte[][] refArg__1 = new byte[1][];
            ArrayHelper.initElement(refArg__1, 0);
            refArg__1[0] = buffer;
            SBUtils.releaseArray(refArg__1);
        }
        result = TotalCopied;
        return result;
    }

    /**
     * Mirror of _CopyTo with source as the reader and this stream as the writer. bytes == 0
     * rewinds source, and the buffer is sized from source.getLength minus its position, or 32768.
     * Progress is counted by this stream's own position change after each write.
     */
    public long copyFrom(TElStream source, long bytes)
    {
        long result = 0;
        byte[] buffer = null;
        byte[] tempBuffer = null;
        long TryCopyCount = 0;
        long TryReadCount = 0;
        long ReadCount = 0;
        long WrittenCount = 0;
        long TotalCopied = 0;
        long TotalWritten = 0;
        long DestPos = 0;
        
        buffer = new byte[0];
        result = 0;
        if (bytes < 0)
        {
            return result;
        }
        if (bytes == 0)
        {
            source.setPosition(0);
            bytes = java.lang.Long.MAX_VALUE;
        }
        // TryCopyCount holds the buffer size, i.e. the largest chunk copied at once
        TryCopyCount = source.getLength();
        TryReadCount = source.getPosition();
        if (TryCopyCount > 0 && TryCopyCount - TryReadCount > 0)
        {
            TryCopyCount = TryCopyCount - TryReadCount;
        }
        else
        {
            TryCopyCount = 32768;
        }
        tempBuffer = new byte[(int)(TryCopyCount)];
        buffer = (byte[])(ArrayHelper.resize(buffer, tempBuffer, false, true));

        TotalCopied = 0;
        while (bytes > TotalCopied)
        {
            TryReadCount = bytes - TotalCopied;
            if (TryCopyCount < TryReadCount)
            {
                TryReadCount = TryCopyCount;
            }
            ReadCount = source.read(buffer, 0, (int)TryReadCount);
            if (ReadCount <= 0)
            {
                break;
            }
            WrittenCount = 0;
            TotalWritten = 0;
            while (ReadCount > TotalWritten)
            {
                DestPos = getPosition();
                write(buffer, (int)TotalWritten, (int)(ReadCount - TotalWritten));
                WrittenCount = getPosition() - DestPos;
                if (WrittenCount <= 0)
                {
                    break;
                }
                TotalWritten = TotalWritten + WrittenCount;
                TotalCopied = TotalCopied + WrittenCount;
            }
            if (WrittenCount == 0)
            {
                break;
            }
        }
        {
            final byte[][] refArg__1 = new byte[1][];
            ArrayHelper.initElement(refArg__1, 0);
            refArg__1[0] = buffer;
            SBUtils.releaseArray(refArg__1);
        }
        result = TotalCopied;
        return result;
    }

    public void flush()
    {
    }

    /**
     * Capacity and length both fall back to getSize here; the memory subclass replaces them with
     * its array length and fSize.
     */
    public long getCapacity()
    {
        long result = 0;
        result = getSize();
        return result;
    }

    @Override
    public long getLength()
    {
        long result = 0;
        result = getSize();
        return result;
    }

    /**
     * In this class getPosition, read, seek, writeEx and the setters return 0 or do nothing, so
     * the copy loops above stop at the first read unless a subclass overrides them.
     */
    @Override
    public long getPosition()
    {
        long result = 0;
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        int result = 0;
        return result;
    }

    public void reserve(int space)
    {
    }

    public long seek(long offset, TSeekOrigin origin)
    {
        long result = 0;
        return result;
    }

    public void setCapacity(long value)
    {
    }

    @Override
    public void setLength(long value)
    {
    }

    @Override
    public void setPosition(long value)
    {
    }

    public void squeeze()
    {
    }

    /**
     * writeEx's count is dropped; _CopyTo and copyFrom learn how much was written from the
     * position change instead.
     */
    @Override
    public void write(byte[] buffer, int offset, int count)
    {
        writeEx(buffer, offset, count);
    }

    public int writeEx(byte[] buffer, int offset, int count)
    {
        int result = 0;
        return result;
    }
    
    /**
     * Typed wrapper whose invoke casts the reflective call's result to TElCustomMIMEStream.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public final TElCustomMIMEStream invoke() {
            return (TElCustomMIMEStream) invokeObjectFunc(new Object[0]);
        }

        public CreateInvoker(MethodRecord r) {
            super(r);
        }

        public CreateInvoker(Object instance, String methodName, java.lang.Class[] paramTypes) {
            super(instance, methodName, paramTypes);
        }

        public CreateInvoker() {
        }

    }

    /**
     * Static target looked up by name in create; it builds a plain TElCustomMIMEStream and ignores
     * rttiType.
     */
    public static TElCustomMIMEStream create__fpcvirtualclassmethod__(Class rttiType)
    {
        return new TElCustomMIMEStream();
    }
    
    // ---- Initialization code for the unit ----
    public static void fpc_init_typed_consts_helper()
    {
    }
     
}
