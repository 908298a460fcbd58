/*
 * Typed event that asks a handler for key bytes for a certificate ID. Unlike the void events here,
 * invoke returns the handler's result cast to byte[]. The Callback constructor turns the checked
 * lookup failure into an undeclared throw.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBServerKeyNeededEvent extends VirtualClassMethodInvoker {
    public final byte[] invoke(DestructibleObject Sender, byte[] CertificateID, TSBInteger KeyType) {
        // If the bound method returns something other than a byte array, the cast fails with
        // ClassCastException; a null result passes through unchanged.
        return (byte[]) invokeObjectFunc(new Object[] { Sender, CertificateID, KeyType });
    }

    public TSBServerKeyNeededEvent(MethodRecord rec) {
        super(rec);
    }

    public TSBServerKeyNeededEvent(Object invoke, String name, Class[] pas) {
        super(invoke, name, pas);
    }

    public TSBServerKeyNeededEvent() {
        super();
    }


    public interface Callback {
        byte[] tsbServerKeyNeededEventCallback(DestructibleObject Sender, byte[] CertificateID, TSBInteger KeyType);
    }

    public TSBServerKeyNeededEvent(Callback callback) {
        super();
        try {
            new VirtualClassMethodInvoker(callback, "tsbServerKeyNeededEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), TSBInteger.class } ).method.fpcDeepCopy(method);
        } catch (java.lang.ClassNotFoundException e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
