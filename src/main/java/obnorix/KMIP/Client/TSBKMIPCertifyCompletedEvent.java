/*
 * Keeps a handler for a finished Certify response and calls it through invokeObjectFunc with the
 * sender and response as arguments.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPCertifyResponse;

public final class TSBKMIPCertifyCompletedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbkmipCertifyCompletedEventCallback(DestructibleObject Sender, TElKMIPCertifyResponse Response);
	}

	public final void invoke(DestructibleObject Sender, TElKMIPCertifyResponse Response)
	{
		this.invokeObjectFunc(new Object[]{Sender,Response});
	}

	public TSBKMIPCertifyCompletedEvent(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPCertifyCompletedEvent(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPCertifyCompletedEvent(Callback CallbackObj)
	{
		// Looks up the Callback method in a temporary invoker by name and the two parameter
		// classes, then deep-copies the resulting method record into this event.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipCertifyCompletedEventCallback", new Class[]{DestructibleObject.class,TElKMIPCertifyResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPCertifyCompletedEvent()
	{
	}
}
