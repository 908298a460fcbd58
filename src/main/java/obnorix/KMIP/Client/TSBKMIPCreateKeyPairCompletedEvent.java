package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPCreateKeyPairResponse;

/**
 * Stores a handler for a finished CreateKeyPair response; invoke sends the sender and response to
 * invokeObjectFunc as a two-element argument array.
 */
public final class TSBKMIPCreateKeyPairCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipCreateKeyPairCompletedEventCallback(DestructibleObject Sender, TElKMIPCreateKeyPairResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPCreateKeyPairResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPCreateKeyPairCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPCreateKeyPairCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPCreateKeyPairCompletedEvent(Callback CallbackObj)
	{
		// Resolves the Callback method by exact name and its two parameter classes in a temporary
		// invoker, then deep-copies that method record into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipCreateKeyPairCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPCreateKeyPairResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPCreateKeyPairCompletedEvent()
	{
	}
}
