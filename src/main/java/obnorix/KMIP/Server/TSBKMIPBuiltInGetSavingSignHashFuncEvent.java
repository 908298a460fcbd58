/*
 * Gets a TElHashFunction from a handler keyed by serial number. invoke forwards the byte array
 * through invokeObjectFunc and casts the result, and the Callback constructor binds to the
 * interface method by its name and byte[] parameter.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElHashFunction;

public final class TSBKMIPBuiltInGetSavingSignHashFuncEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetSavingSignHashFuncEvent(MethodRecord method) {
		super (method);
	}

	public final TElHashFunction invoke(byte[] serial_number) {
			// The handler's return value is the result, and anything other than null or a
			// TElHashFunction fails this cast.
			return (TElHashFunction)(this.invokeObjectFunc(new Object[] {serial_number}));
	}

	public interface Callback { 

		public TElHashFunction tsbkmipBuiltInGetSavingSignHashFuncEventCallback(byte[] serial_number);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInGetSavingSignHashFuncEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetSavingSignHashFuncEvent(Callback aCallback) throws ClassNotFoundException {
		// Callers of this constructor must handle ClassNotFoundException, which it declares
		// instead of wrapping.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetSavingSignHashFuncEventCallback", new Class[] {
			java.lang.Class.forName("[B")
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetSavingSignHashFuncEvent() {
	}

}
