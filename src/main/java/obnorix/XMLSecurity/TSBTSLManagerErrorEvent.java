/*
 * A method-pointer event that reports an error code and message to a bound handler; the handler is
 * bound either by object and method name or through the Callback interface.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBTSLManagerErrorEvent extends MethodPointer  
{
	public TSBTSLManagerErrorEvent()
	{
		super();
	}

	public TSBTSLManagerErrorEvent(Object _data, String _methodName, Class[] _parameterTypes)
	{
		super(_data, _methodName, _parameterTypes);
	}

	public TSBTSLManagerErrorEvent(ClassTypeDescriptor ACTD)
	{
		super(ACTD);
	}

	/**
	 * The int error code is passed in the argument array alongside the sender and the message.
	 */
	public final void invoke(EventSender sender, int errorCode, String errorMessage)
	{
		invokeObjectFunc(new Object[]{sender, errorCode, errorMessage});
	}

	/**
	 * Binds tsbtslManagerErrorEventCallback on the given callback by deep-copying a temporary
	 * pointer's method into this one.
	 */
	public TSBTSLManagerErrorEvent(final Callback callback)
	{
		new MethodPointer(callback, "tsbtslManagerErrorEventCallback", new Class[]{EventSender.class, int.class, String.class}).method
				.fpcDeepCopy(method);
	}

	public static interface Callback
	{
		void tsbtslManagerErrorEventCallback(EventSender sender, int errorCode, String errorMessage);
	}
}
