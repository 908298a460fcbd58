/*
 * Carries a signature-verify request to a bound handler, together with the sender and a boolean
 * holder named verified; that holder is the only return path, since invoke itself returns nothing.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPSignatureVerifyEvent extends MethodPointer
{
		
	public TSBKMIPSignatureVerifyEvent()
	{
	}
	public TSBKMIPSignatureVerifyEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPSignatureVerifyEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The third class is TSBBoolean, matching the holder that invoke passes, and the string must
	 * equal the Callback method name exactly.
	 */
	public TSBKMIPSignatureVerifyEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipSignatureVerifyEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Each call allocates a new three-element array in sender, request, verified order.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest request, obnorix.Base.TSBBoolean verified)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, verified } );
	}
    public static interface Callback
    {
    	public void tsbkmipSignatureVerifyEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest request, obnorix.Base.TSBBoolean verified);
    }
}
