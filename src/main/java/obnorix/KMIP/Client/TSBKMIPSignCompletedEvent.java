/*
 * Binds a sign completion handler so it can be fired with a sender and a TElKMIPSignResponse. The
 * handler comes from a method record, an object with name and argument types, or a Callback
 * implementation. invoke forwards both values through the inherited invokeObjectFunc.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPSignResponse;

public final class TSBKMIPSignCompletedEvent
	extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		public void tsbkmipSignCompletedEventCallback(final DestructibleObject Sender,
			final TElKMIPSignResponse Response);
	}
	
	public TSBKMIPSignCompletedEvent(final MethodRecord Method)
	{
		super(Method);
	}
	
	public TSBKMIPSignCompletedEvent(final Object Object, final String Name, final Class[] ArgTypes)
	{
		super(Object, Name, ArgTypes);
	}
	
	public TSBKMIPSignCompletedEvent(final Callback Obj)
	{
		Class[] ArgTypes = new Class[2];
		
		ArgTypes[0] = DestructibleObject.class;
		ArgTypes[1] = TElKMIPSignResponse.class;
		
		// Keep this string equal to the Callback method name; ArgTypes must match its two
		// parameters in order.
		final VirtualClassMethodInvoker Inv = new VirtualClassMethodInvoker
			(Obj,  "tsbkmipSignCompletedEventCallback", ArgTypes);
		Inv.method.fpcDeepCopy(this.method);
	}
	
	public TSBKMIPSignCompletedEvent(){}
	
	public final void invoke(final DestructibleObject Sender ,
	                         final TElKMIPSignResponse Response)
	{
		Object[] Args = new Object[2];
			
		// Order follows ArgTypes, sender first and response second.
		Args[0] = Sender;
		Args[1] = Response;
		
		this.invokeObjectFunc(Args);
	}
}
