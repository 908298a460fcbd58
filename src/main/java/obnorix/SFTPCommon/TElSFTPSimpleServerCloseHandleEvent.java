/*
 * Wraps a Callback as a MethodPointer that fires with a sender, a handle given as a String, an
 * instance typed EventSender, and TSBInteger and TSBString error holders. The Callback constructor
 * resolves the method by name and parameter types into the inherited method field. invoke forwards
 * the five values in order as an Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerCloseHandleEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPSimpleServerCloseHandleEventCallback(EventSender sender, final String handle, EventSender instance, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPSimpleServerCloseHandleEvent(Callback callback) {
        super();
        // Here the handle is String.class and the instance is EventSender.class. This is the
        // reverse of the events where the handle itself is an EventSender.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPSimpleServerCloseHandleEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, EventSender.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPSimpleServerCloseHandleEvent() {
        super();
    }

    public TElSFTPSimpleServerCloseHandleEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPSimpleServerCloseHandleEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String handle, EventSender instance, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, handle, instance, errorCode, errorText});
    }
}
