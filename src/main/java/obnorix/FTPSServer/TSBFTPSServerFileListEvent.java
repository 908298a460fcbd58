package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * <p>A method reference for "FileList" events.</p>
 */
public final class TSBFTPSServerFileListEvent extends MethodPointer {

    /**
     * Handler for FileList; AMask is a TSBString here, unlike the String mask of FileInfoNeeded,
     * so the caller's object itself reaches the handler.
     */
    public interface Callback {

        void tsbftpsServerFileListEventCallback(EventSender Sender,
                TSBString AMask, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileListEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileListEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileListEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Same types as DirectoryRequest; the method name alone tells them apart.
     */
    public TSBFTPSServerFileListEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileListEventCallback",
                new Class[] { EventSender.class, TSBString.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * AMask then ErrorCode, as the Callback declares.
     */
    public final void invoke(EventSender Sender, TSBString AMask, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, AMask, ErrorCode});
    }
}
