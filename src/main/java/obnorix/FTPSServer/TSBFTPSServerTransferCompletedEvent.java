/*
 * Carries a transfer-completed handler as a MethodPointer. Its target is either a Callback or an
 * explicit object, method name and argument types. invoke forwards the sender and a result holder
 * to that target.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * Reports completion of a file transfer.
 */
public final class TSBFTPSServerTransferCompletedEvent extends MethodPointer {
    public interface Callback {
        void tsbftpsServerTransferCompletedEventCallback(EventSender sender, TSBInteger result);
    }
    
    public TSBFTPSServerTransferCompletedEvent() {
        super();
    }
    
    public TSBFTPSServerTransferCompletedEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBFTPSServerTransferCompletedEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * The Class array lists the two parameter types of the Callback method in order. invoke builds
     * its argument array in that same order.
     */
    public TSBFTPSServerTransferCompletedEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
                "tsbftpsServerTransferCompletedEventCallback", 
              new Class[]{EventSender.class, TSBInteger.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * result is passed as the caller's own object, so any value the handler sets on it is visible
     * once the call returns.
     */
    public final void invoke(EventSender sender, TSBInteger result) {
        this.invokeObjectFunc(new Object[]{sender, result});
    }

}
