/*
 * Holds a bound method that takes a sender and a byte buffer, and calls it through invoke, which
 * returns nothing. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSendEvent extends VirtualClassMethodInvoker
{
	public TSBSendEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSendEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, byte Buffer[])
	{
		Object tempVar[] = new Object[2];
		tempVar[0] = Sender;
		// The buffer reference is passed, not a copy.
		tempVar[1] = Buffer;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbSendEventCallback(DestructibleObject Sender, byte Buffer[]);
	}

	public TSBSendEvent(obnorix.Base.TSBSendEvent.Callback callback)
	{
		try 
		{
			// Class.forName("[B") resolves byte[]; its checked ClassNotFoundException and any
			// other throwable are caught below and rethrown unchecked through rethrow.
			new VirtualClassMethodInvoker(callback, "tsbSendEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B") }).method.fpcDeepCopy(method);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public TSBSendEvent()
	{
	}

	// Rethrows any throwable without declaring it as checked.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
