package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPCreateResponse;

/**
 * Wraps a handler for a finished Create response and calls it through invokeObjectFunc, passing
 * the sender and response in one argument array.
 */
public final class TSBKMIPCreateObjectCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipCreateObjectCompletedEventCallback(DestructibleObject Sender, TElKMIPCreateResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPCreateResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPCreateObjectCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPCreateObjectCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPCreateObjectCompletedEvent(Callback CallbackObj)
	{
		// A temporary invoker binds the Callback method by name and parameter types; its method
		// record is deep-copied into this event's field.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipCreateObjectCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPCreateResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPCreateObjectCompletedEvent()
	{
	}
}
