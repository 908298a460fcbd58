/*
 * Routes the before-add-attribute hook to a bound handler, passing the sender, the operation code,
 * an ID string, the TElKMIPAttribute and a TSBBoolean holder named Allow. invoke wraps these
 * values in an Object array for invokeObjectFunc.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPAttribute;

/**
*
  Fires before an attribute is added.

*/
public final class TSBKMIPBuiltInBeforeAddAttributeEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeAddAttributeEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * The array stores the Allow reference itself rather than a copy of its value.
     */
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPAttribute Attribute, TSBBoolean Allow) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Attribute, Allow});
	}

	public TSBKMIPBuiltInBeforeAddAttributeEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeAddAttributeEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPAttribute Attribute, TSBBoolean Allow); 
	}
	/**
	 * The listed classes follow the Callback signature slot for slot, with Long.TYPE standing for
	 * the primitive Operation.
	 */
	public TSBKMIPBuiltInBeforeAddAttributeEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeAddAttributeEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPAttribute.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeAddAttributeEvent() {
	}
}
