/*
 * Holds a handler for creating a collection, which receives a sender, a String path and an
 * error-code holder, and forwards calls to it through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVCreateCollectionEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVCreateCollectionEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVCreateCollectionEvent() {
        super();
    }

    /**
     * The array order of Sender, Path and ErrorCode must track the Callback declaration.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVCreateCollectionEvent(MethodRecord method) {
        super(method);
    }

    /**
     * Bind any method here whose parameters match the three types that invoke passes, in the same
     * order.
     */
    public TSBWebDAVCreateCollectionEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCreateCollectionEvent(Callback sourceMethod) {
        // The literal name and Class list duplicate the Callback signature and must be updated
        // along with it.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCreateCollectionEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
