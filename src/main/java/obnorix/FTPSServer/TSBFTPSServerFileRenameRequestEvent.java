package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "FileRenameRequest" events.</p>
 */
public final class TSBFTPSServerFileRenameRequestEvent extends MethodPointer {

    /**
     * Handler for FileRenameRequest; same parameters as FileRename, distinguished only by method
     * name.
     */
    public interface Callback {

        void tsbftpsServerFileRenameRequestEventCallback(EventSender Sender,
                String AOldName, String ANewName, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileRenameRequestEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileRenameRequestEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileRenameRequestEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Keep this name distinct from FileRename's, since the type lists are identical.
     */
    public TSBFTPSServerFileRenameRequestEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileRenameRequestEventCallback",
                new Class[] { EventSender.class, String.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * AOldName must precede ANewName; both are Strings, so a swap compiles silently.
     */
    public final void invoke(EventSender Sender, String AOldName, String ANewName, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, AOldName, ANewName, ErrorCode});
    }
}
