/*
 * Typed event handle that reports a connected TElWebSocketServer to a bound method through invoke.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBHTTPWebSocketConnectionEstablishedEvent extends VirtualClassMethodInvoker {

    public TSBHTTPWebSocketConnectionEstablishedEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElWebSocketServer aWebSocketServer) {
        // Packs the sender and the WebSocket server in Callback order; no other data is passed.
        invokeObjectFunc(new Object[]{sender, aWebSocketServer});
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent(Callback cb) {
        // Binds to cb's tsbhttpWebSocketConnectionEstablishedEventCallback, found by its name and
        // its two parameter types. A handler class must implement the Callback interface.
        new VirtualClassMethodInvoker(cb, "tsbhttpWebSocketConnectionEstablishedEventCallback", new java.lang.Class[]{DestructibleObject.class, TElWebSocketServer.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpWebSocketConnectionEstablishedEventCallback(DestructibleObject sender, TElWebSocketServer aWebSocketServer);
    }
}
