/*
 * Holds a bound method that receives a sender and a TElDNSMessage response, and calls it from
 * invoke, which places the two arguments into an Object array in declared order for the inherited
 * invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSResolverResponseEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbdnsResolverResponseEventCallback (DestructibleObject Sender, TElDNSMessage Response); }

	public TSBDNSResolverResponseEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TElDNSMessage Response)
	{
		invokeObjectFunc(new Object[] { Sender, Response });
	}

	public TSBDNSResolverResponseEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * The class list passed below mirrors the Callback signature, so any change to the interface
	 * parameters needs the same change there.
	 */
	public TSBDNSResolverResponseEvent(TSBDNSResolverResponseEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbdnsResolverResponseEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElDNSMessage.class }).method.fpcDeepCopy(method);
	}

	public TSBDNSResolverResponseEvent()
	{
		super();
	}
}
