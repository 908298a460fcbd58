package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * <p>A method reference for "DataConnectionClose" events.</p>
 */
public final class TSBFTPSServerDataConnectionCloseEvent extends MethodPointer {

    /**
     * Handler for DataConnectionClose; it carries no data beyond the sender.
     */
    public interface Callback {

        void tsbftpsServerDataConnectionCloseEventCallback(EventSender Sender);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerDataConnectionCloseEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerDataConnectionCloseEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerDataConnectionCloseEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * The type list holds only EventSender.class; adding a Callback parameter means extending it
     * and the invoke array together.
     */
    public TSBFTPSServerDataConnectionCloseEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerDataConnectionCloseEventCallback",
                new Class[] { EventSender.class }).method.fpcDeepCopy(method);
    }

    /**
     * The single Sender still goes through an Object array, the form invokeObjectFunc takes.
     */
    public final void invoke(EventSender Sender) {
        invokeObjectFunc(new java.lang.Object[] {Sender});
    }
}
