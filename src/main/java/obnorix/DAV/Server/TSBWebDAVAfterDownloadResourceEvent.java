/*
 * Delivers a download-completed notification. invoke wraps the sender, path and a TSBInteger error
 * code in a three-slot array and forwards it through invokeObjectFunc. The receiver can be a
 * MethodRecord, an instance with method name and parameter types, or a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterDownloadResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterDownloadResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * The error code is passed as the caller's TSBInteger object itself, not as a primitive, so
     * the array holds that reference.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterDownloadResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that requested resource has been downloaded.
         */
        void tsbWebDAVAfterDownloadResourceEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The temporary invoker exists only to be deep-copied against this.method. Its name string and
     * Class array mirror the Callback declaration above.
     */
    public TSBWebDAVAfterDownloadResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterDownloadResourceEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterDownloadResourceEvent() {};
};
