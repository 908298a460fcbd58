/*
 * Asks a bound handler for a connection status, given only the sender. Unlike the other event
 * wrappers here, invoke returns a value. The handler is bound through a MethodRecord, an object
 * with a method name and parameter types, or a Callback.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSServerDataConnectionNeededEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerDataConnectionNeededEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        public final TSBFTPSConnectionStatus invoke( DestructibleObject sender  )
        {
            TSBFTPSConnectionStatus result = TSBFTPSConnectionStatus.fcsDisconnected;
            // The Object from invokeObjectFunc is cast to TSBFTPSConnectionStatus. A null stays
            // null, and any other type throws ClassCastException here.
            result = (TSBFTPSConnectionStatus) this.invokeObjectFunc( new Object [] { sender } );
            return result;
        }

        public TSBFTPSServerDataConnectionNeededEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerDataConnectionNeededEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerDataConnectionNeededEventCallback", new Class [] { DestructibleObject.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerDataConnectionNeededEvent()
        {
        }



          public interface Callback
          {
              TSBFTPSConnectionStatus tsbftpsServerDataConnectionNeededEventCallback( DestructibleObject sender  );
          }

}
