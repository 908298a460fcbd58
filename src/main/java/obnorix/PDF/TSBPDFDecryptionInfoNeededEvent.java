/*
 * Wraps a handler that takes only a sender and returns nothing, called through the inherited
 * invoker. It can be bound from a method record, from an object with a method name and parameter
 * types, or from a Callback.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFDecryptionInfoNeededEvent extends VirtualClassMethodInvoker {

	public  TSBPDFDecryptionInfoNeededEvent(MethodRecord m) {
		super(m);
	}
	public final void invoke(DestructibleObject sender) {
		invokeObjectFunc(new Object[] {sender});
	}
    
	public  TSBPDFDecryptionInfoNeededEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFDecryptionInfoNeededEvent(final Callback callback) {
		super();
		// The single-entry type list must match the interface method exactly, or the lookup by
		// name fails to bind it.
		new VirtualClassMethodInvoker(callback, "tsbpdfDecryptionInfoNeededEventCallback", new Class[] {
			DestructibleObject.class
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		void tsbpdfDecryptionInfoNeededEventCallback(DestructibleObject sender);
	}
	public TSBPDFDecryptionInfoNeededEvent() {}
} // TSBPDFDecryptionInfoNeededEvent
