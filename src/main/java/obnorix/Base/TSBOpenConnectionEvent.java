/*
 * Holds a bound method that takes a DestructibleObject sender and returns nothing, and calls it
 * through invoke. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOpenConnectionEvent extends VirtualClassMethodInvoker
{
	public TSBOpenConnectionEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBOpenConnectionEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender)
	{
		Object tempVar[] = new Object[1];
		tempVar[0] = Sender;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbOpenConnectionEventCallback(DestructibleObject Sender);
	}

	public TSBOpenConnectionEvent(obnorix.Base.TSBOpenConnectionEvent.Callback callback)
	{
		// The temporary invoker only resolves the callback's method: its record's fpcDeepCopy is
		// called with this object's method field as the destination, and the temporary is then
		// dropped.
		new VirtualClassMethodInvoker(callback, "tsbOpenConnectionEventCallback", new Class[] { DestructibleObject.class }).method.fpcDeepCopy(method);
	}

	public TSBOpenConnectionEvent()
	{
	}
}
