/*
 * Connects an RNG retrieve request to a user handler: after binding through Callback, or through a
 * name and class list, invoke passes the sender, the request and a handled flag holder.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRNGRetrieveEvent extends MethodPointer
{
		
	public TSBKMIPRNGRetrieveEvent()
	{
	}
	public TSBKMIPRNGRetrieveEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRNGRetrieveEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The string and Class array here are the only link to tsbkmiprngRetrieveEventCallback, and
	 * the compiler cannot catch a mismatch between them.
	 */
	public TSBKMIPRNGRetrieveEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmiprngRetrieveEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmiprngRetrieveEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest request, obnorix.Base.TSBBoolean handled);
    }
}
