/*
 * Wraps a method that receives a sender and a TElDumperEvent. invoke forwards the pair, in that
 * order, as one Object array to the inherited invokeObjectFunc, and the constructors pick the
 * target from a MethodRecord, an object with a method name and parameter classes, or a Callback.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDumperEventBouncedEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbDumperEventBouncedEventCallback(DestructibleObject Sender, TElDumperEvent BouncedEvent); }

	public TSBDumperEventBouncedEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TElDumperEvent BouncedEvent)
	{
		invokeObjectFunc(new Object[] { Sender, BouncedEvent });
	}

	public TSBDumperEventBouncedEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBDumperEventBouncedEvent(TSBDumperEventBouncedEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbDumperEventBouncedEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElDumperEvent.class }).method.fpcDeepCopy(method);
	}

	/**
	 * Creates the event through the superclass no-argument constructor only.
	 */
	public TSBDumperEventBouncedEvent()
	{
		super();
	}
}
