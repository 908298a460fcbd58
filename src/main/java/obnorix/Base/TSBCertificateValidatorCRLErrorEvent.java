/*
 * Reports a CRL error for a certificate to a bound handler, with the server URL, the retriever
 * involved and a numeric error code; nothing is returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateValidatorCRLErrorEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateValidatorCRLErrorEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateValidatorCRLErrorEventCallback(DestructibleObject sender, TElX509Certificate Cert, 
            String serverURL, TElCustomCRLRetriever caller, int errorCode);
	}
	
	public TSBCertificateValidatorCRLErrorEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateValidatorCRLErrorEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateValidatorCRLErrorEvent(Callback defaultCallback)
	{
		// Because int.class is listed, the handler must declare a primitive int for errorCode, or
		// the lookup by name and types fails to match.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateValidatorCRLErrorEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, String.class, TElCustomCRLRetriever.class, int.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate Cert, 
            String serverURL, TElCustomCRLRetriever caller, int errorCode)
	{
		// errorCode is autoboxed to Integer for the Object array.
		invokeObjectFunc(new Object[]{sender, Cert, serverURL, caller, errorCode});
	}

}
