/*
 * Passes a data port change to a bound handler as sender, connection id, int port and a TSBBoolean
 * allowed holder. The handler is bound through one of the constructors, and invoke hands the
 * values, in order, to the inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerDataPortChangeEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerDataPortChangeEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * port is a primitive, so it is autoboxed: port 2000 goes in as Integer.valueOf(2000).
         * allowed keeps the caller's holder reference.
         */
        public final void invoke( DestructibleObject sender, String connectionId, int port, TSBBoolean allowed  )
        {
            this.invokeObjectFunc( new Object [] { sender, connectionId, port, allowed } );
        }

        public TSBFTPSServerDataPortChangeEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerDataPortChangeEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerDataPortChangeEventCallback", new Class [] { DestructibleObject.class, String.class, int.class, TSBBoolean.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerDataPortChangeEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerDataPortChangeEventCallback( DestructibleObject sender, String connectionId, int port, TSBBoolean allowed  );
          }

}
