/*
 * Typed event reporting a connection close with a sender, a clean-close flag and an integer code.
 * All three are handed to invokeObjectFunc in one Object array, with the flag and code boxed. The
 * Callback constructor binds by method name and by the types boolean and int, so the
 * implementation must use those primitive parameter types.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWSCloseConnectionEvent extends VirtualClassMethodInvoker
{
	public interface Callback {public void tsbwsCloseConnectionEventCallback(DestructibleObject sender, boolean wasClean, int code);}
	public TSBWSCloseConnectionEvent(MethodRecord MethodRecordRef)
	{
		super(MethodRecordRef);
	}


	public void invoke(DestructibleObject sender, boolean wasClean, int code)
	{
		super.invokeObjectFunc(new Object[] {sender, wasClean, code});
	}


	public TSBWSCloseConnectionEvent(Object callBackObj, String implCallbackName, Class[] paramClasses) {super(callBackObj, implCallbackName, paramClasses);}

	public TSBWSCloseConnectionEvent(Callback CallbackObj)
	{
		// bind the callback in a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(CallbackObj,"tsbwsCloseConnectionEventCallback",new Class[] {DestructibleObject.class, boolean.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSBWSCloseConnectionEvent() {}
}
