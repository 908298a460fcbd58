/*
 * Holds a handler for a channel close, called through invoke with the sender and a TSSHCloseType
 * value packed into an argument array.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHChannelCloseEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshChannelCloseEventCallback(DestructibleObject sender, TSSHCloseType CloseType);
    }

    public TSSHChannelCloseEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Arguments follow Callback order: sender, then close type.
     */
    public final void invoke(DestructibleObject sender, TSSHCloseType CloseType) {
        invokeObjectFunc(new Object[]{sender,CloseType});
    }

    public TSSHChannelCloseEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The compiler does not check the name string against Callback, so renaming the interface
     * method needs the same edit here.
     */
    public TSSHChannelCloseEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshChannelCloseEventCallback",new Class[]{DestructibleObject.class,TSSHCloseType.class}).method.fpcDeepCopy(method);
    }

    public TSSHChannelCloseEvent() {
        super();
    }
}
