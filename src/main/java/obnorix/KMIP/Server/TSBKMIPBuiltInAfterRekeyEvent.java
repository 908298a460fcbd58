/*
 * Forwards a re-key completion to one bound handler, passing the sender, the long operation code,
 * a TSBString holder for new data and a TSBInteger result holder, in that order. Construction
 * picks the target: an existing MethodRecord, an object plus a method name and parameter types, or
 * a Callback described to the base with the same four types.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
*
  Fires after the server processes a re-key request sent by the client.

*/
public final class TSBKMIPBuiltInAfterRekeyEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterRekeyEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * Argument order in the array must match the bound method's parameters, the same order that
     * the Callback type list declares.
     */
    public final void invoke(DestructibleObject Sender, long Operation, TSBString NewData, TSBInteger Result) {
		invokeObjectFunc(new Object[] {Sender, Operation, NewData, Result});
	}

	public TSBKMIPBuiltInAfterRekeyEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterRekeyEventCallback(DestructibleObject Sender, long Operation, TSBString NewData, TSBInteger Result); 
	}
	public TSBKMIPBuiltInAfterRekeyEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterRekeyEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterRekeyEvent() {
	}
}
