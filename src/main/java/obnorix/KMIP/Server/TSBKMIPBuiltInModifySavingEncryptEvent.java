/*
 * Adapts a handler that takes data and its encrypted form, as two byte arrays, to the reflective
 * invoker base class. The Callback constructor binds the handler by method name and parameter
 * types, and invoke forwards both arrays in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInModifySavingEncryptEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInModifySavingEncryptEvent() {
	}

	public TSBKMIPBuiltInModifySavingEncryptEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInModifySavingEncryptEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * Class.forName("[B") in the constructor resolves to byte[].class, which is why that
		 * constructor declares ClassNotFoundException.
		 */
		void tsbkmipBuiltInModifySavingEncryptEventCallback(byte[] Data, byte[] EncryptedData);
	}public TSBKMIPBuiltInModifySavingEncryptEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInModifySavingEncryptEventCallback", new Class<?>[] {Class.forName("[B"), Class.forName("[B")}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Data, byte[] EncryptedData) {
		invokeObjectFunc(new Object[] {Data, EncryptedData});
	}

}
