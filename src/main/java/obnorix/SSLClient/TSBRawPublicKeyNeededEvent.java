package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElPublicKeyMaterial;

/**
* <p>Fired when a raw public key is needed to authenticate the client to the server.</p>
*/
public final class TSBRawPublicKeyNeededEvent extends MethodPointer {
    public static interface Callback {
        /**
         * The handler returns the key material to send. invoke casts the returned object to
         * TElPublicKeyMaterial.
         */
        TElPublicKeyMaterial tsbRawPublicKeyNeededEventCallback(EventSender Sender);
    }

    /**
    * Instantiates a new object of {@link TSBRawPublicKeyNeededEvent} class.
    */
    public TSBRawPublicKeyNeededEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBRawPublicKeyNeededEvent} class.
    */
    public TSBRawPublicKeyNeededEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBRawPublicKeyNeededEvent} class.
    */
    public TSBRawPublicKeyNeededEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBRawPublicKeyNeededEvent} class.
    */
    public TSBRawPublicKeyNeededEvent(Callback callback) {
        // Binds by method name with the single EventSender parameter. A renamed interface method
        // fails here.
        new MethodPointer(callback, "tsbRawPublicKeyNeededEventCallback", new Class[] {EventSender.class}).method.fpcDeepCopy(this.method);
    }

    public final TElPublicKeyMaterial invoke(EventSender Sender) {
        Object result = invokeObjectFunc(new Object[] {Sender});
        return (TElPublicKeyMaterial) result;
    }
}
