/*
 * Wraps a method reference to a one-argument function whose int result invoke returns.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;

public final class THREAD_FUNC_TYPE extends app.crypto.support.VirtualClassMethodInvoker
{
	public THREAD_FUNC_TYPE(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	public THREAD_FUNC_TYPE(Object classInstance, String methodName, Class[] methodCls)
	{
		super(classInstance, methodName, methodCls);
	}
	public THREAD_FUNC_TYPE()
	{
	}

	public final int invoke(Object arg)
	{
		// The result is cast to Integer and unboxed, so the target must return a non-null int.
		return (Integer)invokeObjectFunc(new Object[] {arg});
	}

}
