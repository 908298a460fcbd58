/*
 * Notifies a handler after a lock refresh. invoke boxes the sender, path and a TSBInteger error
 * code into a three-slot array for invokeObjectFunc. The handler is supplied as a MethodRecord, as
 * an instance, method name and types, or as a Callback implementation.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterRefreshLockEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterRefreshLockEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * It has the same three-slot shape as the other path-plus-error events here, so handlers for
     * those events share this argument order.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterRefreshLockEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports lock update.
         */
        void tsbWebDAVAfterRefreshLockEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The literal name must equal the Callback method's name. Otherwise the temporary invoker
     * describes a method the callback lacks.
     */
    public TSBWebDAVAfterRefreshLockEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterRefreshLockEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterRefreshLockEvent() {};
};
