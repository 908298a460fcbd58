/*
 * Holds a handler called before a resource is unlocked, given a sender, a String path and an
 * error-code holder. invoke hands these three to invokeObjectFunc as one array.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeUnlockResourceEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVBeforeUnlockResourceEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeUnlockResourceEvent() {
        super();
    }

    /**
     * Sender, Path and ErrorCode are placed in the order that Callback declares them.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeUnlockResourceEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeUnlockResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeUnlockResourceEvent(Callback sourceMethod) {
        // A throwaway VirtualClassMethodInvoker does the binding. Its method record is deep-copied
        // into this instance's inherited method field, and the invoker itself is discarded.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeUnlockResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
