package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "ChangeDirectoryResult" events.</p>
 */
public final class TSBFTPSServerChangeDirectoryResultEvent extends MethodPointer {

    /**
     * Handler for ChangeDirectoryResult; Path is an immutable String, so unlike ChangeDirectory
     * the handler cannot alter the caller's path.
     */
    public interface Callback {

        void tsbftpsServerChangeDirectoryResultEventCallback(EventSender Sender,
                String Path, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerChangeDirectoryResultEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerChangeDirectoryResultEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerChangeDirectoryResultEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Name and types must mirror the Callback method; String.class here pairs with the String Path
     * parameter.
     */
    public TSBFTPSServerChangeDirectoryResultEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerChangeDirectoryResultEventCallback",
                new Class[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * APath and AErrorCode fill the Path and ErrorCode slots by position, not by name.
     */
    public final void invoke(EventSender Sender, String APath, TSBInteger AErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, APath, AErrorCode});
    }
}
