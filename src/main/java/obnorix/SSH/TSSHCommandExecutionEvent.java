/*
 * Holds a handler for a command-execution notification, called through invoke with the sender, the
 * command name and an int length for that name.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHCommandExecutionEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshCommandExecutionEventCallback(DestructibleObject sender, String CommandName, int CommandNameLen);
    }

    public TSSHCommandExecutionEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Arguments keep Callback order, and the int length is autoboxed to Integer in the array.
     */
    public final void invoke(DestructibleObject sender, String CommandName, int CommandNameLen) {
        invokeObjectFunc(new Object[]{sender,CommandName,CommandNameLen});
    }

    public TSSHCommandExecutionEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The binding uses int.class rather than Integer.class for the length, matching the primitive
     * parameter in Callback.
     */
    public TSSHCommandExecutionEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshCommandExecutionEventCallback",new Class[]{DestructibleObject.class,String.class,int.class}).method.fpcDeepCopy(method);
    }

    public TSSHCommandExecutionEvent() {
        super();
    }
}
