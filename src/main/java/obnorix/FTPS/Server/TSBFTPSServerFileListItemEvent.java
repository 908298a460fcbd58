/*
 * Gives a bound handler one listing entry as a TElFTPSServerFileInfo, with the sender and a
 * TSBInteger error holder. The handler is bound by a MethodRecord, by an object with a method name
 * and parameter types, or by a Callback.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileListItemEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerFileListItemEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * The three values go to the inherited invokeObjectFunc in the same order as the Callback
         * method and the Class array below.
         */
        public final void invoke( DestructibleObject sender, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode  )
        {
            this.invokeObjectFunc( new Object [] { sender, fileInfo, errorCode } );
        }

        public TSBFTPSServerFileListItemEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerFileListItemEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerFileListItemEventCallback", new Class [] { DestructibleObject.class, TElFTPSServerFileInfo.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerFileListItemEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerFileListItemEventCallback( DestructibleObject sender, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode  );
          }

}
