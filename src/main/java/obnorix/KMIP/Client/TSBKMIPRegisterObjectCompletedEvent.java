/*
 * Adapts a register-object completion handler to the shared invoker so it can be called with a
 * sender and a TElKMIPRegisterResponse. The target comes from a method record, an object with name
 * and argument types, or a Callback. invoke forwards both values, in that order, through
 * invokeObjectFunc.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPRegisterResponse;

public final class TSBKMIPRegisterObjectCompletedEvent
	extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		public void tsbkmipRegisterObjectCompletedEventCallback(final DestructibleObject Sender,
			final TElKMIPRegisterResponse Response);
	}
	
	public TSBKMIPRegisterObjectCompletedEvent(final MethodRecord Method)
	{
		super(Method);
	}
	
	public TSBKMIPRegisterObjectCompletedEvent(final Object Object, final String Name, final Class[] ArgTypes)
	{
		super(Object, Name, ArgTypes);
	}
	
	public TSBKMIPRegisterObjectCompletedEvent(final Callback Obj)
	{
		Class[] ArgTypes = new Class[2];
		
		ArgTypes[0] = DestructibleObject.class;
		ArgTypes[1] = TElKMIPRegisterResponse.class;
		
		// Renaming the Callback method requires changing this literal too; ArgTypes must keep
		// sender before response.
		final VirtualClassMethodInvoker Inv = new VirtualClassMethodInvoker
			(Obj,  "tsbkmipRegisterObjectCompletedEventCallback", ArgTypes);
		Inv.method.fpcDeepCopy(this.method);
	}
	
	public TSBKMIPRegisterObjectCompletedEvent(){}
	
	public final void invoke(final DestructibleObject Sender ,
	                         final TElKMIPRegisterResponse Response)
	{
		Object[] Args = new Object[2];
			
		// Packed in the same order as ArgTypes so the bound method receives them correctly.
		Args[0] = Sender;
		Args[1] = Response;
		
		this.invokeObjectFunc(Args);
	}
}
