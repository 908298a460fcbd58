/*
 * Routes a poll request to a handler held as a MethodPointer; invoke hands over the sender, the
 * request and a handled flag holder.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPPollEvent extends MethodPointer
{
		
	public TSBKMIPPollEvent()
	{
	}
	public TSBKMIPPollEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPPollEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The temporary MethodPointer here only resolves the method on aProc by name and parameter
	 * classes; afterwards only its method data is kept in this event.
	 */
	public TSBKMIPPollEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipPollEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPPollRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPPollRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipPollEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPPollRequest request, obnorix.Base.TSBBoolean handled);
    }
}
