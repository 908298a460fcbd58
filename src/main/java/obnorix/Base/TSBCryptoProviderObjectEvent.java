/*
 * Forwards a sender and a second DestructibleObject to a bound handler, and returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCryptoProviderObjectEvent extends VirtualClassMethodInvoker
{

	public TSBCryptoProviderObjectEvent()
	{
	}

	public interface Callback
	{
		public void tsbCryptoProviderObjectEventCallback(DestructibleObject sender, DestructibleObject Object);
	}
	
	public TSBCryptoProviderObjectEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCryptoProviderObjectEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCryptoProviderObjectEvent(Callback defaultCallback)
	{
		// Both parameters share the DestructibleObject type, so the lookup cannot tell the sender
		// from the object; only their order separates them.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCryptoProviderObjectEventCallback", 
				new Class[]{DestructibleObject.class, DestructibleObject.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, DestructibleObject Object)
	{
		// new Object[] still names java.lang.Object because that position accepts only a type,
		// while Object inside the braces refers to the parameter.
		invokeObjectFunc(new Object[]{sender, Object});
	}

}
