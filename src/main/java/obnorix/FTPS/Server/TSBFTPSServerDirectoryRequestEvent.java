/*
 * Wraps a directory request handler called with sender, a TSBString directory holder and a
 * TSBInteger access mode holder. The handler is bound through a MethodRecord, an object with a
 * method name and parameter types, or a Callback. invoke passes the three values, in order, to the
 * inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerDirectoryRequestEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerDirectoryRequestEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        public final void invoke( DestructibleObject sender, TSBString directory, TSBInteger accessMode  )
        {
            this.invokeObjectFunc( new Object [] { sender, directory, accessMode } );
        }

        public TSBFTPSServerDirectoryRequestEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerDirectoryRequestEvent( Callback callback   )
        {
            // The name string and Class array must stay identical to the Callback method's name
            // and parameter list.
            new VirtualClassMethodInvoker( callback, "tsbftpsServerDirectoryRequestEventCallback", new Class [] { DestructibleObject.class, TSBString.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerDirectoryRequestEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerDirectoryRequestEventCallback( DestructibleObject sender, TSBString directory, TSBInteger accessMode  );
          }

}
