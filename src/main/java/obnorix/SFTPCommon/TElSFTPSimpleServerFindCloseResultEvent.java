/*
 * Wraps a Callback as a MethodPointer that fires with four arguments: a sender, a String handle,
 * and TSBInteger and TSBString error holders. Unlike the find-close event, it passes no instance
 * object. The constructor resolves the method by name and parameter types, and invoke forwards its
 * arguments in order as one Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindCloseResultEvent extends MethodPointer {
    public interface Callback {
        public void tElSFTPSimpleServerFindCloseResultEventCallback(EventSender sender, final String handle, TSBInteger errorCode, TSBString errorText);
    }

    public TElSFTPSimpleServerFindCloseResultEvent(Callback callback) {
        super();
        // There are four Class entries, one for each callback parameter. Adding the instance
        // parameter that the sibling event has would require a matching entry here and in invoke.
        MethodPointer mp = new MethodPointer(callback, "tElSFTPSimpleServerFindCloseResultEventCallback", new java.lang.Class[] {EventSender.class, java.lang.String.class, TSBInteger.class, TSBString.class});
        mp.method.fpcDeepCopy(method);
    }

    public TElSFTPSimpleServerFindCloseResultEvent() {
        super();
    }

    public TElSFTPSimpleServerFindCloseResultEvent(java.lang.Object obj, java.lang.String m, java.lang.Class[] paramTypes) {
        super(obj, m, paramTypes);
    }

    public TElSFTPSimpleServerFindCloseResultEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public final void invoke(EventSender sender, java.lang.String handle, TSBInteger errorCode, TSBString errorText) {
        invokeObjectFunc(new java.lang.Object[] {sender, handle, errorCode, errorText});
    }
}
