/*
 * Holds the handler that is called after a user name arrives. It is stored as a MethodPointer
 * built from a Callback, or from an object, a method name and argument types. invoke hands on the
 * name with two boolean holders, passwordRequired and denied. The handler gets the caller's own
 * holder objects, so any value it sets on them is what the caller reads.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * Fires when a user name has been received.
 */
public final class TSBFTPSServerUsernameReceivedEvent extends MethodPointer {
    public interface Callback {
        void tsbftpsServerUsernameReceivedEventCallback(EventSender sender, String username, 
                 TSBBoolean passwordRequired, TSBBoolean denied);
    }
    
    public TSBFTPSServerUsernameReceivedEvent() {
        super();
    }
    
    public TSBFTPSServerUsernameReceivedEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBFTPSServerUsernameReceivedEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * Both boolean holders appear in the Class array in the same order as in the Callback method
     * and in invoke.
     */
    public TSBFTPSServerUsernameReceivedEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbftpsServerUsernameReceivedEventCallback", 
              new Class[]{EventSender.class, String.class, 
                     TSBBoolean.class, TSBBoolean.class})
                .method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, String username, 
            TSBBoolean passwordRequired, 
            TSBBoolean denied) {
        this.invokeObjectFunc(new Object[]{sender, username, passwordRequired, denied});
    }

}
