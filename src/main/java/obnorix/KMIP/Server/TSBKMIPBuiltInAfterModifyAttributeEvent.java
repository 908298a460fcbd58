/*
 * Wraps a handler for the after-attribute-modification event. invoke forwards the sender, a long
 * operation code, an ID string, the TElKMIPAttribute and a TSBInteger result holder, in that
 * order, as one Object array to the inherited invokeObjectFunc. A handler can be given as a
 * MethodRecord, as an object with a method name and parameter types, or as a Callback
 * implementation.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;

/**
*
  Fires after an attribute is modified.

*/
public final class TSBKMIPBuiltInAfterModifyAttributeEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterModifyAttributeEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, String ID, TElKMIPAttribute Attribute, TSBInteger Result) {
		invokeObjectFunc(new Object[] {Sender, Operation, ID, Attribute, Result});
	}

	public TSBKMIPBuiltInAfterModifyAttributeEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterModifyAttributeEventCallback(DestructibleObject Sender, long Operation, String ID, TElKMIPAttribute Attribute, TSBInteger Result); 
	}
	/**
	 * The type list mirrors the Callback method in order, using Long.TYPE because Operation is a
	 * primitive long.
	 */
	public TSBKMIPBuiltInAfterModifyAttributeEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterModifyAttributeEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElKMIPAttribute.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterModifyAttributeEvent() {
	}
}
