/*
 * Adapts a handler for an async-operation-finished notification to VirtualClassMethodInvoker. The
 * handler is built from a MethodRecord, from an object with a method name and parameter types, or
 * from a Callback. invoke reports the sender and a success flag through invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBAsyncOperationFinishedEvent extends VirtualClassMethodInvoker
{
	public TSBAsyncOperationFinishedEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final void invoke(DestructibleObject Sender, boolean Successful)
	{
		// Successful is autoboxed to a Boolean so it fits the Object array.
		invokeObjectFunc(new Object[]{Sender, Successful});
	}

	public TSBAsyncOperationFinishedEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	/**
	 * The Class list uses boolean.class to match the primitive parameter of the Callback method.
	 */
	public TSBAsyncOperationFinishedEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbAsyncOperationFinishedEventCallback", new Class[]{DestructibleObject.class, boolean.class}).method.fpcDeepCopy(method);
	}

	public TSBAsyncOperationFinishedEvent()
	{
	}

	public static interface Callback
	{
		void tsbAsyncOperationFinishedEventCallback(DestructibleObject Sender, boolean Successful);
	}
}
