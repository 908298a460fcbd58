package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPRNGSeedRequest;

/**
 * The server fires this event to process a KMIP RNG Seed request.
 */
public final class TSBKMIPRNGSeedEvent extends VirtualClassMethodInvoker
{
	/**
	 * Wraps an already bound method record, so no lookup by name happens here.
	 */
	public TSBKMIPRNGSeedEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke(
		DestructibleObject Sender,
		long KMIPVersion,
		TElKMIPRNGSeedRequest Request,
		TSBInteger ResultCode
	)
	{
		// Argument order must match the Callback parameters and the Class array in the listener
		// constructor. KMIPVersion is boxed to Long here.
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
	public TSBKMIPRNGSeedEvent(Object self, String listenerMethodName, Class[] paramTypes)
	{
		super(self, listenerMethodName, paramTypes);
	}


	/**
	 * Creates an instance of the event from a callback listener.
	 * @param listener Listener that implements the callback interface.
	 */
	public TSBKMIPRNGSeedEvent(final Callback listener)
	{
		// binds the listener's callback method and copies its method record into this event
		new VirtualClassMethodInvoker(listener, "tsbkmiprngSeedEventCallback",
			new Class[]{DestructibleObject.class, long.class, TElKMIPRNGSeedRequest.class, TSBInteger.class}
		).method.fpcDeepCopy(method);
	}


	public TSBKMIPRNGSeedEvent()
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
		void tsbkmiprngSeedEventCallback(
			DestructibleObject Sender,
			long KMIPVersion,
			TElKMIPRNGSeedRequest Request,
			TSBInteger ResultCode
		);
	}
}
