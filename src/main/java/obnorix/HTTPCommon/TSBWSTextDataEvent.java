/*
 * Wraps a callback that receives a sender, a piece of text and a fin flag as a MethodPointer. A
 * Callback is bound by method name and the three parameter types, and invoke forwards its
 * arguments through invokeObjectFunc.
 */
package obnorix.HTTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBWSTextDataEvent extends MethodPointer
{
	public TSBWSTextDataEvent() { super(); }
	
	public TSBWSTextDataEvent(Callback cb)
	{
		// the bound callback is built on a temporary pointer and copied into this one
		new MethodPointer(cb, "tsbwsTextDataEventCallback", new Class[]{EventSender.class, String.class, boolean.class}).method
				.fpcDeepCopy(method);
	}
	
	public TSBWSTextDataEvent(Object obj, String meth, Class[] args) { super(obj, meth, args); }
	
	public TSBWSTextDataEvent(ClassTypeDescriptor descr) { super(descr); }
	
	public interface Callback { void tsbwsTextDataEventCallback(EventSender sender, String text, boolean fin); }
	
	/**
	 * The fin flag is autoboxed to Boolean to fit the Object array, while the binding declares it
	 * as the primitive boolean.class.
	 */
	public final void invoke(EventSender sender, String text, boolean fin) { invokeObjectFunc(new Object[]{sender, text, fin}); }
}
