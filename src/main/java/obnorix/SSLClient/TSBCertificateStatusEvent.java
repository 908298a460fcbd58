package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.SSLCommon.TSBCertificateStatusType;

/**
* <p>This event is fired when there is status information on offered certificate available.</p>
*/
public final class TSBCertificateStatusEvent extends MethodPointer {
    /**
     * CertStatuses carries the status entries for the certificate type given in CertType.
     */
    public static interface Callback {
        void tsbCertificateStatusEventCallback(EventSender Sender, TSBCertificateStatusType CertType, ArrayList CertStatuses);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateStatusEvent} class.
    */
    public TSBCertificateStatusEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBCertificateStatusEvent} class.
    */
    public TSBCertificateStatusEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateStatusEvent} class.
    */
    public TSBCertificateStatusEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBCertificateStatusEvent} class.
    */
    public TSBCertificateStatusEvent(Callback callback) {
        // The Class array must match the Callback signature in order and type, or binding fails.
        new MethodPointer(callback, "tsbCertificateStatusEventCallback", new Class[] {EventSender.class, TSBCertificateStatusType.class, ArrayList.class}).method.fpcDeepCopy(this.method);
    }

    public final void invoke(EventSender Sender, TSBCertificateStatusType CertType, ArrayList CertStatuses) {
        invokeObjectFunc(new Object[] {Sender, CertType, CertStatuses});
    }
}
