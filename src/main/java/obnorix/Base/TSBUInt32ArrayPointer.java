/*
 * Int-typed accessors over TSBArrayPointer. Values are stored as unsigned 32-bit longs and read
 * back with a cast to int.
 */
package obnorix.Base;

public class TSBUInt32ArrayPointer extends TSBArrayPointer {
	static {
		fpc_init_typed_consts_helper();
	}
	final public int getAtPtrInt() {
		return (int)(this.getAtPtr());
	}
	final public int getIntData(int i) {
		return (int)(this.getData(i));
	}
	/**
	 * t & 4294967295L is a long, so this call resolves to the inherited long overload and does not
	 * recurse into this method.
	 */
	final public void setAtPtr(int avalue) {
		long t = avalue;
		this.setAtPtr(t & 4294967295L);
	}
	/**
	 * As with setAtPtr, the long argument selects the parent's setData rather than this int
	 * overload.
	 */
	final public void setData(int avalue, int i) {
		long t = avalue;
		this.setData(t & 4294967295L,i);
	}
	public TSBUInt32ArrayPointer(TSBDataArray base, String range) {
		super(base, range);
	}
	public TSBUInt32ArrayPointer() {
		super();
	}
	public static void fpc_init_typed_consts_helper() {}
}
