/*
 * Wraps a handler that receives a sender and a TElPDFCreateTemporaryStreamEventParams object. It
 * can be bound from a method record, from an object with a method name and parameter types, or
 * from a Callback implementation.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFCreateTemporaryStreamEvent extends VirtualClassMethodInvoker {

	public  TSBPDFCreateTemporaryStreamEvent(MethodRecord m) {
		super(m);
	}
	/**
	 * Any value the bound method returns is discarded, so the handler can act only through side
	 * effects such as changes to params.
	 */
	public final void invoke(DestructibleObject sender, TElPDFCreateTemporaryStreamEventParams params) {
		invokeObjectFunc(new Object[] {sender, params});
	}
    
	public  TSBPDFCreateTemporaryStreamEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFCreateTemporaryStreamEvent(final Callback callback) {
		super();
		// The callback method is found by this name and parameter list, and its record is
		// deep-copied into this instance's method.
		new VirtualClassMethodInvoker(callback, "tsbpdfCreateTemporaryStreamEventCallback", new Class[] {
			DestructibleObject.class,
			TElPDFCreateTemporaryStreamEventParams.class
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		void tsbpdfCreateTemporaryStreamEventCallback(DestructibleObject sender, TElPDFCreateTemporaryStreamEventParams params);
	}
	public TSBPDFCreateTemporaryStreamEvent() {}
} // TSBPDFCreateTemporaryStreamEvent
