/*
 * Views a TSBByteArray as 16-bit values stored little-endian: element i occupies bytes Offset+2i
 * (low) and Offset+2i+1 (high). Offset stays 0 unless assigned, since no constructor sets it.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TSBUInt16onByteArray extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}
	final public short getData(int i) {
		if (this.Base_Array==null)
			new Exception("Child byte array not defined!");
		// Masking with 255 drops any sign extension of the byte before it is shifted into the high
		// half.
		int t = (int)( (long)(this.Base_Array.getData((int)((long)(i << 1) + this.Offset + 1)))& (long)255 );
		// Example with Offset 0 and i 1: byte 3 holding 0x12 and byte 2 holding 0x34 give 0x1200 +
		// 0x34 = 0x1234.
		int k = (t << 8) +
		(int)((long)(this.Base_Array.getData((int)((long)(i << 1) + this.Offset)))& (long)255);
		return (short)(k & 65535);
	}
	/**
	 * With no Base_Array the write does nothing. For 0xABCD, 0xCD goes to Offset+2i and 0xAB to
	 * Offset+2i+1.
	 */
	final public void setData(short avalue, int i) {
		long t = avalue;
		t = t & 65535;
		if (this.Base_Array!=null)
		{
			this.Base_Array.setData((byte)(((int)((long)(t & 255) % 256)) & 255),
			(int)((long)(i << 1) + this.Offset));
			this.Base_Array.setData((byte)(((int)((long)(t) >>> 8)) & 255),
			(int)((long)(i << 1) + this.Offset + 1));
		}
	}
	public TSBByteArray Base_Array;
	public long Offset;
	public TSBUInt16onByteArray(TSBByteArray hostarray, String range) {
		this.Base_Array = hostarray;
	}
	public TSBUInt16onByteArray() {
		super();
	}
	@Override
	public void Destroy()  {
		super.Destroy();
	}
	public static void fpc_init_typed_consts_helper() {}
}
