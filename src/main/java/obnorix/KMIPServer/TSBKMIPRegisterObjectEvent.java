/*
 * Passes a register request from the server to a handler held as a MethodPointer, along with the
 * sender and a handled flag holder for the handler's answer.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRegisterObjectEvent extends MethodPointer
{
		
	public TSBKMIPRegisterObjectEvent()
	{
	}
	public TSBKMIPRegisterObjectEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRegisterObjectEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	public TSBKMIPRegisterObjectEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipRegisterObjectEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRegisterRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * The void return means the handled holder is the caller's only view of the outcome; a handler
	 * that leaves it untouched reports nothing through it.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRegisterRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipRegisterObjectEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRegisterRequest request, obnorix.Base.TSBBoolean handled);
    }
}
