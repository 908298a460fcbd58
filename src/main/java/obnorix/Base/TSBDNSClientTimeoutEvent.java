/*
 * Passes the sender and a TSBBoolean giveup object to a bound handler, and returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSClientTimeoutEvent extends VirtualClassMethodInvoker
{

	public TSBDNSClientTimeoutEvent()
	{
	}

	public interface Callback
	{
		public void tsbdnsClientTimeoutEventCallback(DestructibleObject sender, TSBBoolean giveup);
	}
	
	public TSBDNSClientTimeoutEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBDNSClientTimeoutEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBDNSClientTimeoutEvent(Callback defaultCallback)
	{
		// TSBBoolean is an object type, not boolean.class, so the handler's second parameter must
		// be declared as TSBBoolean.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbdnsClientTimeoutEventCallback", 
				new Class[]{DestructibleObject.class, TSBBoolean.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TSBBoolean giveup)
	{
		// The result of invokeObjectFunc is ignored.
		invokeObjectFunc(new Object[]{sender, giveup});
	}

}
