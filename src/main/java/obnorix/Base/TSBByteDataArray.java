/*
 * Fixed-size byte store backed by a heap ByteBuffer with explicit bounds checks. The sized
 * constructor allocates aSize bytes, records the length in Data_Length, and writes zero into each
 * slot through the checked setter. getArrayData and setArrayData reject indexes outside
 * 0..Data_Length-1 with ERangeError. The no-argument constructor leaves the buffer null and
 * Data_Length 0, so any access fails the range check before the buffer is touched.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.nio.ByteBuffer;

public class TSBByteDataArray extends DestructibleObject
{
    ByteBuffer Data_Array;
    int Data_Length;
    
    @Override
    public void Destroy() {
       Data_Array = null;
       super.Destroy();
    }
    public TSBByteDataArray(int aSize) {
        super();
        // A negative aSize makes ByteBuffer.allocate throw IllegalArgumentException, before
        // Data_Length is set.
        Data_Array = ByteBuffer.allocate(aSize);
        Data_Length = aSize;
        for (int i = 0; i <= aSize - 1; ++i) {
            setArrayData((byte)0, i);
        }
    }
    public TSBByteDataArray() {
		super();
	}
    public final byte getArrayData(int anIndex){
        byte result = 0;
        // Reads outside 0..Data_Length-1 throw ERangeError.
        if (anIndex < Data_Length && anIndex >= 0) {
            // Absolute get and put leave the buffer position untouched, so reads and writes do not
            // affect one another.
            result = (byte)(Data_Array.get(anIndex) & 0xff);
        }
        else {
            throw sneakyThrow(new ERangeError("Out of index!"));
        }
        return result;
    }
    public final void setArrayData(byte newValue, int anIndex){
    	int aux = newValue & 0xff;
        // Writes outside 0..Data_Length-1 throw ERangeError.
        if (anIndex < Data_Length && anIndex >= 0) {
            Data_Array.put(anIndex, (byte)aux);
        }
        else {
            throw sneakyThrow(new ERangeError("Out of index!"));
        }
    }
    
    
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}

	// ERangeError is checked; it is rethrown unchanged without being declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
