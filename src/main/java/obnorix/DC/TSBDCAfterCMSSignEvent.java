/*
 * Wraps a handler that takes the sender and a TElCMSSignature so that callers can run it through
 * invoke. The Callback constructor binds the handler's method by name and parameter types, and
 * invoke passes its two arguments in that order to invokeObjectFunc.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCAfterCMSSignEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdcAfterCMSSignEventCallback(DestructibleObject sender, obnorix.PKI.TElCMSSignature signature); 
	}

    public TSBDCAfterCMSSignEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    /**
     * Binds a throwaway invoker to the callback's method and deep-copies its method record into
     * this.method.
     */
    public TSBDCAfterCMSSignEvent(Callback callback)
    {
		super();

        new VirtualClassMethodInvoker(callback, "tsbdcAfterCMSSignEventCallback",
            	new Class[] { DestructibleObject.class , obnorix.PKI.TElCMSSignature.class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCAfterCMSSignEvent()
{ super(); }

    public TSBDCAfterCMSSignEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , obnorix.PKI.TElCMSSignature signature)
{ super.invokeObjectFunc(new Object [] {sender, signature}); }
}
