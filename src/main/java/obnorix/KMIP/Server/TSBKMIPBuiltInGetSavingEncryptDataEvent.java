/*
 * Hands a serial number and a byte-array params object to a handler. invoke places both in an
 * Object array for invokeObjectFunc, and the Callback constructor binds to the interface method by
 * name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInGetSavingEncryptDataEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetSavingEncryptDataEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(byte[] serial_number, TElKMIPBuiltInByteArrayEventParams data) {
		// The return value of invokeObjectFunc is discarded. serial_number and data are shared by
		// reference with the handler.
		this.invokeObjectFunc(new Object[] {serial_number,data});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGetSavingEncryptDataEventCallback(byte[] serial_number, TElKMIPBuiltInByteArrayEventParams data);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInGetSavingEncryptDataEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetSavingEncryptDataEvent(Callback aCallback) throws ClassNotFoundException {
		// This constructor declares ClassNotFoundException from Class.forName instead of
		// rethrowing it unchecked.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetSavingEncryptDataEventCallback", new Class[] {
			java.lang.Class.forName("[B"),
			TElKMIPBuiltInByteArrayEventParams.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetSavingEncryptDataEvent() {
	}

}
