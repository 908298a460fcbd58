/*
 * Binds a handler that takes a sender, an address string, an int port and a TSBBoolean. invoke
 * calls it through whichever method record a constructor set up.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSocksConnectEvent extends VirtualClassMethodInvoker {
	public TSBSocksConnectEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbSocksConnectEventCallback(DestructibleObject sender, String address, int port, TSBBoolean accept);
	}
	public final void invoke(DestructibleObject sender, String address, int port, TSBBoolean accept) {
 		Object[] Buf0 = new Object[4];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) address;
			// The port is boxed because the argument array holds objects; the Callback constructor
			// declares int.class for this slot.
			Buf0[2] = (Object) Integer.valueOf(port);
			Buf0[3] = (Object) accept;
 			 invokeObjectFunc(Buf0);
	}
	public TSBSocksConnectEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBSocksConnectEvent(Callback callback) {
		// The name string has to stay equal to the interface method's name, because the lookup
		// goes by this literal and not by the interface itself.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbSocksConnectEventCallback", new  Class[] {DestructibleObject.class,String.class, int.class, TSBBoolean.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBSocksConnectEvent() {
		super();
	}
}
