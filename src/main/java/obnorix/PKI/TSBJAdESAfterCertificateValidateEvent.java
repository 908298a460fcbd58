/*
 * Notifies a handler after a certificate of a JAdES signature has been checked. It passes the
 * signature info, certificate, validator, overall validity and a local int result. The handler is
 * bound by a method record, a named method on an object, or the nested Callback interface. invoke
 * builds the argument array in the interface's order and ignores any return value.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

/*
 * Callback method invoker.
 */
public final class TSBJAdESAfterCertificateValidateEvent extends VirtualClassMethodInvoker{
	public TSBJAdESAfterCertificateValidateEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param Certificate
	* @param CertificateValidator
	* @param ValidationResult
	* @param LocalValidationResult
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElX509Certificate Certificate, TElX509CertificateValidator CertificateValidator, TSBCertificateValidity ValidationResult, int LocalValidationResult)
	{
		// LocalValidationResult is autoboxed to Integer in this array, while the lookup list uses
		// int.class to match the interface's primitive parameter.
		Object[] params = new Object[]{Sender, SignatureInfo, Certificate, CertificateValidator, ValidationResult, LocalValidationResult};
		invokeObjectFunc(params);
	}


	public TSBJAdESAfterCertificateValidateEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESAfterCertificateValidateEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElX509Certificate Certificate, TElX509CertificateValidator CertificateValidator, TSBCertificateValidity ValidationResult, int LocalValidationResult);
	}

	public TSBJAdESAfterCertificateValidateEvent(Callback callback)
	{
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, TElX509Certificate.class, TElX509CertificateValidator.class, TSBCertificateValidity.class, int.class};
		final String methodName = "tsbjAdESAfterCertificateValidateEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		// This constructor implicitly runs the superclass's no-argument constructor. It then calls
		// fpcDeepCopy on the temporary invoker's record with this.method as argument.
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESAfterCertificateValidateEvent()
    {
    }






}
