/*
 * Wraps a key-lookup callback as a MethodPointer so the PGP certificate handler can ask outside
 * code for a public key by fingerprint. A caller either implements Callback and passes it in, or
 * builds the pointer from an object, a method name and parameter types, or from a type descriptor.
 * invoke packs sender, fingerprint and holder into an array for invokeObjectFunc. The callback
 * answers by setting the holder's value, which validateRemoteCert reads back as a TElPGPPublicKey.
 */
package obnorix.PGPTLS;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBObject;

public final class TElPGPSSLKeyFindEvent extends MethodPointer {

    public interface Callback {
        /**
         *
         * @param sender the {@link obnorix.PGPTLS.TElSSLPGPCertificateTypeHandler} raising the event
         * @param FP key fingerprint
         * @param PublicKey receives the found key
         */
        void tElPGPSSLKeyFindEventCallback(EventSender sender,
                byte[] FP, TSBObject PublicKey);
    }

    public TElPGPSSLKeyFindEvent() {
    }

    public TElPGPSSLKeyFindEvent(Object anObject, String aMethodName, Class[] parameters) {
        super(anObject, aMethodName, parameters);
    }

    public TElPGPSSLKeyFindEvent(ClassTypeDescriptor typeDescriptor) {
        super(typeDescriptor);
    }

    /**
     * Binds a temporary pointer to the callback's method, then copies it into this event's own
     * method field with fpcDeepCopy, source first and destination as argument, as the handler's
     * getters also do.
     */
    public TElPGPSSLKeyFindEvent(Callback callbackObject) throws ClassNotFoundException {
        // Class.forName("[B") is the byte[] class, hence the declared ClassNotFoundException; the
        // three types must match the Callback signature for the by-name lookup.
        MethodPointer other = new MethodPointer
                (
                        callbackObject,
                        "tElPGPSSLKeyFindEventCallback",
                        new Class[]
                                {
                                        EventSender.class,
                                        Class.forName("[B"),
                                        TSBObject.class
                                }
                );
        other.method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender Sender,
                             byte[] FP, TSBObject PublicKey) {
        invokeObjectFunc(new Object[]{Sender, FP, PublicKey});
    }
}
