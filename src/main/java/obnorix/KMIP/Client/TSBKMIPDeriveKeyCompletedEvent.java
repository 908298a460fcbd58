package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPDeriveKeyResponse;

/**
 * Wraps a handler for a finished DeriveKey response; invoke packs the sender and response into an
 * array and calls invokeObjectFunc with it.
 */
public final class TSBKMIPDeriveKeyCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipDeriveKeyCompletedEventCallback(DestructibleObject Sender, TElKMIPDeriveKeyResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPDeriveKeyResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPDeriveKeyCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPDeriveKeyCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPDeriveKeyCompletedEvent(Callback CallbackObj)
	{
		// A temporary invoker finds the Callback method by name and parameter types, and its
		// method record is copied into this event's field.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipDeriveKeyCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPDeriveKeyResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPDeriveKeyCompletedEvent()
	{
	}
}
