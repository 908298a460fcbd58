/*
 * Adapts a Callback into a MethodPointer that fires with a sender, a handle typed EventSender, a
 * TElSftpFileAttributes, and TSBInteger and TSBString error holders. The constructor resolves the
 * interface method by name and parameter types, and invoke passes its five arguments, in
 * declaration order, as one Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerSetAttributes2Event extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerSetAttributes2EventCallback(EventSender sender, EventSender handle, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerSetAttributes2Event(Callback callback) {
        super();
        // Both leading entries are EventSender.class because the handle shares the sender's type.
        // This sets the signature apart from the path-based variant, which takes a String.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerSetAttributes2EventCallback", new java.lang.Class[] {EventSender.class, EventSender.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerSetAttributes2Event() {
        super();
    }

    public TElSFTPServerSetAttributes2Event(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerSetAttributes2Event(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, EventSender handle, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, handle, attributes, errorCode, errorText});
    }
}
