/*
 * Holds a handler for a finished Activate response and calls it with the sender and that response;
 * invoke packs both into an argument array for invokeObjectFunc.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPActivateResponse;

public final class TSBKMIPActivateObjectCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipActivateObjectCompletedEventCallback(DestructibleObject Sender, TElKMIPActivateResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPActivateResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPActivateObjectCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPActivateObjectCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPActivateObjectCompletedEvent(Callback CallbackObj)
	{
		// Binds the Callback method by its exact name and parameter types in a temporary invoker,
		// then deep-copies that method record into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipActivateObjectCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPActivateResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPActivateObjectCompletedEvent()
	{
	}
}
