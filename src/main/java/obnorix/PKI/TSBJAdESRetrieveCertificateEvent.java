/*
 * Asks a handler to retrieve a certificate identified by a JAdES certificate ID, passing along the
 * signature info, an Id and a parameters object. Binding is by a method record, a named method on
 * an object, or an implementation of the nested Callback interface. invoke passes the five
 * arguments in the interface's order and returns nothing.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBJAdESRetrieveCertificateEvent extends VirtualClassMethodInvoker{
	public TSBJAdESRetrieveCertificateEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param Id
	* @param CertificateID
	* @param Params
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String Id, TElJAdESCertificateId CertificateID, TElJAdESRetrieveCertificateEventParams Params)
	{
		// The array must follow the bound method's parameter order, because it is built by
		// position.
		Object[] params = new Object[]{Sender, SignatureInfo, Id, CertificateID, Params};
		invokeObjectFunc(params);
	}


	public TSBJAdESRetrieveCertificateEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESRetrieveCertificateEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String Id, TElJAdESCertificateId CertificateID, TElJAdESRetrieveCertificateEventParams Params);
	}

	public TSBJAdESRetrieveCertificateEvent(Callback callback)
	{
		// String.class here corresponds to Id, the third parameter.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, String.class, TElJAdESCertificateId.class, TElJAdESRetrieveCertificateEventParams.class};
		final String methodName = "tsbjAdESRetrieveCertificateEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESRetrieveCertificateEvent()
    {
    }






}
