/*
 * Holds a handler called when a private key is needed, passing the sender, a TElSSHKey and a
 * TSBBoolean named Store.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSSHPrivateKeyNeededEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshPrivateKeyNeededEventCallback(DestructibleObject sender, TElSSHKey Key, TSBBoolean Store);
    }

    public TSSHPrivateKeyNeededEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Key and Store go in as the caller's references, so whatever the callback sets on them is
     * visible after invoke returns.
     */
    public final void invoke(DestructibleObject sender, TElSSHKey Key, TSBBoolean Store) {
        invokeObjectFunc(new Object[]{sender,Key,Store});
    }

    public TSSHPrivateKeyNeededEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The parameter types here must stay identical to the Callback declaration and in the same
     * order.
     */
    public TSSHPrivateKeyNeededEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshPrivateKeyNeededEventCallback",new Class[]{DestructibleObject.class,TElSSHKey.class,TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHPrivateKeyNeededEvent() {
        super();
    }
}
