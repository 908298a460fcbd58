/*
 * Event invoker that passes a sender and a URL string to a bound method in one Object array. It
 * binds through a MethodRecord, an object with a method name and parameter types, or a Callback
 * whose method is found by the name given in its constructor.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSimpleOAuth2LaunchBrowserEvent extends VirtualClassMethodInvoker {
	public TSBSimpleOAuth2LaunchBrowserEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, String url) {
		invokeObjectFunc(new Object[] {sender, url});
	}

	public TSBSimpleOAuth2LaunchBrowserEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBSimpleOAuth2LaunchBrowserEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbSimpleOAuth2LaunchBrowserEventCallback",
				new Class[] {DestructibleObject.class, String.class}).method.fpcDeepCopy(method);
	}

	public TSBSimpleOAuth2LaunchBrowserEvent() {
	}

	public interface Callback {
		void tsbSimpleOAuth2LaunchBrowserEventCallback(DestructibleObject Sender, String URL);
	}
}
