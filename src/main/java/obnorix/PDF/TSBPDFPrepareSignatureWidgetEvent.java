/*
 * Wraps a handler that receives a sender, a signature and a TSBBoolean Handled object, and returns
 * nothing. It can be bound from a method record, from an object with a method name and parameter
 * types, or from a Callback implementation.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPDFPrepareSignatureWidgetEvent extends VirtualClassMethodInvoker {

	public  TSBPDFPrepareSignatureWidgetEvent(MethodRecord m) {
		super(m);
	}
	public final void invoke(DestructibleObject sender, TElPDFSignature signature, TSBBoolean Handled) {
		// Handled is passed as the same object, so a value the handler sets on it is seen by the
		// caller after the call.
		invokeObjectFunc(new Object[] {sender, signature, Handled});
	}
    
	public  TSBPDFPrepareSignatureWidgetEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFPrepareSignatureWidgetEvent(final Callback callback) {
		super();
		// The lookup uses this exact name and the three parameter types in this order.
		new VirtualClassMethodInvoker(callback, "tsbpdfPrepareSignatureWidgetEventCallback", new Class[] {
			DestructibleObject.class,
			TElPDFSignature.class,
			TSBBoolean.class
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		void tsbpdfPrepareSignatureWidgetEventCallback(DestructibleObject sender, TElPDFSignature signature, TSBBoolean Handled);
	}
	public TSBPDFPrepareSignatureWidgetEvent() {}
} // TSBPDFPrepareSignatureWidgetEvent
