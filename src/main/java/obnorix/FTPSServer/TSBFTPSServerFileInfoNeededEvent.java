package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "FileInfoNeeded" events.</p>
 */
public final class TSBFTPSServerFileInfoNeededEvent extends MethodPointer {

    /**
     * Handler for FileInfoNeeded; FileInfo and ErrorCode are the caller's objects, so the caller
     * can read both after invoke.
     */
    public interface Callback {

        void tsbftpsServerFileInfoNeededEventCallback(EventSender Sender,
                String AMask, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileInfoNeededEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileInfoNeededEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileInfoNeededEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * TElFTPSServerFileInfo lives in this package, so it needs no import; the type list must still
     * match the Callback exactly.
     */
    public TSBFTPSServerFileInfoNeededEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileInfoNeededEventCallback",
                new Class[] { EventSender.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class }).method
                .fpcDeepCopy(method);
    }

    /**
     * Order is AMask, FileInfo, ErrorCode, matching the Callback.
     */
    public final void invoke(EventSender Sender, String AMask, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, AMask, FileInfo, ErrorCode});
    }
}
