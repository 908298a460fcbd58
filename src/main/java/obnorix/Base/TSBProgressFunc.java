/*
 * Holds a bound method that takes two long counters, a DestructibleObject and a TSBBoolean holder,
 * and calls it through invoke, which returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBProgressFunc extends VirtualClassMethodInvoker
{
	public TSBProgressFunc(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBProgressFunc(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(long Current, long Total, DestructibleObject UserObject, TSBBoolean Canceled)
	{
		Object tempVar[] = new Object[4];
		// Unlike the sender-first wrappers, the counters come first here; the Class array in the
		// Callback constructor uses the same order, and the two must stay in step.
		tempVar[0] = Current;
		tempVar[1] = Total;
		tempVar[2] = UserObject;
		tempVar[3] = Canceled;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbProgressFuncCallback(long Current, long Total, DestructibleObject UserObject, TSBBoolean Canceled);
	}

	public TSBProgressFunc(obnorix.Base.TSBProgressFunc.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbProgressFuncCallback", new Class[] { Long.TYPE, Long.TYPE, DestructibleObject.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBProgressFunc()
	{
	}

}
