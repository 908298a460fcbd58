package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * <p>A method reference for "CommandProcessed" events.</p>
 */
public final class TSBFTPSServerCommandProcessedEvent extends MethodPointer {

    /**
     * Handler for CommandProcessed; a String and an int reach it as values, so it cannot change
     * what the caller holds.
     */
    public interface Callback {

        void tsbftpsServerCommandProcessedEventCallback(EventSender Sender,
                String ACommand, int ACode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerCommandProcessedEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerCommandProcessedEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerCommandProcessedEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * int.class must match the primitive ACode parameter; Integer.class would name a different
     * signature.
     */
    public TSBFTPSServerCommandProcessedEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerCommandProcessedEventCallback",
                new Class[] { EventSender.class, String.class, int.class }).method.fpcDeepCopy(method);
    }

    /**
     * ACode is boxed to Integer when it is put into the argument array.
     */
    public final void invoke(EventSender Sender, String ACommand, int ACode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, ACommand, ACode});
    }
}
