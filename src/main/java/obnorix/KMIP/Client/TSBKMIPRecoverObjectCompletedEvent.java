/*
 * Binds a recover-object completion handler and fires it with a sender and a
 * TElKMIPRecoverResponse. A Callback implementation, a method record or an object with a method
 * name and argument types can supply the target. invoke packs both values into an array for the
 * inherited invokeObjectFunc.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPRecoverResponse;

public final class TSBKMIPRecoverObjectCompletedEvent
	extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		public void tsbkmipRecoverObjectCompletedEventCallback(final DestructibleObject Sender,
			final TElKMIPRecoverResponse Response);
	}
	
	public TSBKMIPRecoverObjectCompletedEvent(final MethodRecord Method)
	{
		super(Method);
	}
	
	public TSBKMIPRecoverObjectCompletedEvent(final Object Object, final String Name, final Class[] ArgTypes)
	{
		super(Object, Name, ArgTypes);
	}
	
	public TSBKMIPRecoverObjectCompletedEvent(final Callback Obj)
	{
		Class[] ArgTypes = new Class[2];
		
		ArgTypes[0] = DestructibleObject.class;
		ArgTypes[1] = TElKMIPRecoverResponse.class;
		
		// The string must match the Callback method name, since only this literal ties the
		// interface to the lookup.
		final VirtualClassMethodInvoker Inv = new VirtualClassMethodInvoker
			(Obj,  "tsbkmipRecoverObjectCompletedEventCallback", ArgTypes);
		Inv.method.fpcDeepCopy(this.method);
	}
	
	public TSBKMIPRecoverObjectCompletedEvent(){}
	
	public final void invoke(final DestructibleObject Sender ,
	                         final TElKMIPRecoverResponse Response)
	{
		Object[] Args = new Object[2];
			
		// Slots follow the ArgTypes order, sender then response.
		Args[0] = Sender;
		Args[1] = Response;
		
		this.invokeObjectFunc(Args);
	}
}
