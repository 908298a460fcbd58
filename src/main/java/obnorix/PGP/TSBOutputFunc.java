/*
 * Wraps a callback that takes a byte array, an offset and a count. A constructor binds the target
 * method, and invoke packs the three values into an Object array for the inherited
 * invokeObjectFunc.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOutputFunc extends VirtualClassMethodInvoker {

	public TSBOutputFunc(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public TSBOutputFunc(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void  tsbOutputFuncCallback(byte[] data, int offset, int count);
	}

	/**
	 * Class.forName("[B") yields byte[].class, so the lookup types match the Callback signature.
	 * The checked ClassNotFoundException is declared rather than caught.
	 */
	public TSBOutputFunc(Callback source) throws ClassNotFoundException {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(
			source, "tsbOutputFuncCallback", 
			new Class[] {
				Class.forName("[B"),
				int.class, 
				int.class
			}
		).method.fpcDeepCopy(method);
	}

	public TSBOutputFunc() {
		super();
	}

	public final void invoke(
		byte[] data, 
		int offset, 
		int count
	) {
		// offset and count are autoboxed to Integer. The array order must match the Class list
		// used when binding.
		invokeObjectFunc(new Object[] { data, offset, count });
	}

}
