/*
 * Holds a Callback as a MethodPointer whose invoke passes a sender, a path string, a
 * TElSftpFileAttributes, and TSBInteger and TSBString error holders. The parameter list matches
 * the path-based set-attributes event, but the callback method name differs, so each event binds
 * only its own interface method. invoke sends its arguments, in order, as an Object array to
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerSetAttributesResultEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerSetAttributesResultEventCallback(EventSender sender, final String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerSetAttributesResultEvent(Callback callback) {
        super();
        // The lookup uses this exact name string, so it stays tied to the Callback method above,
        // even though another interface has the same parameter list.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerSetAttributesResultEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerSetAttributesResultEvent() {
        super();
    }

    public TElSFTPServerSetAttributesResultEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerSetAttributesResultEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, path, attributes, errorCode, errorText});
    }
}
