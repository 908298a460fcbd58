package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * <p>A method reference for "DirectoryRequest" events.</p>
 */
public final class TSBFTPSServerDirectoryRequestEvent extends MethodPointer {

    /**
     * Handler for DirectoryRequest; Path and ErrorCode are both wrappers, so the caller can read
     * either after the handler returns.
     */
    public interface Callback {

        void tsbftpsServerDirectoryRequestEventCallback(EventSender Sender,
                TSBString Path, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerDirectoryRequestEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerDirectoryRequestEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerDirectoryRequestEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Same type list as ChangeDirectory and FileList; only the method name tells these pointers
     * apart.
     */
    public TSBFTPSServerDirectoryRequestEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerDirectoryRequestEventCallback",
                new Class[] { EventSender.class, TSBString.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * Path then ErrorCode, matching the Callback order.
     */
    public final void invoke(EventSender Sender, TSBString Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, Path, ErrorCode});
    }
}
