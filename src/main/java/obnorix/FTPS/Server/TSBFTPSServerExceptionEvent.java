/*
 * Forwards an Exception with its sender to a bound handler. The handler is bound by a
 * MethodRecord, by an object with a method name and parameter types, or by a Callback, and invoke
 * passes both in an Object array to invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSServerExceptionEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerExceptionEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        public final void invoke( DestructibleObject sender, Exception e  )
        {
            this.invokeObjectFunc( new Object [] { sender, e } );
        }

        public TSBFTPSServerExceptionEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerExceptionEvent( Callback callback   )
        {
            // Exception.class is listed to match the declared parameter type, not any subclass of
            // the exception passed in.
            new VirtualClassMethodInvoker( callback, "tsbftpsServerExceptionEventCallback", new Class [] { DestructibleObject.class, Exception.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerExceptionEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerExceptionEventCallback( DestructibleObject sender, Exception e  );
          }

}
