package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
*
  Fires before the engine attempts to encrypt the data using the key residing on the server side.

*/
public final class TSBKMIPBuiltInBeforeEncryptEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeEncryptEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * Arguments are passed positionally, so this array must list Sender, Operation, ID and Args in
     * the Callback order.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInBeforeEncryptEventParams Args) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Args});
	}

	public TSBKMIPBuiltInBeforeEncryptEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeEncryptEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPBuiltInBeforeEncryptEventParams Args); 
	}
	/**
	 * If the Callback method is renamed or its parameters change, this name string and Class array
	 * must change with it.
	 */
	public TSBKMIPBuiltInBeforeEncryptEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeEncryptEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPBuiltInBeforeEncryptEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeEncryptEvent() {
	}
}
