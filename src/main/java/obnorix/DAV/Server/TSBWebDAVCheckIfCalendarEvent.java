/*
 * Wraps a handler taking a sender, a String path and a TSBBoolean named Place, and forwards calls
 * to it through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVCheckIfCalendarEvent extends VirtualClassMethodInvoker {

    /**
     * This mirrors the address-book check with its flag named Place; only the method name
     * separates the two when one class implements both.
     */
    public interface Callback {

        void tsbWebDAVCheckIfCalendarEventCallback(DestructibleObject Sender, String Path, TSBBoolean Place);
    }

    public TSBWebDAVCheckIfCalendarEvent() {
        super();
    }

    /**
     * No error-code holder is passed, and the TSBBoolean is the last of three array entries.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBBoolean Place) {
        invokeObjectFunc(new Object[]{Sender, Path, Place});
    }

    public TSBWebDAVCheckIfCalendarEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVCheckIfCalendarEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCheckIfCalendarEvent(Callback sourceMethod) {
        // Rename the interface method and this literal together, since the compiler does not tie
        // them to each other.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCheckIfCalendarEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBBoolean.class
                }).method.fpcDeepCopy(method);
    }
}
