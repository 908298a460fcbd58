/*
 * Wraps a callback that takes a sender and a TSBSSLExtensionDisposition as a MethodPointer, so it
 * can be stored and later fired through invoke.
 */
package obnorix.SSLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBExtensionsPreparedEvent extends MethodPointer
{
	public TSBExtensionsPreparedEvent()
	{
	}
	
	public TSBExtensionsPreparedEvent(Object component, String methodName, Class[] methodParameters)
	{
		super(component, methodName, methodParameters);
	}
	
	public TSBExtensionsPreparedEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}
	
	public TSBExtensionsPreparedEvent(Callback callback)
	{
		// Builds a temporary MethodPointer bound to the callback's named method and parameter
		// types, then deep-copies its method into this instance's method field.
		new MethodPointer(callback, "tsbExtensionsPreparedEventCallback", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}).method.fpcDeepCopy(method);
	}
	
	public interface Callback
	{
		void tsbExtensionsPreparedEventCallback(EventSender sender, TSBSSLExtensionDisposition disposition);
	}
	
	public final void invoke(EventSender sender, TSBSSLExtensionDisposition disposition)
	{
		this.invokeObjectFunc(new Object[]{sender, disposition});
	}
}
