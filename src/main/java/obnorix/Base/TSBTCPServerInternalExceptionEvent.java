/*
 * Binds a handler that takes a sender and an Exception, and calls it through invoke with a
 * two-element argument array.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTCPServerInternalExceptionEvent extends VirtualClassMethodInvoker {
	public TSBTCPServerInternalExceptionEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtcpServerInternalExceptionEventCallback(DestructibleObject sender, Exception e);
	}
	/**
	 * Any Exception subclass may be passed, since the slot is typed as Exception.
	 */
	public final void invoke(DestructibleObject sender, Exception e) {
 		Object[] Buf0 = new Object[2];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) e;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTCPServerInternalExceptionEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTCPServerInternalExceptionEvent(Callback callback) {
		// The interface method must declare its second parameter as exactly Exception, because
		// that is the type this lookup is given.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtcpServerInternalExceptionEventCallback", new  Class[] {DestructibleObject.class,Exception.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTCPServerInternalExceptionEvent() {
		super();
	}
}
