package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPDeleteAttributeResponse;

/**
 * Keeps a handler for a finished DeleteAttribute response, and invoke hands the sender and
 * response to invokeObjectFunc in one argument array.
 */
public final class TSBKMIPDeleteAttributeCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipDeleteAttributeCompletedEventCallback(DestructibleObject Sender, TElKMIPDeleteAttributeResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPDeleteAttributeResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPDeleteAttributeCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPDeleteAttributeCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPDeleteAttributeCompletedEvent(Callback CallbackObj)
	{
		// Binds the Callback method in a temporary invoker by exact name and its two parameter
		// classes, then deep-copies the method record into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipDeleteAttributeCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPDeleteAttributeResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPDeleteAttributeCompletedEvent()
	{
	}
}
