/*
 * Wraps a handler for a command not otherwise handled, called with sender, command name, command
 * text and a TSBBoolean handled holder. It has the same parameter types as the received-command
 * event but a different callback method name. invoke passes the values, in order, to the inherited
 * invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerCommandUnhandledEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerCommandUnhandledEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        public final void invoke( DestructibleObject sender, String commandName, String commandText, TSBBoolean handled  )
        {
            this.invokeObjectFunc( new Object [] { sender, commandName, commandText, handled } );
        }

        public TSBFTPSServerCommandUnhandledEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        /**
         * The method name string is the only thing that sets this Class array apart from the
         * received-command event's, so it must match this interface exactly.
         */
        public TSBFTPSServerCommandUnhandledEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerCommandUnhandledEventCallback", new Class [] { DestructibleObject.class, String.class, String.class, TSBBoolean.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerCommandUnhandledEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerCommandUnhandledEventCallback( DestructibleObject sender, String commandName, String commandText, TSBBoolean handled  );
          }

}
