/*
 * Wraps a handler that takes a sender and an int progress type and returns a boolean. It can be
 * bound from a method record, from an object with a method name and parameter types, or from a
 * Callback.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFProgressEvent extends VirtualClassMethodInvoker {

	public  TSBPDFProgressEvent(MethodRecord m) {
		super(m);
	}
	public final boolean invoke(DestructibleObject sender, int ProgressType) {
		// ProgressType is autoboxed for the call. A null result would throw NullPointerException
		// when it is unboxed to boolean.
		return (Boolean)invokeObjectFunc(new Object[] {sender, ProgressType});
	}
    
	public  TSBPDFProgressEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFProgressEvent(final Callback callback) {
		super();
		// Integer.TYPE matches the primitive int parameter of the callback method.
		new VirtualClassMethodInvoker(callback, "tsbpdfProgressEventCallback", new Class[] {
			DestructibleObject.class,
			Integer.TYPE
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		boolean tsbpdfProgressEventCallback(DestructibleObject sender, int ProgressType);
	}
	public TSBPDFProgressEvent() {}
} // TSBPDFProgressEvent
