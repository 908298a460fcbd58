/*
 * Binds a Callback to a MethodPointer so that a caller can fire it with a sender, a path string, a
 * TSBString for the home directory, and TSBInteger and TSBString error holders. The constructor
 * resolves the interface method by name and parameter types into the inherited method field.
 * invoke forwards its five arguments, unchanged and in order, as one Object array to
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestHomeDirectoryEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerRequestHomeDirectoryEventCallback(EventSender sender, final String path, TSBString homeDirectory, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerRequestHomeDirectoryEvent(Callback callback) {
        super();
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerRequestHomeDirectoryEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBString.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerRequestHomeDirectoryEvent() {
        super();
    }

    public TElSFTPServerRequestHomeDirectoryEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerRequestHomeDirectoryEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * The callback receives the same homeDirectory, errorCode and errorText objects, so any change
     * it makes to them is visible to the caller of invoke.
     */
    public final void invoke(EventSender sender, java.lang.String path, TSBString homeDirectory, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, path, homeDirectory, errorCode, errorText});
    }
}
