package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;

/**
 * <p>A method reference for "CertificateValidate" events.</p>
 */
public final class TSBFTPSServerCertificateValidateEvent extends MethodPointer {

    /**
     * Typed handler for CertificateValidate, bound through the Callback constructor rather than by
     * a method name string.
     */
    public interface Callback {

        void tsbftpsServerCertificateValidateEventCallback(EventSender Sender,
                TElX509Certificate ACertificate, boolean Validated, TElX509CertificateValidateResult Action);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerCertificateValidateEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerCertificateValidateEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerCertificateValidateEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * The string and type list below must stay identical to the Callback method, primitive
     * boolean.class included; renaming one side alone leaves them out of step.
     */
    public TSBFTPSServerCertificateValidateEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerCertificateValidateEventCallback",
                new Class[] { EventSender.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class }).method
                .fpcDeepCopy(method);
    }

    /**
     * Validated is boxed, so the handler gets a copy of the flag; Action arrives as the caller's
     * own instance.
     */
    public final void invoke(EventSender Sender, TElX509Certificate ACertificate, boolean Validated, TElX509CertificateValidateResult Action) {
        invokeObjectFunc(new java.lang.Object[] {Sender, ACertificate, Validated, Action});
    }
}
