/*
 * Tells a bound handler that a certificate was found in a cache, passing its validity, a numeric
 * validation result code and a rebuild flag object; nothing is returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateFoundInCacheEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateFoundInCacheEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateFoundInCacheEventCallback(DestructibleObject sender, TElX509Certificate certificate, 
            TSBCertificateValidity validity, int validationResultCode, TSBBoolean rebuild);
	}
	
	public TSBCertificateFoundInCacheEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateFoundInCacheEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateFoundInCacheEvent(Callback defaultCallback)
	{
		// Because int.class is listed, the handler must declare a primitive int, not Integer, for
		// the lookup by name and types to succeed.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateFoundInCacheEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class, TSBBoolean.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate certificate, 
            TSBCertificateValidity validity, int validationResultCode, TSBBoolean rebuild)
	{
		// validationResultCode is autoboxed to Integer to fit the Object array.
		invokeObjectFunc(new Object[]{sender, certificate, validity, validationResultCode, rebuild});
	}

}
