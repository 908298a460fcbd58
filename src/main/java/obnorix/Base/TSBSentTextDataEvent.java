/*
 * Holds a bound method that takes a sender and a byte array, and calls it through invoke, which
 * returns nothing. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSentTextDataEvent extends VirtualClassMethodInvoker
{
	public TSBSentTextDataEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSentTextDataEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, byte Data[])
	{
		Object tempVar[] = new Object[2];
		tempVar[0] = Sender;
		tempVar[1] = Data;
		// Data is forwarded by reference, so the target sees the caller's array, not a copy.
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbSentTextDataEventCallback(DestructibleObject Sender, byte Data[]);
	}

	public TSBSentTextDataEvent(obnorix.Base.TSBSentTextDataEvent.Callback callback)
	{
		try 
		{
			// Errors from resolving the byte[] class or from building the invoker leave through
			// rethrow unchanged, so callers need not catch a checked exception.
			new VirtualClassMethodInvoker(callback, "tsbSentTextDataEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B") }).method.fpcDeepCopy(method);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public TSBSentTextDataEvent()
	{
	}

	// Rethrows any throwable without declaring it as checked.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
