/*
 * Calls a bound handler before key derivation, with the sender, the operation code, a short list
 * type, a TElStringList of IDs, an int quantity and a TSBBoolean Allow holder. invoke boxes the
 * three primitives into Long, Short and Integer inside the Object array it hands to
 * invokeObjectFunc.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;

/**
*
  Fires before deriving a key.

*/
public final class TSBKMIPBuiltInBeforeDeriveKeyEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeDeriveKeyEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, short ListType, TElStringList IDList, int Quantity, TSBBoolean Allow) {
		invokeObjectFunc(new Object[] {Sender, Operation, ListType, IDList, Quantity, Allow});
	}

	public TSBKMIPBuiltInBeforeDeriveKeyEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeDeriveKeyEventCallback(DestructibleObject Sender, long Operation, short ListType, TElStringList IDList, int Quantity, TSBBoolean Allow); 
	}
	/**
	 * Long.TYPE, Short.TYPE and Integer.TYPE stand for the primitive long, short and int
	 * parameters of the Callback method, so the type list matches it exactly.
	 */
	public TSBKMIPBuiltInBeforeDeriveKeyEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeDeriveKeyEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, Short.TYPE, TElStringList.class, Integer.TYPE, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeDeriveKeyEvent() {
	}
}
