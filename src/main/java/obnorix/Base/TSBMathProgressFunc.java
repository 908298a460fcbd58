/*
 * Lets a caller hold a reference to a method that takes a DestructibleObject and returns a
 * boolean, then call it through invoke. The target comes from a receiver with a method name and
 * parameter types, from a MethodRecord, or from a Callback implementation.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBMathProgressFunc extends VirtualClassMethodInvoker
{
	public TSBMathProgressFunc(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBMathProgressFunc(MethodRecord record)
	{
		super(record);
	}

	public final boolean invoke(DestructibleObject Sender)
	{
		Object tempVar[] = new Object[1];
		tempVar[0] = Sender;
		Object temp;
		temp = invokeObjectFunc(tempVar);
		// Throws ClassCastException if the target returns a non-Boolean, and NullPointerException
		// if it returns null.
		return ((Boolean)temp).booleanValue();
	}

	public interface Callback
	{
		boolean tsbMathProgressFuncCallback(DestructibleObject Sender);
	}

	public TSBMathProgressFunc(obnorix.Base.TSBMathProgressFunc.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbMathProgressFuncCallback", new Class[] { DestructibleObject.class }).method.fpcDeepCopy(method);
	}

	public TSBMathProgressFunc()
	{
	}
}
