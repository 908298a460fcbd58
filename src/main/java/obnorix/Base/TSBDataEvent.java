/*
 * Wraps a method that receives a sender and a byte array, and calls it through invoke, which hands
 * both to the inherited invokeObjectFunc as an Object array.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDataEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbDataEventCallback(DestructibleObject Sender, byte[] Data); }

	public TSBDataEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, byte[] Data)
	{
		invokeObjectFunc(new Object[] { Sender, Data });
	}

	public TSBDataEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBDataEvent(TSBDataEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		try
		{
			// "[B" is the JVM name of byte[], so this yields byte[].class. A
			// ClassNotFoundException from here, or any throwable from the binding, is rethrown
			// unchanged by the catch below.
			Class byteArrayClass = Class.forName("[B");
			new VirtualClassMethodInvoker(Callback, "tsbDataEventCallback", new Class[] { DestructibleObject.class, byteArrayClass }).method.fpcDeepCopy(method);
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public TSBDataEvent()
	{
		super();
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
