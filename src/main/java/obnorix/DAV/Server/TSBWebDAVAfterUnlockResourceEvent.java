/*
 * Reports an unlock result to a handler. invoke gathers the sender, path and a TSBInteger error
 * code into a three-element array and forwards it through invokeObjectFunc. The handler is given
 * as a MethodRecord, as an instance, method name and parameter types, or as a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterUnlockResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterUnlockResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Each argument keeps its declared position. Sender is at index 0, path at 1 and the error
     * holder at 2.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterUnlockResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports resource un-locking.
         */
        void tsbWebDAVAfterUnlockResourceEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The method name string and the three parameter classes must stay in step with the Callback
     * interface declared just above.
     */
    public TSBWebDAVAfterUnlockResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterUnlockResourceEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterUnlockResourceEvent() {};
};
