/*
 * Lets server code call a handler that takes a sender, a file name and a TSBInteger holder through
 * one typed invoke method. The handler is bound by a constructor: a MethodRecord, an object with a
 * method name and parameter types, or a Callback. invoke hands the three values to the inherited
 * invokeObjectFunc in declared order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRequestFileInfoEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerBeforeRequestFileInfoEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        public final void invoke( DestructibleObject sender, String filename, TSBInteger action  )
        {
            this.invokeObjectFunc( new Object [] { sender, filename, action } );
        }

        public TSBFTPSServerBeforeRequestFileInfoEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        /**
         * Builds a temporary invoker on the callback and calls fpcDeepCopy on its method with
         * this.method; only that call links it to this object. The name string and Class array
         * mirror the Callback method, so change them together.
         */
        public TSBFTPSServerBeforeRequestFileInfoEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerBeforeRequestFileInfoEventCallback", new Class [] { DestructibleObject.class, String.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerBeforeRequestFileInfoEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerBeforeRequestFileInfoEventCallback( DestructibleObject sender, String filename, TSBInteger action  );
          }

}
