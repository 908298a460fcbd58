/*
 * Holds a parameterless handler that returns a boolean, called through invoke.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

public final class TSSHMessageLoopEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        boolean tsshMessageLoopEventCallback();
    }

    public TSSHMessageLoopEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The result of invokeObjectFunc is cast to Boolean and unboxed, so a null result would throw
     * NullPointerException and a non-Boolean result would throw ClassCastException.
     */
    public final boolean invoke() {
        return (Boolean)invokeObjectFunc(new Object[0]
        );
    }

    public TSSHMessageLoopEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The empty Class array matches the no-argument Callback method.
     */
    public TSSHMessageLoopEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshMessageLoopEventCallback",new Class[]{}).method.fpcDeepCopy(method);
    }

    public TSSHMessageLoopEvent() {
        super();
    }
}
