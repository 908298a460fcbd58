/*
 * Wraps a handler that is told about a new socket on the listener. It is stored as a MethodPointer
 * whose target comes from a Callback, or from an object, a method name and argument types. invoke
 * passes the socket and a notIgnore holder. The holder is the caller's own object, so whatever the
 * handler sets on it reaches the caller.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSBSimpleFTPSListenerNewConnectionEvent extends MethodPointer {
    public interface Callback {
        void tsbSimpleFTPSListenerNewConnectionEventCallback(EventSender sender, TElSocket socket, TSBBoolean notIgnore);
    }
    
    public TSBSimpleFTPSListenerNewConnectionEvent() {
        super();
    }
    
    public TSBSimpleFTPSListenerNewConnectionEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBSimpleFTPSListenerNewConnectionEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * The Class array follows the parameter order of the Callback method: sender, then socket,
     * then the flag holder.
     */
    public TSBSimpleFTPSListenerNewConnectionEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbSimpleFTPSListenerNewConnectionEventCallback", 
              new Class[]{EventSender.class, TElSocket.class, TSBBoolean.class})
                .method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, TElSocket socket, TSBBoolean notIgnore) {
        this.invokeObjectFunc(new Object[]{sender, socket, notIgnore});
    }

}
