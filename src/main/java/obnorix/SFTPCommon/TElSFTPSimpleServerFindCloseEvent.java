/*
 * Holds a Callback as a MethodPointer that fires with a sender, a String handle, an EventSender
 * instance, and TSBInteger and TSBString error holders. The constructor resolves the interface
 * method by name and parameter types. invoke gathers the five arguments in that order into an
 * Object array for invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindCloseEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPSimpleServerFindCloseEventCallback(EventSender sender, final String handle, EventSender instance, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPSimpleServerFindCloseEvent(Callback callback) {
        super();
        // The parameter list matches the close-handle event, so only this name string keeps the
        // lookup bound to the find-close callback.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPSimpleServerFindCloseEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, EventSender.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPSimpleServerFindCloseEvent() {
        super();
    }

    public TElSFTPSimpleServerFindCloseEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPSimpleServerFindCloseEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String handle, EventSender instance, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, handle, instance, errorCode, errorText});
    }
}
