/*
 * Wraps a handler that receives a TElFTPSServer array. It is stored as a MethodPointer aimed at a
 * Callback, or at an explicit object, method name and argument types. invoke hands the sender and
 * the array to that target.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSimpleFTPSServerGetServerObjectEvent extends MethodPointer {
    public interface Callback {
        void tsbSimpleFTPSServerGetServerObjectEventCallback(EventSender sender, TElFTPSServer[] server);
    }
    
    public TSBSimpleFTPSServerGetServerObjectEvent() {
        super();
    }
    
    public TSBSimpleFTPSServerGetServerObjectEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBSimpleFTPSServerGetServerObjectEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * TElFTPSServer[].class in the Class array is what matches the array parameter of the Callback
     * method.
     */
    public TSBSimpleFTPSServerGetServerObjectEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbSimpleFTPSServerGetServerObjectEventCallback", 
              new Class[]{EventSender.class, 
                     TElFTPSServer[].class})
                .method.fpcDeepCopy(method);
    }

    /**
     * server is passed as the caller's own array, so any element the handler stores in it is
     * visible to the caller after invoke returns.
     */
    public final void invoke(EventSender sender, TElFTPSServer[] server) {
        this.invokeObjectFunc(new Object[]{sender, server});
    }

}
