/*
 * Wraps a callback for the end of a certificate validation as a method pointer. It receives the
 * sender, the validator, the subject certificate, a TSBCertificateValidity and an int result.
 * invoke passes all five on to invokeObjectFunc, boxing the int.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBSAMLCertValidatorFinishedEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlCertValidatorFinishedEventCallback(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate subject, TSBCertificateValidity validity, int validationResult);
    }

    public TSBSAMLCertValidatorFinishedEvent()
    {
    }

    public TSBSAMLCertValidatorFinishedEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLCertValidatorFinishedEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLCertValidatorFinishedEvent(Callback callback)
    {
        // Integer.TYPE is the primitive int class rather than Integer.class, matching the
        // callback's int validationResult parameter.
        super(callback, "tsbsamlCertValidatorFinishedEventCallback",
            new Class[] {
                EventSender.class, 
                TElX509CertificateValidator.class, 
                TElX509Certificate.class, 
                TSBCertificateValidity.class, 
                Integer.TYPE});
    }

    public final void invoke(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate subject, TSBCertificateValidity validity, int validationResult)
    {
        // validationResult is boxed into an Integer because the argument array holds only objects;
        // the other arguments go in as given.
        invokeObjectFunc(new Object[] {
                sender, 
                validator,
                subject,
                validity,
                new Integer(validationResult)});
    }
}
