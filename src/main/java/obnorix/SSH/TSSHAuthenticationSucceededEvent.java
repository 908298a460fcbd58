/*
 * Wraps a handler for an authentication-succeeded notification so that it can be stored as a
 * method record and later called through invoke with a sender and an integer authentication type.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHAuthenticationSucceededEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshAuthenticationSucceededEventCallback(DestructibleObject sender, int AuthenticationType);
    }

    public TSSHAuthenticationSucceededEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The int is autoboxed to Integer in the argument array, and the order of the values must
     * match the order of the Callback parameters.
     */
    public final void invoke(DestructibleObject sender, int AuthenticationType) {
        invokeObjectFunc(new Object[]{sender,AuthenticationType});
    }

    public TSSHAuthenticationSucceededEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The implicit no-argument super call runs first, and then the copy fills this instance's
     * record.
     */
    public TSSHAuthenticationSucceededEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshAuthenticationSucceededEventCallback",new Class[]{DestructibleObject.class,int.class}).method.fpcDeepCopy(method);
    }

    public TSSHAuthenticationSucceededEvent() {
        super();
    }
}
