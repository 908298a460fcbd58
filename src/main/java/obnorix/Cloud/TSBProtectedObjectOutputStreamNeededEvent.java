/*
 * Wraps a handler that is asked for an output stream for a protected object. It answers through an
 * array of TElStream rather than a return value. It can be bound from a MethodRecord, a target
 * with a method name and types, or a Callback.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public final class TSBProtectedObjectOutputStreamNeededEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectOutputStreamNeededEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, TElStream[] outputStream) {
        // The outputStream array is passed by reference, so a stream the handler stores into one
        // of its elements is visible to the caller after invoke returns.
        invokeObjectFunc(new Object[]{destructibleObject, outputStream});
    }

    public TSBProtectedObjectOutputStreamNeededEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectOutputStreamNeededEvent(final Callback callback) {
        // TElStream[].class is a class literal, so, unlike the byte[] events, this constructor
        // needs no throws clause.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectOutputStreamNeededEventCallback", new Class[]{DestructibleObject.class, TElStream[].class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectOutputStreamNeededEventCallback(DestructibleObject destructibleObject, TElStream[] outputStream);
    }

    public TSBProtectedObjectOutputStreamNeededEvent() {
    }

}
