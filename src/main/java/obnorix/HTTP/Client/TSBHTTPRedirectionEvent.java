/*
 * Event invoker that passes a sender, a new URL, a TSBString and a TSBBoolean to a bound method.
 * data and accept are passed as objects rather than plain values, so the handler receives the same
 * instances the caller holds. It binds through a MethodRecord, an object with a method name and
 * types, or a Callback found by name.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBHTTPRedirectionEvent extends VirtualClassMethodInvoker {
	public TSBHTTPRedirectionEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, String newURL, TSBString data, TSBBoolean accept) {
		invokeObjectFunc(new Object[] {sender, newURL, data, accept});
	}

	public TSBHTTPRedirectionEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPRedirectionEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbhttpRedirectionEventCallback",
				new Class[] {DestructibleObject.class, String.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPRedirectionEvent() {
	}

	public interface Callback {
		void tsbhttpRedirectionEventCallback(DestructibleObject Sender, String NewURL, TSBString Data, TSBBoolean Accept);
	}
}
