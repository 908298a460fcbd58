/*
 * Adapts a one-byte-array handler for sign removal to the reflective invoker. Its Callback
 * constructor binds the method name with a byte[] type resolved through Class.forName, and invoke
 * passes the array on.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInRemoveSavingSignEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInRemoveSavingSignEvent() {
	}

	public TSBKMIPBuiltInRemoveSavingSignEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInRemoveSavingSignEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * The constructor's ClassNotFoundException can come only from resolving the "[B" type
		 * name, which names byte[].
		 */
		void tsbkmipBuiltInRemoveSavingSignEventCallback(byte[] Data);
	}public TSBKMIPBuiltInRemoveSavingSignEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInRemoveSavingSignEventCallback", new Class<?>[] {Class.forName("[B")}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Data) {
		invokeObjectFunc(new Object[] {Data});
	}

}
