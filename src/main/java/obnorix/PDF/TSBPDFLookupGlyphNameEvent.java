/*
 * Wraps a handler that maps a sender and an int character code to a String. It can be bound from a
 * method record, from an object with a method name and parameter types, or from a Callback.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFLookupGlyphNameEvent extends VirtualClassMethodInvoker {

	public  TSBPDFLookupGlyphNameEvent(MethodRecord m) {
		super(m);
	}
	public final String invoke(DestructibleObject sender, int ch) {
		// ch is autoboxed to Integer for the call. A null result passes through as null.
		return (String)invokeObjectFunc(new Object[] {sender, ch});
	}
    
	public  TSBPDFLookupGlyphNameEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFLookupGlyphNameEvent(final Callback callback) {
		super();
		// Integer.TYPE stands for the primitive int parameter, not Integer.
		new VirtualClassMethodInvoker(callback, "tsbpdfLookupGlyphNameEventCallback", new Class[] {
			DestructibleObject.class,
			Integer.TYPE
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		String tsbpdfLookupGlyphNameEventCallback(DestructibleObject sender, int ch);
	}
	public TSBPDFLookupGlyphNameEvent() {}
} // TSBPDFLookupGlyphNameEvent
