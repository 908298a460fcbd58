/*
 * Holds a handler for a finished Check response; invoke packs the sender and response into an
 * array and calls invokeObjectFunc with it.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPCheckResponse;

public final class TSBKMIPCheckCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipCheckCompletedEventCallback(DestructibleObject Sender, TElKMIPCheckResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPCheckResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPCheckCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPCheckCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPCheckCompletedEvent(Callback CallbackObj)
	{
		// The temporary invoker resolves the Callback method by name and parameter types, and only
		// its method record is kept, copied into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipCheckCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPCheckResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPCheckCompletedEvent()
	{
	}
}
