/*
 * Holds a handler told that a command finished, called with the sender, the command name and its
 * length, a return string and an error string.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHCommandCompletedEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshCommandCompletedEventCallback(DestructibleObject sender, String CommandName, int CommandNameLen, String ReturnString, String Error);
    }

    public TSSHCommandCompletedEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * CommandNameLen is a separate int that is boxed to Integer, and nothing here checks it
     * against CommandName.length().
     */
    public final void invoke(DestructibleObject sender, String CommandName, int CommandNameLen, String ReturnString, String Error) {
        invokeObjectFunc(new Object[]{sender,CommandName,CommandNameLen,ReturnString,Error});
    }

    public TSSHCommandCompletedEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * After the sender, the Class array lists String, int, String, String, mirroring Callback, so
     * the two must change together.
     */
    public TSSHCommandCompletedEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshCommandCompletedEventCallback",new Class[]{DestructibleObject.class,String.class,int.class,String.class,String.class}).method.fpcDeepCopy(method);
    }

    public TSSHCommandCompletedEvent() {
        super();
    }
}
