/*
 * In-memory MIME stream whose bytes live in fMemory, with fSize marking how many leading bytes are
 * valid and fPosition the read/write offset. Reads and writes move data between callers and
 * fMemory at fPosition. Writes past the end grow the array through internalSetCapacity, which
 * rounds growth by fMemoryDelta. Seeks and size changes pull fPosition back into range. Loaders
 * fill the buffer from files, streams or strings; the save routines copy out from the current
 * position through the base _CopyTo loop and restore fPosition afterwards.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;

public class TElCustomMemoryMIMEStream extends TElCustomMIMEStream
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Backing array; its length is the capacity, and only its first fSize bytes hold stream data.
     */
    protected byte[] fMemory;
    protected long fSize;
    protected long fPosition;
    /**
     * Growth step used by internalSetCapacity; defaults to 8192, and setMemoryDelta turns values
     * below 1 into 8192.
     */
    protected int fMemoryDelta;

    /**
     * Empties the stream but keeps a buffer of bytes capacity, with a negative value treated as 0.
     * The array is replaced only when its length differs; fSize and fPosition both go to 0.
     */
    public final void clear(long bytes)
    {
        long Len = 0;
        Len = bytes;
        if (Len < 0)
        {
            Len = 0;
        }
        if ((getMemory() != null ? getMemory().length : 0) != Len)
        {
            fMemory = (byte[])(ArrayHelper.resize(fMemory, new byte[(int)(Len)], false, true));
        }
        fSize = 0;
        fPosition = 0;
    }

    /**
     * Index is 1-based and must lie in 1..fSize, otherwise 0 is returned; index 1 reads
     * fMemory[0]. getChars behaves the same.
     */
    public byte getBytes(long index)
    {
        byte result = 0;
        int tempInt = 0;
        tempInt = 0;
        if (index > 0 && index <= fSize)
        {
            tempInt = fMemory[(int)(index - 1)] & 0xFF;
        }
        result = (byte)(tempInt);
        return result;
    }

    @Override
    public long getCapacity()
    {
        long result = 0;
        byte[] tempArray = null;
        tempArray = fMemory;
        if (tempArray != null)
        {
            result = tempArray.length;
        }
        else
        {
            result = 0;
        }
        return result;
    }

    public byte getChars(long index)
    {
        byte result = 0;
        int tempInt = 0;
        tempInt = 0;
        if (index > 0 && index <= fSize)
        {
            tempInt = fMemory[(int)(index - 1)] & 0xFF;
        }
        result = (byte)(tempInt);
        return result;
    }

    @Override
    public long getLength()
    {
        long result = 0;
        result = fSize;
        return result;
    }

    public byte[] getMemory()
    {
        byte[] result = null;
        result = fMemory;
        return result;
    }

    public int getMemoryDelta()
    {
        int result = 0;
        result = fMemoryDelta;
        return result;
    }

    @Override
    public long getPosition()
    {
        long result = 0;
        result = fPosition;
        return result;
    }

    public char getWChars(long index)
    {
        char result = 0;
        int tempCardinal = 0;
        tempCardinal = getWords(index) & 0xFFFF;
        result = (char)(tempCardinal);
        return result;
    }

    /**
     * Reads a 1-based 16-bit word, low byte first, because the offset is (index - 1) << 1.
     * Example: index 2 gives offset 2, and bytes 0x34 at [2] and 0x12 at [3] yield 0x1234. If only
     * one byte remains, that byte alone is returned; offsets outside 0..fSize-1 give 0.
     */
    public short getWords(long index)
    {
        short result = 0;
        long offset = 0;
        int tempInt = 0;
        offset = index - 1 << 1;
        tempInt = 0;
        if (offset >= 0 && offset < fSize)
        {
            if (fSize - offset > 1)
            {
                tempInt = ((fMemory[(int)(offset + 1)] & 0xFF) << 8) | (fMemory[(int)(offset)] & 0xFF);
            }
            else
            {
                tempInt = fMemory[(int)(offset)] & 0xFF;
            }
            tempInt = tempInt & 0xFFFF;
        }
        result = (short)(tempInt);
        return result;
    }

    /**
     * soCurrent adds fPosition, while soEnd counts offset backwards from fSize, so a positive
     * offset moves toward the start. The result is clamped to 0..fSize: with fSize 10 and soEnd,
     * offset 3 gives 7 and offset -5 gives 15, clamped to 10.
     */
    public final long internalSeek(long offset, TSeekOrigin origin)
    {
        long result = 0;
        long pos = 0;
        pos = offset;
        switch (origin.fpcOrdinal())
        {
            case 1: pos = pos + fPosition; break;
            case 2: pos = fSize - pos; break;
        }
        if (fSize >= pos)
        {
            if (pos < 0)
            {
                pos = 0;
            }
        }
        else
        {
            pos = fSize;
        }
        if (fPosition != pos)
        {
            fPosition = pos;
        }
        result = fPosition;
        return result;
    }

    /**
     * Only grows the array. The candidate size is double the current length, or fMemoryDelta when
     * the array is empty, raised to value if still short. If that candidate is nonzero and differs
     * from fSize, it is replaced by value rounded up through the fMemoryDelta mask. Example with
     * delta 8192: length 0 and value 100 give 8192; length 8192 and value 9000 double to 16384,
     * then (9000 + 8191) & ~8191 is 16384.
     */
    public final void internalSetCapacity(long value)
    {
        long CurCapacity = 0;
        byte[] tempArray = null;
        tempArray = fMemory;
        if (tempArray != null)
        {
            CurCapacity = tempArray.length;
        }
        else
        {
            CurCapacity = 0;
        }
        if (value > CurCapacity)
        {
            if (CurCapacity > 0)
            {
                CurCapacity = CurCapacity << 1;
            }
            else
            {
                CurCapacity = getMemoryDelta();
            }
            if (value > CurCapacity)
            {
                CurCapacity = value;
            }
            if (CurCapacity > 0 && CurCapacity != fSize)
            {
                CurCapacity = (value + (getMemoryDelta() - 1)) & ~(getMemoryDelta() - 1);
            }
            fMemory = (byte[])(ArrayHelper.resize(fMemory, new byte[(int)(CurCapacity)], false, true));
        }
    }

    /**
     * Sets fSize exactly, resizing the array to match, with a negative value treated as 0.
     * fPosition is pulled back to the last byte if it lay beyond it: size 5 with position 9 leaves
     * position 4, and size 0 sets position 0.
     */
    public final void internalSetSize(long value)
    {
        long ValueEx = 0;
        ValueEx = value;
        if (ValueEx < 0)
        {
            ValueEx = 0;
        }
        fMemory = (byte[])(ArrayHelper.resize(fMemory, new byte[(int)(ValueEx)], false, true));
        fSize = ValueEx;
        if (ValueEx != 0)
        {
            if (ValueEx - 1 < fPosition)
            {
                fPosition = ValueEx - 1;
            }
        }
        else
        {
            fPosition = 0;
        }
    }

    /**
     * Loads the whole file (MaxCount -1 means no limit), trims spare capacity and rewinds. On any
     * failure the stream is emptied before the exception is rethrown.
     */
    public final void loadFromFile(String fileName)
    {
        fPosition = 0;
        try
        {
            loadFromFileEx(fileName, -1);
            squeeze();
            fPosition = 0;
        }
        catch (Throwable e)
        {
            clear(0);
            throw e;
        }
    }

    /**
     * Opens the file in "r" mode; freeAndNil in finally frees the file stream even when loading
     * throws.
     */
    public final long loadFromFileEx(String fileName, long MaxCount)
    {
        long result = 0;
        TElFileStream f = null;
        result = 0;
        f = new TElFileStream(fileName, "r", false);
        try
        {
            result = loadFromStream(f, MaxCount);
        }
        finally
        {
            {
                final Object[] refArg__1 = new Object[]{f};
                SBUtils.freeAndNil(refArg__1);
                f = (TElFileStream)refArg__1[0];
            }
        }
        return result;
    }

    /**
     * Returns 0 with nothing changed for a null source, MaxCount 0, an empty source, or a source
     * already at or past its end. The capacity hint is the source's full length capped by a
     * positive MaxCount (negative means no cap), not the bytes remaining. fPosition is put back
     * after the copy, so this stream's offset does not move.
     */
    public final long loadFromStream(TElStream S, long MaxCount)
    {
        long result = 0;
        long CurPos = 0;
        long TotalCount = 0;
        long SourceCurPos = 0;
        result = 0;
        if (S == null || MaxCount == 0)
        {
            return result;
        }
        SourceCurPos = S.getLength();
        if (SourceCurPos <= 0 || S.getPosition() >= SourceCurPos)
        {
            return result;
        }
        TotalCount = SourceCurPos;
        if (MaxCount > 0 && MaxCount < TotalCount)
        {
            TotalCount = MaxCount;
        }
        setCapacity(TotalCount);
        CurPos = fPosition;
        try
        {
            result = SBMIMEStream.writeStreamToStream(S, this, TotalCount);
        }
        finally
        {
            fPosition = CurPos;
        }
        return result;
    }

    /**
     * Copies the smaller of count and fSize - fPosition from fMemory into buffer at offset, then
     * advances fPosition. Example: fSize 10, position 7 and count 5 copy 3 bytes. Returns 0 at the
     * end or for a negative count.
     */
    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        int result = 0;
        int Len = 0;
        result = 0;
        if (fPosition >= 0 && count >= 0)
        {
            Len = (int)(fSize - fPosition);
            if (Len > 0)
            {
                if (count >= Len)
                {
                    count = Len;
                }
                SBBufferUtils.sbMove(fMemory, (int)( fPosition), buffer, offset, count);
                fPosition = fPosition + count;
                result = count;
                return result;
            }
        }
        result = 0;
        return result;
    }

    /**
     * Ensures at least space free bytes beyond fSize. Capacity 100 with fSize 80 has 20 free, so
     * space 50 raises capacity to 130. An empty buffer gets exactly space; space of 0 or less does
     * nothing.
     */
    @Override
    public void reserve(int space)
    {
        long Current = 0;
        long Needed = 0;
        if (space > 0)
        {
            Current = getCapacity();
            if (Current != 0)
            {
                Needed = Current - fSize;
                if (space > Needed)
                {
                    setCapacity((Current + space - Needed));
                }
            }
            else
            {
                setCapacity(space);
            }
        }
    }

    /**
     * Writes all fSize bytes starting from offset 0 and restores the caller's position in finally;
     * a short write raises ElStreamException.
     */
    public final void saveToFile(String fileName)
    {
        long CurPos = 0;
        long SavedBytes = 0;
        CurPos = fPosition;
        try
        {
            fPosition = 0;
            SavedBytes = saveToFileEx(fileName, fSize);
            if (SavedBytes != fSize)
            {
                throw new ElStreamException( "Stream write error");
            }
        }
        finally
        {
            fPosition = CurPos;
        }
    }

    /**
     * Opens the file in "rw" mode; freeAndNil in finally releases it even when saving throws.
     */
    public final long saveToFileEx(String fileName, long MaxCount)
    {
        long result = 0;
        TElFileStream f = null;
        result = 0;
        f = new TElFileStream(fileName, "rw", false);
        try
        {
            result = saveToStream(f, MaxCount);
        }
        finally
        {
            {
                final Object[] refArg__1 = new Object[]{f};
                SBUtils.freeAndNil(refArg__1);
                f = (TElFileStream)refArg__1[0];
            }
        }
        return result;
    }

    /**
     * Copies from fPosition to the end through _CopyTo, capped by MaxCount when it is 0 or more,
     * then restores fPosition. Nothing is copied if the stream is empty, already at its end, or S
     * is null. A MaxCount of 0 reaches _CopyTo as 0, which rewinds and copies everything.
     */
    public final long saveToStream(TElStream S, long MaxCount)
    {
        long result = 0;
        long TotalCount = 0;
        long CurPos = 0;
        result = 0;
        if (fSize == 0 || fSize <= fPosition || S == null)
        {
            return result;
        }
        TotalCount = fSize - fPosition;
        if (MaxCount >= 0 && MaxCount < TotalCount)
        {
            TotalCount = MaxCount;
        }
        CurPos = fPosition;
        try
        {
            result = _CopyTo(S, TotalCount);
        }
        finally
        {
            fPosition = CurPos;
        }
        return result;
    }

    @Override
    public long seek(long offset, TSeekOrigin origin)
    {
        long result = 0;
        result = internalSeek(offset, origin);
        return result;
    }

    /**
     * Writes only within 1..fSize; other indexes are ignored and the stream never grows here.
     * setChars behaves the same.
     */
    public void setBytes(long index, byte value)
    {
        int tempValue = 0;
        tempValue = value & 0xFF;
        if (index > 0 && index <= fSize)
        {
            fMemory[(int)(index - 1)] = (byte)(tempValue);
        }
    }

    /**
     * Ignores negative values and the current length. Shrinking below fSize also cuts fSize
     * through setSize, which pulls fPosition back into range.
     */
    @Override
    public void setCapacity(long value)
    {
        if ((value >= 0) && (fMemory != null ? fMemory.length : 0) != value)
        {
            fMemory = (byte[])(ArrayHelper.resize(fMemory, new byte[(int)(value)], false, true));
            if (fSize > value)
            {
                setSize(value);
            }
        }
    }

    public void setChars(long index, byte value)
    {
        int tempValue = 0;
        tempValue = value & 0xFF;
        if (index > 0 && index <= fSize)
        {
            fMemory[(int)(index - 1)] = (byte)(tempValue);
        }
    }

    @Override
    public void setLength(long value)
    {
        internalSetSize(value);
    }

    public final void setMemoryDelta(int value)
    {
        fMemoryDelta = ( (value < 1) ? 8192 : value );
    }

    @Override
    public void setPosition(long value)
    {
        internalSeek(value, TSeekOrigin.soBeginning);
    }

    @Override
    public void setSize(long value)
    {
        internalSetSize(value);
    }

    public void setWChars(long index, char value)
    {
        setWords(index, (short)(value));
    }

    /**
     * Empties the stream, then for a non-empty value uses the array from SBUtils.wideBytesOf as
     * the buffer and sets fSize to its length. A null or empty value leaves the stream empty.
     */
    public final void setWideString(String value)
    {
        clear(0);
        if (value != null && value.length() != 0)
        {
            fMemory = SBUtils.wideBytesOf(value);
            setSize(fMemory != null ? fMemory.length : 0);
        }
    }

    /**
     * Out-of-range words are ignored; if only one byte remains at offset, just the low byte is
     * stored.
     */
    public void setWords(long index, short value)
    {
        int tempValue = 0;
        long offset = 0;
        tempValue = value & 0xFFFF;
        // same layout as getWords: low byte first, 1-based word index
        offset = index - 1 << 1;
        if (offset >= 0 && offset < fSize)
        {
            if (fSize - offset > 1)
            {
                fMemory[(int)(offset + 1)] = (byte)((tempValue >>> 8) & 0xFF);
                fMemory[(int)(offset)] = (byte)((tempValue << 8 >>> 8) & 0xFF);
            }
            else
            {
                fMemory[(int)(offset)] = (byte)(((tempValue << 8) >>> 8) & 0xFF);
            }
        }
    }

    public final long sizePos()
    {
        long result = 0;
        result = fSize - fPosition;
        return result;
    }

    /**
     * Resizes the array to exactly fSize so no spare capacity remains.
     */
    @Override
    public void squeeze()
    {
        if (getCapacity() != fSize)
        {
            setCapacity(fSize);
        }
    }

    /**
     * Writes count bytes at fPosition, growing capacity and extending fSize when the write passes
     * the end. Example: fSize 10, position 8 and count 5 leave fSize and fPosition both at 13.
     * Returns 0 when count is 0 or less, buffer is null, or offset is at or past the end of
     * buffer.
     */
    @Override
    public int writeEx(byte[] buffer, int offset, int count)
    {
        int result = 0;
        long Len = 0;
        result = 0;
        if (fPosition >= 0 && count > 0 && (buffer != null ? buffer.length : 0) - offset > 0)
        {
            Len = fPosition + count;
            if (Len > 0)
            {
                if (fSize < Len)
                {
                    if (getCapacity() < Len)
                    {
                        internalSetCapacity(Len);
                    }
                    fSize = Len;
                }
                SBBufferUtils.sbMove(buffer, offset, fMemory, (int)( fPosition), count);
                fPosition = Len;
                result = count;
            }
        }
        return result;
    }

    public String getWideData()
    {
        return getWideString();
    }

    public void setWideData(String value)
    {
        setWideString(value);
    }

    /**
     * Decodes the valid bytes through SBStrUtils.wideStringOfEx once there are at least two; a
     * single byte or an empty stream gives an empty string.
     */
    public final String getWideString()
    {
        String result = "";
        int Len = 0;
        Len = (int)(fSize / 2);
        if (Len != 0)
        {
            result = SBStrUtils.wideStringOfEx(fMemory, 0, fSize - 1);
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Starts with an empty array rather than null, and a growth step of 8192.
     */
    public TElCustomMemoryMIMEStream()
    {
        super();
        fMemory = new byte[0];
        fSize = 0;
        fPosition = 0;
        fMemoryDelta = 8192;
    }

    /**
     * Drops the buffer to an empty array before the base teardown.
     */
    @Override
    public void Destroy()
    {
        clear(0);
        super.Destroy();
    }

    public static TElCustomMemoryMIMEStream create(Class rttiType)
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
        MemoryCreateInvoker invoker = new MemoryCreateInvoker();
        new MemoryCreateInvoker(rttiType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Returns null, not an empty value, for an empty stream; otherwise converts
     * fMemory[0..fSize-1] through SBStrUtils.stringOfEx.
     */
    public final AnsiString getAnsiString()
    {
        AnsiString result = null;
        if (fSize != 0)
        {
            result = SBStrUtils.stringOfEx(fMemory, 0, fSize - 1);
        }
        else
        {
            result = null;
        }
        return result;
    }

    public AnsiString getAnsiData()
    {
        return getAnsiString();
    }

    /**
     * Uses buffer itself as storage, with no copy, so later changes through either reference are
     * shared. The whole array becomes data and the position rewinds.
     */
    public final void setMemory(byte[] buffer)
    {
        fMemory = buffer;
        fSize = fMemory != null ? fMemory.length : 0;
        fPosition = 0;
    }

    public final void setAnsiString(AnsiString value)
    {
        clear(0);
        if (value != null && value.length() != 0)
        {
            fMemory = SBUtils.bytesOfString(value);
            setSize(fMemory != null ? fMemory.length : 0);
        }
    }

    public void setAnsiData(AnsiString value)
    {
        setAnsiString(value);
    }

    /**
     * Pre-sizes the array to capacity bytes while fSize stays 0; a capacity of 0 or less keeps the
     * empty array.
     */
    public TElCustomMemoryMIMEStream(long capacity)
    {
        super();
        fMemory = new byte[0];
        fSize = 0;
        fPosition = 0;
        fMemoryDelta = 8192;
        if (capacity > 0)
        {
            fMemory = (byte[])(ArrayHelper.resize(fMemory, new byte[(int)(capacity)], false, true));
        }
    }

    /**
     * Marks only the first amount bytes as data; an amount of 0 or less, or one beyond the array
     * length, means the whole array.
     */
    public final void setMemory(byte[] buffer, long amount)
    {
        long Len = 0;
        fMemory = buffer;
        Len = fMemory != null ? fMemory.length : 0;
        if (amount <= 0 || amount > Len)
        {
            fSize = Len;
        }
        else
        {
            fSize = amount;
        }
        fPosition = 0;
    }

    public static TElCustomMemoryMIMEStream create__fpcvirtualclassmethod__(Class rttiType)
    {
        return new TElCustomMemoryMIMEStream();
    }

    /**
     * Passes capacity through CreateWithSizeInvoker to the two-argument
     * create__fpcvirtualclassmethod__ of rttiType.
     */
    public static TElCustomMemoryMIMEStream create(Class rttiType, long capacity)
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
        CreateWithSizeInvoker invoker = new CreateWithSizeInvoker();
        new CreateWithSizeInvoker(rttiType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, long.class}).fpcDeepCopy(invoker);
        return invoker.invoke(capacity);
    }

    public static TElCustomMemoryMIMEStream create__fpcvirtualclassmethod__(Class rttiType, long capacity)
    {
        return new TElCustomMemoryMIMEStream(capacity);
    }
    
    /**
     * Typed wrapper whose invoke casts the reflective result to TElCustomMemoryMIMEStream;
     * CreateWithSizeInvoker below also forwards the capacity argument.
     */
    public static final class MemoryCreateInvoker extends VirtualClassMethodInvoker {
        public final TElCustomMemoryMIMEStream invoke() {
            return (TElCustomMemoryMIMEStream) invokeObjectFunc(new Object[0]);
        }

        public MemoryCreateInvoker(MethodRecord r) {
            super(r);
        }

        public MemoryCreateInvoker(Object instance, String methodName, java.lang.Class[] paramTypes) {
            super(instance, methodName, paramTypes);
        }

        public MemoryCreateInvoker() {
        }

    }

    public static final class CreateWithSizeInvoker extends VirtualClassMethodInvoker {
        public final TElCustomMemoryMIMEStream invoke(long arg1) {
            return (TElCustomMemoryMIMEStream) invokeObjectFunc(new Object[]{arg1});
        }

        public CreateWithSizeInvoker(MethodRecord r) {
            super(r);
        }

        public CreateWithSizeInvoker(Object instance, String methodName, java.lang.Class[] paramTypes) {
            super(instance, methodName, paramTypes);
        }

        public CreateWithSizeInvoker() {
        }

    }

    
    // ---- Initialization code for the unit ----
    public static void fpc_init_typed_consts_helper()
    {
    }
     
}
