/*
 * Typed event reporting a newly created TElDTLSServer along with the sender and destination
 * address. invoke forwards all three through invokeObjectFunc, and the Callback form binds an
 * interface method by name instead.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDTLSServerCreatedEvent extends VirtualClassMethodInvoker {
    public final void invoke(DestructibleObject Sender, TElDTLSServer Server, byte[] DestinationIP) {
        invokeObjectFunc(new Object[] { Sender, Server, DestinationIP });
    }

    public TSBDTLSServerCreatedEvent(MethodRecord rec) {
        super(rec);
    }

    public TSBDTLSServerCreatedEvent(Object invoke, String name, Class[] pas) {
        super(invoke, name, pas);
    }

    public TSBDTLSServerCreatedEvent() {
        super();
    }


    public interface Callback {
        void tsbdtlsServerCreatedEventCallback(DestructibleObject Sender, TElDTLSServer Server, byte[] DestinationIP);
    }

    /**
     * Binds the same way as the other Callback constructors: a temporary invoker finds the method,
     * and its record is deep-copied into method.
     */
    public TSBDTLSServerCreatedEvent(Callback callback) throws java.lang.ClassNotFoundException {
        super();
        new VirtualClassMethodInvoker(callback, "tsbdtlsServerCreatedEventCallback", new Class[] { DestructibleObject.class, TElDTLSServer.class, Class.forName("[B") } ).method.fpcDeepCopy(method);
    }

}
