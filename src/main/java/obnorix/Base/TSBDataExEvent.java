package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/*
 * TSBDataExEvent is the extended version of TSBDataEvent
 *
 */

public final class TSBDataExEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbDataExEventCallback(DestructibleObject Sender, byte[] Data, int Offset, int Length); }

	public TSBDataExEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, byte[] Data, int Offset, int Length)
	{
		// Offset and Length box to Integer, matching the two int.class entries. The order must
		// follow the binding list.
		invokeObjectFunc(new Object[] { Sender, Data, Offset, Length });
	}

	public TSBDataExEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * Unlike TSBDataEvent, this constructor declares ClassNotFoundException, so callers must catch
	 * or declare it.
	 */
	public TSBDataExEvent(TSBDataExEvent.Callback Callback) throws ClassNotFoundException
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		Class byteArrayClass = Class.forName("[B");
		new VirtualClassMethodInvoker(Callback, "tsbDataExEventCallback", new Class[] { DestructibleObject.class, byteArrayClass, int.class, int.class }).method.fpcDeepCopy(method);
	}

	public TSBDataExEvent()
	{
		super();
	}
}
