package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "FileRename" events.</p>
 */
public final class TSBFTPSServerFileRenameEvent extends MethodPointer {

    /**
     * Handler for FileRename; the names are immutable Strings, so ErrorCode is the only argument
     * the caller can read back.
     */
    public interface Callback {

        void tsbftpsServerFileRenameEventCallback(EventSender Sender,
                String AOldName, String ANewName, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileRenameEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileRenameEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileRenameEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Two String.class entries in order: old name, then new name.
     */
    public TSBFTPSServerFileRenameEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileRenameEventCallback",
                new Class[] { EventSender.class, String.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * Swapping AOldName and ANewName here would go unnoticed by the compiler, as both are Strings.
     */
    public final void invoke(EventSender Sender, String AOldName, String ANewName, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, AOldName, ANewName, ErrorCode});
    }
}
