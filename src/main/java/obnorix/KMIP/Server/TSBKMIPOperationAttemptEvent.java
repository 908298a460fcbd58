package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPCredentialList;

/**
 * The server fires this event to let the handler decide whether an operation is allowed for the given credentials.
 */
public final class TSBKMIPOperationAttemptEvent extends VirtualClassMethodInvoker
{
	/**
	 * Wraps an already bound method record, so no lookup by name happens here.
	 */
	public TSBKMIPOperationAttemptEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke(
		DestructibleObject Sender,
		long KMIPVersion,
		int Operation,
		TElKMIPCredentialList Credentials,
		TSBBoolean Allowed
	)
	{
		// Argument order must match the Callback parameters and the Class array in the listener
		// constructor. KMIPVersion is boxed to Long and Operation to Integer inside this array.
		invokeObjectFunc(new Object[]
			{Sender, KMIPVersion, Operation, Credentials, Allowed}
		);
	}


	/**
	 * Creates an instance of the event.
	 * @param self Pointer to the object that contains the listener method.
	 * @param listenerMethodName Name of the method to be used as an event listener.
	 * @param paramTypes Parameter types.
	 */
	public TSBKMIPOperationAttemptEvent(Object self, String listenerMethodName, Class[] paramTypes)
	{
		super(self, listenerMethodName, paramTypes);
	}


	/**
	 * Creates an instance of the event from a callback listener.
	 * @param listener Listener that implements the callback interface.
	 */
	public TSBKMIPOperationAttemptEvent(final Callback listener)
	{
		// binds the listener's callback method and copies its method record into this event
		new VirtualClassMethodInvoker(listener, "tsbkmipOperationAttemptEventCallback",
			new Class[]{DestructibleObject.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}
		).method.fpcDeepCopy(method);
	}


	public TSBKMIPOperationAttemptEvent()
	{
	}


	/**
	 * Represents the function prototype that callbacks attached to the event must implement.
	 */
	public interface Callback
	{
		/**
		 * The listener constructor repeats this name as a string and these five types as a Class
		 * array, so rename or reorder them together.
		 */
		void tsbkmipOperationAttemptEventCallback(
			DestructibleObject Sender,
			long KMIPVersion,
			int Operation,
			TElKMIPCredentialList Credentials,
			TSBBoolean Allowed
		);
	}
}
