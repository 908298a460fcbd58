/*
 * Passes a resource-removal result to a handler. invoke stores the sender, path and a TSBInteger
 * error code in a three-slot array and calls invokeObjectFunc with it. The receiving method comes
 * from a MethodRecord, an instance with method name and parameter types, or a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterRemoveResourceEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterRemoveResourceEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Position in the array is the only link to the handler's parameters, so reordering these
     * assignments reorders what the handler sees.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterRemoveResourceEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that resource deletion request has been performed.
         */
        void tsbWebDAVAfterRemoveResourceEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * Builds an invoker for the Callback's removal method and passes this.method to fpcDeepCopy on
     * its record. The name and types duplicate the interface above.
     */
    public TSBWebDAVAfterRemoveResourceEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterRemoveResourceEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterRemoveResourceEvent() {};
};
