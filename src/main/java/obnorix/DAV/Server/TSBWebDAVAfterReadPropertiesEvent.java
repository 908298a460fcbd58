/*
 * Relays the result of a property read. invoke builds a three-element array of the sender, path
 * and a TSBInteger error code and hands it to invokeObjectFunc. The target is chosen via a
 * MethodRecord, an instance with method name and parameter types, or a Callback object.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterReadPropertiesEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterReadPropertiesEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * Slot 2 receives the caller's TSBInteger object itself. The array holds that reference rather
     * than a copied value.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterReadPropertiesEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports reading of properties result.
         */
        void tsbWebDAVAfterReadPropertiesEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The Class array must match the Callback's parameters one for one: DestructibleObject,
     * String, TSBInteger. The record is then deep-copied with this.method via fpcDeepCopy.
     */
    public TSBWebDAVAfterReadPropertiesEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterReadPropertiesEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterReadPropertiesEvent() {};
};
