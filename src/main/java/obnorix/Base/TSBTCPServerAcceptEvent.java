/*
 * Binds a handler that takes a sender, an accepted TElSocket and a TSBBoolean. invoke fires it
 * with these three arguments in the order the Callback constructor declares.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTCPServerAcceptEvent extends VirtualClassMethodInvoker {
	public TSBTCPServerAcceptEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbtcpServerAcceptEventCallback(DestructibleObject sender, TElSocket acceptedSocket, TSBBoolean allow);
	}
	public final void invoke(DestructibleObject sender, TElSocket acceptedSocket, TSBBoolean allow) {
 		Object[] Buf0 = new Object[3];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) acceptedSocket;
			Buf0[2] = (Object) allow;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTCPServerAcceptEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTCPServerAcceptEvent(Callback callback) {
		// The declared types must match the interface method exactly, TElSocket included. The
		// record is built on a temporary invoker and deep-copied into this one.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbtcpServerAcceptEventCallback", new  Class[] {DestructibleObject.class,TElSocket.class, TSBBoolean.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTCPServerAcceptEvent() {
		super();
	}
}
