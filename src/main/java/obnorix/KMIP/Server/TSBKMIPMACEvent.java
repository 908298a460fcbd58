package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPMACRequest;

/**
 * The server fires this event to process a KMIP MAC request.
 */
public final class TSBKMIPMACEvent extends VirtualClassMethodInvoker
{
	/**
	 * Wraps an already bound method record, so no lookup by name happens here.
	 */
	public TSBKMIPMACEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke(
		DestructibleObject Sender,
		long KMIPVersion,
		TElKMIPMACRequest Request,
		TSBInteger ResultCode
	)
	{
		// Argument order must match the Callback parameters and the listener constructor's Class
		// array. KMIPVersion is boxed to Long here.
		invokeObjectFunc(new Object[]
			{Sender, KMIPVersion, Request, ResultCode}
		);
	}


	/**
	 * Creates an instance of the event.
	 * @param self Pointer to the object that contains the listener method.
	 * @param listenerMethodName Name of the method to be used as an event listener.
	 * @param paramTypes Parameter types.
	 */
	public TSBKMIPMACEvent(Object self, String listenerMethodName, Class[] paramTypes)
	{
		super(self, listenerMethodName, paramTypes);
	}


	/**
	 * Creates an instance of the event from a callback listener.
	 * @param listener Listener that implements the callback interface.
	 */
	public TSBKMIPMACEvent(final Callback listener)
	{
		// binds the listener's callback method and copies its method record into this event
		new VirtualClassMethodInvoker(listener, "tsbkmipmacEventCallback",
			new Class[]{DestructibleObject.class, long.class, TElKMIPMACRequest.class, TSBInteger.class}
		).method.fpcDeepCopy(method);
	}


	public TSBKMIPMACEvent()
	{
	}


	/**
	 * Represents the function prototype that callbacks attached to the event must implement.
	 */
	public interface Callback
	{
		/**
		 * The listener constructor repeats this name as a string and these types as a Class array,
		 * so rename or reorder them together.
		 */
		void tsbkmipmacEventCallback(
			DestructibleObject Sender,
			long KMIPVersion,
			TElKMIPMACRequest Request,
			TSBInteger ResultCode
		);
	}
}
