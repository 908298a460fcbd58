package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * This event is used to report the progress of sending and receiving files. 
 */
public final class TSBFTPSServerTransferProgressEvent extends MethodPointer {
    /**
     * progress and total are primitive long, not Long.
     */
    public interface Callback {
        void tsbftpsServerTransferProgressEventCallback(EventSender sender, long progress, 
                 long total, TSBBoolean abort);
    }
    
    public TSBFTPSServerTransferProgressEvent() {
        super();
    }
    
    public TSBFTPSServerTransferProgressEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBFTPSServerTransferProgressEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * Long.TYPE is long.class, the primitive type; Long.class names a different type from the
     * Callback's long parameters.
     */
    public TSBFTPSServerTransferProgressEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbftpsServerTransferProgressEventCallback", 
              new Class[]{EventSender.class, Long.TYPE, Long.TYPE, TSBBoolean.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * progress and total are boxed to Long inside the Object array; the order must match the
     * Callback.
     */
    public final void invoke(EventSender sender, long progress, long total, TSBBoolean abort) {
        this.invokeObjectFunc(new Object[]{sender, progress, total, abort});
    }

}
