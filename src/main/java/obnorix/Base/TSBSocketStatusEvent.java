/*
 * Holds a bound method that takes a sender, an int code and a string, and calls it through invoke,
 * which returns nothing. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSocketStatusEvent extends VirtualClassMethodInvoker
{
	public TSBSocketStatusEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSocketStatusEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, int ConnectionEvent, String Information)
	{
		Object tempVar[] = new Object[3];
		tempVar[0] = Sender;
		// The int is boxed to Integer here, while the Callback binding lists Integer.TYPE, which
		// matches a primitive int parameter; keep the two in step if the parameter type changes.
		tempVar[1] = ConnectionEvent;
		tempVar[2] = Information;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbSocketStatusEventCallback(DestructibleObject Sender, int ConnectionEvent, String Information);
	}

	public TSBSocketStatusEvent(obnorix.Base.TSBSocketStatusEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbSocketStatusEventCallback", new Class[] { DestructibleObject.class, Integer.TYPE, String.class }).method.fpcDeepCopy(method);
	}

	public TSBSocketStatusEvent()
	{
	}
}
