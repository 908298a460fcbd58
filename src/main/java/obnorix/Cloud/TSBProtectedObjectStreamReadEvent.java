/*
 * Wraps a handler that reads a protected object from a TElStream starting at a position, up to a
 * maximum size. It reports the amount read through a long array and can set a cancel holder. It
 * can be bound from a MethodRecord, a target with a method name and types, or a Callback.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public final class TSBProtectedObjectStreamReadEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectStreamReadEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, long readStartPos, TElStream inputStream, long maxReadSize, long[] readSize, TSBBoolean cancel) {
        // readStartPos and maxReadSize are autoboxed to Long; readSize stays a long[] reference,
        // so a value the handler writes into an element is seen by the caller.
        invokeObjectFunc(new Object[]{destructibleObject, readStartPos, inputStream, maxReadSize, readSize, cancel});
    }

    public TSBProtectedObjectStreamReadEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectStreamReadEvent(final Callback callback) throws ClassNotFoundException {
        // "[J" is the JVM name for long[], distinct from Long.TYPE for the primitive long
        // parameters; Class.forName makes the throws clause necessary.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectStreamReadEventCallback", new Class[]{DestructibleObject.class, Long.TYPE, TElStream.class, Long.TYPE, Class.forName("[J"), TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectStreamReadEventCallback(DestructibleObject destructibleObject, long readStartPos, TElStream inputStream, long maxReadSize, long[] readSize, TSBBoolean cancel);
    }

    public TSBProtectedObjectStreamReadEvent() {
    }

}
