/*
 * Event invoker that passes a sender, a byte buffer, a maximum count and a TSBInteger to a bound
 * method. It binds through a MethodRecord, an object with a method name and parameter types, or a
 * Callback found by name.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBHTTPDynamicDataNeededEvent extends VirtualClassMethodInvoker {
	public TSBHTTPDynamicDataNeededEvent(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, byte[] buffer, int maxCount, TSBInteger count) {
		// maxCount is boxed to Integer for the Object array; buffer and count reach the handler as
		// the caller's own instances.
		invokeObjectFunc(new Object[] {sender, buffer, maxCount, count});
	}

	public TSBHTTPDynamicDataNeededEvent(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPDynamicDataNeededEvent(Callback callback) {
		try {
			// The name "[B" resolves to the byte[] class, which the lookup needs as the second
			// parameter type.
			Class byteArrayClass = Class.forName("[B");
			new VirtualClassMethodInvoker(callback, "tsbhttpDynamicDataNeededEventCallback",
					new Class[] {DestructibleObject.class, byteArrayClass, int.class, TSBInteger.class}).method.fpcDeepCopy(method);
		} catch (Throwable undeclared$) {
			// Class.forName declares a checked exception; rethrow$ throws it unwrapped without
			// requiring a throws clause on this constructor.
			throw rethrow$(undeclared$);
		}
	}

	public TSBHTTPDynamicDataNeededEvent() {
	}

	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The generic cast to T lets a checked exception pass as unchecked; the RuntimeException
		// return type only lets callers write throw before the call.
		throw (T) thrown;
	}

	public interface Callback {
		void tsbhttpDynamicDataNeededEventCallback(DestructibleObject Sender, byte[] Buffer, int MaxCount, TSBInteger Count);
	}
}
