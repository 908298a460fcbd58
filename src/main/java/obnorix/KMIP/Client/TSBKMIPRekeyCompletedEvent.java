/*
 * Lets a rekey completion handler be stored and later fired with a sender and a
 * TElKMIPRekeyResponse. Binding can come from a method record, from an object with a method name
 * and argument types, or from a Callback implementation. invoke forwards both values through
 * invokeObjectFunc.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPRekeyResponse;

public final class TSBKMIPRekeyCompletedEvent
	extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		public void tsbkmipRekeyCompletedEventCallback(final DestructibleObject Sender,
			final TElKMIPRekeyResponse Response);
	}
	
	public TSBKMIPRekeyCompletedEvent(final MethodRecord Method)
	{
		super(Method);
	}
	
	public TSBKMIPRekeyCompletedEvent(final Object Object, final String Name, final Class[] ArgTypes)
	{
		super(Object, Name, ArgTypes);
	}
	
	public TSBKMIPRekeyCompletedEvent(final Callback Obj)
	{
		Class[] ArgTypes = new Class[2];
		
		ArgTypes[0] = DestructibleObject.class;
		ArgTypes[1] = TElKMIPRekeyResponse.class;
		
		// The literal duplicates the Callback method name, so the two have to be renamed together.
		final VirtualClassMethodInvoker Inv = new VirtualClassMethodInvoker
			(Obj,  "tsbkmipRekeyCompletedEventCallback", ArgTypes);
		Inv.method.fpcDeepCopy(this.method);
	}
	
	public TSBKMIPRekeyCompletedEvent(){}
	
	public final void invoke(final DestructibleObject Sender ,
	                         final TElKMIPRekeyResponse Response)
	{
		Object[] Args = new Object[2];
			
		// Sender goes first and response second, matching ArgTypes.
		Args[0] = Sender;
		Args[1] = Response;
		
		this.invokeObjectFunc(Args);
	}
}
