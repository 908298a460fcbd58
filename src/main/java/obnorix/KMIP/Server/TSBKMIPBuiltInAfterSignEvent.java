package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires after the engine is done signing the data using the key residing on the server.

*/
public final class TSBKMIPBuiltInAfterSignEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterSignEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * The array order has to match the Callback parameters one for one; Operation goes in as a
     * boxed Long.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterSignEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInAfterSignEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterSignEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterSignEventParams Args); 
	}
	/**
	 * Long.TYPE, not Long.class, matches the primitive long in the Callback signature.
	 */
	public TSBKMIPBuiltInAfterSignEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterSignEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPBuiltInAfterSignEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterSignEvent() {
	}
}
