/*
 * Routes a received command to a bound handler as sender, command name, command text and a
 * TSBBoolean accepted holder. The handler is bound through a MethodRecord, an object with a method
 * name and parameter types, or a Callback. invoke sends the four values, in order, to the
 * inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerCommandReceivedEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerCommandReceivedEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * commandName and commandText are both Strings, so swapping them would still compile.
         * Their order must match the Callback method and the Class array.
         */
        public final void invoke( DestructibleObject sender, String commandName, String commandText, TSBBoolean accepted  )
        {
            this.invokeObjectFunc( new Object [] { sender, commandName, commandText, accepted } );
        }

        public TSBFTPSServerCommandReceivedEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerCommandReceivedEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerCommandReceivedEventCallback", new Class [] { DestructibleObject.class, String.class, String.class, TSBBoolean.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerCommandReceivedEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerCommandReceivedEventCallback( DestructibleObject sender, String commandName, String commandText, TSBBoolean accepted  );
          }

}
