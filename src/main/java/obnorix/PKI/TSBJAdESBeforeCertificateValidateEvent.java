/*
 * Notifies a handler before a certificate of a JAdES signature is checked, giving it the signature
 * info, the certificate and the validator to be used. Binding is by a method record, by method
 * name on an object, or by the nested Callback interface. invoke passes the four arguments in the
 * interface's order and returns nothing.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

/*
 * Callback method invoker.
 */
public final class TSBJAdESBeforeCertificateValidateEvent extends VirtualClassMethodInvoker{
	public TSBJAdESBeforeCertificateValidateEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param Certificate
	* @param CertificateValidator
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElX509Certificate Certificate, TElX509CertificateValidator CertificateValidator)
	{
		Object[] params = new Object[]{Sender, SignatureInfo, Certificate, CertificateValidator};
		invokeObjectFunc(params);
	}


	public TSBJAdESBeforeCertificateValidateEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESBeforeCertificateValidateEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElX509Certificate Certificate, TElX509CertificateValidator CertificateValidator);
	}

	public TSBJAdESBeforeCertificateValidateEvent(Callback callback)
	{
		// The order of these classes must follow the Callback method's parameters, since the same
		// list identifies the method to bind.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, TElX509Certificate.class, TElX509CertificateValidator.class};
		final String methodName = "tsbjAdESBeforeCertificateValidateEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	/**
	 * Leaves the inherited method record as the superclass's no-argument constructor sets it.
	 */
	public TSBJAdESBeforeCertificateValidateEvent()
    {
    }






}
