/*
 * Delivers an upload-completed notification. invoke places the sender, path and a TSBInteger error
 * code into a three-slot array and hands it to invokeObjectFunc. The receiver is named by a
 * MethodRecord, by an instance with method name and parameter types, or by a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterUploadResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterUploadResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * No connection ID or stream is passed; the handler gets only the sender, path and the
     * error-code holder.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterUploadResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that the resource has been uploaded.
         */
        void tsbWebDAVAfterUploadResourceEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * Creates a temporary invoker bound to the Callback's upload method by name and types, then
     * deep-copies its record with this.method through fpcDeepCopy.
     */
    public TSBWebDAVAfterUploadResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterUploadResourceEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterUploadResourceEvent() {};
};
