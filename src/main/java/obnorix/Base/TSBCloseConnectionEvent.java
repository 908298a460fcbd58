/*
 * Tells a bound handler why a connection closed, passing the sender and a close reason; nothing is
 * returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCloseConnectionEvent extends VirtualClassMethodInvoker
{

	public TSBCloseConnectionEvent()
	{
	}

	public interface Callback
	{
		public void tsbCloseConnectionEventCallback(DestructibleObject sender, TSBCloseReason reason);
	}
	
	public TSBCloseConnectionEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCloseConnectionEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCloseConnectionEvent(Callback defaultCallback)
	{
		// The lookup uses this name with DestructibleObject and TSBCloseReason, so the handler
		// must declare exactly those two parameters in that order.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCloseConnectionEventCallback", 
				new Class[]{DestructibleObject.class, TSBCloseReason.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TSBCloseReason reason)
	{
		// The result of invokeObjectFunc is ignored because the callback is void.
		invokeObjectFunc(new Object[]{sender, reason});
	}

}
