package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * <p>A method reference for "CommandReceived" events.</p>
 */
public final class TSBFTPSServerCommandReceivedEvent extends MethodPointer {

    /**
     * Handler for CommandReceived; enableCommand is the only wrapper argument, so it is the one
     * the caller can read back afterwards.
     */
    public interface Callback {

        void tsbftpsServerCommandReceivedEventCallback(EventSender Sender,
                String Command, String Arguments, TSBBoolean enableCommand);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerCommandReceivedEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerCommandReceivedEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerCommandReceivedEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Keep the name and the four types in the same order as the Callback method.
     */
    public TSBFTPSServerCommandReceivedEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerCommandReceivedEventCallback",
                new Class[] { EventSender.class, String.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     * Command and Arguments are immutable Strings; the caller's enableCommand instance is passed
     * as is.
     */
    public final void invoke(EventSender Sender, String Command, String Arguments, TSBBoolean enableCommand) {
        invokeObjectFunc(new java.lang.Object[] {Sender, Command, Arguments, enableCommand});
    }
}
