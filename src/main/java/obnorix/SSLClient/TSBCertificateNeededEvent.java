package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

/**
* <p>This event is fired when the server requests client certificate during handshake.</p>
* <p>Handle this event to choose a certificate to send to the server.</p>
*/
public final class TSBCertificateNeededEvent extends MethodPointer {
    /**
     * Signature a handler must implement. The parameter list must match the Class array used for
     * binding below.
     */
    public static interface Callback {
        void tsbCertificateNeededEventCallback(EventSender Sender, TElCertificateNeededEventParams Params, TClientCertificateType CertTypes);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateNeededEvent} class.
    */
    public TSBCertificateNeededEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBCertificateNeededEvent} class.
    */
    public TSBCertificateNeededEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateNeededEvent} class.
    */
    public TSBCertificateNeededEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateNeededEvent} class.
    */
    public TSBCertificateNeededEvent(Callback callback) {
        // Binds the callback's method by name and parameter types. Renaming the interface method
        // breaks binding when this constructor runs.
        new MethodPointer(callback, "tsbCertificateNeededEventCallback", new Class[] {EventSender.class, TElCertificateNeededEventParams.class, TClientCertificateType.class}).method.fpcDeepCopy(this.method);
    }

    public final void invoke(EventSender Sender, TElCertificateNeededEventParams Params, TClientCertificateType CertTypes) {
        invokeObjectFunc(new Object[] {Sender, Params, CertTypes});
    }
}
