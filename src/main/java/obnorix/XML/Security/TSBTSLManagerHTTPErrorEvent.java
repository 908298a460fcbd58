/*
 * Wraps a callback taking a sender and an integer HTTP status code so that it can be stored and
 * raised as an HTTP-error event through VirtualClassMethodInvoker.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSLManagerHTTPErrorEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbtslManagerHTTPErrorEventCallback(DestructibleObject Sender, int HTTPStatusCode);
	}

	public TSBTSLManagerHTTPErrorEvent(Callback callback)
	{
	      // Builds a temporary invoker bound to tsbtslManagerHTTPErrorEventCallback, with int as
	      // the second parameter type, then copies its method record into this event's own.
	      this();
	      new VirtualClassMethodInvoker(callback, "tsbtslManagerHTTPErrorEventCallback",
	            new Class[] {DestructibleObject.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBTSLManagerHTTPErrorEvent(MethodRecord anMethod)
	{
		super(anMethod);
	}

	public TSBTSLManagerHTTPErrorEvent(Object anObject, String anMethodName, Class[] anArgumentTypes)
	{
		super(anObject, anMethodName, anArgumentTypes);
	}

	public TSBTSLManagerHTTPErrorEvent()
	{
	}

	public final void invoke(DestructibleObject Sender, int HTTPStatusCode)
	{
		// HTTPStatusCode is boxed to an Integer to fit the argument array.
		invokeObjectFunc(new Object[] { Sender, HTTPStatusCode });
	}
}
