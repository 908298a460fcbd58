/*
 * Wraps a one-argument handler that takes a byte array so it can be called reflectively. The
 * Callback constructor binds it by name with byte[] as the sole parameter type, and invoke
 * forwards that array.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInRemoveSavingEncryptEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInRemoveSavingEncryptEvent() {
	}

	public TSBKMIPBuiltInRemoveSavingEncryptEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInRemoveSavingEncryptEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInRemoveSavingEncryptEventCallback(byte[] Data);
	}public TSBKMIPBuiltInRemoveSavingEncryptEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInRemoveSavingEncryptEventCallback", new Class<?>[] {Class.forName("[B")}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Data) {
		// Class.forName("[B") in the constructor names byte[], which is why that constructor
		// declares ClassNotFoundException.
		invokeObjectFunc(new Object[] {Data});
	}

}
