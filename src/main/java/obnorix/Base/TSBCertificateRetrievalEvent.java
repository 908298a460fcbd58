/*
 * Asks a bound handler for a certificate, given a current certificate, the location it should come
 * from and a friendly name, and returns the handler's result typed as a certificate.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateRetrievalEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateRetrievalEvent()
	{
	}

	public interface Callback
	{
		public TElX509Certificate tsbCertificateRetrievalEventCallback(DestructibleObject sender, TElX509Certificate certificate, 
            TSBGeneralName CertificateLocation, String certFriendlyName);
	}
	
	public TSBCertificateRetrievalEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateRetrievalEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateRetrievalEvent(Callback defaultCallback)
	{
		// The lookup uses this name and these four types in order, so a handler overload with
		// other parameter types is not chosen.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateRetrievalEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBGeneralName.class, String.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final TElX509Certificate invoke(DestructibleObject sender, TElX509Certificate certificate, 
            TSBGeneralName CertificateLocation, String certFriendlyName)
	{
		// A handler result of any other type fails this cast with ClassCastException.
		return (TElX509Certificate) invokeObjectFunc(new Object[]{sender, certificate, CertificateLocation, certFriendlyName});
	}

}
