/*
 * Wraps a handler that takes a sender and a signature and returns nothing, so the handler can be
 * stored and called later through the inherited invoker. It can be bound from a method record,
 * from an object with a method name and parameter types, or from a Callback implementation.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFBeforeSignDocumentEvent extends VirtualClassMethodInvoker {

	public  TSBPDFBeforeSignDocumentEvent(MethodRecord m) {
		super(m);
	}
	public final void invoke(DestructibleObject sender, TElPDFSignature signature) {
		invokeObjectFunc(new Object[] {sender, signature});
	}
    
	public  TSBPDFBeforeSignDocumentEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFBeforeSignDocumentEvent(final Callback callback) {
		super();
		// A temporary invoker finds the callback's method by this exact name and parameter list.
		// Its method record is then deep-copied into this instance's method.
		new VirtualClassMethodInvoker(callback, "tsbpdfBeforeSignDocumentEventCallback", new Class[] {
			DestructibleObject.class,
			TElPDFSignature.class
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		void tsbpdfBeforeSignDocumentEventCallback(DestructibleObject sender, TElPDFSignature signature);
	}
	public TSBPDFBeforeSignDocumentEvent() {}
} // TSBPDFBeforeSignDocumentEvent
