/*
 * Binds a handler that takes a sender, a TElTarFileHeader and a file name string. invoke fires it
 * with a three-element argument array.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTarFileHeaderLoadedEvent extends VirtualClassMethodInvoker {
	public TSBTarFileHeaderLoadedEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbTarFileHeaderLoadedEventCallback(DestructibleObject sender, TElTarFileHeader fileHeader, String fileName);
	}
	/**
	 * Slot order is sender, header, name, matching the parameter types the Callback constructor
	 * looks up.
	 */
	public final void invoke(DestructibleObject sender, TElTarFileHeader fileHeader, String fileName) {
 		Object[] Buf0 = new Object[3];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) fileHeader;
			Buf0[2] = (Object) fileName;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTarFileHeaderLoadedEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTarFileHeaderLoadedEvent(Callback callback) {
		// The lookup requires the second parameter to be exactly TElTarFileHeader. The record is
		// deep-copied into this instance.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbTarFileHeaderLoadedEventCallback", new  Class[] {DestructibleObject.class,TElTarFileHeader.class, String.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTarFileHeaderLoadedEvent() {
		super();
	}
}
