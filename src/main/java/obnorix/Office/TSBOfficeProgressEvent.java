/*
 * Event wrapper for a handler that takes a sender and an int progress value and answers with a
 * boolean. It binds through a Callback, a holder with a method name and types, or a MethodRecord,
 * and invoke returns the handler's answer as a primitive.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOfficeProgressEvent extends VirtualClassMethodInvoker {

	public interface Callback {
		public boolean tsbOfficeProgressEventCallback(DestructibleObject sender, int progress);
	}

	public TSBOfficeProgressEvent(Object holder , String methodName , Class [] methodArgsTypes) {
		super(holder, methodName, methodArgsTypes);
	}

	public TSBOfficeProgressEvent(Callback callback) {
		// bind a temporary invoker to the callback and take over its method record
		new VirtualClassMethodInvoker(callback, "tsbOfficeProgressEventCallback", new Class[] {DestructibleObject.class, int.class}).method
				.fpcDeepCopy(method);
	}

	public TSBOfficeProgressEvent(MethodRecord method) {
		super(method);
	}

	public TSBOfficeProgressEvent() {
	}

	public final boolean invoke(DestructibleObject sender, int progress) {
		// The int is boxed for the argument array and the result is unboxed, so a null result
		// throws NullPointerException.
		return ((Boolean) invokeObjectFunc(new Object[] {sender, Integer.valueOf(progress)})).booleanValue();
	}

}
