/*
 * Passes a listing request to a bound handler as sender, a TSBString path holder and a TSBInteger
 * error holder. The handler is bound through a MethodRecord, an object with a method name and
 * parameter types, or a Callback. invoke hands the three values, in order, to the inherited
 * invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerFileListEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerFileListEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * Both path and errorCode are holders, so the array carries the caller's references rather
         * than copied values.
         */
        public final void invoke( DestructibleObject sender, TSBString path, TSBInteger errorCode  )
        {
            this.invokeObjectFunc( new Object [] { sender, path, errorCode } );
        }

        public TSBFTPSServerFileListEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerFileListEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerFileListEventCallback", new Class [] { DestructibleObject.class, TSBString.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerFileListEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerFileListEventCallback( DestructibleObject sender, TSBString path, TSBInteger errorCode  );
          }

}
