/*
 * Holds a Callback as a MethodPointer and fires it with a sender, a path string, a
 * TElSftpStatVFSReply, and TSBInteger and TSBString error holders. The Callback constructor looks
 * up the interface method by name and parameter types. invoke gathers its five arguments into an
 * Object array in that order and passes the array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestStatVFSEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerRequestStatVFSEventCallback(EventSender sender, final String path, TElSftpStatVFSReply reply, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerRequestStatVFSEvent(Callback callback) {
        super();
        // The path is listed as String.class even though the interface declares it final, because
        // final on a parameter does not change a Java method's signature.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerRequestStatVFSEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TElSftpStatVFSReply.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerRequestStatVFSEvent() {
        super();
    }

    public TElSFTPServerRequestStatVFSEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerRequestStatVFSEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String path, TElSftpStatVFSReply reply, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, path, reply, errorCode, errorText});
    }
}
