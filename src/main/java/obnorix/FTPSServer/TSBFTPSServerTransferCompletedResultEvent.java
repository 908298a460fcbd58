package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * Fires when the result of a file transfer is ready.
 */
public final class TSBFTPSServerTransferCompletedResultEvent extends MethodPointer {
    /**
     * The callback takes only the sender; its method name is bound by string in the Callback
     * constructor.
     */
    public interface Callback {
        void tsbftpsServerTransferCompletedResultEventCallback(EventSender sender);
    }
    
    public TSBFTPSServerTransferCompletedResultEvent() {
        super();
    }
    
    public TSBFTPSServerTransferCompletedResultEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBFTPSServerTransferCompletedResultEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * A one-element type list matches the single EventSender parameter.
     */
    public TSBFTPSServerTransferCompletedResultEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbftpsServerTransferCompletedResultEventCallback", 
              new Class[]{EventSender.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * The array holds only the sender, matching the Callback signature.
     */
    public final void invoke(EventSender sender) {
        this.invokeObjectFunc(new Object[]{sender});
    }

}
