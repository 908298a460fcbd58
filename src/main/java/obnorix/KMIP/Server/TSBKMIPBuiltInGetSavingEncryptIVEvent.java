/*
 * Lets a handler receive a serial number with an IV params holder. invoke wraps both in an Object
 * array for invokeObjectFunc, and the Callback constructor binds to the matching interface method
 * by name and classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInGetSavingEncryptIVEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetSavingEncryptIVEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(byte[] serial_number, TElKMIPBuiltInByteArrayEventParams iv) {
		// iv is passed by reference, so its state after this call reflects what the handler did to
		// it.
		this.invokeObjectFunc(new Object[] {serial_number,iv});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGetSavingEncryptIVEventCallback(byte[] serial_number, TElKMIPBuiltInByteArrayEventParams iv);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInGetSavingEncryptIVEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetSavingEncryptIVEvent(Callback aCallback) throws ClassNotFoundException {
		// "[B" resolves to byte[].class, matching serial_number. A failed lookup surfaces as the
		// declared ClassNotFoundException.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetSavingEncryptIVEventCallback", new Class[] {
			java.lang.Class.forName("[B"),
			TElKMIPBuiltInByteArrayEventParams.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetSavingEncryptIVEvent() {
	}

}
