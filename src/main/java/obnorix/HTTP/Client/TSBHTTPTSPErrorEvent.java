/*
 * Event invoker that passes a sender and an int error code to a bound method, with the code boxed
 * to Integer in the Object array. It binds through a MethodRecord, an object with a method name
 * and parameter types, or a Callback whose method is looked up by this exact name and signature.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBHTTPTSPErrorEvent extends VirtualClassMethodInvoker {
	public TSBHTTPTSPErrorEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, int errorCode) {
		invokeObjectFunc(new Object[] {sender, errorCode});
	}

	public TSBHTTPTSPErrorEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPTSPErrorEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbhttptspErrorEventCallback",
				new Class[] {DestructibleObject.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPTSPErrorEvent() {
	}

	public interface Callback {
		void tsbhttptspErrorEventCallback(DestructibleObject Sender, int ErrorCode);
	}
}
