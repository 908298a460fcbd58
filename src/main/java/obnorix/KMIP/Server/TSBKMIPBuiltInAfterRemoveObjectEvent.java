/*
 * Carries the after-remove notification to a bound handler, with the sender, the operation code,
 * an ID string and a TSBInteger result holder. invoke boxes Operation into a Long inside the
 * Object array it gives to invokeObjectFunc. The three non-default constructors each supply the
 * target in a different form: a method record, an object with a method name and types, or a
 * Callback.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

/**
*
  Fires after an object is removed from server.

*/
public final class TSBKMIPBuiltInAfterRemoveObjectEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterRemoveObjectEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TSBInteger Result) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Result});
	}

	public TSBKMIPBuiltInAfterRemoveObjectEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterRemoveObjectEventCallback(DestructibleObject Sender, long Operation, String ID, TSBInteger Result); 
	}
	public TSBKMIPBuiltInAfterRemoveObjectEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterRemoveObjectEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterRemoveObjectEvent() {
	}
}
