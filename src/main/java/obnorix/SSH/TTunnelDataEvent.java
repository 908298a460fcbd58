/*
 * Holds a handler for tunnel data, called with a sender, a TElSSHTunnelConnection and a byte
 * array, in that order.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TTunnelDataEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tTunnelDataEventCallback(DestructibleObject Sender, TElSSHTunnelConnection Connection, byte[] Data);
    }

    public TTunnelDataEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The data array goes in last, after the connection, matching the Callback parameter order.
     */
    public final void invoke(DestructibleObject Sender, TElSSHTunnelConnection Connection, byte[] Data) {
        invokeObjectFunc(new Object[]{Sender,Connection,Data});
    }

    public TTunnelDataEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * Class.forName("[B") resolves to byte[], and this constructor declares the checked
     * ClassNotFoundException that the lookup can raise.
     */
    public TTunnelDataEvent(Callback callbackProto) throws ClassNotFoundException {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tTunnelDataEventCallback",new Class[]{DestructibleObject.class,TElSSHTunnelConnection.class,Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public TTunnelDataEvent() {
        super();
    }
}
