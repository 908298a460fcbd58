/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes an object, a count
 * and an int array and returns an int.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TMf_Mix_Matches_Func extends VirtualClassMethodInvoker
{

	public TMf_Mix_Matches_Func(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TMf_Mix_Matches_Func(MethodRecord method)
	{
		super(method);
	}

	public int invoke(Object o, int numItems, int[] aMatches)
	{
		// numItems is boxed to Integer, and the order must match the bound method's parameters.
		Object params[] = {o, numItems, aMatches};
		return (Integer) invokeObjectFunc(params);
	}

	public TMf_Mix_Matches_Func()
	{
	}
}
