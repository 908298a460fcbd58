/*
 * Relays the after-recertify notification to a bound handler. invoke places the sender, the
 * operation code, a TSBString holder and a TSBInteger holder into an Object array for
 * invokeObjectFunc. No ID string is passed, unlike the ID-based events, and the array holds the
 * two holder references themselves rather than copies of their values.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
*
  Fires after the server processes a re-certification request sent by the client.

*/
public final class TSBKMIPBuiltInAfterReCertifyEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterReCertifyEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, TSBString NewData, TSBInteger Result) {
		invokeObjectFunc(new Object[] {Sender, Operation, NewData, Result});
	}

	public TSBKMIPBuiltInAfterReCertifyEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterReCertifyEventCallback(DestructibleObject Sender, long Operation, TSBString NewData, TSBInteger Result); 
	}
	public TSBKMIPBuiltInAfterReCertifyEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterReCertifyEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	/**
	 * Binds nothing itself; only the base class's no-argument constructor runs.
	 */
	public TSBKMIPBuiltInAfterReCertifyEvent() {
	}
}
