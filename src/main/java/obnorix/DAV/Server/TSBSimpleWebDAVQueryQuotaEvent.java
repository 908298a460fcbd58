/*
 * Typed dispatcher for a quota query. invoke places the sender, connection ID, path and two
 * TSBLong holders into a five-slot array and forwards it to invokeObjectFunc. The receiver is
 * given as a MethodRecord, by instance with method name and parameter types, or as a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBLong;

public final class TSBSimpleWebDAVQueryQuotaEvent extends VirtualClassMethodInvoker {
    public TSBSimpleWebDAVQueryQuotaEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Parameter order fixes array order. UsedBytes sits in slot 3 and AvailableBytes in slot 4, so
     * swapping them in the signature swaps them for the receiver too.
     */
    public final void invoke( DestructibleObject Sender, long ConnectionID, String Path, TSBLong UsedBytes, TSBLong AvailableBytes ) {
        Object[] args = new Object[5];
        args[0] = Sender;
        args[1] = ConnectionID;
        args[2] = Path;
        args[3] = UsedBytes;
        args[4] = AvailableBytes;
        this.invokeObjectFunc ( args );
    }

    public TSBSimpleWebDAVQueryQuotaEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Queries quota information for a path.
         */
        void tsbSimpleWebDAVQueryQuotaEventCallback ( DestructibleObject Sender, long ConnectionID, String Path, TSBLong UsedBytes, TSBLong AvailableBytes );
    }
    /**
     * Names the Callback's quota method with types DestructibleObject, long, String, TSBLong and
     * TSBLong. It then hands this.method to fpcDeepCopy on the temporary invoker's record.
     */
    public TSBSimpleWebDAVQueryQuotaEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbSimpleWebDAVQueryQuotaEventCallback", new Class[]{DestructibleObject.class, long.class, String.class, TSBLong.class, TSBLong.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBSimpleWebDAVQueryQuotaEvent() {};
};
