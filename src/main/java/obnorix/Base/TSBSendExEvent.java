/*
 * Holds a bound method that takes a sender, a byte buffer and two int values, and calls it through
 * invoke, which returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSendExEvent extends VirtualClassMethodInvoker
{
	public TSBSendExEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSendExEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, byte Buffer[], int Offset, int Length)
	{
		Object tempVar[] = new Object[4];
		tempVar[0] = Sender;
		tempVar[1] = Buffer;
		// Offset and Length are boxed to Integer and forwarded as given; this method does not
		// compare them with Buffer's length.
		tempVar[2] = Offset;
		tempVar[3] = Length;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbSendExEventCallback(DestructibleObject Sender, byte Buffer[], int Offset, int Length);
	}

	public TSBSendExEvent(obnorix.Base.TSBSendExEvent.Callback callback) throws ClassNotFoundException
	{
		// Unlike TSBSendEvent, this constructor lets ClassNotFoundException from Class.forName
		// propagate as a declared checked exception.
		new VirtualClassMethodInvoker(callback, "tsbSendExEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE }).method.fpcDeepCopy(method);
	}

	public TSBSendExEvent()
	{
	}
}
