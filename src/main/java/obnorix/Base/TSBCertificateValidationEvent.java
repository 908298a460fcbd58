/*
 * Passes a certificate, a storage of added certificates and validation parameters to a bound
 * handler, and invoke returns nothing. A handler can be bound through a Callback, through an
 * object with a method name and types, or through a MethodRecord.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateValidationEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateValidationEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateValidationEventCallback(DestructibleObject sender, TElX509Certificate certificate, 
            TElCustomCertStorage addedCertificates, TElCertificateValidationEventParams checkParams);
	}
	
	public TSBCertificateValidationEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateValidationEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateValidationEvent(Callback defaultCallback)
	{
		// The three types after DestructibleObject follow the Callback order: certificate, added
		// certificates, then check parameters.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateValidationEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TElCustomCertStorage.class, TElCertificateValidationEventParams.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate certificate, 
            TElCustomCertStorage addedCertificates, TElCertificateValidationEventParams checkParams)
	{
		// Any value returned by invokeObjectFunc is discarded.
		invokeObjectFunc(new Object[]{sender, certificate, addedCertificates, checkParams});
	}

}
