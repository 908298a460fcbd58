/*
 * Holds a handler for a password-change request, called with the sender, a service name string, a
 * TSBString prompt and a TSBBoolean named Password.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSSHPasswordChangeRequestEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshPasswordChangeRequestEventCallback(DestructibleObject sender, String ServiceName, TSBString Prompt, TSBBoolean Password);
    }

    public TSSHPasswordChangeRequestEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Prompt and Password are object references, so the caller of invoke sees any changes the
     * callback makes to them after it returns, while ServiceName is an immutable String.
     */
    public final void invoke(DestructibleObject sender, String ServiceName, TSBString Prompt, TSBBoolean Password) {
        invokeObjectFunc(new Object[]{sender,ServiceName,Prompt,Password});
    }

    public TSSHPasswordChangeRequestEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The Class array uses String for the service name and TSBString for the prompt, exactly as
     * Callback declares them.
     */
    public TSSHPasswordChangeRequestEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshPasswordChangeRequestEventCallback",new Class[]{DestructibleObject.class,String.class,TSBString.class,TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHPasswordChangeRequestEvent() {
        super();
    }
}
