/*
 * Wraps a handler of a sender, a boolean and a TSBBoolean as a MethodPointer event that invoke
 * fires.
 */
package obnorix.SSLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBRenegotiationStartEvent extends MethodPointer
{
	public TSBRenegotiationStartEvent()
	{
	}
	
	public TSBRenegotiationStartEvent(Object component, String methodName, Class[] methodParameters)
	{
		super(component, methodName, methodParameters);
	}
	
	public TSBRenegotiationStartEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}
	
	public TSBRenegotiationStartEvent(Callback callback)
	{
		// boolean.class is the primitive type, which matches the callback's boolean parameter. The
		// bound method is deep-copied into this instance.
		new MethodPointer(callback, "tsbRenegotiationStartEventCallback", new Class[]{EventSender.class, boolean.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public interface Callback
	{
		void tsbRenegotiationStartEventCallback(EventSender sender, boolean abbreviated, TSBBoolean accept);
	}
	
	public final void invoke(EventSender sender, boolean abbreviated, TSBBoolean accept)
	{
		// abbreviated is autoboxed to Boolean when it is placed in the Object array.
		this.invokeObjectFunc(new Object[]{sender, abbreviated, accept});
	}
}
