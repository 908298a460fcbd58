/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes one object and
 * returns an int.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TMf_GetNumAvailableBytes_Func extends VirtualClassMethodInvoker
{

	public TMf_GetNumAvailableBytes_Func(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TMf_GetNumAvailableBytes_Func(MethodRecord method)
	{
		super(method);
	}

	public int invoke(Object o)
	{
		Object params[] = {o};
		// The result is cast to Integer and unboxed, so a null return throws NullPointerException
		// and a non-Integer return throws ClassCastException.
		return (Integer) invokeObjectFunc(params);
	}

	public TMf_GetNumAvailableBytes_Func()
	{
	}
}
