/*
 * Wraps a four-argument reply handler behind a typed invoke method. The handler is bound through a
 * MethodRecord, an object plus method name and parameter types, or a Callback. invoke packs
 * sender, reply code holder, reply text holder and connection id into one Object array for the
 * inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerBeforeSendReplyEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerBeforeSendReplyEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * The array order sender, replyCode, modifiedReply, connectionId must match the Callback
         * method and the Class array below. The holders go in as the caller's own references, not
         * copies.
         */
        public final void invoke( DestructibleObject sender, TSBInteger replyCode, TSBString modifiedReply, String connectionId  )
        {
            this.invokeObjectFunc( new Object [] { sender, replyCode, modifiedReply, connectionId } );
        }

        public TSBFTPSServerBeforeSendReplyEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerBeforeSendReplyEvent( Callback callback   )
        {
            new VirtualClassMethodInvoker( callback, "tsbftpsServerBeforeSendReplyEventCallback", new Class [] { DestructibleObject.class, TSBInteger.class, TSBString.class, String.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerBeforeSendReplyEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerBeforeSendReplyEventCallback( DestructibleObject sender, TSBInteger replyCode, TSBString modifiedReply, String connectionId  );
          }

}
