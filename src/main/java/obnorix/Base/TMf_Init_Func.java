/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes one object and
 * returns nothing.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TMf_Init_Func extends VirtualClassMethodInvoker
{

	public TMf_Init_Func(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TMf_Init_Func(MethodRecord method)
	{
		super(method);
	}

	public void invoke(Object o)
	{
		Object params[] = {o};
		// Any value returned by invokeObjectFunc is ignored.
		invokeObjectFunc(params);
	}

	public TMf_Init_Func()
	{
	}
}
