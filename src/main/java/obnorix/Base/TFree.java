/*
 * Wraps a method reference so a one-argument procedure can be invoked; invoke passes the item and
 * discards any return value.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;

public final class TFree extends app.crypto.support.VirtualClassMethodInvoker
{
	public TFree(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	public TFree(Object classInstance, String methodName, Class[] methodCls)
	{
		super(classInstance, methodName, methodCls);
	}
	public TFree()
	{
	}

	public final void invoke(Object Item)
	{
		invokeObjectFunc(new Object[] {Item});
	}

}
