/*
 * Signals a copy before it runs. invoke packs the sender, source path, destination path and a
 * TSBInteger error code into a four-slot array for invokeObjectFunc. Its shape matches
 * TSBWebDAVAfterCopyResourceEvent. The receiver is a MethodRecord, an instance with method name
 * and parameter types, or a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeCopyResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVBeforeCopyResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * SourcePath is slot 1 and DestinationPath slot 2. Both are String, so only this order ties
     * each to the right handler parameter.
     */
    public final void invoke( DestructibleObject Sender, String SourcePath, String DestinationPath, TSBInteger ErrorCode ) {
        Object[] args = new Object[4];
        args[0] = Sender;
        args[1] = SourcePath;
        args[2] = DestinationPath;
        args[3] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVBeforeCopyResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Indicates that copy command is about to start
         */
        void tsbWebDAVBeforeCopyResourceEventCallback ( DestructibleObject Sender, String SourcePath, String DestinationPath, TSBInteger ErrorCode );
    }
    /**
     * Binds the Callback's pre-copy method with two String types for the paths, then passes
     * this.method to fpcDeepCopy on the temporary record.
     */
    public TSBWebDAVBeforeCopyResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVBeforeCopyResourceEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVBeforeCopyResourceEvent() {};
};
