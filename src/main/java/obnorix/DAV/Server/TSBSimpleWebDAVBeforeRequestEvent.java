/*
 * Gives a before-request handler a typed entry point. invoke packs the sender, connection ID,
 * request parameters and three TSB holder objects into a six-slot array, in declaration order, and
 * passes it to invokeObjectFunc. The target is supplied as a MethodRecord, as an instance with a
 * method name and parameter types, or as a Callback implementation.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;

public final class TSBSimpleWebDAVBeforeRequestEvent extends VirtualClassMethodInvoker {
    public TSBSimpleWebDAVBeforeRequestEvent( MethodRecord methodRecord ) {
        super ( methodRecord );
    }

    /**
     * The array order must match the handler's parameter order. ConnectionID is autoboxed to Long
     * in slot 1, and Handled, StatusCode and StatusText go in as the same references the caller
     * passed.
     */
    public final void invoke( DestructibleObject Sender, long ConnectionID, TElHTTPServerRequestParams RequestParams, TSBBoolean Handled, TSBInteger StatusCode, TSBString StatusText ) {
        Object[] args = new Object[6];
        args[0] = Sender;
        args[1] = ConnectionID;
        args[2] = RequestParams;
        args[3] = Handled;
        args[4] = StatusCode;
        args[5] = StatusText;
        this.invokeObjectFunc ( args );
    }

    public TSBSimpleWebDAVBeforeRequestEvent( Object instance, String methodName, Class[] paramTypes ) {
        super ( instance, methodName, paramTypes );
    }

    public interface Callback {
        /**
         * Called before an incoming request is processed.
         */
        void tsbSimpleWebDAVBeforeRequestEventCallback ( DestructibleObject Sender, long ConnectionID, TElHTTPServerRequestParams RequestParams, TSBBoolean Handled, TSBInteger StatusCode, TSBString StatusText );
    }
    /**
     * Builds a temporary invoker on the Callback method, then passes this.method to fpcDeepCopy on
     * that invoker's record. The name string and Class array repeat the interface signature, so
     * they must change together with it.
     */
    public TSBSimpleWebDAVBeforeRequestEvent(Callback callback) {
        VirtualClassMethodInvoker m = new VirtualClassMethodInvoker( callback, "tsbSimpleWebDAVBeforeRequestEventCallback", new Class[]{DestructibleObject.class, long.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class} );
        m.method.fpcDeepCopy ( this.method );
    }
    public TSBSimpleWebDAVBeforeRequestEvent() {};
};
