package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires before the engine attempts to decrypt the data using the key residing on the server side.

*/
public final class TSBKMIPBuiltInBeforeDecryptEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeDecryptEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * Sender, boxed Operation, ID and Args are passed in this order, which must match the Callback
     * parameters one for one.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInBeforeDecryptEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInBeforeDecryptEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeDecryptEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInBeforeDecryptEventParams Args); 
	}
	/**
	 * Long.TYPE stands for the primitive long in the Callback signature, keeping the array matched
	 * type for type.
	 */
	public TSBKMIPBuiltInBeforeDecryptEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeDecryptEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPBuiltInBeforeDecryptEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeDecryptEvent() {
	}
}
