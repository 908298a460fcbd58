/*
 * Relays a collection-created notification. invoke puts the sender, path and a TSBInteger error
 * code into a three-element array, in that order, and calls invokeObjectFunc. The target method is
 * bound through a MethodRecord, an instance with a name and parameter types, or a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterCreateCollectionEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterCreateCollectionEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Slot 0 holds the sender, slot 1 the path and slot 2 the error holder. The receiving method
     * must declare its parameters in this order.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterCreateCollectionEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports that collection has been created.
         */
        void tsbWebDAVAfterCreateCollectionEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The Class array has to list exactly the Callback method's parameter types. A mismatch, such
     * as long in place of String, describes a different method.
     */
    public TSBWebDAVAfterCreateCollectionEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterCreateCollectionEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterCreateCollectionEvent() {};
};
