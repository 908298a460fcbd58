/*
 * Wraps a handler for a finished command, given the sender, a connection id and an int command
 * code. The handler is bound through a MethodRecord, an object with a method name and parameter
 * types, or a Callback. invoke bundles the values for the inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSServerCommandProcessedEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerCommandProcessedEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * commandCode is a primitive int, so the array holds an Integer; a code of 5 goes in as
         * Integer.valueOf(5).
         */
        public final void invoke( DestructibleObject sender, String connectionId, int commandCode  )
        {
            this.invokeObjectFunc( new Object [] { sender, connectionId, commandCode } );
        }

        public TSBFTPSServerCommandProcessedEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerCommandProcessedEvent( Callback callback   )
        {
            // int.class matches the primitive parameter of the Callback method; Integer.class
            // would not.
            new VirtualClassMethodInvoker( callback, "tsbftpsServerCommandProcessedEventCallback", new Class [] { DestructibleObject.class, String.class, int.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerCommandProcessedEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerCommandProcessedEventCallback( DestructibleObject sender, String connectionId, int commandCode  );
          }

}
