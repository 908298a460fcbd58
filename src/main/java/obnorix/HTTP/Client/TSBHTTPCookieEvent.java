/*
 * Event invoker that hands a sender and a cookie string to a bound method; invoke passes both in
 * one Object array. It binds through a MethodRecord, an object with a method name and parameter
 * types, or a Callback whose method is looked up by name.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBHTTPCookieEvent extends VirtualClassMethodInvoker {
	public TSBHTTPCookieEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, String cookie) {
		invokeObjectFunc(new Object[] {sender, cookie});
	}

	public TSBHTTPCookieEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPCookieEvent(Callback callback) {
		// The name and classes must stay in step with the Callback method below, since the lookup
		// relies on them.
		new VirtualClassMethodInvoker(callback, "tsbhttpCookieEventCallback",
				new Class[] {DestructibleObject.class, String.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPCookieEvent() {
	}

	public interface Callback {
		void tsbhttpCookieEventCallback(DestructibleObject Sender, String Cookie);
	}
}
