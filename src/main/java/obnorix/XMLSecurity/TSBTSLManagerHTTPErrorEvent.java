/*
 * A method-pointer event that reports an HTTP status code to a bound handler; it is bound either
 * by object and method name or through the Callback interface.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBTSLManagerHTTPErrorEvent extends MethodPointer  
{
	public TSBTSLManagerHTTPErrorEvent()
	{
		super();
	}

	public TSBTSLManagerHTTPErrorEvent(Object _data, String _methodName, Class[] _parameterTypes)
	{
		super(_data, _methodName, _parameterTypes);
	}

	public TSBTSLManagerHTTPErrorEvent(ClassTypeDescriptor ACTD)
	{
		super(ACTD);
	}

	/**
	 * The status code is passed in the argument array after the sender.
	 */
	public final void invoke(EventSender sender, int httpStatus)
	{
		invokeObjectFunc(new Object[]{sender, httpStatus});
	}

	/**
	 * Binds tsbtslManagerHTTPErrorEventCallback by deep-copying the method of a temporary pointer
	 * into this event.
	 */
	public TSBTSLManagerHTTPErrorEvent(final Callback callback)
	{
		new MethodPointer(callback, "tsbtslManagerHTTPErrorEventCallback", new Class[]{EventSender.class, int.class}).method
				.fpcDeepCopy(method);
	}

	public static interface Callback
	{
		void tsbtslManagerHTTPErrorEventCallback(EventSender sender, int httpStatus);
	}
}
