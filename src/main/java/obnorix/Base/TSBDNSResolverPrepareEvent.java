/*
 * Wraps a method taking a sender, a host, a service, a short protocol, a name and a
 * TSBDNSResourceType, bound from a MethodRecord, from an object with a method name and parameter
 * classes, or from a Callback. invoke fires it by passing the six arguments in declared order to
 * the inherited invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSResolverPrepareEvent extends VirtualClassMethodInvoker
{

	public interface Callback { public void tsbdnsResolverPrepareEventCallback (DestructibleObject Sender, String Host, String Service, short Protocol, String Name, TSBDNSResourceType ResourceType); }

	public TSBDNSResolverPrepareEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, String Host, String Service, short Protocol, String Name, TSBDNSResourceType ResourceType)
	{
		// The 0xFFFF mask widens Protocol to an int in 0..65535 and the cast restores the original
		// short (for example -2 gives 65534, then -2); the result is boxed to Short.
		invokeObjectFunc(new Object[] { Sender, Host, Service, (short) (Protocol & 0xFFFF), Name, ResourceType });
	}

	public TSBDNSResolverPrepareEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBDNSResolverPrepareEvent(TSBDNSResolverPrepareEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbdnsResolverPrepareEventCallback", new Class[] { DestructibleObject.class, java.lang.String.class, java.lang.String.class, short.class, java.lang.String.class, obnorix.Base.TSBDNSResourceType.class }).method.fpcDeepCopy(method);
	}

	public TSBDNSResolverPrepareEvent()
	{
		super();
	}
}
