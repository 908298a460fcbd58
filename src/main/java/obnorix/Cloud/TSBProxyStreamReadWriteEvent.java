/*
 * Wraps a handler that receives the size of a proxy stream read or write along with the sender. It
 * can be bound from a MethodRecord, a target with a method name and types, or a Callback. invoke
 * packs the two arguments for invokeObjectFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProxyStreamReadWriteEvent extends VirtualClassMethodInvoker {
    public TSBProxyStreamReadWriteEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, long readWriteSize) {
        // readWriteSize is autoboxed to Long in the Object array.
        invokeObjectFunc(new Object[]{destructibleObject, readWriteSize});
    }

    public TSBProxyStreamReadWriteEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProxyStreamReadWriteEvent(final Callback callback) {
        // Long.TYPE marks the primitive long parameter of the Callback method, not the Long
        // wrapper.
        new VirtualClassMethodInvoker(callback, "tsbProxyStreamReadWriteEventCallback", new Class[]{DestructibleObject.class, Long.TYPE}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProxyStreamReadWriteEventCallback(DestructibleObject destructibleObject, long readWriteSize);
    }

    public TSBProxyStreamReadWriteEvent() {
    }

}
