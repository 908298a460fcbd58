/*
 * Wraps a method that receives a sender and a DestructibleObject value, and fires it through
 * invoke, which forwards both in order to the inherited invokeObjectFunc. The target is chosen by
 * a constructor from a MethodRecord, a named method with parameter classes, or a Callback.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDictionaryDeleteValueEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbDictionaryDeleteValueEventCallback(DestructibleObject Sender, DestructibleObject Value); }

	public TSBDictionaryDeleteValueEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, DestructibleObject Value)
	{
		invokeObjectFunc(new Object[] { Sender, Value });
	}

	public TSBDictionaryDeleteValueEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * Both parameter classes are DestructibleObject, matching the two Callback parameters in
	 * order.
	 */
	public TSBDictionaryDeleteValueEvent(TSBDictionaryDeleteValueEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbDictionaryDeleteValueEventCallback", new Class[] { DestructibleObject.class, DestructibleObject.class }).method.fpcDeepCopy(method);
	}

	public TSBDictionaryDeleteValueEvent()
	{
		super();
	}
}
