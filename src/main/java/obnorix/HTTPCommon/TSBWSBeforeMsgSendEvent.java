/*
 * Event pointer for handlers called with a sender and a WebSocket message before sending; it can
 * be built from a target and method name, a class descriptor, or a Callback.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBWSBeforeMsgSendEvent extends MethodPointer
{
    public TSBWSBeforeMsgSendEvent()
	{
		super();
	}

    public TSBWSBeforeMsgSendEvent(Object a, String s, Class[] p)
	{
		super(a, s, p);
	}
	
	public TSBWSBeforeMsgSendEvent(ClassTypeDescriptor cl)
	{
		super(cl);
	}
	
	public interface Callback
	{
		public void tsbwsBeforeMsgSendEventCallback(EventSender Sender, TElWebSocketMessage Msg);
	}	

	public TSBWSBeforeMsgSendEvent(Callback ob)
	{
		// The method is looked up by name and parameter types and copied into this object's method
		// field.
		new MethodPointer(ob, "tsbwsBeforeMsgSendEventCallback", new Class[] {EventSender.class, TElWebSocketMessage.class}).method
				.fpcDeepCopy(method);
	}	
	
	public final void invoke(EventSender Sender, TElWebSocketMessage Msg)
	{
	    invokeObjectFunc(new Object[]{Sender, Msg});
	}

}
