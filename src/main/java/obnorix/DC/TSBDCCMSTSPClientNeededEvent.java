/*
 * Wraps a handler that takes the sender and one TSBDCCMSTSPClientNeededEventParams object carrying
 * the remaining values. The Callback constructor binds the handler's method by name and parameter
 * types, and invoke passes both arguments in that order to invokeObjectFunc.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCCMSTSPClientNeededEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdccmstspClientNeededEventCallback(DestructibleObject sender, TSBDCCMSTSPClientNeededEventParams em1); 
	}

    public TSBDCCMSTSPClientNeededEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    /**
     * Binds a throwaway invoker to the callback's method and deep-copies its method record into
     * this.method.
     */
    public TSBDCCMSTSPClientNeededEvent(Callback callback)
    {
		super();

        new VirtualClassMethodInvoker(callback, "tsbdccmstspClientNeededEventCallback",
            	new Class[] { DestructibleObject.class, TSBDCCMSTSPClientNeededEventParams.class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCCMSTSPClientNeededEvent()
{ super(); }

    public TSBDCCMSTSPClientNeededEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , TSBDCCMSTSPClientNeededEventParams em1)
{ super.invokeObjectFunc(new Object [] {sender, em1}); }
}
