/*
 * Announces a calendar creation before it proceeds. invoke boxes the sender, path and a TSBInteger
 * error code into a three-element array and forwards it to invokeObjectFunc. The handler arrives
 * as a MethodRecord, as an instance, method name and parameter types, or as a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeCreateCalendarEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVBeforeCreateCalendarEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Uses the same argument layout as TSBWebDAVAfterCreateCalendarEvent, so one handler signature
     * fits both events.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVBeforeCreateCalendarEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Notifies that new calendar creation process is started.
         */
        void tsbWebDAVBeforeCreateCalendarEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The Class array lists DestructibleObject, String and TSBInteger to match the Callback
     * method, and the name string must match it too.
     */
    public TSBWebDAVBeforeCreateCalendarEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVBeforeCreateCalendarEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVBeforeCreateCalendarEvent() {};
};
