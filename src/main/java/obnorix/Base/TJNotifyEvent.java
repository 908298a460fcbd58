/*
 * Wraps a one-argument notification callback given as a method record, an object and method name,
 * or a Callback implementation, and calls it through invoke.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TJNotifyEvent extends app.crypto.support.VirtualClassMethodInvoker
{
	public static interface Callback
	{
		public void tjNotifyEventCallback(Object Sender);
	}
	public TJNotifyEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	public TJNotifyEvent(Object classInstance, String methodName, Class[] methodCls)
	{
		super(classInstance, methodName, methodCls);
	}
	public TJNotifyEvent(Callback calledObj)
	{
		// Binds a temporary invoker to the callback's method by name and parameter types, then
		// copies its method record into this one.
		new VirtualClassMethodInvoker(calledObj, "tjNotifyEventCallback",
			new Class[] 
			{Object.class}).method.fpcDeepCopy(method);
	}
	public TJNotifyEvent()
	{
	}

	public final void invoke(Object Sender)
	{
		invokeObjectFunc(new Object[] {Sender});
	}

}
