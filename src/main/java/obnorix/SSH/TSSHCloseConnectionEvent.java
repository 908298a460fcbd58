/*
 * Holds a handler for a connection close, invoked with the sender as its only argument.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHCloseConnectionEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshCloseConnectionEventCallback(DestructibleObject sender);
    }

    public TSSHCloseConnectionEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The sender is wrapped in a one-element array, matching the single Class entry used when
     * binding.
     */
    public final void invoke(DestructibleObject sender) {
        invokeObjectFunc(new Object[]{sender});
    }

    public TSSHCloseConnectionEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The compiler does not check the literal method name against Callback, so renaming that
     * method needs the same edit here.
     */
    public TSSHCloseConnectionEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshCloseConnectionEventCallback",new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
    }

    public TSSHCloseConnectionEvent() {
        super();
    }
}
