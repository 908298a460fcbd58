/*
 * Holds a handler for a tunnel request, called with the sender, a TElCustomSSHTunnel and a
 * TSBBoolean named Valid.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSSHTunnelRequestEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshTunnelRequestEventCallback(DestructibleObject sender, TElCustomSSHTunnel Tunnel, TSBBoolean Valid);
    }

    public TSSHTunnelRequestEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Valid is passed as an object reference, so the caller of invoke sees whatever the callback
     * does to it after it returns.
     */
    public final void invoke(DestructibleObject sender, TElCustomSSHTunnel Tunnel, TSBBoolean Valid) {
        invokeObjectFunc(new Object[]{sender,Tunnel,Valid});
    }

    public TSSHTunnelRequestEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * TElCustomSSHTunnel.class must match the Callback parameter type exactly.
     */
    public TSSHTunnelRequestEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshTunnelRequestEventCallback",new Class[]{DestructibleObject.class,TElCustomSSHTunnel.class,TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHTunnelRequestEvent() {
        super();
    }
}
