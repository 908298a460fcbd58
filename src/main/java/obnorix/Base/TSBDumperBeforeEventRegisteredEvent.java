/*
 * Wraps a method that receives a sender, a TElDumperEvent and a TSBBoolean, and fires it through
 * invoke, which passes the three arguments in declared order to the inherited invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDumperBeforeEventRegisteredEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbDumperBeforeEventRegisteredEventCallback(DestructibleObject Sender, TElDumperEvent EventToSubscribe, TSBBoolean TerminateNow); }

	public TSBDumperBeforeEventRegisteredEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TElDumperEvent EventToSubscribe, TSBBoolean TerminateNow)
	{
		invokeObjectFunc(new Object[] { Sender, EventToSubscribe, TerminateNow });
	}

	public TSBDumperBeforeEventRegisteredEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * The binding list names TElDumperEvent and TSBBoolean in the order the Callback declares
	 * them, so reordering the interface parameters requires reordering this list.
	 */
	public TSBDumperBeforeEventRegisteredEvent(TSBDumperBeforeEventRegisteredEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbDumperBeforeEventRegisteredEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElDumperEvent.class, obnorix.Base.TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBDumperBeforeEventRegisteredEvent()
	{
		super();
	}
}
