/*
 * Wraps a handler that gets the sender and a TSBInteger close status holder. The handler is bound
 * by a MethodRecord, by an object with a method name and parameter types, or by a Callback. invoke
 * forwards both values in a two-element Object array.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileListCloseEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerFileListCloseEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        public final void invoke( DestructibleObject sender, TSBInteger closeStatus  )
        {
            this.invokeObjectFunc( new Object [] { sender, closeStatus } );
        }

        public TSBFTPSServerFileListCloseEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerFileListCloseEvent( Callback callback   )
        {
            // The Class array lists exactly the two Callback parameter types, in declared order.
            new VirtualClassMethodInvoker( callback, "tsbftpsServerFileListCloseEventCallback", new Class [] { DestructibleObject.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerFileListCloseEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerFileListCloseEventCallback( DestructibleObject sender, TSBInteger closeStatus  );
          }

}
