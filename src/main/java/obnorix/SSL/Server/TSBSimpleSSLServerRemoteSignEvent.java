/*
 * Wraps a bound method that the server calls to have input bytes signed elsewhere. It passes the
 * sender, an index, a TElPublicKeyMaterial, a TElPublicKeyCrypto and the input data, and it
 * returns the callback's byte array. Its shape matches the remote decrypt event, but it binds a
 * different callback method name.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSimpleSSLServerRemoteSignEvent extends VirtualClassMethodInvoker {
	public TSBSimpleSSLServerRemoteSignEvent(MethodRecord method) {
		super(method);}

	public final byte[] invoke(DestructibleObject sender, long idx, TElPublicKeyMaterial certificateHandle, TElPublicKeyCrypto keyCrypto, byte[] inData) {
		// A result that is not a byte[] throws ClassCastException, while null is returned as null.
		return (byte[]) invokeObjectFunc(new Object[] {sender, idx, certificateHandle, keyCrypto, inData});
	}

	public TSBSimpleSSLServerRemoteSignEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	public TSBSimpleSSLServerRemoteSignEvent(Callback calee) {
		try {
			// bind the callback through a temporary invoker and take over its method record
			new VirtualClassMethodInvoker(calee, "tsbSimpleSSLServerRemoteSignEventCallback",
				new Class[] {DestructibleObject.class, Long.TYPE, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}).method.fpcDeepCopy(method);
		} catch (Throwable e) {
			// Failures are rethrown unchanged and unchecked, so the constructor declares no
			// exceptions.
			throw rethrow(e);
		}
	}

	public TSBSimpleSSLServerRemoteSignEvent() {
	}

	// rethrows the original exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast a no-op, so the caught Throwable itself propagates.
		throw (T) thrown;
	}

	public static interface Callback {
		byte[] tsbSimpleSSLServerRemoteSignEventCallback(DestructibleObject sender, long idx, TElPublicKeyMaterial certificateHandle, TElPublicKeyCrypto keyCrypto, byte[] inData);
	}
}
