package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires after the engine is done computing the MAC using the key residing on the server side.

*/
public final class TSBKMIPBuiltInAfterMACEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterMACEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * The array order must match the Callback parameter order, since the target receives the
     * arguments positionally; Operation is boxed to Long here.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterMACEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInAfterMACEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterMACEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterMACEventParams Args); 
	}
	/**
	 * The method name string and the Class array must mirror the Callback signature, with
	 * Long.TYPE for the primitive long.
	 */
	public TSBKMIPBuiltInAfterMACEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterMACEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPBuiltInAfterMACEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterMACEvent() {
	}
}
