/*
 * Event invoker fired with a sender, a TElWebSocketClient and a TElHTTPSClient; invoke packs the
 * three, in that order, into one Object array for the bound method. It can be bound from a
 * MethodRecord, from an object with a method name and parameter types, or from a Callback.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBHTTPBeforeWebSocketClientUsedEvent extends VirtualClassMethodInvoker {
	public TSBHTTPBeforeWebSocketClientUsedEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, TElWebSocketClient wsClient, TElHTTPSClient client) {
		invokeObjectFunc(new Object[] {sender, wsClient, client});
	}

	public TSBHTTPBeforeWebSocketClientUsedEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPBeforeWebSocketClientUsedEvent(Callback callback) {
		// The Callback's method is found by this name and these exact parameter classes, then its
		// record is copied into this invoker's method field.
		new VirtualClassMethodInvoker(callback, "tsbhttpBeforeWebSocketClientUsedEventCallback",
				new Class[] {DestructibleObject.class, TElWebSocketClient.class, TElHTTPSClient.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPBeforeWebSocketClientUsedEvent() {
	}

	public interface Callback {
		/**
		 * This is the only callback in this package that declares ClassNotFoundException.
		 */
		void tsbhttpBeforeWebSocketClientUsedEventCallback(DestructibleObject Sender, TElWebSocketClient WSClient, 
		   TElHTTPSClient Client) throws ClassNotFoundException;
	}
}
