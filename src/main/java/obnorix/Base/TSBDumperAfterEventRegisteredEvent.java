/*
 * Wraps a method that receives a sender and a TElDumperEvent, and fires it through invoke by
 * passing both, in that order, as an Object array to the inherited invokeObjectFunc. It can be
 * bound from a MethodRecord, from an object plus a method name and parameter classes, or from a
 * Callback.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDumperAfterEventRegisteredEvent extends VirtualClassMethodInvoker
{
	/**
	 * Implementations receive the same two objects that invoke is given, in the same order.
	 */
	public interface Callback { public void tsbDumperAfterEventRegisteredEventCallback(DestructibleObject Sender, TElDumperEvent SubscribedEvent); }

	public TSBDumperAfterEventRegisteredEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TElDumperEvent SubscribedEvent)
	{
		invokeObjectFunc(new Object[] { Sender, SubscribedEvent });
	}

	public TSBDumperAfterEventRegisteredEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBDumperAfterEventRegisteredEvent(TSBDumperAfterEventRegisteredEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbDumperAfterEventRegisteredEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElDumperEvent.class }).method.fpcDeepCopy(method);
	}

	public TSBDumperAfterEventRegisteredEvent()
	{
		super();
	}
}
