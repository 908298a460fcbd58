/*
 * Binds a handler that takes two DestructibleObject arguments, a sender and a request, and calls
 * it through invoke.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSPBeforeSignEvent extends VirtualClassMethodInvoker {
	public TSBTSPBeforeSignEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtspBeforeSignEventCallback(DestructibleObject sender, DestructibleObject request);
	}
	/**
	 * Both slots are typed DestructibleObject, so swapping the arguments compiles but hands the
	 * handler the wrong objects.
	 */
	public final void invoke(DestructibleObject sender, DestructibleObject request) {
 		Object[] Buf0 = new Object[2];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) request;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTSPBeforeSignEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTSPBeforeSignEvent(Callback callback) {
		// The lookup gets two DestructibleObject.class entries to match the two-parameter
		// interface method.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtspBeforeSignEventCallback", new  Class[] {DestructibleObject.class,DestructibleObject.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTSPBeforeSignEvent() {
		super();
	}
}
