/*
 * Wraps a handler that turns a sender and a string into a byte array. It can be bound from a
 * method record, from an object with a method name and parameter types, or from a Callback
 * implementation.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFConvertStringToAnsiEvent extends VirtualClassMethodInvoker {

	public  TSBPDFConvertStringToAnsiEvent(MethodRecord m) {
		super(m);
	}
	public final byte[] invoke(DestructibleObject sender, String input) {
		return (byte[])invokeObjectFunc(new Object[] {sender, input});
	}
    
	public  TSBPDFConvertStringToAnsiEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFConvertStringToAnsiEvent(final Callback callback) {
		super();
		// The lookup matches this exact name and the DestructibleObject and String parameter
		// types. Renaming the interface method would break the binding.
		new VirtualClassMethodInvoker(callback, "tsbpdfConvertStringToAnsiEventCallback", new Class[] {
			DestructibleObject.class,
			String.class
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		byte[] tsbpdfConvertStringToAnsiEventCallback(DestructibleObject sender, String input);
	}
	public TSBPDFConvertStringToAnsiEvent() {}
} // TSBPDFConvertStringToAnsiEvent
