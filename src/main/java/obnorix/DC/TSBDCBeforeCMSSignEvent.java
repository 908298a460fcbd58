/*
 * Wraps a handler that takes the sender and a TElCMSSignature so callers can run it through
 * invoke. The Callback constructor binds the handler's method by name and parameter types, and
 * invoke passes its two arguments in that order to invokeObjectFunc.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCBeforeCMSSignEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdcBeforeCMSSignEventCallback(DestructibleObject sender, obnorix.PKI.TElCMSSignature signature); 
	}

    public TSBDCBeforeCMSSignEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    /**
     * Binds a throwaway invoker to the callback's method and deep-copies its method record into
     * this.method.
     */
    public TSBDCBeforeCMSSignEvent(Callback callback)
    {
		super();

        new VirtualClassMethodInvoker(callback, "tsbdcBeforeCMSSignEventCallback",
            	new Class[] { DestructibleObject.class , obnorix.PKI.TElCMSSignature.class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCBeforeCMSSignEvent()
{ super(); }

    public TSBDCBeforeCMSSignEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , obnorix.PKI.TElCMSSignature signature)
{ super.invokeObjectFunc(new Object [] {sender, signature}); }
}
