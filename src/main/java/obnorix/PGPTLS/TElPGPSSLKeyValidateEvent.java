/*
 * Wraps a key-validation callback as a MethodPointer so the PGP certificate handler can let
 * outside code rate a remote public key. Passing a Callback binds its method by name and the three
 * parameter types; the other constructors take an object and method name or a type descriptor.
 * invoke forwards sender, key and current validity to invokeObjectFunc and casts the answer back.
 * validateRemoteCert passes svNoKey as the starting value and accepts only a returned validity
 * with ordinal 0.
 */
package obnorix.PGPTLS;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TSBPGPSignatureValidity;

public final class TElPGPSSLKeyValidateEvent extends MethodPointer {

    public interface Callback {
        /**
         * @param sender the {@link obnorix.PGPTLS.TElSSLPGPCertificateTypeHandler} raising the event
         * @param publicKey {@link obnorix.PGP.TElPGPPublicKey}
         * @param validity {@link obnorix.PGP.TSBPGPSignatureValidity}
         */
        TSBPGPSignatureValidity tElPGPSSLKeyValidateEventCallback
                (EventSender sender, TElPGPPublicKey publicKey,
                        TSBPGPSignatureValidity validity);
    }

    public TElPGPSSLKeyValidateEvent() {
    }

    public TElPGPSSLKeyValidateEvent(Object anObject, String aMethodName, Class[] parameters) {
        super(anObject, aMethodName, parameters);
    }

    public TElPGPSSLKeyValidateEvent(ClassTypeDescriptor typeDescriptor) {
        super(typeDescriptor);
    }

    /**
     * Same binding as the key-find event: a temporary pointer's method is copied into this event's
     * method field.
     */
    public TElPGPSSLKeyValidateEvent(Callback callbackObject) {
        MethodPointer mptr = new MethodPointer
                (
                        callbackObject,
                        "tElPGPSSLKeyValidateEventCallback",
                        new Class[]
                                {
                                        EventSender.class,
                                        TElPGPPublicKey.class,
                                        TSBPGPSignatureValidity.class
                                }
                );
        mptr.method.fpcDeepCopy(method);
    }

    public final TSBPGPSignatureValidity invoke(EventSender sender,
                                                TElPGPPublicKey publicKey, TSBPGPSignatureValidity validity) {
        return (TSBPGPSignatureValidity) invokeObjectFunc(new Object[]{sender, publicKey, validity});
    }
}
