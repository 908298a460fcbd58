/*
 * Adapts a Callback object into a MethodPointer whose invoke fires with six arguments: two
 * EventSender values, a TElSftpCheckFileExtension, a TElSftpCheckFileReply, and TSBInteger and
 * TSBString holders. The callback constructor resolves the interface method by name and parameter
 * types and puts the result into the inherited method field. invoke then hands its arguments to
 * invokeObjectFunc as one Object array, in the same order as the callback's parameters.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestFileHashByHandleEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerRequestFileHashByHandleEventCallback(EventSender sender, EventSender handle, TElSftpCheckFileExtension checkFileExtension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerRequestFileHashByHandleEvent(Callback callback) {
        super();
        // Six Class entries mirror the six callback parameters. The handle is also typed
        // EventSender, so the first two entries are both EventSender.class.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerRequestFileHashByHandleEventCallback", new java.lang.Class[] {EventSender.class, EventSender.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerRequestFileHashByHandleEvent() {
        super();
    }

    /**
     * This constructor binds any object's method named m with the given parameter types, without
     * requiring the Callback interface.
     */
    public TElSFTPServerRequestFileHashByHandleEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerRequestFileHashByHandleEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, EventSender handle, TElSftpCheckFileExtension checkFileExtension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, handle, checkFileExtension, reply, errorCode, errorText});
    }
}
