/*
 * Wraps a handler run before a lock is refreshed, given a sender, a String path and an error-code
 * holder. One constructor binds it, and invoke relays the three arguments.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeRefreshLockEvent extends VirtualClassMethodInvoker {

    /**
     * Implement this to supply a target; the callback constructor names this exact method and its
     * three types as literals.
     */
    public interface Callback {

        void tsbWebDAVBeforeRefreshLockEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeRefreshLockEvent() {
        super();
    }

    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeRefreshLockEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeRefreshLockEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeRefreshLockEvent(Callback sourceMethod) {
        // The method on the right is this event's own inherited field, so the deep copy lands in
        // the object being constructed.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeRefreshLockEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
