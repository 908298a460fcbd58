/*
 * Notifies a handler bound as a MethodPointer, passing only the sender, so invoke wraps a single
 * argument for invokeObjectFunc.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPStartProcessEvent extends MethodPointer
{
		
	public TSBKMIPStartProcessEvent()
	{
	}
	public TSBKMIPStartProcessEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPStartProcessEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The Class array holds just EventSender; adding a Callback parameter requires extending both
	 * this array and the one built in invoke.
	 */
	public TSBKMIPStartProcessEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipStartProcessEventCallback", new Class[] {runtime.EventSender.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender)
	{
	  	invokeObjectFunc( new Object[]{ sender } );
	}
    public static interface Callback
    {
    	public void tsbkmipStartProcessEventCallback(runtime.EventSender sender);
    }
}
