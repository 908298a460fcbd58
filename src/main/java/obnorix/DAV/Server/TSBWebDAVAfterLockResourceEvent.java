/*
 * Sends a lock-completed notification to a handler. invoke fills a three-slot array with the
 * sender, path and a TSBInteger error code and calls invokeObjectFunc. The handler arrives as a
 * MethodRecord, as an instance, method name and parameter types, or as a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterLockResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterLockResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * The argument order is fixed: sender, then path, then error code. The bound method must take
     * its parameters in the same order.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterLockResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that the resource is locked.
         */
        void tsbWebDAVAfterLockResourceEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * Resolves the Callback method by its string name with three parameter types. Changing the
     * interface requires editing both the string and the Class array here.
     */
    public TSBWebDAVAfterLockResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterLockResourceEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterLockResourceEvent() {};
};
