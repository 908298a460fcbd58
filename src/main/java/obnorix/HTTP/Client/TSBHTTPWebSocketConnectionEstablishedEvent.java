/*
 * Event invoker that passes a sender and the TElWebSocketClient to a bound method in one Object
 * array. It binds through a MethodRecord, an object with a method name and parameter types, or a
 * Callback implementation whose single method is found by this name and these parameter classes.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBHTTPWebSocketConnectionEstablishedEvent extends VirtualClassMethodInvoker {
	public TSBHTTPWebSocketConnectionEstablishedEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, TElWebSocketClient client) {
		invokeObjectFunc(new Object[] {sender, client});
	}

	public TSBHTTPWebSocketConnectionEstablishedEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPWebSocketConnectionEstablishedEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbhttpWebSocketConnectionEstablishedEventCallback",
				new Class[] {DestructibleObject.class, TElWebSocketClient.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPWebSocketConnectionEstablishedEvent() {
	}

	public interface Callback {
		void tsbhttpWebSocketConnectionEstablishedEventCallback(DestructibleObject Sender, TElWebSocketClient Client);
	}
}
