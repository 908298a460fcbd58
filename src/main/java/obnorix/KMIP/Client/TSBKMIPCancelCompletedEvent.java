/*
 * Wraps a handler for a finished Cancel response; invoke passes the sender and response to
 * invokeObjectFunc packed in an argument array.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPCancelResponse;

public final class TSBKMIPCancelCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipCancelCompletedEventCallback(DestructibleObject Sender, TElKMIPCancelResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPCancelResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPCancelCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPCancelCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPCancelCompletedEvent(Callback CallbackObj)
	{
		// The method name string must match the Callback interface exactly, because the temporary
		// invoker finds the method by name and parameter classes before its record is copied here.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipCancelCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPCancelResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPCancelCompletedEvent()
	{
	}
}
