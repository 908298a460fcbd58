/*
 * Wraps a handler called before a proxy stream writes a buffer range. It gets the buffer, offset,
 * count and a handled holder. It can be bound from a MethodRecord, a target with a method name and
 * types, or a Callback, and invoke forwards the five arguments through invokeObjectFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBProxyStreamBeforeWriteEvent extends VirtualClassMethodInvoker {
    public TSBProxyStreamBeforeWriteEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, byte[] buffer, int offset, int count, TSBBoolean handled) {
        // The handled holder is passed last and as-is, after the autoboxed offset and count,
        // matching the Callback parameter order.
        invokeObjectFunc(new Object[]{destructibleObject, buffer, offset, count, handled});
    }

    public TSBProxyStreamBeforeWriteEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProxyStreamBeforeWriteEvent(final Callback callback) throws ClassNotFoundException {
        // Because of the Class.forName("[B") lookup for byte[], this constructor declares
        // ClassNotFoundException.
        new VirtualClassMethodInvoker(callback, "tsbProxyStreamBeforeWriteEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProxyStreamBeforeWriteEventCallback(DestructibleObject destructibleObject, byte[] buffer, int offset, int count, TSBBoolean handled);
    }

    public TSBProxyStreamBeforeWriteEvent() {
    }

}
