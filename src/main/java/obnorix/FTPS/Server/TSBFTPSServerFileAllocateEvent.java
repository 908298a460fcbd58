/*
 * Passes a requested allocation size and a TSBBoolean accepted holder, with the sender, to a bound
 * handler. The handler is bound by a MethodRecord, by an object with a method name and parameter
 * types, or by a Callback.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerFileAllocateEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerFileAllocateEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * size is a primitive long and is autoboxed to Long; 4096 becomes Long.valueOf(4096).
         */
        public final void invoke( DestructibleObject sender, long size, TSBBoolean accepted  )
        {
            this.invokeObjectFunc( new Object [] { sender, size, accepted } );
        }

        public TSBFTPSServerFileAllocateEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerFileAllocateEvent( Callback callback   )
        {
            // long.class must match the primitive parameter; Long.class would not match the
            // Callback method.
            new VirtualClassMethodInvoker( callback, "tsbftpsServerFileAllocateEventCallback", new Class [] { DestructibleObject.class, long.class, TSBBoolean.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerFileAllocateEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerFileAllocateEventCallback( DestructibleObject sender, long size, TSBBoolean accepted  );
          }

}
