/*
 * Stores 32-bit ints in a TSBDataArray as their unsigned values and hands them back as Java ints.
 */
package obnorix.Base;

public class TSBUInt32Array extends TSBDataArray {
	static {
		fpc_init_typed_consts_helper();
	}
	final public int getData(int i) {
		return (int)(this.getArrayData(i));
	}
	/**
	 * Masking the sign-extended long keeps the unsigned form, so -1 is stored as 4294967295.
	 */
	final public void setData(int avalue, int i) {
		long t = avalue;
		this.setArrayData(t & 4294967295L,i);
	}
	public TSBUInt32Array(int buffer_size) {
		super(buffer_size);
	}
	public TSBUInt32Array() {
		super();
	}
	public static void fpc_init_typed_consts_helper() {}
}
