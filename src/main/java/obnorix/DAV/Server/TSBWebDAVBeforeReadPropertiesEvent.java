/*
 * Holds a handler fired before the properties of a path are read, receiving the sender, the String
 * path and an error-code holder. It calls the handler through the inherited invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeReadPropertiesEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVBeforeReadPropertiesEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeReadPropertiesEvent() {
        super();
    }

    /**
     * The Object array keeps the Callback order of Sender, then Path, then ErrorCode. Reordering
     * it without reordering Callback breaks that correspondence.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeReadPropertiesEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeReadPropertiesEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeReadPropertiesEvent(Callback sourceMethod) {
        // Path is declared as String.class here to match the interface, whereas the download and
        // upload events use TSBString.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeReadPropertiesEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
