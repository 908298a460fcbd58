/*
 * Wraps a handler that receives a buffer of file data and a holder for the number of bytes
 * written. It is stored as a MethodPointer aimed at a Callback, or at an explicit object and
 * method. invoke passes both values to that target along with the sender.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * Represents a callback for writing file data.
 */
public final class TSBFTPSServerWriteFileEvent extends MethodPointer {
    public interface Callback {
        void tsbftpsServerWriteFileEventCallback(EventSender sender, byte[] buffer, 
                 TSBInteger bytesWritten);
    }
    
    public TSBFTPSServerWriteFileEvent() {
        super();
    }
    
    public TSBFTPSServerWriteFileEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBFTPSServerWriteFileEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    /**
     * Class.forName("[B") resolves to byte[].class, which is the type of the buffer parameter.
     * That lookup is why this constructor declares ClassNotFoundException.
     */
    public TSBFTPSServerWriteFileEvent(Callback callback) throws ClassNotFoundException {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
                "tsbftpsServerWriteFileEventCallback", 
                new Class[]{EventSender.class, 
                    Class.forName("[B"), TSBInteger.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * The argument order matches the Class array in the Callback constructor. bytesWritten is the
     * caller's own object, so a count the handler sets on it is visible afterwards.
     */
    public final void invoke(EventSender sender, byte[] buffer, TSBInteger bytesWritten) {
        this.invokeObjectFunc(new Object[]{sender, buffer, bytesWritten});
    }

}
