/*
 * Wraps a handler as a MethodPointer so that one event can be fired with five arguments: a sender,
 * a path string, a TElSftpSpaceAvailableReply, and TSBInteger and TSBString error holders. The
 * Callback constructor finds the interface method by its name and parameter types. It then stores
 * that method in the inherited method field. Each later invoke packs its arguments, in declaration
 * order, into one Object array and passes it to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAvailableSpaceEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPServerRequestAvailableSpaceEventCallback(EventSender sender, final String path, TElSftpSpaceAvailableReply reply, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPServerRequestAvailableSpaceEvent(Callback callback) {
        super();
        // The name string and this Class array must match the Callback method exactly. If the
        // method is renamed, or a parameter is added or reordered, the lookup by name and
        // parameter types no longer finds it.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPServerRequestAvailableSpaceEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TElSftpSpaceAvailableReply.class, TSBInteger.class, TSBString.class});
        // fpcDeepCopy is called on the temporary pointer's method with this instance's inherited
        // method field as its argument, and mp is not kept afterwards.
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPServerRequestAvailableSpaceEvent() {
        super();
    }

    public TElSFTPServerRequestAvailableSpaceEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPServerRequestAvailableSpaceEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String path, TElSftpSpaceAvailableReply reply, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, path, reply, errorCode, errorText});
    }
}
