/*
 * Reports an OCSP error for a certificate to a bound handler, with the server URL, the OCSP client
 * involved and a numeric error code; nothing is returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateValidatorOCSPErrorEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateValidatorOCSPErrorEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateValidatorOCSPErrorEventCallback(DestructibleObject sender, TElX509Certificate Cert, 
            String serverURL, TElOCSPClient caller, int errorCode);
	}
	
	public TSBCertificateValidatorOCSPErrorEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateValidatorOCSPErrorEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateValidatorOCSPErrorEvent(Callback defaultCallback)
	{
		// Apart from the method name, these types differ from the CRL error event only in the
		// fourth one, TElOCSPClient, so a handler written for one event does not match the other.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateValidatorOCSPErrorEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, String.class, TElOCSPClient.class, int.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate Cert, 
            String serverURL, TElOCSPClient caller, int errorCode)
	{
		// errorCode is autoboxed to Integer here.
		invokeObjectFunc(new Object[]{sender, Cert, serverURL, caller, errorCode});
	}

}
