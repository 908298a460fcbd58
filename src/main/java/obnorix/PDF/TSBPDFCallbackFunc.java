/*
 * Wraps a boolean test over a single TElPDFObject, called through the inherited invoker. It can be
 * bound from a method record, from an object with a method name and parameter types, or from a
 * Callback.
 */
package obnorix.PDF;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFCallbackFunc extends VirtualClassMethodInvoker {
    
	public  TSBPDFCallbackFunc(MethodRecord m) {
		super(m);
	}
	public  TSBPDFCallbackFunc(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFCallbackFunc(final Callback callback) {
		super();
		new VirtualClassMethodInvoker(callback, "tsbpdfCallbackFuncCallback", new Class[] {
			obnorix.PDF.TElPDFObject.class
		}).method.fpcDeepCopy(method);
	}
	public TSBPDFCallbackFunc() {}
	public final boolean invoke(obnorix.PDF.TElPDFObject Data) {
		// The returned object is unboxed to boolean, so the bound method must return a non-null
		// Boolean.
		return (Boolean)invokeObjectFunc(new Object[] {Data});
	}
	public static interface Callback {
		boolean tsbpdfCallbackFuncCallback(obnorix.PDF.TElPDFObject Data);
	}
} // TSBPDFCallbackFunc
