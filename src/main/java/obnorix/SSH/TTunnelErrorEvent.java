/*
 * Holds a handler for a tunnel error, called with a sender, an int error code and a connection
 * typed only as DestructibleObject.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TTunnelErrorEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tTunnelErrorEventCallback(DestructibleObject Sender, int ErrorCode, DestructibleObject Connection);
    }

    public TTunnelErrorEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * ErrorCode is autoboxed to Integer and sits between the two object arguments.
     */
    public final void invoke(DestructibleObject Sender, int ErrorCode, DestructibleObject Connection) {
        invokeObjectFunc(new Object[]{Sender,ErrorCode,Connection});
    }

    public TTunnelErrorEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The third Class entry is DestructibleObject rather than a connection type, matching the
     * Callback declaration.
     */
    public TTunnelErrorEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tTunnelErrorEventCallback",new Class[]{DestructibleObject.class,int.class,DestructibleObject.class}).method.fpcDeepCopy(method);
    }

    public TTunnelErrorEvent() {
        super();
    }
}
