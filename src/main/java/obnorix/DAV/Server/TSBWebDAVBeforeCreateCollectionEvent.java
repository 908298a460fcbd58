/*
 * Announces a collection creation before it proceeds. invoke fills a three-slot array with the
 * sender, path and a TSBInteger error code and calls invokeObjectFunc. The handler is supplied as
 * a MethodRecord, as an instance with method name and parameter types, or as a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeCreateCollectionEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVBeforeCreateCollectionEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * The arguments are placed in declared order. Its layout matches
     * TSBWebDAVAfterCreateCollectionEvent, so the two events share a handler signature shape.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVBeforeCreateCollectionEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Indicates that collection is about to be created.
         */
        void tsbWebDAVBeforeCreateCollectionEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * Looks up the Callback's method by literal name with three parameter types. That record is
     * then deep-copied with this.method via fpcDeepCopy.
     */
    public TSBWebDAVBeforeCreateCollectionEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVBeforeCreateCollectionEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVBeforeCreateCollectionEvent() {};
};
