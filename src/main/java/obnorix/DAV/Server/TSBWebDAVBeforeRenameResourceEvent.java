/*
 * Wraps a handler run before a rename, given a sender, the old and new String paths and an
 * error-code holder, and relays calls to it through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeRenameResourceEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVBeforeRenameResourceEventCallback(DestructibleObject Sender, String OldPath, String NewPath, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeRenameResourceEvent() {
        super();
    }

    /**
     * OldPath comes before NewPath in the array. Both are Strings, so swapping them still compiles
     * but reverses the rename that the handler sees.
     */
    public final void invoke(DestructibleObject Sender, String OldPath, String NewPath, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, OldPath, NewPath, ErrorCode});
    }

    public TSBWebDAVBeforeRenameResourceEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeRenameResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeRenameResourceEvent(Callback sourceMethod) {
        // The two String.class entries stand for OldPath and NewPath, in that order, between
        // Sender and ErrorCode.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeRenameResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
