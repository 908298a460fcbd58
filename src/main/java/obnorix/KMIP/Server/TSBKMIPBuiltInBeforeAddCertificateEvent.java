/*
 * Hands a TElX509Certificate to a bound handler, together with the sender, the operation code, a
 * TSBString holder for a parent ID and a TSBBoolean Allow holder. invoke passes these five values
 * in an Object array to invokeObjectFunc. Unlike the ID-based events, the certificate object
 * itself travels in the third slot.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

/**
*
  Fires before a certificate is to be added to the server's storage.

*/
public final class TSBKMIPBuiltInBeforeAddCertificateEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeAddCertificateEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, TElX509Certificate Certificate, TSBString ParentID, TSBBoolean Allow) {
		invokeObjectFunc(new Object[] {Sender, Operation, Certificate, ParentID, Allow});
	}

	public TSBKMIPBuiltInBeforeAddCertificateEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeAddCertificateEventCallback(DestructibleObject Sender, long Operation, TElX509Certificate Certificate, TSBString ParentID, TSBBoolean Allow); 
	}
	/**
	 * Parameter types are listed in the Callback order, TElX509Certificate before TSBString,
	 * matching the array built in invoke.
	 */
	public TSBKMIPBuiltInBeforeAddCertificateEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeAddCertificateEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, TElX509Certificate.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeAddCertificateEvent() {
	}
}
