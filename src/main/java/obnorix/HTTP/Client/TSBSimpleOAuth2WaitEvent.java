/*
 * Event invoker that passes a sender, an int timeout and a TSBBoolean to a bound method. timeout
 * is boxed to Integer, while waitInProgress reaches the handler as the caller's own instance. It
 * binds through a MethodRecord, an object with a method name and types, or a Callback found by
 * name.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleOAuth2WaitEvent extends VirtualClassMethodInvoker {
	public TSBSimpleOAuth2WaitEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, int timeout, TSBBoolean waitInProgress) {
		invokeObjectFunc(new Object[] {sender, timeout, waitInProgress});
	}

	public TSBSimpleOAuth2WaitEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBSimpleOAuth2WaitEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbSimpleOAuth2WaitEventCallback",
				new Class[] {DestructibleObject.class, int.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBSimpleOAuth2WaitEvent() {
	}

	public interface Callback {
		void tsbSimpleOAuth2WaitEventCallback(DestructibleObject Sender, int Timeout, TSBBoolean WaitInProgress);
	}
}
