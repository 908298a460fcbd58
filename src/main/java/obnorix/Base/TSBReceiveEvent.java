/*
 * Holds a bound method that takes a sender, a byte buffer, an int limit and a TSBInteger holder,
 * and calls it through invoke. The Callback constructor catches any failure from Class.forName or
 * from building the invoker and rethrows it unchecked, so it needs no throws clause.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBReceiveEvent extends VirtualClassMethodInvoker
{
	public TSBReceiveEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBReceiveEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, byte Buffer[], int MaxSize, TSBInteger DataSize)
	{
		Object tempVar[] = new Object[4];
		tempVar[0] = Sender;
		// The caller's buffer array itself is passed, so bytes the target writes into it land in
		// that array.
		tempVar[1] = Buffer;
		tempVar[2] = MaxSize;
		tempVar[3] = DataSize;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbReceiveEventCallback(DestructibleObject Sender, byte Buffer[], int MaxSize, TSBInteger DataSize);
	}

	public TSBReceiveEvent(obnorix.Base.TSBReceiveEvent.Callback callback)
	{
		try 
		{
			new VirtualClassMethodInvoker(callback, "tsbReceiveEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }).method.fpcDeepCopy(method);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public TSBReceiveEvent()
	{
	}

	// Rethrows any throwable without declaring it as checked.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
