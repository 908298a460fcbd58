/*
 * Wraps a Callback as a MethodPointer that fires with a sender, a path string, a
 * TElSftpFileAttributes, and TSBInteger and TSBString error holders. Construction from a Callback
 * resolves the method by name and parameter types. invoke forwards its five arguments in order
 * through an Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerSetAttributesEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerSetAttributesEventCallback(EventSender sender, final String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerSetAttributesEvent(Callback callback) {
        super();
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerSetAttributesEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerSetAttributesEvent() {
        super();
    }

    /**
     * This constructor binds an arbitrary object's method named m. It skips the Callback
     * interface, so the parameter types must still match the five arguments that invoke supplies.
     */
    public TElSFTPServerSetAttributesEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerSetAttributesEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, path, attributes, errorCode, errorText});
    }
}
