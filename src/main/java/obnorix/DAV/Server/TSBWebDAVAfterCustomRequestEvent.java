/*
 * Routes a custom-request completion to a handler. invoke arranges the sender, HTTP method name,
 * path and a TSBInteger error code into a four-slot array for invokeObjectFunc. The handler is
 * given as a MethodRecord, as instance, method name and types, or as a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterCustomRequestEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterCustomRequestEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Method goes into slot 1 ahead of Path in slot 2. Both are String, so the order here and in
     * the handler signature must agree.
     */
    public final void invoke( DestructibleObject Sender, String Method, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[4];
        args[0] = Sender;
        args[1] = Method;
        args[2] = Path;
        args[3] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterCustomRequestEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Notified after a custom request has been processed.
         */
        void tsbWebDAVAfterCustomRequestEventCallback ( DestructibleObject Sender, String Method, String Path, TSBInteger ErrorCode );
    }
    /**
     * Binds the Callback by name with types DestructibleObject, String, String and TSBInteger,
     * then runs fpcDeepCopy on the temporary record with this.method.
     */
    public TSBWebDAVAfterCustomRequestEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterCustomRequestEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterCustomRequestEvent() {};
};
