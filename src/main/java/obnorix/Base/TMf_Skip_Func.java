/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes an object and an int
 * count and returns nothing.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TMf_Skip_Func extends VirtualClassMethodInvoker
{

	public TMf_Skip_Func(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TMf_Skip_Func(MethodRecord method)
	{
		super(method);
	}

	public void invoke(Object o, int cnt)
	{
		// cnt is boxed to Integer, and any value returned by invokeObjectFunc is ignored.
		Object params[] = {o, cnt};
		invokeObjectFunc(params);
	}

	public TMf_Skip_Func()
	{
	}
}
