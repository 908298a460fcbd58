/*
 * Typed event delegate that passes a certificate validator, the certificate it checked, a
 * TSBCertificateValidity value and an integer validation result to a bound handler. Like the other
 * delegates, it can be bound from a MethodRecord, from a named instance method, or from a
 * Callback.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

/**
 * Fires when certificate validation is completed.
 *
 */
public final class TSBSAMLCertValidatorFinishedEvent extends VirtualClassMethodInvoker {
	public TSBSAMLCertValidatorFinishedEvent(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate, TSBCertificateValidity Validity, int ValidationResult) {
		// ValidationResult is autoboxed to an Integer; the other arguments are passed as given, in
		// this order.
		this.invokeObjectFunc(new Object[]{sender, Validator, Certificate, Validity, ValidationResult});
	}

	public TSBSAMLCertValidatorFinishedEvent(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLCertValidatorFinishedEvent(Callback callback) {
		// The lookup needs the primitive int class, not Integer, to match the Callback method's
		// last parameter.
		new VirtualClassMethodInvoker(callback, "tsbsamlCertValidatorFinishedEventCallback", new Class[]{DestructibleObject.class,TElX509CertificateValidator.class,TElX509Certificate.class,TSBCertificateValidity.class,int.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLCertValidatorFinishedEvent() {

	}

	public interface Callback {
		void tsbsamlCertValidatorFinishedEventCallback(DestructibleObject sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate, TSBCertificateValidity Validity, int ValidationResult);
	}
}
