/*
 * Wraps a bound method that receives data for the server: a sender, an index and a byte buffer.
 * Unlike the constructors that declare ClassNotFoundException, the Callback constructor here
 * rethrows every failure unchecked.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSimpleSSLServerDataEvent extends VirtualClassMethodInvoker {
	public TSBSimpleSSLServerDataEvent(MethodRecord method) {
		super(method);}

	public final void invoke(DestructibleObject sender, long idx, byte[] buffer) {
		// idx is autoboxed to a Long inside the Object array.
		invokeObjectFunc(new Object[] {sender, idx, buffer});
	}

	public TSBSimpleSSLServerDataEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	public TSBSimpleSSLServerDataEvent(Callback calee) {
		// Any Throwable from the lookup, including ClassNotFoundException, is caught and rethrown
		// unchecked, so callers need no throws clause.
		try {
			// bind the callback through a temporary invoker and take over its method record
			new VirtualClassMethodInvoker(calee, "tsbSimpleSSLServerDataEventCallback",
				new Class[] {DestructibleObject.class, Long.TYPE, Class.forName("[B")}).method.fpcDeepCopy(method);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public TSBSimpleSSLServerDataEvent() {
	}

	// rethrows the original exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

	public static interface Callback {
		void tsbSimpleSSLServerDataEventCallback(DestructibleObject sender, long idx, byte[] buffer);
	}
}
