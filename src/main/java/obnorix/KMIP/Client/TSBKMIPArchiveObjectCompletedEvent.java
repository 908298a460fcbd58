/*
 * Carries a handler for a finished Archive response, and invoke hands the sender and response to
 * invokeObjectFunc as one argument array.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPArchiveResponse;

public final class TSBKMIPArchiveObjectCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipArchiveObjectCompletedEventCallback(DestructibleObject Sender, TElKMIPArchiveResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPArchiveResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPArchiveObjectCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPArchiveObjectCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPArchiveObjectCompletedEvent(Callback CallbackObj)
	{
		// Builds a throwaway invoker bound to the Callback method by name and parameter types,
		// then copies its method record into this object.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipArchiveObjectCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPArchiveResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPArchiveObjectCompletedEvent()
	{
	}
}
