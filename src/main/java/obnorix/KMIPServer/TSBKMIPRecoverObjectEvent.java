/*
 * Handler slot for a recover request: a Callback or named method is bound once, and each invoke
 * sends the sender, the TElKMIPRecoverRequest and a handled flag holder.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRecoverObjectEvent extends MethodPointer
{
		
	public TSBKMIPRecoverObjectEvent()
	{
	}
	public TSBKMIPRecoverObjectEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRecoverObjectEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The request type here is TElKMIPRecoverRequest, not a class named after this event; the
	 * Class array and the Callback signature must agree on it.
	 */
	public TSBKMIPRecoverObjectEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipRecoverObjectEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRecoverRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRecoverRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipRecoverObjectEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRecoverRequest request, obnorix.Base.TSBBoolean handled);
    }
}
