/*
 * Wraps a four-argument Callback as a MethodPointer: a sender, a TSBString relPath, and TSBInteger
 * and TSBString error holders. There is no separate input path argument. The constructor resolves
 * the method by name and parameter types, and invoke forwards its arguments in the same order as
 * an Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerReturnPathEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerReturnPathEventCallback(EventSender sender, TSBString relPath, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerReturnPathEvent(Callback callback) {
        super();
        // The array has exactly four entries. Adding a callback parameter without adding a
        // matching entry here makes the lookup fail.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerReturnPathEventCallback", new java.lang.Class[] {EventSender.class, TSBString.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerReturnPathEvent() {
        super();
    }

    public TElSFTPServerReturnPathEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerReturnPathEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, TSBString relPath, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, relPath, errorCode, errorText});
    }
}
