/*
 * Binds a handler that takes a sender, an int code, a description string and a TSBBoolean named
 * cont. invoke calls it through the stored method record.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTarArchiveErrorEvent extends VirtualClassMethodInvoker {
	public TSBTarArchiveErrorEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbTarArchiveErrorEventCallback(DestructibleObject sender, int code, String description, TSBBoolean cont);
	}
	/**
	 * The code is boxed with Integer.valueOf, while the TSBBoolean is passed as the same object
	 * reference.
	 */
	public final void invoke(DestructibleObject sender, int code, String description, TSBBoolean cont) {
 		Object[] Buf0 = new Object[4];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) Integer.valueOf(code);
			Buf0[2] = (Object) description;
			Buf0[3] = (Object) cont;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTarArchiveErrorEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTarArchiveErrorEvent(Callback callback) {
		// The types here must keep the same order as the Callback interface method and as the
		// slots filled in invoke.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbTarArchiveErrorEventCallback", new  Class[] {DestructibleObject.class,int.class, String.class, TSBBoolean.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTarArchiveErrorEvent() {
		super();
	}
}
