/*
 * Event for a sign request: a bound handler receives the sender, the TElKMIPSignRequest and a
 * handled flag holder through invokeObjectFunc.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPSignEvent extends MethodPointer
{
		
	public TSBKMIPSignEvent()
	{
	}
	public TSBKMIPSignEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPSignEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * Binding uses the string name of the Callback method plus its parameter classes, so the
	 * string and the Callback method must be renamed together.
	 */
	public TSBKMIPSignEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipSignEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPSignRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are placed in the array in the same order as those classes.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPSignRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipSignEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPSignRequest request, obnorix.Base.TSBBoolean handled);
    }
}
