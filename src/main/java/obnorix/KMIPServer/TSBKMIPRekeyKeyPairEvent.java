/*
 * Binds a handler for a key-pair rekey request and calls it with the sender, the
 * TElKMIPRekeyKeyPairRequest and a handled flag holder packed into an Object array.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPRekeyKeyPairEvent extends MethodPointer
{
		
	public TSBKMIPRekeyKeyPairEvent()
	{
	}
	public TSBKMIPRekeyKeyPairEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRekeyKeyPairEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * Changing the Callback method's name or parameter list without updating this string and Class
	 * array would leave them out of step, and the compiler will not report it.
	 */
	public TSBKMIPRekeyKeyPairEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipRekeyKeyPairEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmipRekeyKeyPairEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest request, obnorix.Base.TSBBoolean handled);
    }
}
