/*
 * Wraps a handler that takes the sender, a reserved byte array, a Date timestamp and a TSBBoolean.
 * The Callback constructor binds the handler's method by name and parameter types, copying the
 * method record into this.method, and invoke forwards the four arguments in that order.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCAuthStartEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
        void tsbdcAuthStartEventCallback(DestructibleObject sender , byte[] reserved , java.util.Date timestamp , obnorix.Base.TSBBoolean frwd);
    }

    public TSBDCAuthStartEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    public TSBDCAuthStartEvent(Callback callback)
    {
		super();

        // Any failure here, including ClassNotFoundException from the byte[] lookup, is rethrown
        // through sneakyThrow, so this constructor declares no checked exception.
        try
        {
            Class byteArrType;

            byteArrType = Class.forName("[B");

            new VirtualClassMethodInvoker(callback, "tsbdcAuthStartEventCallback",
                    new Class[] { DestructibleObject.class, byteArrType, java.util.Date.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
		}
	}

    public TSBDCAuthStartEvent()
{ super(); }

    public TSBDCAuthStartEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , byte[] reserved , java.util.Date timestamp , obnorix.Base.TSBBoolean frwd)
{ super.invokeObjectFunc(new Object [] {sender, reserved, timestamp, frwd}); }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
{ throw (T) thrown; }
}
