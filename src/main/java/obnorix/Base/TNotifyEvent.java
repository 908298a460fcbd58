/*
 * Typed wrapper over VirtualClassMethodInvoker for a method that takes one DestructibleObject and
 * returns nothing. It can be bound from a target and method name, from a MethodRecord, or from a
 * Callback.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TNotifyEvent extends VirtualClassMethodInvoker
{

	public TNotifyEvent(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TNotifyEvent(MethodRecord method)
	{
		super(method);
	}

	public void invoke(DestructibleObject destructibleObject)
	{
		Object params[] = {destructibleObject};
		invokeObjectFunc(params);
	}

	/**
	 * The method is looked up by the string name, so it must match the method declared in Callback
	 * exactly. Renaming either one breaks the binding.
	 */
	public TNotifyEvent(Callback cb)
	{
		// bind the callback and take over its method record
		new VirtualClassMethodInvoker(cb, "tNotifyEventCallback", new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TNotifyEvent()
	{
	}

public interface Callback
{
	void tNotifyEventCallback(DestructibleObject destructibleObject);
}
}
