/*
 * Holds a bound method that takes a sender, two long counters and a TSBBoolean holder, and calls
 * it through invoke, which returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBProgressEvent extends VirtualClassMethodInvoker
{
	public TSBProgressEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBProgressEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, long Current, long Total, TSBBoolean Cancel)
	{
		Object tempVar[] = new Object[4];
		tempVar[0] = Sender;
		// The long values are autoboxed to Long, while the Callback binding declares Long.TYPE for
		// both, which matches primitive long parameters.
		tempVar[1] = Current;
		tempVar[2] = Total;
		// The same TSBBoolean object is handed over, so any change the target makes to it is
		// visible to the caller after invoke returns.
		tempVar[3] = Cancel;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbProgressEventCallback(DestructibleObject Sender, long Current, long Total, TSBBoolean Cancel);
	}

	public TSBProgressEvent(obnorix.Base.TSBProgressEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbProgressEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, Long.TYPE, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBProgressEvent()
	{
	}
}
