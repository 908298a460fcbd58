/*
 * Wraps a Callback as a MethodPointer that is fired with a sender and a slice of a byte array,
 * given as buffer, offset and size. The constructor resolves the callback by name and parameter
 * types, and invoke forwards the four values to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

public final class TElSFTPServerSendEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerSendEventCallback(EventSender sender, byte[] buffer, int offset, int size);
    }

    public TElSFTPServerSendEvent(Callback callback) throws java.lang.ClassNotFoundException {
        super();
        // "[B" is the JVM name of byte[], and Class.forName may throw ClassNotFoundException,
        // which is why this constructor declares it. Integer.TYPE matches the primitive int
        // parameters, not Integer.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerSendEventCallback", new java.lang.Class[] {EventSender.class, java.lang.Class.forName("[B"), java.lang.Integer.TYPE, java.lang.Integer.TYPE});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerSendEvent() {
        super();
    }

    public TElSFTPServerSendEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerSendEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, byte[] buffer, int offset, int size) {
        // offset and size are autoboxed to Integer to fit into the Object array.
        invokeObjectFunc(new java.lang.Object[] {sender, buffer, offset, size});
    }
}
