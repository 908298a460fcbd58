/*
 * Calls a bound handler with a sender, a path and a TSBInteger action holder through a typed
 * invoke method. The handler can be bound by a MethodRecord, by an object with a method name and
 * parameter types, or by a Callback. Each call becomes one Object array passed to the inherited
 * invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerChangeDirectoryResultEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerChangeDirectoryResultEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * path is a plain String, which cannot be changed in place; only the action holder is a
         * mutable reference in the array.
         */
        public final void invoke( DestructibleObject sender, String path, TSBInteger action  )
        {
            this.invokeObjectFunc( new Object [] { sender, path, action } );
        }

        public TSBFTPSServerChangeDirectoryResultEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerChangeDirectoryResultEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerChangeDirectoryResultEventCallback", new Class [] { DestructibleObject.class, String.class, TSBInteger.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerChangeDirectoryResultEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerChangeDirectoryResultEventCallback( DestructibleObject sender, String path, TSBInteger action  );
          }

}
