/*
 * Holds a handler for a send, called through invoke with the sender and a byte buffer.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHSendEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshSendEventCallback(DestructibleObject sender, byte[] Buffer);
    }

    public TSSHSendEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * A two-element array holds the sender and then the buffer reference as given.
     */
    public final void invoke(DestructibleObject sender, byte[] Buffer) {
        invokeObjectFunc(new Object[]{sender,Buffer});
    }

    public TSSHSendEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * Class.forName("[B") resolves to byte[], and its checked ClassNotFoundException is declared
     * in the throws clause rather than wrapped as the banner event does, so callers must handle
     * it.
     */
    public TSSHSendEvent(Callback callbackProto) throws ClassNotFoundException {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshSendEventCallback",new Class[]{DestructibleObject.class,Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public TSSHSendEvent() {
        super();
    }
}
