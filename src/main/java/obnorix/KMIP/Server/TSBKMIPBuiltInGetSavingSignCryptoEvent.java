/*
 * Fetches a TElCustomCrypto from a handler for a serial number. invoke wraps the array in an
 * Object array, passes it to invokeObjectFunc and casts the returned object, while the Callback
 * constructor binds to the interface method by name.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCrypto;

public final class TSBKMIPBuiltInGetSavingSignCryptoEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetSavingSignCryptoEvent(MethodRecord method) {
		super (method);
	}

	public final TElCustomCrypto invoke(byte[] serial_number) {
			// A returned null passes through, and a result that is not a TElCustomCrypto fails the
			// cast with ClassCastException.
			return (TElCustomCrypto)(this.invokeObjectFunc(new Object[] {serial_number}));
	}

	public interface Callback { 

		public TElCustomCrypto tsbkmipBuiltInGetSavingSignCryptoEventCallback(byte[] serial_number);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInGetSavingSignCryptoEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetSavingSignCryptoEvent(Callback aCallback) throws ClassNotFoundException {
		// ClassNotFoundException from Class.forName is declared by this constructor, so callers
		// must handle it.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetSavingSignCryptoEventCallback", new Class[] {
			java.lang.Class.forName("[B")
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetSavingSignCryptoEvent() {
	}

}
