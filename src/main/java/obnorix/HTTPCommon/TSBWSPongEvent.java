/*
 * Wraps a callback that takes only the sender as a MethodPointer, so it can be stored and fired
 * later. The Callback constructor binds by method name and one parameter type.
 */
package obnorix.HTTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBWSPongEvent extends MethodPointer
{
	public TSBWSPongEvent() { super(); }
	
	public TSBWSPongEvent(Callback cb)
	{
		// the bound callback is built on a temporary pointer and copied into this one
		new MethodPointer(cb, "tsbwsPongEventCallback", new Class[]{EventSender.class}).method.fpcDeepCopy(method);
	}
	
	public TSBWSPongEvent(Object obj, String meth, Class[] args) { super(obj, meth, args); }
	
	public TSBWSPongEvent(ClassTypeDescriptor descr) { super(descr); }
	
	public interface Callback { void tsbwsPongEventCallback(EventSender sender); }
	
	/**
	 * The single sender is wrapped in a one-element array, matching the one-entry Class array used
	 * when binding.
	 */
	public final void invoke(EventSender sender) { invokeObjectFunc(new Object[]{sender}); }
}
