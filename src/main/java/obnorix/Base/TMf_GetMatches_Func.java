/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes an object and an int
 * array and returns an int.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TMf_GetMatches_Func extends VirtualClassMethodInvoker
{

	public TMf_GetMatches_Func(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TMf_GetMatches_Func(MethodRecord method)
	{
		super(method);
	}

	public int invoke(Object o, int[] aMatches)
	{
		Object params[] = {o, aMatches};
		// A null result throws NullPointerException when unboxed, and a non-Integer result throws
		// ClassCastException.
		return (Integer) invokeObjectFunc(params);
	}

	public TMf_GetMatches_Func()
	{
	}
}
