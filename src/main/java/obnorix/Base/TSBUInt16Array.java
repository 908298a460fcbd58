/*
 * Reads and writes unsigned 16-bit values held in a TSBDataArray, passing them to callers as Java
 * shorts.
 */
package obnorix.Base;

public class TSBUInt16Array extends TSBDataArray {
	static {
		fpc_init_typed_consts_helper();
	}
	final public short getData(int i) {
		return (short)((int)(this.getArrayData(i)) & 65535);
	}
	/**
	 * The short is sign-extended to long and then masked, so (short)-2 is stored as 65534. getData
	 * casts that back to short and returns -2.
	 */
	final public void setData(short avalue, int i) {
		long t = avalue;
		this.setArrayData((int)(t & 65535),i);
	}
	public TSBUInt16Array(int buffer_size) {
		super(buffer_size);
	}
	public TSBUInt16Array() {
		super();
	}
	public static void fpc_init_typed_consts_helper() {}
}
