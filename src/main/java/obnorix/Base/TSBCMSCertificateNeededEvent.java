/*
 * Asks a bound handler for the certificate that matches an issuer lookup, and returns the
 * handler's answer typed as TElX509Certificate.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCMSCertificateNeededEvent extends VirtualClassMethodInvoker
{

	public TSBCMSCertificateNeededEvent()
	{
	}

	public interface Callback
	{
		public TElX509Certificate tsbcmsCertificateNeededEventCallback(DestructibleObject sender, 
            TElCertificateLookup Issuer);
	}
	
	public TSBCMSCertificateNeededEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCMSCertificateNeededEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCMSCertificateNeededEvent(Callback defaultCallback)
	{
		// Binds defaultCallback's method by name and two parameter types, then copies that record
		// into this instance's method field.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbcmsCertificateNeededEventCallback", 
				new Class[]{DestructibleObject.class, TElCertificateLookup.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final TElX509Certificate invoke(DestructibleObject sender, TElCertificateLookup Issuer)
	{
		// A handler result of any other type fails this cast with ClassCastException; a null
		// result passes through.
		return (TElX509Certificate) invokeObjectFunc(new Object[]{sender, Issuer});
	}

}
