/*
 * Carries a handler fired before the properties of a path are written, passing the sender, a
 * String path and an error-code holder through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeWritePropertiesEvent extends VirtualClassMethodInvoker {

    /**
     * The shape matches the read-properties handler, but this is a separate interface, so one
     * class can implement both through their distinct method names.
     */
    public interface Callback {

        void tsbWebDAVBeforeWritePropertiesEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeWritePropertiesEvent() {
        super();
    }

    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeWritePropertiesEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeWritePropertiesEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeWritePropertiesEvent(Callback sourceMethod) {
        // The string literal must equal the Callback method name and the Class list must equal its
        // parameter types, because the compiler checks neither.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeWritePropertiesEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
