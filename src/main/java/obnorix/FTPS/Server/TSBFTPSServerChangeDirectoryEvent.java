/*
 * Exposes a directory-change handler as a typed invoke method taking a sender, a TSBString
 * directory holder and a TSBInteger action holder. The handler is bound by one of the
 * constructors, and invoke passes the three values, in order, to the inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerChangeDirectoryEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerChangeDirectoryEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * Unlike the result event, directory here is a TSBString holder rather than a plain
         * String. The caller's holder references are what go into the array.
         */
        public final void invoke( DestructibleObject sender, TSBString directory, TSBInteger action  )
        {
            this.invokeObjectFunc( new Object [] { sender, directory, action } );
        }

        public TSBFTPSServerChangeDirectoryEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerChangeDirectoryEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerChangeDirectoryEventCallback", new Class [] { DestructibleObject.class, TSBString.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerChangeDirectoryEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerChangeDirectoryEventCallback( DestructibleObject sender, TSBString directory, TSBInteger action  );
          }

}
