package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires after the engine is done verifying the MAC using the key residing on the server side.

*/
public final class TSBKMIPBuiltInAfterVerifyMACEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterVerifyMACEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * The argument order must equal the Callback parameter order, because the bound method
     * receives them positionally from this array.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterVerifyMACEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInAfterVerifyMACEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterVerifyMACEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInAfterVerifyMACEventParams Args); 
	}
	/**
	 * The temporary invoker is not kept; only its method record, copied into this event, stays.
	 */
	public TSBKMIPBuiltInAfterVerifyMACEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterVerifyMACEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPBuiltInAfterVerifyMACEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterVerifyMACEvent() {
	}
}
