/*
 * Wraps a handler that is told about a connection close together with its session thread. It is
 * stored as a MethodPointer set up from a Callback, or from an object, a method name and argument
 * types. invoke passes the sender and the thread to that target.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSimpleFTPSServerCloseConnectionEvent extends MethodPointer {
    public interface Callback {
        void tsbSimpleFTPSServerCloseConnectionEventCallback(EventSender sender, TElSimpleFTPSServerSessionThread thread);
    }
    
    public TSBSimpleFTPSServerCloseConnectionEvent() {
        super();
    }
    
    public TSBSimpleFTPSServerCloseConnectionEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBSimpleFTPSServerCloseConnectionEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * The Class array names the sender type and the session-thread type in the parameter order of
     * the Callback method.
     */
    public TSBSimpleFTPSServerCloseConnectionEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbSimpleFTPSServerCloseConnectionEventCallback", 
              new Class[]{EventSender.class, TElSimpleFTPSServerSessionThread.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * The argument order matches the Class array given in the Callback constructor.
     */
    public final void invoke(EventSender sender, TElSimpleFTPSServerSessionThread thread) {
        this.invokeObjectFunc(new Object[]{sender, thread});
    }

}
