/*
 * Typed event carrying a sender and the TElWebSocketMessage about to be sent; invoke hands both to
 * invokeObjectFunc as an Object array. A Callback is bound by looking up
 * tsbwsBeforeMsgSendEventCallback with the matching parameter types, so renaming that interface
 * method breaks the binding at run time.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWSBeforeMsgSendEvent extends VirtualClassMethodInvoker
{
	public interface Callback {public void tsbwsBeforeMsgSendEventCallback(DestructibleObject sender, TElWebSocketMessage message);}
	public TSBWSBeforeMsgSendEvent(MethodRecord MethodRecordRef)
	{
		super(MethodRecordRef);
	}

	public void invoke(DestructibleObject sender, TElWebSocketMessage message)
	{
		super.invokeObjectFunc(new Object[] {sender, message});
	}

	public TSBWSBeforeMsgSendEvent(Object callBackObj, String implCallbackName, Class[] paramClasses) {super(callBackObj, implCallbackName, paramClasses);}

	public TSBWSBeforeMsgSendEvent(Callback CallbackObj)
	{
		// bind the callback in a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(CallbackObj,"tsbwsBeforeMsgSendEventCallback",new Class[] {DestructibleObject.class, TElWebSocketMessage.class}).method.fpcDeepCopy(method);
	}
	public TSBWSBeforeMsgSendEvent() {}
}
