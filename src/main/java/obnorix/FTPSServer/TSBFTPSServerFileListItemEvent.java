package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "FileListItem" events.</p>
 */
public final class TSBFTPSServerFileListItemEvent extends MethodPointer {

    /**
     * Handler for FileListItem; same parameters as FileListItemRequest, told apart only by method
     * name.
     */
    public interface Callback {

        void tsbftpsServerFileListItemEventCallback(EventSender Sender,
                TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileListItemEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileListItemEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileListItemEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Type list must follow the Callback order: FileInfo before ErrorCode.
     */
    public TSBFTPSServerFileListItemEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileListItemEventCallback",
                new Class[] { EventSender.class, TElFTPSServerFileInfo.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * FileInfo and ErrorCode are the caller's instances, so anything the handler sets on them is
     * visible afterward.
     */
    public final void invoke(EventSender Sender, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, FileInfo, ErrorCode});
    }
}
