/*
 * Event wrapper for a rekey request; a constructor does the binding, and invoke then forwards the
 * sender, the request and the handled flag holder through invokeObjectFunc in that order.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRekeyEvent extends MethodPointer
{
		
	public TSBKMIPRekeyEvent()
	{
	}
	public TSBKMIPRekeyEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRekeyEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The name must match tsbkmipRekeyEventCallback exactly, and the classes must list its three
	 * parameter types in order.
	 */
	public TSBKMIPRekeyEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipRekeyEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRekeyRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRekeyRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipRekeyEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRekeyRequest request, obnorix.Base.TSBBoolean handled);
    }
}
