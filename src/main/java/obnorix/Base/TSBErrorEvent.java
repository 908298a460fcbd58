/*
 * Wraps a method that receives a sender, an int error code and two boolean flags, and fires it
 * through invoke, which passes the four arguments in declared order as an Object array to the
 * inherited invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBErrorEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbErrorEventCallback (DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remoted); }

	public TSBErrorEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remoted)
	{
		// ErrorCode is boxed to Integer, and Fatal and Remoted to Boolean, while the binding list
		// names the primitive int and boolean classes.
		invokeObjectFunc(new Object[] { Sender, ErrorCode, Fatal, Remoted });
	}

	public TSBErrorEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBErrorEvent(TSBErrorEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbErrorEventCallback", new Class[] { DestructibleObject.class, int.class, boolean.class, boolean.class }).method.fpcDeepCopy(method);
	}

	public TSBErrorEvent()
	{
		super();
	}
}
