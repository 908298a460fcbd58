/*
 * Views a TSBUInt32Array as pairs of 16-bit values. Logical index Offset+i selects word index>>>1,
 * with even indices in the low half and odd indices in the high half.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TSBUInt16onUInt32Array extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}
	final public short getData(int i) {
		if (this.Base_Array==null)
			new Exception("Child byte array not defined!");
		long index = Offset + (long)i;
		// offset is 0 for an even index and 16 for an odd one. Index 3, for example, selects the
		// high half of word 1.
		int offset = (int)( (1 & index) << 4 );
		int k=this.Base_Array.getData((int)(index >>> 1));
		// The >> is arithmetic, so the high half can carry sign bits, which the & 65535 on return
		// clears. With word 0xABCD1234, index 0 gives 0x1234 and index 1 gives 0xABCD.
		k = (k & (0xFFFF << offset)) >> offset;
		return (short)(k & 65535);
	}
	final public void setData(short avalue, int i) {
		long t = avalue;
		t = t & 65535;
		if (this.Base_Array!=null)
		{
			long index = Offset + (long)i;
			int offset = (int)( (1 & index) << 4 );
			// The mask keeps the other half: 0xFFFF0000 when offset is 0, 0x0000FFFF when it is
			// 16.
			int value = ~(0xFFFF << offset);
			int k = value & this.Base_Array.getData((int)(index >>> 1));
			// The cast binds tighter than the shift, so t is made an int first and then shifted.
			// Setting index 1 of 0xABCD1234 to 0x5555 gives 0x55551234.
			k = k | (int)t<<offset;
			// Because + binds tighter than >>>, this writes the same word that was read above.
			this.Base_Array.setData(k,(int)((long)(i) + Offset >>> 1));
		}
	}
	public TSBUInt32Array Base_Array;
	public long Offset;
	public TSBUInt16onUInt32Array(TSBUInt32Array hostarray, String range) {
		this.Base_Array = hostarray;
		this.Offset = 0;
	}
	public TSBUInt16onUInt32Array() {
		super();
	}
	@Override
	public void Destroy()  {
		super.Destroy();
	}
	public static void fpc_init_typed_consts_helper() {}
}
