/*
 * Wraps a bound method that the server calls to have input bytes decrypted elsewhere. It passes
 * the sender, an index, a TElPublicKeyMaterial, a TElPublicKeyCrypto and the input data, and it
 * hands back the byte array the callback returns. The Callback constructor wraps any lookup
 * failure as an unchecked rethrow.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSimpleSSLServerRemoteDecryptEvent extends VirtualClassMethodInvoker {
	public TSBSimpleSSLServerRemoteDecryptEvent(MethodRecord method) {
		super(method);}

	public final byte[] invoke(DestructibleObject sender, long idx, TElPublicKeyMaterial certificateHandle, TElPublicKeyCrypto keyCrypto, byte[] inData) {
		// A result that is not a byte[] throws ClassCastException here, while a null result passes
		// through as null.
		return (byte[]) invokeObjectFunc(new Object[] {sender, idx, certificateHandle, keyCrypto, inData});
	}

	public TSBSimpleSSLServerRemoteDecryptEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	public TSBSimpleSSLServerRemoteDecryptEvent(Callback calee) {
		try {
			// bind the callback through a temporary invoker and take over its method record
			new VirtualClassMethodInvoker(calee, "tsbSimpleSSLServerRemoteDecryptEventCallback",
				new Class[] {DestructibleObject.class, Long.TYPE, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}).method.fpcDeepCopy(method);
		} catch (Throwable e) {
			// Lookup failures, such as ClassNotFoundException for byte[], leave as the same
			// exception without a throws clause.
			throw rethrow(e);
		}
	}

	public TSBSimpleSSLServerRemoteDecryptEvent() {
	}

	// rethrows the original exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The generic cast is erased, so nothing is converted or wrapped, and the caller sees the
		// exact Throwable that was caught.
		throw (T) thrown;
	}

	public static interface Callback {
		byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(DestructibleObject sender, long idx, TElPublicKeyMaterial certificateHandle, TElPublicKeyCrypto keyCrypto, byte[] inData);
	}
}
