/*
 * Invoker for a bound method that takes no arguments and returns nothing; invoke calls it with an
 * empty argument array. It binds through a MethodRecord, an object with a method name and types,
 * or a Callback found by name.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

public final class TSecureClientMethod extends VirtualClassMethodInvoker {
	public TSecureClientMethod(MethodRecord record) {
		super(record);
	}

	public TSecureClientMethod(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSecureClientMethod(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tSecureClientMethodCallback", new Class[0]).method.fpcDeepCopy(method);
	}

	public TSecureClientMethod() {
	}

	public final void invoke() {
		invokeObjectFunc(new Object[0]);
	}

	public interface Callback {
		void tSecureClientMethodCallback();
	}
}
