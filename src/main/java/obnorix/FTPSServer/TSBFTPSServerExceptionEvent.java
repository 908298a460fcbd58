package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * <p>A method reference for "Exception" events.</p>
 */
public final class TSBFTPSServerExceptionEvent extends MethodPointer {

    /**
     * Handler for the Exception event; the exception reaches it as an argument rather than being
     * thrown by invoke.
     */
    public interface Callback {

        void tsbftpsServerExceptionEventCallback(EventSender Sender,
                Exception Exception);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerExceptionEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerExceptionEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerExceptionEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Exception.class must match the declared parameter type; a subclass would describe a
     * different method.
     */
    public TSBFTPSServerExceptionEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerExceptionEventCallback",
                new Class[] { EventSender.class, Exception.class }).method.fpcDeepCopy(method);
    }

    /**
     * The exception object goes into the array second, after Sender.
     */
    public final void invoke(EventSender Sender, Exception Exception) {
        invokeObjectFunc(new java.lang.Object[] {Sender, Exception});
    }
}
