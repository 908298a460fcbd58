/*
 * Wraps a method that is handed a sender and a TElDNSMessage request. invoke forwards both, in
 * that order, as one Object array to the inherited invokeObjectFunc, and the constructors choose
 * the target from a MethodRecord, a named method with parameter classes, or a Callback.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSResolverRequestEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbdnsResolverRequestEventCallback (DestructibleObject Sender, TElDNSMessage Request); }

	public TSBDNSResolverRequestEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TElDNSMessage Request)
	{
		invokeObjectFunc(new Object[] { Sender, Request });
	}

	public TSBDNSResolverRequestEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * No super constructor is called explicitly here, so the superclass no-argument constructor
	 * runs before the binding below.
	 */
	public TSBDNSResolverRequestEvent(TSBDNSResolverRequestEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbdnsResolverRequestEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElDNSMessage.class }).method.fpcDeepCopy(method);
	}

	public TSBDNSResolverRequestEvent()
	{
		super();
	}
}
