/*
 * Binds a handler with the same parameter shape as the listening-started event: a sender, an
 * interface name and an int port. invoke forwards them through the stored record.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTCPServerListeningStoppedEvent extends VirtualClassMethodInvoker {
	public TSBTCPServerListeningStoppedEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtcpServerListeningStoppedEventCallback(DestructibleObject sender, String ifaceName, int port);
	}
	/**
	 * Slot order is sender, name, port, the same order as the Class array in the Callback
	 * constructor.
	 */
	public final void invoke(DestructibleObject sender, String ifaceName, int port) {
 		Object[] Buf0 = new Object[3];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) ifaceName;
			Buf0[2] = (Object) Integer.valueOf(port);
 			 invokeObjectFunc(Buf0);
	}
	public TSBTCPServerListeningStoppedEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTCPServerListeningStoppedEvent(Callback callback) {
		// The method is found by this literal name and these three types. The resulting record is
		// deep-copied into this instance.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtcpServerListeningStoppedEventCallback", new  Class[] {DestructibleObject.class,String.class, int.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTCPServerListeningStoppedEvent() {
		super();
	}
}
