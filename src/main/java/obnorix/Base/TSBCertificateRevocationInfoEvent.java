/*
 * Reports revocation details for a certificate to a bound handler: where the information came
 * from, validation-type flags, a revocation code and a time. Nothing is returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public final class TSBCertificateRevocationInfoEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateRevocationInfoEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateRevocationInfoEventCallback(DestructibleObject sender, TElX509Certificate certificate, 
            TSBRevocationInfoSource source, int validationTypes, short revocationCode, 
            Date RevocationTime);
	}
	
	public TSBCertificateRevocationInfoEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateRevocationInfoEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateRevocationInfoEvent(Callback defaultCallback)
	{
		// int.class and short.class are primitives, so the handler must declare int and short
		// rather than their wrapper types, and the time parameter must be java.util.Date.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateRevocationInfoEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBRevocationInfoSource.class, int.class, short.class, Date.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate certificate, 
            TSBRevocationInfoSource source, int validationTypes, short revocationCode, 
            Date RevocationTime)
	{
		// validationTypes and revocationCode are autoboxed to Integer and Short to fit the Object
		// array.
		invokeObjectFunc(new Object[]{sender, certificate, source, validationTypes, revocationCode, RevocationTime});
	}

}
