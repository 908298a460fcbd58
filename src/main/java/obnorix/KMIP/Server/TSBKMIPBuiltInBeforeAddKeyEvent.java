/*
 * Passes key material to a bound handler, along with the sender, the operation code, a TSBString
 * name holder and a TSBBoolean Allow holder. invoke packs all of them into an Object array for
 * invokeObjectFunc. The handler comes from a MethodRecord, from an object with a method name and
 * parameter types, or from a Callback implementation.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

/**
*
  Fires before a key is to be added to the server's store.

*/
public final class TSBKMIPBuiltInBeforeAddKeyEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeAddKeyEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * The long Operation is autoboxed to a Long inside the array, while the holders are stored as
     * references.
     */
    public final void invoke(DestructibleObject Sender, long Operation, TElKeyMaterial Key, TSBString Name, TSBBoolean Allow) {
		invokeObjectFunc(new Object[] {Sender, Operation, Key, Name, Allow});
	}

	public TSBKMIPBuiltInBeforeAddKeyEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeAddKeyEventCallback(DestructibleObject Sender, long Operation, TElKeyMaterial Key, TSBString Name, TSBBoolean Allow); 
	}
	public TSBKMIPBuiltInBeforeAddKeyEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeAddKeyEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, TElKeyMaterial.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeAddKeyEvent() {
	}
}
