/*
 * Delivers a re-certify request to a bound handler, passing the sender, the request and a handled
 * flag holder in one Object array to invokeObjectFunc.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPReCertifyEvent extends MethodPointer
{
		
	public TSBKMIPReCertifyEvent()
	{
	}
	public TSBKMIPReCertifyEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPReCertifyEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * Besides this constructor, a handler can be bound by object, method name and classes, or by a
	 * ClassTypeDescriptor; all three hand the binding work to MethodPointer.
	 */
	public TSBKMIPReCertifyEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipReCertifyEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPReCertifyRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPReCertifyRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipReCertifyEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPReCertifyRequest request, obnorix.Base.TSBBoolean handled);
    }
}
