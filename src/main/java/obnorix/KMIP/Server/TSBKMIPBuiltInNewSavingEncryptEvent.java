/*
 * Binds a handler that receives a value, its encrypted form and a TElCustomCrypto object, and
 * calls it reflectively through the base invoker. The Callback constructor fixes the parameter
 * types, and invoke passes the three arguments in the same order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCrypto;

public final class TSBKMIPBuiltInNewSavingEncryptEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInNewSavingEncryptEvent() {
	}

	public TSBKMIPBuiltInNewSavingEncryptEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInNewSavingEncryptEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInNewSavingEncryptEventCallback(byte[] Value, byte[] EncryptedValue, TElCustomCrypto Crypto);
	}public TSBKMIPBuiltInNewSavingEncryptEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInNewSavingEncryptEventCallback", new Class<?>[] {Class.forName("[B"), Class.forName("[B"), TElCustomCrypto.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Value, byte[] EncryptedValue, TElCustomCrypto Crypto) {
		// All arguments go into one Object array, so reordering them here without changing the
		// Class list in the constructor would misalign them.
		invokeObjectFunc(new Object[] {Value, EncryptedValue, Crypto});
	}

}
