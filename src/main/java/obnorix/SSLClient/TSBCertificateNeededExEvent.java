package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;

/**
* <p>This event is fired when the server requests client certificate during handshake.</p>
* <p>Handle this event to choose a certificate to send to the server.</p>
*/
public final class TSBCertificateNeededExEvent extends MethodPointer {
    /**
     * The handler returns the certificate to present. invoke passes that value back to the caller
     * cast to TElX509Certificate.
     */
    public static interface Callback {
        TElX509Certificate tsbCertificateNeededExEventCallback(EventSender Sender);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateNeededExEvent} class.
    */
    public TSBCertificateNeededExEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBCertificateNeededExEvent} class.
    */
    public TSBCertificateNeededExEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateNeededExEvent} class.
    */
    public TSBCertificateNeededExEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateNeededExEvent} class.
    */
    public TSBCertificateNeededExEvent(Callback callback) {
        // Binds by method name with the single EventSender parameter. The name must match the
        // Callback interface method exactly.
        new MethodPointer(callback, "tsbCertificateNeededExEventCallback", new Class[] {EventSender.class}).method.fpcDeepCopy(this.method);
    }

    public final TElX509Certificate invoke(EventSender Sender) {
        Object result = invokeObjectFunc(new Object[] {Sender});
        return (TElX509Certificate) result;
    }
}
