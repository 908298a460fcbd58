package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "FileListClose" events.</p>
 */
public final class TSBFTPSServerFileListCloseEvent extends MethodPointer {

    /**
     * Handler for FileListClose; ErrorCode is its only argument after Sender.
     */
    public interface Callback {

        void tsbftpsServerFileListCloseEventCallback(EventSender Sender,
                TSBInteger ErrorCode);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileListCloseEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileListCloseEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileListCloseEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Two types only; if the Callback gains a parameter, this list and the invoke array must both
     * grow.
     */
    public TSBFTPSServerFileListCloseEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileListCloseEventCallback",
                new Class[] { EventSender.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * ErrorCode is the caller's own instance, readable after the handler returns.
     */
    public final void invoke(EventSender Sender, TSBInteger ErrorCode) {
        invokeObjectFunc(new java.lang.Object[] {Sender, ErrorCode});
    }
}
