/*
 * Notifies a bound handler that a CRL was obtained for a certificate, passing its issuer, the
 * location, a friendly name and the CRL itself; nothing is returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCRLRetrievedEvent extends VirtualClassMethodInvoker
{

	public TSBCRLRetrievedEvent()
	{
	}

	public interface Callback
	{
		public void tsbcrlRetrievedEventCallback(DestructibleObject sender, TElX509Certificate certificate, 
            TElX509Certificate issuer, TSBGeneralName CRLLocation, String certFriendlyName, 
            TElAbstractCRL crl);
	}
	
	public TSBCRLRetrievedEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCRLRetrievedEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCRLRetrievedEvent(Callback defaultCallback)
	{
		// The lookup uses this name and these six types in order, so a handler method that differs
		// in either one is not the method bound.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbcrlRetrievedEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElAbstractCRL.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElX509Certificate certificate, 
            TElX509Certificate issuer, TSBGeneralName CRLLocation, String certFriendlyName, 
            TElAbstractCRL crl)
	{
		// The result of invokeObjectFunc is dropped because the Callback method is void.
		invokeObjectFunc(new Object[]{sender, certificate, issuer, CRLLocation, certFriendlyName, crl});
	}

}
