/*
 * Wraps a bound method so callers pass one byte and get back a boolean, with the call forwarded
 * through the inherited invoker.
 */
package obnorix.PDF;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

final class ByteFilterEvent extends VirtualClassMethodInvoker {
    
	public  ByteFilterEvent(MethodRecord m) {
		super(m);
	}
	public  ByteFilterEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public ByteFilterEvent() {}
	public final boolean invoke(byte value) {
		// The mask and cast give back the same byte value. A null result from the bound method
		// would fail on unboxing.
		return (Boolean)invokeObjectFunc(new Object[] {(byte)(value & 0xFF)});
	}
} // ByteFilterEvent
