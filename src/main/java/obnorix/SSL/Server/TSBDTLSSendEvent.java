/*
 * Typed event for sending a DTLS datagram: invoke passes the sender, the payload and the
 * destination address to invokeObjectFunc and ignores any result.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDTLSSendEvent extends VirtualClassMethodInvoker {
    public final void invoke(DestructibleObject Sender, byte[] Buffer, byte[] DestinationIP) {
        invokeObjectFunc(new Object[] { Sender, Buffer, DestinationIP });
    }

    public TSBDTLSSendEvent(MethodRecord rec) {
        super(rec);
    }

    public TSBDTLSSendEvent(Object invoke, String name, Class[] pas) {
        super(invoke, name, pas);
    }

    public TSBDTLSSendEvent() {
        super();
    }


    public interface Callback {
        void tsbdtlsSendEventCallback(DestructibleObject Sender, byte[] Buffer, byte[] DestinationIP);
    }

    /**
     * Declares ClassNotFoundException because Class.forName("[B") names the byte[] parameter
     * types; the bound method record is copied into this event.
     */
    public TSBDTLSSendEvent(Callback callback) throws java.lang.ClassNotFoundException {
        super();
        new VirtualClassMethodInvoker(callback, "tsbdtlsSendEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), Class.forName("[B") } ).method.fpcDeepCopy(method);
    }

}
