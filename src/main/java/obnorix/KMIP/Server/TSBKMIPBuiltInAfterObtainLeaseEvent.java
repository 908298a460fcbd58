/*
 * Adapts a typed four-argument call into the untyped invocation of its VirtualClassMethodInvoker
 * base. invoke packs the sender, operation code, ID string and lease parameters into an Object
 * array, boxing the long operation into a Long. The handler comes from a MethodRecord, a named
 * method on an object, or a Callback whose single method has the same parameter list.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires after the engine is done processing an obtain lease request.

*/
public final class TSBKMIPBuiltInAfterObtainLeaseEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterObtainLeaseEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TSBKMIPBuiltInObtainLeaseEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInAfterObtainLeaseEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterObtainLeaseEventCallback(DestructibleObject Sender, long Operation, String ID, TSBKMIPBuiltInObtainLeaseEventParams Args); 
	}
	public TSBKMIPBuiltInAfterObtainLeaseEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterObtainLeaseEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TSBKMIPBuiltInObtainLeaseEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterObtainLeaseEvent() {
	}
}
