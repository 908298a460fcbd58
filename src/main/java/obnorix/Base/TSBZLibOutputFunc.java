/*
 * Binds a handler that takes a byte buffer, an int size and a DestructibleObject, and returns a
 * boolean. invoke passes that result back to the caller.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBZLibOutputFunc extends VirtualClassMethodInvoker {
	public TSBZLibOutputFunc(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public boolean tsbzLibOutputFuncCallback(byte[] buffer, int size, DestructibleObject zstream);
	}
	public final boolean invoke(byte[] buffer, int size, DestructibleObject zstream) {
 		Object[] Buf0 = new Object[3];
			Buf0[0] = (Object) buffer;
			Buf0[1] = (Object) Integer.valueOf(size);
			Buf0[2] = (Object) zstream;
 			// The Object result of invokeObjectFunc is cast to boolean, which unboxes it.
 			return (boolean) invokeObjectFunc(Buf0);
	}
	public TSBZLibOutputFunc(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBZLibOutputFunc(Callback callback) throws ClassNotFoundException {
		// "[B" is the JVM name for byte[], so this lookup is why the constructor declares
		// ClassNotFoundException.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbzLibOutputFuncCallback", new  Class[] {Class.forName("[B"),int.class, DestructibleObject.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBZLibOutputFunc() {
		super();
	}
}
