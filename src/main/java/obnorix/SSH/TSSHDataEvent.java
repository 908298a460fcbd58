/*
 * Holds a handler that receives a block of data from a sender as a byte array, through invoke.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHDataEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshDataEventCallback(DestructibleObject sender, byte[] DataBytes);
    }

    public TSSHDataEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * A two-element array holds the sender and then the DataBytes reference as given, null
     * included.
     */
    public final void invoke(DestructibleObject sender, byte[] DataBytes) {
        invokeObjectFunc(new Object[]{sender,DataBytes});
    }

    public TSSHDataEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * Class.forName("[B") resolves to byte[] and declares ClassNotFoundException, which this
     * constructor passes to its callers through its throws clause.
     */
    public TSSHDataEvent(Callback callbackProto) throws ClassNotFoundException {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshDataEventCallback",new Class[]{DestructibleObject.class,Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public TSSHDataEvent() {
        super();
    }
}
