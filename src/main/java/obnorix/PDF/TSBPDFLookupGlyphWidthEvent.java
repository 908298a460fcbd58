/*
 * Wraps a handler that receives a sender, an int character code and a TSBInteger width object, and
 * returns nothing. It can be bound from a method record, from an object with a method name and
 * parameter types, or from a Callback.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBPDFLookupGlyphWidthEvent extends VirtualClassMethodInvoker {

	public  TSBPDFLookupGlyphWidthEvent(MethodRecord m) {
		super(m);
	}
	public final void invoke(DestructibleObject sender, int ch, TSBInteger Width) {
		// The Width object itself is passed, so any change the handler makes to it is visible to
		// the caller.
		invokeObjectFunc(new Object[] {sender, ch, Width});
	}
    
	public  TSBPDFLookupGlyphWidthEvent(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}
	public TSBPDFLookupGlyphWidthEvent(final Callback callback) {
		super();
		// The primitive int is matched by Integer.TYPE, and the holder by TSBInteger.class.
		new VirtualClassMethodInvoker(callback, "tsbpdfLookupGlyphWidthEventCallback", new Class[] {
			DestructibleObject.class,
			Integer.TYPE,
			TSBInteger.class
		}).method.fpcDeepCopy(method);
	}
	public static interface Callback {
		void tsbpdfLookupGlyphWidthEventCallback(DestructibleObject sender, int ch, TSBInteger Width);
	}
	public TSBPDFLookupGlyphWidthEvent() {}
} // TSBPDFLookupGlyphWidthEvent
