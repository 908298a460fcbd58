/*
 * Holds a bound method that takes a sender and a byte array, and calls it through invoke, which
 * returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBReceivedTextDataEvent extends VirtualClassMethodInvoker
{
	public TSBReceivedTextDataEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBReceivedTextDataEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, byte Data[])
	{
		Object tempVar[] = new Object[2];
		tempVar[0] = Sender;
		tempVar[1] = Data;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbReceivedTextDataEventCallback(DestructibleObject Sender, byte Data[]);
	}

	public TSBReceivedTextDataEvent(obnorix.Base.TSBReceivedTextDataEvent.Callback callback)
	{
		try 
		{
			// Any Throwable from this line, including ClassNotFoundException from
			// Class.forName("[B"), is caught and rethrown unchanged but unchecked.
			new VirtualClassMethodInvoker(callback, "tsbReceivedTextDataEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B") }).method.fpcDeepCopy(method);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public TSBReceivedTextDataEvent()
	{
	}

	// Rethrows any throwable without declaring it as checked.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Callers write throw rethrow(e) so the compiler treats the catch block as ending there;
		// the declared RuntimeException result is never actually produced.
		throw (T)thrown;
	}
}
