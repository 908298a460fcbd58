/*
 * Wraps a handler that receives a sender and a TSBBoolean as a MethodPointer event, fired through
 * invoke.
 */
package obnorix.SSLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBRenegotiationRequestEvent extends MethodPointer
{
	public TSBRenegotiationRequestEvent()
	{
	}
	
	public TSBRenegotiationRequestEvent(Object component, String methodName, Class[] methodParameters)
	{
		super(component, methodName, methodParameters);
	}
	
	public TSBRenegotiationRequestEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}
	
	public TSBRenegotiationRequestEvent(Callback callback)
	{
		// Binds the callback's named method with this parameter list in a temporary MethodPointer,
		// then deep-copies the bound method into this instance.
		new MethodPointer(callback, "tsbRenegotiationRequestEventCallback", new Class[]{EventSender.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public interface Callback
	{
		void tsbRenegotiationRequestEventCallback(EventSender sender, TSBBoolean accept);
	}
	
	/**
	 * Arguments go in the same order as the Class array given in the callback constructor.
	 */
	public final void invoke(EventSender sender, TSBBoolean accept)
	{
		this.invokeObjectFunc(new Object[]{sender, accept});
	}
}
