/*
 * Wraps a handler for creating a calendar at a path, given a sender, a String path and an
 * error-code holder, and calls it through the inherited invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVCreateCalendarEvent extends VirtualClassMethodInvoker {

    /**
     * The parameter list is the same as the create-collection handler's, but the two are separate
     * interfaces with distinct method names.
     */
    public interface Callback {

        void tsbWebDAVCreateCalendarEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVCreateCalendarEvent() {
        super();
    }

    /**
     * The three arguments go in Callback order, and nothing is returned to the caller.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVCreateCalendarEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVCreateCalendarEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCreateCalendarEvent(Callback sourceMethod) {
        // Only the record survives: the temporary invoker is never stored, and its method is
        // deep-copied into this event's inherited field.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCreateCalendarEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
