/*
 * Asks a handler to supply a certificate for a JAdES signature, giving it the signature info, a
 * certificate lookup and a parameters object. The handler is bound by a method record, by name on
 * an object, or through the nested Callback interface. invoke returns nothing and discards the
 * dispatcher's result.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCertificateLookup;

/*
 * Callback method invoker.
 */
public final class TSBJAdESCertificateNeededEvent extends VirtualClassMethodInvoker{
	public TSBJAdESCertificateNeededEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param CertificateLookup
	* @param Params
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElCertificateLookup CertificateLookup, TElJAdESCertificateNeededEventParams Params)
	{
		Object[] params = new Object[]{Sender, SignatureInfo, CertificateLookup, Params};
		invokeObjectFunc(params);
	}


	public TSBJAdESCertificateNeededEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESCertificateNeededEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElCertificateLookup CertificateLookup, TElJAdESCertificateNeededEventParams Params);
	}

	public TSBJAdESCertificateNeededEvent(Callback callback)
	{
		// Listed in the same order as the Callback parameters.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, TElCertificateLookup.class, TElJAdESCertificateNeededEventParams.class};
		final String methodName = "tsbjAdESCertificateNeededEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		// The temporary invoker is a local; the fpcDeepCopy call, made with this.method as its
		// argument, is the only step here that touches this instance.
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESCertificateNeededEvent()
    {
    }





}
