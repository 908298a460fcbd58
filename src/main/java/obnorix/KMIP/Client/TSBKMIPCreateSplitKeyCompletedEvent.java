package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPCreateSplitKeyResponse;

/**
 * Holds a handler for a finished CreateSplitKey response; invoke packs the sender and response
 * into an argument array for invokeObjectFunc.
 */
public final class TSBKMIPCreateSplitKeyCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipCreateSplitKeyCompletedEventCallback(DestructibleObject Sender, TElKMIPCreateSplitKeyResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPCreateSplitKeyResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPCreateSplitKeyCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPCreateSplitKeyCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPCreateSplitKeyCompletedEvent(Callback CallbackObj)
	{
		// Looks up the Callback method by its exact name and two parameter classes in a temporary
		// invoker, then copies that invoker's method record into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipCreateSplitKeyCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPCreateSplitKeyResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPCreateSplitKeyCompletedEvent()
	{
	}
}
