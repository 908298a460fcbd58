/*
 * Wraps a handler for client certificate URLs as a typed invoker. invoke packs the sender, the
 * extension and the target chain into an Object array for invokeObjectFunc, and the Callback
 * constructor lets a plain interface implementation serve as the handler.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.SSL.TElClientCertURLsSSLExtension;

public final class TSBCertificateURLsEvent extends VirtualClassMethodInvoker {
    public final void invoke(DestructibleObject Sender, TElClientCertURLsSSLExtension Extension, TElMemoryCertStorage ClientChain) {
        invokeObjectFunc(new Object[] { Sender, Extension, ClientChain });
    }

    public TSBCertificateURLsEvent(MethodRecord rec) {
        super(rec);
    }

    public TSBCertificateURLsEvent(Object invoke, String name, Class[] pas) {
        super(invoke, name, pas);
    }

    public TSBCertificateURLsEvent() {
        super();
    }


    public interface Callback {
        void tsbCertificateURLsEventCallback(DestructibleObject Sender, TElClientCertURLsSSLExtension Extension, TElMemoryCertStorage ClientChain);
    }

    /**
     * A temporary invoker is bound to the callback's method by name and parameter types, and its
     * method record is then deep-copied into this event's own method.
     */
    public TSBCertificateURLsEvent(Callback callback) {
        super();
        new VirtualClassMethodInvoker(callback, "tsbCertificateURLsEventCallback", new Class[] { DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class } ).method.fpcDeepCopy(method);
    }

}
