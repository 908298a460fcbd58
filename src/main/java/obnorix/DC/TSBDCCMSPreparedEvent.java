/*
 * Wraps a handler that takes the sender and a TElSignedCMSMessage so callers can run it through
 * invoke. The Callback constructor binds the handler's method by name and parameter types, and
 * invoke passes its two arguments in that order to invokeObjectFunc.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCCMSPreparedEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdccmsPreparedEventCallback(DestructibleObject sender, obnorix.PKI.TElSignedCMSMessage message); 
	}

    public TSBDCCMSPreparedEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    /**
     * Binds a throwaway invoker to the callback's method and deep-copies its method record into
     * this.method.
     */
    public TSBDCCMSPreparedEvent(Callback callback)
    {
		super();

        new VirtualClassMethodInvoker(callback, "tsbdccmsPreparedEventCallback",
            	new Class[] { DestructibleObject.class , obnorix.PKI.TElSignedCMSMessage.class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCCMSPreparedEvent()
{ super(); }

    public TSBDCCMSPreparedEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , obnorix.PKI.TElSignedCMSMessage message)
{ super.invokeObjectFunc(new Object [] {sender, message}); }
}
