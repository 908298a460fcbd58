/*
 * Adapts a headers-prepared handler to a typed call. invoke boxes the sender, connection ID and a
 * TElStringList of headers into a three-element array for invokeObjectFunc. The receiver comes
 * from a MethodRecord, from an instance, method name and types, or from a Callback object.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;

public final class TSBSimpleWebDAVPreparedHeadersEvent extends VirtualClassMethodInvoker {
    public TSBSimpleWebDAVPreparedHeadersEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * The headers list goes into slot 2 as the caller's own reference; no copy is made here.
     */
    public final void invoke( DestructibleObject Sender, long ConnectionID, TElStringList Headers ) {
        Object[] args = new Object[3];
        args[0] = Sender;
        args[1] = ConnectionID;
        args[2] = Headers;
        this.invokeObjectFunc ( args );
    }

    public TSBSimpleWebDAVPreparedHeadersEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Called when the response headers have been prepared.
         */
        void tsbSimpleWebDAVPreparedHeadersEventCallback ( DestructibleObject Sender, long ConnectionID, TElStringList Headers );
    }
    /**
     * The literal method name and the Class array duplicate the Callback declaration. If they
     * drift from the interface, this constructor names a method the callback does not have.
     */
    public TSBSimpleWebDAVPreparedHeadersEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbSimpleWebDAVPreparedHeadersEventCallback", new Class[]{DestructibleObject.class, long.class, TElStringList.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBSimpleWebDAVPreparedHeadersEvent() {};
};
