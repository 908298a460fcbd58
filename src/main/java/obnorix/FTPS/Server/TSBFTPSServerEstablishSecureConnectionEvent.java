/*
 * Hands the sender and a TElSSLServer instance to a bound handler through a typed invoke method.
 * The handler is bound by a MethodRecord, by an object with a method name and parameter types, or
 * by a Callback. invoke forwards both values, in order, to the inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSL.Server.TElSSLServer;

public final class TSBFTPSServerEstablishSecureConnectionEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerEstablishSecureConnectionEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * sslServer goes into the array as the caller's reference, not a copy.
         */
        public final void invoke( DestructibleObject sender, TElSSLServer sslServer  )
        {
            this.invokeObjectFunc( new Object [] { sender, sslServer } );
        }

        public TSBFTPSServerEstablishSecureConnectionEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerEstablishSecureConnectionEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerEstablishSecureConnectionEventCallback", new Class [] { DestructibleObject.class, TElSSLServer.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerEstablishSecureConnectionEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerEstablishSecureConnectionEventCallback( DestructibleObject sender, TElSSLServer sslServer  );
          }

}
