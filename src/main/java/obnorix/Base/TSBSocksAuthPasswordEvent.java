/*
 * Binds a handler that takes a sender, two strings and a TSBBoolean, and fires it through invoke.
 * The Callback constructor resolves the handler by method name and exact parameter types, and
 * invoke supplies arguments in that same order.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSocksAuthPasswordEvent extends VirtualClassMethodInvoker {
	public TSBSocksAuthPasswordEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbSocksAuthPasswordEventCallback(DestructibleObject sender, String userName, String password, TSBBoolean invalidCredentials);
	}
	/**
	 * Slots are filled in the order of the Class array in the Callback constructor, so reordering
	 * either side breaks the match.
	 */
	public final void invoke(DestructibleObject sender, String userName, String password, TSBBoolean invalidCredentials) {
 		Object[] Buf0 = new Object[4];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) userName;
			Buf0[2] = (Object) password;
			Buf0[3] = (Object) invalidCredentials;
 			 invokeObjectFunc(Buf0);
	}
	public TSBSocksAuthPasswordEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBSocksAuthPasswordEvent(Callback callback) {
		// The temporary invoker exists only to build a method record, which is then deep-copied
		// into this instance's own record.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbSocksAuthPasswordEventCallback", new  Class[] {DestructibleObject.class,String.class, String.class, TSBBoolean.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBSocksAuthPasswordEvent() {
		super();
	}
}
