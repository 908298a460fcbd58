/*
 * Relays the outcome of a property write. invoke builds a three-slot array of the sender, path and
 * a TSBInteger error code and calls invokeObjectFunc with it. The target is set through a
 * MethodRecord, an instance with method name and types, or a Callback implementation.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVAfterWritePropertiesEvent extends VirtualClassMethodInvoker {
    public TSBWebDAVAfterWritePropertiesEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * The error code travels as the caller's TSBInteger object in slot 2, not as an int value.
     */
    public final void invoke( DestructibleObject Sender, String Path, TSBInteger ErrorCode ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = Path;
        args[2] = ErrorCode;
        this.invokeObjectFunc ( args );
    }

    public TSBWebDAVAfterWritePropertiesEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Reports the result of proppatch.
         */
        void tsbWebDAVAfterWritePropertiesEventCallback ( DestructibleObject Sender, String Path, TSBInteger ErrorCode );
    }
    /**
     * The string must match the Callback method name exactly, and the Class array its three
     * parameter types in order.
     */
    public TSBWebDAVAfterWritePropertiesEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbWebDAVAfterWritePropertiesEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBWebDAVAfterWritePropertiesEvent() {};
};
