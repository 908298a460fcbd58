/*
 * Typed event handle that forwards a sender and the request parameters to a bound method. It is
 * used as the request-body notification.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBHTTPRequestBodyEvent extends VirtualClassMethodInvoker {

    public TSBHTTPRequestBodyEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams aParams) {
        // Packs both arguments in Callback order and calls the bound method through
        // invokeObjectFunc.
        invokeObjectFunc(new Object[]{sender, aParams});
    }

    public TSBHTTPRequestBodyEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPRequestBodyEvent(Callback cb) {
        // Resolves tsbhttpRequestBodyEventCallback on cb by name and by the parameter types in
        // Callback, and binds this event to it.
        new VirtualClassMethodInvoker(cb, "tsbhttpRequestBodyEventCallback", new java.lang.Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPRequestBodyEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpRequestBodyEventCallback(DestructibleObject sender, TElHTTPServerRequestParams aParams);
    }
}
