/*
 * Reports a DNS error to a bound handler as a message, a numeric code and an address string, and
 * returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSErrorEvent extends VirtualClassMethodInvoker
{

	public TSBDNSErrorEvent()
	{
	}

	public interface Callback
	{
		public void tsbdnsErrorEventCallback(DestructibleObject sender, String errorMessage, 
            int errorCode, String errorAddress);
	}
	
	public TSBDNSErrorEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBDNSErrorEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBDNSErrorEvent(Callback defaultCallback)
	{
		// Two String types sit on either side of int.class, so the handler's parameters must come
		// in exactly this order: message, primitive int code, then address.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbdnsErrorEventCallback", 
				new Class[]{DestructibleObject.class, String.class, int.class, String.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, String errorMessage, 
            int errorCode, String errorAddress)
	{
		// errorCode is boxed to Integer. Swapping errorMessage and errorAddress would still match
		// by type but would reach the handler in swapped positions.
		invokeObjectFunc(new Object[]{sender, errorMessage, errorCode, errorAddress});
	}

}
