package obnorix.SSLClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;

/**
* <p>This event is fired when the server stipulates the list of trusted CAs.</p>
* <p>Handle this event to select a certificate to send to the server.</p>
*/
public final class TSBChooseCertificateEvent extends MethodPointer {
    public static interface Callback {
        void tsbChooseCertificateEventCallback(EventSender Sender, TElX509Certificate[] Certificates, int[] Choice);
    }

    /**
    * Instantiates a new object of {@link TSBChooseCertificateEvent} class.
    */
    public TSBChooseCertificateEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBChooseCertificateEvent} class.
    */
    public TSBChooseCertificateEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBChooseCertificateEvent} class.
    */
    public TSBChooseCertificateEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBChooseCertificateEvent} class.
    */
    public TSBChooseCertificateEvent(Callback callback) throws ClassNotFoundException {
        // "[I" is the JVM name of int[], matching the Choice parameter. An unresolved name
        // surfaces as the declared ClassNotFoundException.
        new MethodPointer(callback, "tsbChooseCertificateEventCallback", new Class[] {EventSender.class, TElX509Certificate[].class, Class.forName("[I")}).method.fpcDeepCopy(this.method);
    }

    public final void invoke(EventSender Sender, TElX509Certificate[] Certificates, int[] Choice) {
        // The handler receives a copy, so reordering or replacing entries cannot affect the
        // caller's array. The copy has length 0 when Certificates is null.
        TElX509Certificate[] certificatesCopy = new TElX509Certificate[(Certificates != null ? Certificates.length : 0)];
        ArrayHelper.copyArray(Certificates, certificatesCopy);
        // Choice is passed through uncopied, so whatever the handler writes into it is seen by the
        // caller.
        invokeObjectFunc(new Object[] {Sender, certificatesCopy, Choice});
    }
}
