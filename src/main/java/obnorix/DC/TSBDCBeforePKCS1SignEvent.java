/*
 * Wraps a handler that takes the sender and a TElPublicKeyCrypto so callers can run it through
 * invoke. The Callback constructor binds the handler's method by name and parameter types, and
 * invoke passes its two arguments in that order to invokeObjectFunc.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCBeforePKCS1SignEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdcBeforePKCS1SignEventCallback(DestructibleObject sender, obnorix.Base.TElPublicKeyCrypto signature); 
	}

    public TSBDCBeforePKCS1SignEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    /**
     * Binds a throwaway invoker to the callback's method and deep-copies its method record into
     * this.method.
     */
    public TSBDCBeforePKCS1SignEvent(Callback callback)
    {
		super();

        new VirtualClassMethodInvoker(callback, "tsbdcBeforePKCS1SignEventCallback",
            	new Class[] { DestructibleObject.class , obnorix.Base.TElPublicKeyCrypto.class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCBeforePKCS1SignEvent()
{ super(); }

    public TSBDCBeforePKCS1SignEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , obnorix.Base.TElPublicKeyCrypto signature)
{ super.invokeObjectFunc(new Object [] {sender, signature}); }
}
