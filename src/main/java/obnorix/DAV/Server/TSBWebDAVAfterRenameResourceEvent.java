/*
 * Forwards a rename-completed notification. invoke puts the sender, old path, new path and a
 * TSBInteger error code into a four-slot array and passes it to invokeObjectFunc. The receiver is
 * bound via a MethodRecord, an instance with method name and parameter types, or a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterRenameResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterRenameResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * OldPath occupies slot 1 and NewPath slot 2. Since both are String, swapping them compiles
     * without complaint but inverts the rename for the receiver.
     */
    public final void invoke( DestructibleObject Sender, String OldPath, String NewPath, TSBInteger ErrorCode ) {
        Object[] args = new Object[4];
        args[0] = Sender;
        args[1] = OldPath;
        args[2] = NewPath;
        args[3] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterRenameResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that the requested rename-resource operation has completed.
         */
        void tsbWebDAVAfterRenameResourceEventCallback ( DestructibleObject Sender, String OldPath, String NewPath, TSBInteger ErrorCode );
    }
    /**
     * The Class array lists String twice, once for each path, in the same order as the Callback
     * method's parameters.
     */
    public TSBWebDAVAfterRenameResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterRenameResourceEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterRenameResourceEvent() {};
};
