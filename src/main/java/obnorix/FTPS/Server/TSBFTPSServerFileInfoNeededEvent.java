/*
 * Calls a bound handler with sender, a path String, a TElFTPSServerFileInfo object and a
 * TSBInteger error holder. TElFTPSServerFileInfo lives in this package, so it needs no import. The
 * handler is bound by one of the constructors, and invoke forwards the values, in order, to the
 * inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileInfoNeededEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerFileInfoNeededEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * fileInfo and errorCode go into the array as the caller's references.
         */
        public final void invoke( DestructibleObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode  )
        {
            this.invokeObjectFunc( new Object [] { sender, path, fileInfo, errorCode } );
        }

        public TSBFTPSServerFileInfoNeededEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerFileInfoNeededEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerFileInfoNeededEventCallback", new Class [] { DestructibleObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerFileInfoNeededEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerFileInfoNeededEventCallback( DestructibleObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode  );
          }

}
