/*
 * Wraps a passive-mode request handler called with sender, an address String, a TSBInteger port
 * holder and a TSBBoolean allowed holder. The handler is bound through a MethodRecord, an object
 * with a method name and parameter types, or a Callback. invoke forwards the four values, in
 * order, to the inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSBFTPSServerExtPassiveModeRequestEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerExtPassiveModeRequestEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * Here port is a TSBInteger holder, not an int as in the data port event, so it goes into
         * the array by reference and is not boxed.
         */
        public final void invoke( DestructibleObject sender, String address, TSBInteger port, TSBBoolean allowed  )
        {
            this.invokeObjectFunc( new Object [] { sender, address, port, allowed } );
        }

        public TSBFTPSServerExtPassiveModeRequestEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerExtPassiveModeRequestEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerExtPassiveModeRequestEventCallback", new Class [] { DestructibleObject.class, String.class, TSBInteger.class, TSBBoolean.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerExtPassiveModeRequestEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerExtPassiveModeRequestEventCallback( DestructibleObject sender, String address, TSBInteger port, TSBBoolean allowed  );
          }

}
