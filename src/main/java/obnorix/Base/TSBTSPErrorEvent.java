/*
 * Binds a handler that takes a sender, three ints (error code, sub-code and severity) and a
 * message string. invoke forwards all five in declared order.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSPErrorEvent extends VirtualClassMethodInvoker {
	public TSBTSPErrorEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtspErrorEventCallback(DestructibleObject sender, int errorCode, int errorSubCode, int severity, String errorMessage);
	}
	/**
	 * The three ints are boxed one by one. Their slot positions must line up with the three
	 * int.class entries in the Callback constructor.
	 */
	public final void invoke(DestructibleObject sender, int errorCode, int errorSubCode, int severity, String errorMessage) {
 		Object[] Buf0 = new Object[5];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) Integer.valueOf(errorCode);
			Buf0[2] = (Object) Integer.valueOf(errorSubCode);
			Buf0[3] = (Object) Integer.valueOf(severity);
			Buf0[4] = (Object) errorMessage;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTSPErrorEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTSPErrorEvent(Callback callback) {
		// The method is resolved by this name and five parameter types, then its record is
		// deep-copied into this instance.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtspErrorEventCallback", new  Class[] {DestructibleObject.class,int.class, int.class, int.class, String.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTSPErrorEvent() {
		super();
	}
}
