/*
 * Stores a fixed number of 64-bit values in a ByteBuffer, eight bytes per slot, read and written
 * by index through getArrayData and setArrayData. Both methods reject any index outside
 * 0..Data_Length-1 with ERangeError.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.nio.ByteBuffer;

public
class TSBDataArray
extends DestructibleObject
{
    ByteBuffer Data_Array;
    int Data_Length;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TSBDataArray(int PLen)
    {
        // PLen = 3 allocates 24 bytes and the loop zeroes slots 0, 1 and 2. PLen = 0 skips the
        // loop, and a negative PLen makes allocate throw IllegalArgumentException.
        Data_Array    = ByteBuffer.allocate(8*PLen);
        Data_Length   = PLen;
        int stop = PLen - 1;
        if( (stop >= 0) )
        {
            int i = -1;
            do
                setArrayData((long) 0,(int) ++(i));
            while( (stop > i) );
        }
    }

    @Override
    public void Destroy()
    {
        Data_Array = null;
        super.Destroy();
    }

    public final long getArrayData(int Index)
    {
        long Result = 0;
        if( (Index >= Data_Length) || (Index < 0) )
        {
            throw sneakyThrow(new ERangeError("Out of index!"));
        }
        else
            Result = Data_Array.asLongBuffer().get((int) Index);
        return Result;
    }

    public final void setArrayData(long Value, int Index)
    {
        if( (Index >= Data_Length) || (Index < 0) )
        {
            throw sneakyThrow(new ERangeError("Out of index!"));
        }
        else
            Data_Array.asLongBuffer().put((int) Index, Value);
    }

    /**
     * Leaves Data_Length at 0, so every get or set call on such an instance throws ERangeError.
     */
    public TSBDataArray()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // ERangeError is checked; it is rethrown unchanged without being declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
