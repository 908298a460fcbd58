/*
 * Hands a DNS message and its sender to a bound handler, and returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSClientSendingEvent extends VirtualClassMethodInvoker
{

	public TSBDNSClientSendingEvent()
	{
	}

	public interface Callback
	{
		public void tsbdnsClientSendingEventCallback(DestructibleObject sender, TElDNSMessage Msg);
	}
	
	public TSBDNSClientSendingEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBDNSClientSendingEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBDNSClientSendingEvent(Callback defaultCallback)
	{
		// The method name and both types must match the Callback declaration for the lookup to
		// succeed. The record it finds is then copied into this instance's method field.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbdnsClientSendingEventCallback", 
				new Class[]{DestructibleObject.class, TElDNSMessage.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElDNSMessage Msg)
	{
		// Argument order follows the Class array: sender, then message.
		invokeObjectFunc(new Object[]{sender, Msg});
	}

}
