/*
 * Wraps a Callback as a MethodPointer that fires with a sender, a handle typed EventSender, two
 * long values (offset and size), and TSBInteger and TSBString error holders. The constructor
 * resolves the interface method by name and parameter types, and invoke forwards its six arguments
 * in order as one Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerUnblockEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerUnblockEventCallback(EventSender sender, EventSender handle, long offset, long size, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerUnblockEvent(Callback callback) {
        super();
        // There are two Long.TYPE entries, one for offset and one for size. Their positions must
        // stay third and fourth to match the callback.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerUnblockEventCallback", new java.lang.Class[] {EventSender.class, EventSender.class, java.lang.Long.TYPE, java.lang.Long.TYPE, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerUnblockEvent() {
        super();
    }

    public TElSFTPServerUnblockEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerUnblockEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, EventSender handle, long offset, long size, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, handle, offset, size, errorCode, errorText});
    }
}
