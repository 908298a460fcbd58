package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * <p>A method reference for "CommandUnhandled" events.</p>
 */
public final class TSBFTPSServerCommandUnhandledEvent extends MethodPointer {

    /**
     * Handler for CommandUnhandled; same parameter shape as CommandReceived, with Handled as the
     * wrapper the caller can read after the call.
     */
    public interface Callback {

        void tsbftpsServerCommandUnhandledEventCallback(EventSender Sender,
                String Command, String Arguments, TSBBoolean Handled);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerCommandUnhandledEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerCommandUnhandledEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerCommandUnhandledEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Sharing a shape with CommandReceived does not make the two interchangeable, since the method
     * names differ.
     */
    public TSBFTPSServerCommandUnhandledEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerCommandUnhandledEventCallback",
                new Class[] { EventSender.class, String.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     * Order must stay Sender, Command, Arguments, Handled to line up with the Callback.
     */
    public final void invoke(EventSender Sender, String Command, String Arguments, TSBBoolean Handled) {
        invokeObjectFunc(new java.lang.Object[] {Sender, Command, Arguments, Handled});
    }
}
