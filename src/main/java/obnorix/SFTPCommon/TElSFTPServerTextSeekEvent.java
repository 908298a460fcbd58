/*
 * Binds a Callback to a MethodPointer that fires with a sender, a handle typed EventSender, a long
 * lineNumber, and TSBInteger and TSBString error holders. The constructor resolves the method by
 * name and parameter types, and invoke passes its five arguments, in order, to invokeObjectFunc as
 * an Object array.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerTextSeekEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerTextSeekEventCallback(EventSender sender, EventSender handle, long lineNumber, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerTextSeekEvent(Callback callback) {
        super();
        // Long.TYPE stands for the primitive long parameter. Using Long.class here would not match
        // the callback's signature.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerTextSeekEventCallback", new java.lang.Class[] {EventSender.class, EventSender.class, java.lang.Long.TYPE, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerTextSeekEvent() {
        super();
    }

    public TElSFTPServerTextSeekEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerTextSeekEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, EventSender handle, long lineNumber, TSBInteger errorCode, TSBString errorText) {
        // lineNumber is autoboxed to Long when it is placed in the Object array.
        invokeObjectFunc(new java.lang.Object[] {sender, handle, lineNumber, errorCode, errorText});
    }
}
