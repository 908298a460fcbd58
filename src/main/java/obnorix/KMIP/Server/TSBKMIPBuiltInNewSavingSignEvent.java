/*
 * Wraps a handler that receives a byte array, a TElCustomCrypto and a TElHashFunction. The
 * Callback constructor binds it by name and parameter types, and invoke calls it with the same
 * three values.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;

public final class TSBKMIPBuiltInNewSavingSignEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInNewSavingSignEvent() {
	}

	public TSBKMIPBuiltInNewSavingSignEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInNewSavingSignEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInNewSavingSignEventCallback(byte[] Value, TElCustomCrypto Crypto, TElHashFunction HashFunction);
	}public TSBKMIPBuiltInNewSavingSignEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInNewSavingSignEventCallback", new Class<?>[] {Class.forName("[B"), TElCustomCrypto.class, TElHashFunction.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Value, TElCustomCrypto Crypto, TElHashFunction HashFunction) {
		// The order Value, Crypto, HashFunction must match the Class array used at binding.
		invokeObjectFunc(new Object[] {Value, Crypto, HashFunction});
	}

}
