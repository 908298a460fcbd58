/*
 * Delivers a list of certificate IDs from a sender to a bound handler; nothing comes back.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertIDsEvent extends VirtualClassMethodInvoker
{

	public TSBCertIDsEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertIDsEventCallback(DestructibleObject sender, ArrayList CertIDs);
	}
	
	public TSBCertIDsEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertIDsEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertIDsEvent(Callback defaultCallback)
	{
		// The handler's second parameter must be declared with this same ArrayList type, or the
		// lookup by name and types finds no match.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertIDsEventCallback", 
				new Class[]{DestructibleObject.class, ArrayList.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, ArrayList CertIDs)
	{
		// Argument order matches the Class array given at binding.
		invokeObjectFunc(new Object[]{sender, CertIDs});
	}

}
