package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPDestroyResponse;

/**
 * Holds a handler for a finished Destroy response; invoke passes the sender and response to
 * invokeObjectFunc as a two-element argument array.
 */
public final class TSBKMIPDestroyObjectCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipDestroyObjectCompletedEventCallback(DestructibleObject Sender, TElKMIPDestroyResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPDestroyResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPDestroyObjectCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPDestroyObjectCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPDestroyObjectCompletedEvent(Callback CallbackObj)
	{
		// Resolves the Callback method by its exact name and parameter classes in a temporary
		// invoker, then deep-copies that method record into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipDestroyObjectCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPDestroyResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPDestroyObjectCompletedEvent()
	{
	}
}
