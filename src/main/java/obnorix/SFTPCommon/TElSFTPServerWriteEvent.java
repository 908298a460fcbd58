/*
 * Adapts a Callback into a MethodPointer that fires with eight arguments: a sender, a handle typed
 * EventSender, a long offset, a byte array with int offset2 and size, and TSBInteger and TSBString
 * error holders. The constructor resolves the method by name and parameter types, and invoke
 * forwards the eight values in order through an Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerWriteEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerWriteEventCallback(EventSender sender, EventSender handle, long offset, byte[] buffer, int offset2, int size, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerWriteEvent(Callback callback) throws java.lang.ClassNotFoundException {
        super();
        // "[B" names byte[] for Class.forName, which is why ClassNotFoundException is declared.
        // The long offset uses Long.TYPE, while offset2 and size use Integer.TYPE.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerWriteEventCallback", new java.lang.Class[] {EventSender.class, EventSender.class, java.lang.Long.TYPE, java.lang.Class.forName("[B"), java.lang.Integer.TYPE, java.lang.Integer.TYPE, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerWriteEvent() {
        super();
    }

    public TElSFTPServerWriteEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerWriteEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, EventSender handle, long offset, byte[] buffer, int offset2, int size, TSBInteger errorCode, TSBString errorText) {
        // The offset is boxed to Long, and offset2 and size are boxed to Integer, so their array
        // positions keep the long and the ints distinct.
        invokeObjectFunc(new java.lang.Object[] {sender, handle, offset, buffer, offset2, size, errorCode, errorText});
    }
}
