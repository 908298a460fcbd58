/*
 * Asks a handler for a TElCustomCrypto keyed by a serial number. invoke passes the single byte
 * array to invokeObjectFunc and casts what comes back, and the Callback constructor binds to the
 * interface method by name.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCrypto;

public final class TSBKMIPBuiltInGetSavingEncryptCryptoEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetSavingEncryptCryptoEvent(MethodRecord method) {
		super (method);
	}

	public final TElCustomCrypto invoke(byte[] serial_number) {
			// A null result passes the cast as null, and any other type throws ClassCastException
			// here.
			return (TElCustomCrypto)(this.invokeObjectFunc(new Object[] {serial_number}));
	}

	public interface Callback { 

		public TElCustomCrypto tsbkmipBuiltInGetSavingEncryptCryptoEventCallback(byte[] serial_number);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInGetSavingEncryptCryptoEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetSavingEncryptCryptoEvent(Callback aCallback) throws ClassNotFoundException {
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetSavingEncryptCryptoEventCallback", new Class[] {
			java.lang.Class.forName("[B")
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetSavingEncryptCryptoEvent() {
	}

}
