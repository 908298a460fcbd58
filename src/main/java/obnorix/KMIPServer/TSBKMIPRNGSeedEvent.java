/*
 * Wraps the handler for an RNG seed request; the handler gets the sender, the
 * TElKMIPRNGSeedRequest and a boolean holder through which any result must come back, because
 * invoke returns void.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

/**
 * Declared final, so handlers plug in through Callback or the other constructors rather than by
 * subclassing.
 */
public final class TSBKMIPRNGSeedEvent extends MethodPointer
{
		
	public TSBKMIPRNGSeedEvent()
	{
	}
	public TSBKMIPRNGSeedEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPRNGSeedEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	public TSBKMIPRNGSeedEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmiprngSeedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRNGSeedRequest.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are passed by position, in the order the binding declared.
	 */
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRNGSeedRequest request, obnorix.Base.TSBBoolean handled)
	{
	  	invokeObjectFunc( new Object[]{ sender, request, handled } );
	}
    public static interface Callback
    {
    	public void tsbkmiprngSeedEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPRNGSeedRequest request, obnorix.Base.TSBBoolean handled);
    }
}
