/*
 * Wraps a callback as a method pointer; the callback receives the sender, a custom validator and a
 * subject certificate and returns a TElX509CertificateValidator. Unlike the void events, invoke
 * hands that result back to its caller.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSAMLCertValidatorPreparedEvent extends MethodPointer
{
    public interface Callback
    {
        public TElX509CertificateValidator tsbsamlCertValidatorPreparedEventCallback(EventSender sender, TElX509CertificateValidator customValidator, TElX509Certificate subject);
    }

    public TSBSAMLCertValidatorPreparedEvent()
    {
    }

    public TSBSAMLCertValidatorPreparedEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLCertValidatorPreparedEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLCertValidatorPreparedEvent(Callback callback)
    {
        super(callback, "tsbsamlCertValidatorPreparedEventCallback",
            new Class[] {
                EventSender.class, 
                TElX509CertificateValidator.class, 
                TElX509Certificate.class});
    }

    public final TElX509CertificateValidator invoke(EventSender sender, TElX509CertificateValidator customValidator, TElX509Certificate subject)
    {
        // Casts the Object that invokeObjectFunc returns to the validator type; null passes the
        // cast, and any object of another type throws ClassCastException.
        return (TElX509CertificateValidator)invokeObjectFunc(new Object[] {
                sender, 
                customValidator,
                subject});
    }
}
