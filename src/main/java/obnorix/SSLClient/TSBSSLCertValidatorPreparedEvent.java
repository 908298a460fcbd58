/*
 * Wraps a callback that takes an event sender, a certificate validator and a certificate and
 * returns a validator. An implementation is bound by method name and parameter types. invoke
 * forwards its arguments and hands back whatever the callback returned, not the validator that was
 * passed in.
 */
package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSSLCertValidatorPreparedEvent extends MethodPointer
{
	public interface Callback
	{
		TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(m.EventSender sender, TElX509CertificateValidator result, TElX509Certificate certificate);
	}

	public TSBSSLCertValidatorPreparedEvent()
	{
		super();
	}

	public TSBSSLCertValidatorPreparedEvent(Object instance, String methodName, Class[] methodTypes)
	{
		super(instance, methodName, methodTypes);
	}

	public TSBSSLCertValidatorPreparedEvent(ClassTypeDescriptor classTypeDescriptor)
	{
		super(classTypeDescriptor);
	}

	public TSBSSLCertValidatorPreparedEvent(TSBSSLCertValidatorPreparedEvent.Callback callback)
	{
		new MethodPointer(callback, "tsbsslCertValidatorPreparedEventCallback", new Class[]{m.EventSender.class, TElX509CertificateValidator.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
	}

	public final TElX509CertificateValidator invoke(EventSender sender, TElX509CertificateValidator result, TElX509Certificate certificate)
	{
		// The result is cast, so a return of any other type throws ClassCastException, while null
		// passes through as null.
		return (TElX509CertificateValidator) invokeObjectFunc(new Object[]{sender, result, certificate});
	}
}
