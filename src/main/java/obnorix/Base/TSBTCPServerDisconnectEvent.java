/*
 * Binds a handler whose only argument is a connection object. invoke fires it with a one-element
 * array. The other constructors take the method record from a MethodRecord, or from an instance, a
 * method name and parameter types.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTCPServerDisconnectEvent extends VirtualClassMethodInvoker {
	public TSBTCPServerDisconnectEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtcpServerDisconnectEventCallback(DestructibleObject connection);
	}
	public final void invoke(DestructibleObject connection) {
 		Object[] Buf0 = new Object[1];
			Buf0[0] = (Object) connection;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTCPServerDisconnectEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTCPServerDisconnectEvent(Callback callback) {
		// A single DestructibleObject.class entry, so the interface method must take exactly one
		// parameter of that type.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtcpServerDisconnectEventCallback", new  Class[] {DestructibleObject.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTCPServerDisconnectEvent() {
		super();
	}
}
