/*
 * Wraps a handler that takes the sender, a reserved byte array, a Date timestamp and an array of
 * TElX509Certificate. The Callback constructor binds the handler's method by name and types, and
 * invoke forwards the four arguments in that order.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public final class TSBDCAuthSigningCertNeededEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdcAuthSigningCertNeededEventCallback(DestructibleObject sender, byte[] reserved, Date timestamp, obnorix.Base.TElX509Certificate[] certs); 
	}

    public TSBDCAuthSigningCertNeededEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    public TSBDCAuthSigningCertNeededEvent(Callback callback) throws ClassNotFoundException
    {
		super();
        Class byteArrType;

        // "[B" is the JVM name for byte[], so this equals byte[].class; a lookup failure leaves as
        // the declared ClassNotFoundException.
        byteArrType = Class.forName("[B");

        new VirtualClassMethodInvoker(callback, "tsbdcAuthSigningCertNeededEventCallback",
                new Class[] { DestructibleObject.class, byteArrType, Date.class, obnorix.Base.TElX509Certificate[].class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCAuthSigningCertNeededEvent()
{ super(); }

    public TSBDCAuthSigningCertNeededEvent(MethodRecord aMethod)
{ super(aMethod); }
    public final void invoke(DestructibleObject sender , byte[] reserved , java.util.Date timestamp , obnorix.Base.TElX509Certificate[] certs)
{ super.invokeObjectFunc(new Object [] {sender, reserved, timestamp, certs}); }
}
