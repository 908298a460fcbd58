/*
 * Holds a handler for a connection-open notification, invoked with the sender as its only
 * argument.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHOpenConnectionEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshOpenConnectionEventCallback(DestructibleObject sender);
    }

    public TSSHOpenConnectionEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * A one-element array matches the single DestructibleObject entry used at binding.
     */
    public final void invoke(DestructibleObject sender) {
        invokeObjectFunc(new Object[]{sender});
    }

    public TSSHOpenConnectionEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The compiler does not check the literal method name against Callback, so renaming that
     * method needs the same edit here.
     */
    public TSSHOpenConnectionEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshOpenConnectionEventCallback",new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
    }

    public TSSHOpenConnectionEvent() {
        super();
    }
}
