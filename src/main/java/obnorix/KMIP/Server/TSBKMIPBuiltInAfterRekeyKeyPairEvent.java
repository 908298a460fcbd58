/*
 * Notifies a bound handler after a key-pair re-key, passing the sender, the operation code, two
 * TSBString holders and a TSBInteger result holder. invoke packs them into an Object array in that
 * order for invokeObjectFunc. The Callback constructor describes the same five parameters, so
 * invoke and that constructor must be changed together whenever a parameter is added or reordered.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
*
  Fires after the server processes a key pair re-key request sent by the client.

*/
public final class TSBKMIPBuiltInAfterRekeyKeyPairEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInAfterRekeyKeyPairEvent(MethodRecord _m) {
		super(_m);
	}
    /**
     * NewData1 precedes NewData2 in the array, the same slot order the Callback method declares.
     */
    public final void invoke(DestructibleObject Sender, long Operation, TSBString NewData1, TSBString NewData2, TSBInteger Result) {
		invokeObjectFunc(new Object[] {Sender, Operation, NewData1, NewData2, Result});
	}

	public TSBKMIPBuiltInAfterRekeyKeyPairEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInAfterRekeyKeyPairEventCallback(DestructibleObject Sender, long Operation, TSBString NewData1, TSBString NewData2, TSBInteger Result); 
	}
	public TSBKMIPBuiltInAfterRekeyKeyPairEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInAfterRekeyKeyPairEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInAfterRekeyKeyPairEvent() {
	}
}
