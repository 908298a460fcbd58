/*
 * Turns a Callback into a MethodPointer that fires with a sender, a TElSftpCheckFileExtension, a
 * TElSftpCheckFileReply, and TSBInteger and TSBString holders. Building the event from a Callback
 * looks up the interface method by name and parameter types. The constructor then passes this
 * instance's method field to fpcDeepCopy on the resolved method. invoke wraps its five references
 * in an Object array and forwards them to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestFileHashEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerRequestFileHashEventCallback(EventSender sender, TElSftpCheckFileExtension checkFileExtension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerRequestFileHashEvent(Callback callback) {
        super();
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerRequestFileHashEventCallback", new java.lang.Class[] {EventSender.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerRequestFileHashEvent() {
        super();
    }

    public TElSFTPServerRequestFileHashEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerRequestFileHashEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, TElSftpCheckFileExtension checkFileExtension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorText) {
        // The array order mirrors the Class array given at construction: sender, extension, reply,
        // errorCode, errorText.
        invokeObjectFunc(new java.lang.Object[] {sender, checkFileExtension, reply, errorCode, errorText});
    }
}
