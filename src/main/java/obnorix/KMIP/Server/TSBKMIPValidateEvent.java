package obnorix.KMIP.Server;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

/**
 * Event slot for a validate request, passed along with a handled flag.
 */
public final class TSBKMIPValidateEvent extends MethodPointer
{
		
	public TSBKMIPValidateEvent()
	{
	}
	public TSBKMIPValidateEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPValidateEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The name string and class list must match the Callback method exactly. Update both when that
	 * method changes.
	 */
	public TSBKMIPValidateEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipValidateEventCallback", new Class[] {app.crypto.support.EventSender.class, obnorix.KMIP.TElKMIPValidateRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * The array order mirrors the bound class list.
	 */
	public final void invoke(app.crypto.support.EventSender sender, obnorix.KMIP.TElKMIPValidateRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipValidateEventCallback(app.crypto.support.EventSender sender, obnorix.KMIP.TElKMIPValidateRequest request, obnorix.Base.TSBBoolean handled);
    }
}
