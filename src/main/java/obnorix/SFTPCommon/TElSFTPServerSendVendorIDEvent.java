/*
 * Binds a Callback to a MethodPointer that fires with a sender, a TElSftpVendorIDExtension and a
 * TSBBoolean named add. The Callback constructor finds the interface method by name and parameter
 * types and stores it in the inherited method field. invoke forwards its three arguments, in
 * order, as an Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TElSFTPServerSendVendorIDEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerSendVendorIDEventCallback(EventSender sender, TElSftpVendorIDExtension extension, TSBBoolean add);
    }

    public TElSFTPServerSendVendorIDEvent(Callback callback) {
        super();
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerSendVendorIDEventCallback", new java.lang.Class[] {EventSender.class, TElSftpVendorIDExtension.class, TSBBoolean.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerSendVendorIDEvent() {
        super();
    }

    public TElSFTPServerSendVendorIDEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerSendVendorIDEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, TElSftpVendorIDExtension extension, TSBBoolean add) {
        // The callback receives the same add object that the caller passed, so the caller can read
        // back any value the callback sets in it.
        invokeObjectFunc(new java.lang.Object[] {sender, extension, add});
    }
}
