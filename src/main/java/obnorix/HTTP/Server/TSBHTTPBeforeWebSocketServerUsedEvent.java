/*
 * Typed event handle that passes the sender and a TElWebSocketServer to a bound method through
 * invoke.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBHTTPBeforeWebSocketServerUsedEvent extends VirtualClassMethodInvoker {

    public TSBHTTPBeforeWebSocketServerUsedEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElWebSocketServer aWebSocketServer) {
        // Arguments are packed in the same order as the Callback method's parameters, sender
        // first.
        invokeObjectFunc(new Object[]{sender, aWebSocketServer});
    }

    public TSBHTTPBeforeWebSocketServerUsedEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPBeforeWebSocketServerUsedEvent(Callback cb) {
        // Binds to cb's tsbhttpBeforeWebSocketServerUsedEventCallback, resolved by its name and
        // its two parameter types. The super constructor without arguments runs first.
        new VirtualClassMethodInvoker(cb, "tsbhttpBeforeWebSocketServerUsedEventCallback", new java.lang.Class[]{DestructibleObject.class, TElWebSocketServer.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPBeforeWebSocketServerUsedEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpBeforeWebSocketServerUsedEventCallback(DestructibleObject sender, TElWebSocketServer aWebSocketServer);
    }
}
