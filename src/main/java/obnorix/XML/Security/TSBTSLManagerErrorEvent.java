/*
 * Wraps a callback taking a sender, an integer error code and a message so that it can be stored
 * and raised as an error event through VirtualClassMethodInvoker.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSLManagerErrorEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbtslManagerErrorEventCallback(DestructibleObject Sender, int ErrorCode, String ErrorMessage);
	}

	public TSBTSLManagerErrorEvent(Callback callback)
	{
	      // Builds a temporary invoker bound to tsbtslManagerErrorEventCallback, with int as the
	      // second parameter type, then copies its method record into this event's own.
	      this();
	      new VirtualClassMethodInvoker(callback, "tsbtslManagerErrorEventCallback",
	            new Class[] {DestructibleObject.class, int.class, String.class}).method.fpcDeepCopy(method);
	}

	public TSBTSLManagerErrorEvent(MethodRecord anMethod)
	{
		super(anMethod);
	}

	public TSBTSLManagerErrorEvent(Object anObject, String anMethodName, Class[] anArgumentTypes)
	{
		super(anObject, anMethodName, anArgumentTypes);
	}

	public TSBTSLManagerErrorEvent()
	{
	}

	public final void invoke(DestructibleObject Sender, int ErrorCode, String ErrorMessage)
	{
		// ErrorCode is boxed to an Integer to fit the argument array.
		invokeObjectFunc(new Object[] { Sender, ErrorCode, ErrorMessage });
	}
}
