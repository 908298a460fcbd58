/*
 * Wraps a handler that is consulted before a new connection is taken. It is stored as a
 * MethodPointer whose target is a Callback, or an explicit object, method name and argument types.
 * invoke passes the address, a count and an accept holder. The handler receives the caller's own
 * holder object.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * Fires when a new connection is trying to connect.
 */
public final class TSBSimpleFTPSServerBeforeNewConnectionEvent extends MethodPointer {
    public interface Callback {
        void tsbSimpleFTPSServerBeforeNewConnectionEventCallback(EventSender sender, 
                 String address, int count, 
                 TSBBoolean accept);
    }
    
    public TSBSimpleFTPSServerBeforeNewConnectionEvent() {
        super();
    }
    
    public TSBSimpleFTPSServerBeforeNewConnectionEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBSimpleFTPSServerBeforeNewConnectionEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * Integer.TYPE stands for the primitive int count parameter, not for Integer. This is what
     * makes it match the int in the Callback method.
     */
    public TSBSimpleFTPSServerBeforeNewConnectionEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbSimpleFTPSServerBeforeNewConnectionEventCallback", 
              new Class[]{EventSender.class, String.class, 
                     Integer.TYPE, TSBBoolean.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * count is boxed to an Integer when it is placed in the Object array. Its position must stay
     * between address and accept.
     */
    public final void invoke(EventSender sender, String address, int count, TSBBoolean accept) {
        this.invokeObjectFunc(new Object[]{sender, address, count, accept});
    }

}
