/*
 * Wraps a reflective method reference as a no-argument event that returns a boolean. The Callback
 * constructor builds an invoker on the interface method and copies its method record into this
 * event. invoke then calls the target and unboxes its result.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElMessageLoopEvent extends VirtualClassMethodInvoker
{

	public interface Callback
	{
		public boolean tElMessageLoopEventCallback();
	}

	public TElMessageLoopEvent(MethodRecord mr)
	{
		super(mr);
	}

	public TElMessageLoopEvent(Object variable, String methodName, Class[] parameters)
	{
		super(variable, methodName, parameters);
	}

	public TElMessageLoopEvent(Callback callback)
	{
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(callback, "tElMessageLoopEventCallback", new Class[0]);
		mi.method.fpcDeepCopy(method);
	}

	public TElMessageLoopEvent()
	{
	}

	public final boolean invoke()
	{
		return (Boolean)invokeObjectFunc(new Object[0]);
	}
}
