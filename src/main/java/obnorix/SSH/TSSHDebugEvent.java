/*
 * Holds a handler for debug text, called through invoke with the sender and a message string.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHDebugEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshDebugEventCallback(DestructibleObject sender, String Message);
    }

    public TSSHDebugEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The message goes in second position, after the sender, matching the Callback order.
     */
    public final void invoke(DestructibleObject sender, String Message) {
        invokeObjectFunc(new Object[]{sender,Message});
    }

    public TSSHDebugEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The Class entries DestructibleObject and String repeat the Callback signature, and the
     * compiler does not catch a mismatch with the interface.
     */
    public TSSHDebugEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshDebugEventCallback",new Class[]{DestructibleObject.class,String.class}).method.fpcDeepCopy(method);
    }

    public TSSHDebugEvent() {
        super();
    }
}
