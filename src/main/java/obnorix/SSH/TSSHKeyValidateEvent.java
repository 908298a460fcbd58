/*
 * Holds a handler for validating an SSH key, called with the sender, a TElSSHKey and a TSBBoolean
 * named Validate, in that order.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSSHKeyValidateEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshKeyValidateEventCallback(DestructibleObject sender, TElSSHKey Key, TSBBoolean Validate);
    }

    public TSSHKeyValidateEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Validate is passed as an object reference, so whatever the callback does to it stays visible
     * to the caller of invoke after it returns.
     */
    public final void invoke(DestructibleObject sender, TElSSHKey Key, TSBBoolean Validate) {
        invokeObjectFunc(new Object[]{sender,Key,Validate});
    }

    public TSSHKeyValidateEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The Class array must keep the Callback parameter order: sender, key, flag.
     */
    public TSSHKeyValidateEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshKeyValidateEventCallback",new Class[]{DestructibleObject.class,TElSSHKey.class,TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHKeyValidateEvent() {
        super();
    }
}
