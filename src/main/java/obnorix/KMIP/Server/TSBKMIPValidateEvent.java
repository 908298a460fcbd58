package obnorix.KMIP.Server;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

/**
 * Event slot for a validate request: the server, the client connection, the request and the
 * status the handler sets.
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
		new MethodPointer(aProc, "tsbkmipValidateEventCallback", new Class[] {app.crypto.support.DestructibleObject.class, Long.TYPE, obnorix.KMIP.TElKMIPValidateRequest.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * The array order mirrors the bound class list.
	 */
	public final void invoke(app.crypto.support.DestructibleObject server, long clientConnectionId, obnorix.KMIP.TElKMIPValidateRequest request, obnorix.Base.TSBInteger status)
	{
	  	invokeObjectFunc( new Object[]{ server, clientConnectionId, request, status } );
	}
    public static interface Callback
    {
    	public void tsbkmipValidateEventCallback(app.crypto.support.DestructibleObject server, long clientConnectionId, obnorix.KMIP.TElKMIPValidateRequest request, obnorix.Base.TSBInteger status);
    }
}
