/*
 * Holds a handler for an end-of-file notification, called with the sender and a TSBBoolean named
 * NeedHeader.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSSHEOFEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tssheofEventCallback(DestructibleObject sender, TSBBoolean NeedHeader);
    }

    public TSSHEOFEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * NeedHeader is passed as an object reference, so after the call returns the caller of invoke
     * sees whatever the callback did to it.
     */
    public final void invoke(DestructibleObject sender, TSBBoolean NeedHeader) {
        invokeObjectFunc(new Object[]{sender,NeedHeader});
    }

    public TSSHEOFEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The method name keeps the lowercase spelling tssheofEventCallback, which must match the
     * Callback method exactly.
     */
    public TSSHEOFEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tssheofEventCallback",new Class[]{DestructibleObject.class,TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHEOFEvent() {
        super();
    }
}
