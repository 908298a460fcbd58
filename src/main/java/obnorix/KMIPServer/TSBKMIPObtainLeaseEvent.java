/*
 * Event slot for an obtain-lease request; a handler bound through Callback, or through an object,
 * a method name and classes, gets the sender, the request and a handled flag holder.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPObtainLeaseEvent extends MethodPointer
{
		
	public TSBKMIPObtainLeaseEvent()
	{
	}
	public TSBKMIPObtainLeaseEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPObtainLeaseEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	public TSBKMIPObtainLeaseEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipObtainLeaseEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPObtainLeaseRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Returns nothing, so the handler's outcome comes back only through the objects passed in,
	 * such as the handled holder, and the caller must read it after this call returns.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPObtainLeaseRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipObtainLeaseEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPObtainLeaseRequest request, obnorix.Base.TSBBoolean handled);
    }
}
