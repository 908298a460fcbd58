/*
 * Wraps a callback that takes a sender and a received WebSocket message so it can be stored as a
 * MethodPointer and fired later. A Callback is bound by its method name and the two parameter
 * types, and invoke packs the arguments into an array for invokeObjectFunc.
 */
package obnorix.HTTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBWSMsgReceivedEvent extends MethodPointer
{
	public TSBWSMsgReceivedEvent() { super(); }
	
	public TSBWSMsgReceivedEvent(Callback cb)
	{
		// the bound callback is built on a temporary pointer and copied into this one
		new MethodPointer(cb, "tsbwsMsgReceivedEventCallback", new Class[]{EventSender.class, TElWebSocketMessage.class}).method
				.fpcDeepCopy(method);
	}
	
	public TSBWSMsgReceivedEvent(Object obj, String meth, Class[] args) { super(obj, meth, args); }
	
	public TSBWSMsgReceivedEvent(ClassTypeDescriptor descr) { super(descr); }
	
	public interface Callback { void tsbwsMsgReceivedEventCallback(EventSender sender, TElWebSocketMessage message); }
	
	/**
	 * The array order, sender then message, matches the Class array given when the callback was
	 * bound.
	 */
	public final void invoke(EventSender sender, TElWebSocketMessage message) { invokeObjectFunc(new Object[]{sender, message}); }
}
