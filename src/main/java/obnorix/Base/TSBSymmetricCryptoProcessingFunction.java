/*
 * Binds a handler that takes a byte buffer with its input size, a two-dimensional key array with
 * its size, and an int mode. invoke forwards all five arguments in declared order and returns
 * nothing.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSymmetricCryptoProcessingFunction extends VirtualClassMethodInvoker {
	public TSBSymmetricCryptoProcessingFunction(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbSymmetricCryptoProcessingFunctionCallback(byte[] buffer, int insize, byte[][] keyData, int keySize, int mode);
	}
	/**
	 * The three ints are boxed with Integer.valueOf. The two arrays go into the argument array as
	 * references.
	 */
	public final void invoke(byte[] buffer, int insize, byte[][] keyData, int keySize, int mode) {
 		Object[] Buf0 = new Object[5];
			Buf0[0] = (Object) buffer;
			Buf0[1] = (Object) Integer.valueOf(insize);
			Buf0[2] = (Object) keyData;
			Buf0[3] = (Object) Integer.valueOf(keySize);
			Buf0[4] = (Object) Integer.valueOf(mode);
 			 invokeObjectFunc(Buf0);
	}
	public TSBSymmetricCryptoProcessingFunction(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBSymmetricCryptoProcessingFunction(Callback callback) throws ClassNotFoundException {
		// "[B" and "[[B" are the JVM class names for byte[] and byte[][]. Resolving them with
		// Class.forName is why this constructor declares ClassNotFoundException.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbSymmetricCryptoProcessingFunctionCallback", new  Class[] {Class.forName("[B"),int.class, Class.forName("[[B"), int.class, int.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBSymmetricCryptoProcessingFunction() {
		super();
	}
}
