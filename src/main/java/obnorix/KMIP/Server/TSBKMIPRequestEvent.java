/*
 * Binds a user handler for a request notice into a MethodPointer and later calls it with the
 * sender, the data length, the credential list and the security-check flag holder.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRequestEvent extends MethodPointer
{
		
	public TSBKMIPRequestEvent()
	{
	}
	public TSBKMIPRequestEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRequestEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The compiler does not check this name or Class array against Callback, so both must change
	 * along with its method; Integer.TYPE matches the primitive int parameter, not Integer.
	 */
	public TSBKMIPRequestEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipRequestEventCallback", new Class[] {app.crypto.support.EventSender.class, Integer.TYPE, obnorix.KMIP.TElKMIPCredentialList.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments go in the same order as the Class array, and dataLen is boxed to Integer here.
	 */
	public final void invoke(app.crypto.support.EventSender sender, int dataLen, obnorix.KMIP.TElKMIPCredentialList credentials, obnorix.Base.TSBBoolean performSecurityChecks)
	{
	  	invokeObjectFunc( new Object[]{ sender, dataLen, credentials, performSecurityChecks } );
	}
    public static interface Callback
    {
    	public void tsbkmipRequestEventCallback(app.crypto.support.EventSender sender, int dataLen, obnorix.KMIP.TElKMIPCredentialList credentials, obnorix.Base.TSBBoolean performSecurityChecks);
    }
}
