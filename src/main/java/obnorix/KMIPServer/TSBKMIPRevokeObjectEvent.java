/*
 * Forwards a revoke request to a user handler bound as a MethodPointer; the handler also gets the
 * sender and a handled flag holder.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRevokeObjectEvent extends MethodPointer
{
		
	public TSBKMIPRevokeObjectEvent()
	{
	}
	public TSBKMIPRevokeObjectEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRevokeObjectEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The Class array names TElKMIPRevokeRequest to match the Callback parameter, and its order of
	 * sender, request and flag is the order invoke uses.
	 */
	public TSBKMIPRevokeObjectEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipRevokeObjectEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRevokeRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Returns void, so the flag holder carries any result.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRevokeRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipRevokeObjectEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRevokeRequest request, obnorix.Base.TSBBoolean handled);
    }
}
