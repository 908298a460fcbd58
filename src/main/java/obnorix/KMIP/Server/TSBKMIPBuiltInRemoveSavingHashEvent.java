/*
 * Lets a handler that takes one byte array be bound by method name and called reflectively. The
 * Callback constructor supplies byte[] as the only parameter type, and invoke sends the array as
 * the single argument.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInRemoveSavingHashEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInRemoveSavingHashEvent() {
	}

	public TSBKMIPBuiltInRemoveSavingHashEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInRemoveSavingHashEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInRemoveSavingHashEventCallback(byte[] Data);
	}public TSBKMIPBuiltInRemoveSavingHashEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInRemoveSavingHashEventCallback", new Class<?>[] {Class.forName("[B")}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Data) {
		// A null Data still occupies the one array slot, so the argument count stays one.
		invokeObjectFunc(new Object[] {Data});
	}

}
