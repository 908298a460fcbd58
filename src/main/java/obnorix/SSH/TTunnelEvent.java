/*
 * Wraps a handler that takes a Sender and a TElSSHTunnelConnection so that it can be stored and
 * fired as one event object. The Callback constructor binds the interface method by its name and
 * parameter types, and invoke hands both arguments as an Object array to invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TTunnelEvent extends VirtualClassMethodInvoker {
    public static interface Callback {
        public void tTunnelEventCallback(DestructibleObject Sender, TElSSHTunnelConnection Connection);
    }
    
    /**
     * Binding is by name and parameter types, so renaming tTunnelEventCallback or changing its
     * parameters also means updating the string and the Class array here.
     */
    public TTunnelEvent(Callback callback) {
        // bind the callback method and copy it into this event
        new VirtualClassMethodInvoker(callback, "tTunnelEventCallback",
                new Class[] {DestructibleObject.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
    }

    public TTunnelEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public TTunnelEvent() {
        super();
    }

    public TTunnelEvent(Object source, String methodName, Class[] parameterTypes) {
        super(source, methodName, parameterTypes);
    }
     
    public final void invoke(DestructibleObject Sender, TElSSHTunnelConnection Connection) {
    	invokeObjectFunc(new Object[] {Sender, Connection});
    }
}
