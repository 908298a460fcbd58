/*
 * Stores a handler for a finished AddAttribute response; invoke forwards the sender and response
 * as a two-element argument array to invokeObjectFunc.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPAddAttributeResponse;

public final class TSBKMIPAddAttributeCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipAddAttributeCompletedEventCallback(DestructibleObject Sender, TElKMIPAddAttributeResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPAddAttributeResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPAddAttributeCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPAddAttributeCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPAddAttributeCompletedEvent(Callback CallbackObj)
	{
		// A temporary invoker looks up the Callback method by name and by the two parameter
		// classes; its method record is then deep-copied into this event's own field.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipAddAttributeCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPAddAttributeResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPAddAttributeCompletedEvent()
	{
	}
}
