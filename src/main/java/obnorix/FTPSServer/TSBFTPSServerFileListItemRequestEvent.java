package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "FileListItemRequest" events.</p>
 */
public final class TSBFTPSServerFileListItemRequestEvent extends MethodPointer {

    /**
     * Handler for FileListItemRequest; its Callback is a separate interface from FileListItem's
     * even though the parameters match, so one implementation does not serve both.
     */
    public interface Callback {

        void tsbftpsServerFileListItemRequestEventCallback(EventSender Sender,
                TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileListItemRequestEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileListItemRequestEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileListItemRequestEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Name and types must mirror the Callback method.
     */
    public TSBFTPSServerFileListItemRequestEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileListItemRequestEventCallback",
                new Class[] { EventSender.class, TElFTPSServerFileInfo.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * The caller's FileInfo and ErrorCode instances are passed through, so the caller can inspect
     * them after invoke.
     */
    public final void invoke(EventSender Sender, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, FileInfo, ErrorCode});
    }
}
