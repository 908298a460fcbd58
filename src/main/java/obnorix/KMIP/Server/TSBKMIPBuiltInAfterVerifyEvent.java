package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires after the engine is done verifying the signed data using the key residing on the server.

*/
public final class TSBKMIPBuiltInAfterVerifyEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterVerifyEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * Packed positionally in Callback order; Operation is autoboxed to Long, matched by the
     * Long.TYPE entry used when binding.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterVerifyEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInAfterVerifyEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterVerifyEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterVerifyEventParams Args); 
	}
	/**
	 * The Class array and name string here must track any change to the Callback interface method.
	 */
	public TSBKMIPBuiltInAfterVerifyEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterVerifyEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPBuiltInAfterVerifyEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterVerifyEvent() {
	}
}
