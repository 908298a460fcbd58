/*
 * Typed wrapper over VirtualClassMethodInvoker for a method that takes one
 * TResourceGarbageCollector and returns nothing. It can be bound from a target and method name,
 * from a MethodRecord, or from a Callback.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TOnResourceGarbageCollector extends VirtualClassMethodInvoker
{

	public TOnResourceGarbageCollector(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TOnResourceGarbageCollector(MethodRecord method)
	{
		super(method);
	}

	public void invoke(TResourceGarbageCollector collector)
	{
		Object params[] = {collector};
		invokeObjectFunc(params);
	}

	/**
	 * The lookup uses the string name and the single TResourceGarbageCollector parameter type, so
	 * both must match the method declared in Callback.
	 */
	public TOnResourceGarbageCollector(Callback cb)
	{
		// bind the callback and take over its method record
		new VirtualClassMethodInvoker(cb, "tOnResourceGarbageCollectorCallback", new Class[]{TResourceGarbageCollector.class}).method
				.fpcDeepCopy(method);
	}

	public TOnResourceGarbageCollector()
	{
	}

public interface Callback
{
	void tOnResourceGarbageCollectorCallback(TResourceGarbageCollector collector);
}
}
