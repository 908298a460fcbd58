/*
 * Carries a modify-attribute request from the server to a user handler: invoke wraps the sender,
 * the request and a handled flag holder into an Object array for invokeObjectFunc, in the order
 * the Class array declares.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPModifyAttributeEvent extends MethodPointer
{
		
	public TSBKMIPModifyAttributeEvent()
	{
	}
	public TSBKMIPModifyAttributeEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPModifyAttributeEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * If the Callback method is renamed or given new parameters, the string and Class array here
	 * need the same change, since only they locate the method.
	 */
	public TSBKMIPModifyAttributeEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipModifyAttributeEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPModifyAttributeRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPModifyAttributeRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipModifyAttributeEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPModifyAttributeRequest request, obnorix.Base.TSBBoolean handled);
    }
}
