/*
 * Forwards a copy-completed notification. invoke collects the sender, source path, destination
 * path and a TSBInteger error code into a four-slot array and hands it to invokeObjectFunc. The
 * receiver is named by a MethodRecord, by an instance with method name and parameter types, or by
 * a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterCopyResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterCopyResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * SourcePath fills slot 1 and DestinationPath slot 2. Both are String, so swapping them would
     * pass the compiler unnoticed.
     */
    public final void invoke( DestructibleObject Sender, String SourcePath, String DestinationPath, TSBInteger ErrorCode ) {
        Object[] args = new Object[4];
        args[0] = Sender;
        args[1] = SourcePath;
        args[2] = DestinationPath;
        args[3] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterCopyResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that the requested copy-resource operation has completed.
         */
        void tsbWebDAVAfterCopyResourceEventCallback ( DestructibleObject Sender, String SourcePath, String DestinationPath, TSBInteger ErrorCode );
    }
    /**
     * String appears twice in the Class array to match the two path parameters of the Callback
     * method, in the same order.
     */
    public TSBWebDAVAfterCopyResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterCopyResourceEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterCopyResourceEvent() {};
};
