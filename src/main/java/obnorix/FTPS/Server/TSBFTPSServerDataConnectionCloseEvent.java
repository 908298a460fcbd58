/*
 * Wraps a handler that takes only the sender, fired through a typed invoke method. The handler is
 * bound by a MethodRecord, by an object with a method name and parameter types, or by a Callback.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSServerDataConnectionCloseEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerDataConnectionCloseEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * The call becomes a one-element Object array holding just the sender.
         */
        public final void invoke( DestructibleObject sender  )
        {
            this.invokeObjectFunc( new Object [] { sender } );
        }

        public TSBFTPSServerDataConnectionCloseEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerDataConnectionCloseEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerDataConnectionCloseEventCallback", new Class [] { DestructibleObject.class } ).method.fpcDeepCopy( this.method );
        }

        /**
         * Runs only the implicit superclass no-argument constructor and binds nothing itself.
         */
        public TSBFTPSServerDataConnectionCloseEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerDataConnectionCloseEventCallback( DestructibleObject sender  );
          }

}
