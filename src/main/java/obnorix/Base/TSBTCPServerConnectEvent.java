/*
 * Binds a handler that takes a sender, a long connection id and a TElSocket. invoke forwards them
 * as a three-element Object array through the stored method record.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTCPServerConnectEvent extends VirtualClassMethodInvoker {
	public TSBTCPServerConnectEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtcpServerConnectEventCallback(DestructibleObject sender, long connectionId, TElSocket socket);
	}
	public final void invoke(DestructibleObject sender, long connectionId, TElSocket socket) {
 		Object[] Buf0 = new Object[3];
			Buf0[0] = (Object) sender;
			// The id is boxed with Long.valueOf, and the Callback constructor declares long.class,
			// so the full 64-bit value is passed on.
			Buf0[1] = (Object) Long.valueOf(connectionId);
			Buf0[2] = (Object) socket;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTCPServerConnectEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTCPServerConnectEvent(Callback callback) {
		// The lookup goes by this literal name, so renaming the interface method requires changing
		// the string too.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtcpServerConnectEventCallback", new  Class[] {DestructibleObject.class,long.class, TElSocket.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTCPServerConnectEvent() {
		super();
	}
}
