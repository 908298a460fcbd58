/*
 * Binds a handler for a MAC verify request into a MethodPointer; invoke passes it the sender, the
 * request and a boolean holder named verified, which is the only way a result can come back, since
 * invoke returns nothing.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPMACVerifyEvent extends MethodPointer
{
		
	public TSBKMIPMACVerifyEvent()
	{
	}
	public TSBKMIPMACVerifyEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPMACVerifyEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * Binding is by the string name and the parameter classes, which the compiler never checks
	 * against Callback; keep them in step with tsbkmipmacVerifyEventCallback.
	 */
	public TSBKMIPMACVerifyEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipmacVerifyEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPMACVerifyRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPMACVerifyRequest request, obnorix.Base.TSBBoolean verified)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, verified } );
	}
    public static interface Callback
    {
    	public void tsbkmipmacVerifyEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPMACVerifyRequest request, obnorix.Base.TSBBoolean verified);
    }
}
