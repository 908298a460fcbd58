/*
 * Wraps a callback that takes an event sender, a certificate validator, a certificate and a
 * validation result and returns nothing. The Callback constructor binds an implementation by
 * method name and parameter types, and invoke passes its four arguments to invokeObjectFunc in
 * that same order.
 */
package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSSLCertValidatorFinishedEvent extends MethodPointer
{
	public interface Callback
	{
		void tsbsslCertValidatorFinishedEventCallback(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult result);
	}

	public TSBSSLCertValidatorFinishedEvent()
	{
		super();
	}

	public TSBSSLCertValidatorFinishedEvent(Object instance, String methodName, Class[] methodTypes)
	{
		super(instance, methodName, methodTypes);
	}

	public TSBSSLCertValidatorFinishedEvent(ClassTypeDescriptor classTypeDescriptor)
	{
		super(classTypeDescriptor);
	}

	public TSBSSLCertValidatorFinishedEvent(TSBSSLCertValidatorFinishedEvent.Callback callback)
	{
		// The implicit no-argument super constructor runs first. A temporary pointer is then bound
		// to the callback, and its method record is deep-copied into this instance's method field.
		// The name string and Class array must match the Callback method exactly.
		new MethodPointer(callback, "tsbsslCertValidatorFinishedEventCallback", new Class[]{EventSender.class, TElX509CertificateValidator.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		invokeObjectFunc(new Object[]{sender, validator, certificate, result});
	}
}
