package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPDecryptResponse;

/**
 * Carries a handler for a finished Decrypt response; invoke calls it through invokeObjectFunc with
 * the sender and response.
 */
public final class TSBKMIPDecryptCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipDecryptCompletedEventCallback(DestructibleObject Sender, TElKMIPDecryptResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPDecryptResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPDecryptCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPDecryptCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPDecryptCompletedEvent(Callback CallbackObj)
	{
		// The temporary invoker resolves the Callback method by name and parameter types; its
		// method record is then deep-copied into this object.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipDecryptCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPDecryptResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPDecryptCompletedEvent()
	{
	}
}
