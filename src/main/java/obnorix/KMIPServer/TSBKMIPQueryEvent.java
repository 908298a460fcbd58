/*
 * Event for a query request whose handler receives the sender, the request and a holder for the
 * handled flag, called through invokeObjectFunc.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPQueryEvent extends MethodPointer
{
		
	public TSBKMIPQueryEvent()
	{
	}
	public TSBKMIPQueryEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPQueryEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	public TSBKMIPQueryEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipQueryEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPQueryRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Each call builds a new Object array; its element order must match the parameter classes
	 * given when the handler was bound, or the arguments would not line up.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPQueryRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipQueryEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPQueryRequest request, obnorix.Base.TSBBoolean handled);
    }
}
