/*
 * Hands a certificate and its validation result object to a bound handler; invoke returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateValidateEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateValidateEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateValidateEventCallback(DestructibleObject sender, TElX509Certificate certificate, 
            TElX509CertificateValidateResult result);
	}
	
	public TSBCertificateValidateEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateValidateEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateValidateEvent(Callback defaultCallback)
	{
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateValidateEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class});
		// Only the copied record is kept. The temporary invoker mi is not stored, so invoke
		// reaches defaultCallback through this instance's own method field.
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate certificate, 
            TElX509CertificateValidateResult result)
	{
		// Order matches the Class array: certificate first, then result.
		invokeObjectFunc(new Object[]{sender, certificate, result});
	}

}
