/*
 * Holds a handler for an error notification that carries an integer code, called through invoke
 * along with the sender.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHErrorEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshErrorEventCallback(DestructibleObject sender, int ErrorCode);
    }

    public TSSHErrorEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * ErrorCode is autoboxed to Integer for the argument array.
     */
    public final void invoke(DestructibleObject sender, int ErrorCode) {
        invokeObjectFunc(new Object[]{sender,ErrorCode});
    }

    public TSSHErrorEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The binding lists int.class for the code, matching the primitive parameter of the Callback
     * method, and the name string, which the compiler does not check, must stay in step with it.
     */
    public TSSHErrorEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshErrorEventCallback",new Class[]{DestructibleObject.class,int.class}).method.fpcDeepCopy(method);
    }

    public TSSHErrorEvent() {
        super();
    }
}
