/*
 * Carries a calendar-created notification to a handler. invoke boxes the sender, path and a
 * TSBInteger error code into a three-slot array for invokeObjectFunc. The handler is set from a
 * MethodRecord, from an instance, method name and parameter types, or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterCreateCalendarEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterCreateCalendarEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Unlike the request-level events, this call has no connection ID; only the sender, path and
     * error code reach the handler.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterCreateCalendarEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that calendar has been created.
         */
        void tsbWebDAVAfterCreateCalendarEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The Callback method is found by its literal name. Renaming the interface method without
     * editing this string leaves the two out of step.
     */
    public TSBWebDAVAfterCreateCalendarEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterCreateCalendarEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterCreateCalendarEvent() {};
};
