/*
 * Binds a Callback to a MethodPointer that fires with a sender, a path string, a TSBObject
 * instance and a TSBInteger error code. No error text holder is passed. The constructor resolves
 * the method by name and parameter types, and invoke forwards its four arguments in order as an
 * Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public final class TElSFTPSimpleServerBeforeFindEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPSimpleServerBeforeFindEventCallback(EventSender sender, final String path, TSBObject instance, TSBInteger errorCode);
    }

    public TElSFTPSimpleServerBeforeFindEvent(Callback callback) {
        super();
        MethodPointer mp = new MethodPointer(callback, "tElSFTPSimpleServerBeforeFindEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBObject.class, TSBInteger.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPSimpleServerBeforeFindEvent() {
        super();
    }

    public TElSFTPSimpleServerBeforeFindEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPSimpleServerBeforeFindEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String path, TSBObject instance, TSBInteger errorCode) {
        // The same instance and errorCode objects reach the callback, so the caller can read back
        // whatever the callback places in them.
        invokeObjectFunc(new java.lang.Object[] {sender, path, instance, errorCode});
    }
}
