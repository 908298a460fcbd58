/*
 * Wraps a handler that is asked about a login attempt. It is stored as a MethodPointer that points
 * at a Callback, or at a named method with given argument types. invoke forwards the host, the
 * user and an accept holder. The caller's holder itself is passed, so whatever the handler sets on
 * it is visible once the call returns.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleFTPSServerAuthAttemptEvent extends MethodPointer {
    public interface Callback {
        void tsbSimpleFTPSServerAuthAttemptEventCallback(EventSender sender, String host, 
                 String user, TSBBoolean accept);
    }
    
    public TSBSimpleFTPSServerAuthAttemptEvent() {
        super();
    }
    
    public TSBSimpleFTPSServerAuthAttemptEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBSimpleFTPSServerAuthAttemptEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * The two String entries stand for host and then user, matching both the Callback method and
     * invoke.
     */
    public TSBSimpleFTPSServerAuthAttemptEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbSimpleFTPSServerAuthAttemptEventCallback", 
              new Class[]{EventSender.class, String.class, 
                     String.class, TSBBoolean.class})
                .method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, String host, String user, TSBBoolean accept) {
        this.invokeObjectFunc(new Object[]{sender, host, user, accept});
    }

}
