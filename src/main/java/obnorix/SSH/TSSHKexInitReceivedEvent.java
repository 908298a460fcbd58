/*
 * Holds a handler for a key-exchange-init notification, called with the sender and a TElStringList
 * named Algorithms.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;

public final class TSSHKexInitReceivedEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshKexInitReceivedEventCallback(DestructibleObject sender, TElStringList Algorithms);
    }

    public TSSHKexInitReceivedEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The list is passed as the caller's reference, so anything the callback changes in it is
     * visible after invoke returns.
     */
    public final void invoke(DestructibleObject sender, TElStringList Algorithms) {
        invokeObjectFunc(new Object[]{sender,Algorithms});
    }

    public TSSHKexInitReceivedEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * TElStringList.class must remain the exact parameter type declared in Callback.
     */
    public TSSHKexInitReceivedEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshKexInitReceivedEventCallback",new Class[]{DestructibleObject.class,TElStringList.class}).method.fpcDeepCopy(method);
    }

    public TSSHKexInitReceivedEvent() {
        super();
    }
}
