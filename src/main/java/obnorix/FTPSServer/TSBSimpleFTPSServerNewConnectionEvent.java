/*
 * Wraps a handler that is told about a new connection together with its session thread. It is
 * stored as a MethodPointer whose target is a Callback, or an explicit object, method name and
 * argument types. invoke hands the sender and the thread to that target in one Object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSimpleFTPSServerNewConnectionEvent extends MethodPointer {
    public interface Callback {
        void tsbSimpleFTPSServerNewConnectionEventCallback(EventSender sender, TElSimpleFTPSServerSessionThread thread);
    }
    
    public TSBSimpleFTPSServerNewConnectionEvent() {
        super();
    }
    
    public TSBSimpleFTPSServerNewConnectionEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBSimpleFTPSServerNewConnectionEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * The Class array lists the sender type and the session-thread type in the parameter order of
     * the Callback method. invoke builds its array in the same order.
     */
    public TSBSimpleFTPSServerNewConnectionEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbSimpleFTPSServerNewConnectionEventCallback", 
              new Class[]{EventSender.class, TElSimpleFTPSServerSessionThread.class})
                .method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, TElSimpleFTPSServerSessionThread thread) {
        this.invokeObjectFunc(new Object[]{sender, thread});
    }

}
