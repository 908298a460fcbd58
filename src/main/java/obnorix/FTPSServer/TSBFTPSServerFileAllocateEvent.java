package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * <p>A method reference for "FileAllocate" events.</p>
 */
public final class TSBFTPSServerFileAllocateEvent extends MethodPointer {

    /**
     * Handler for FileAllocate; ASize is a long, so sizes beyond the int range fit.
     */
    public interface Callback {

        void tsbftpsServerFileAllocateEventCallback(EventSender Sender,
                long ASize, TSBBoolean enableAllocate);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerFileAllocateEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerFileAllocateEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerFileAllocateEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * long.class must match the primitive ASize; Long.class would describe a different signature.
     */
    public TSBFTPSServerFileAllocateEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerFileAllocateEventCallback",
                new Class[] { EventSender.class, long.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     * ASize is boxed to Long in the array; enableAllocate is passed as the caller's instance.
     */
    public final void invoke(EventSender Sender, long ASize, TSBBoolean enableAllocate) {
        invokeObjectFunc(new java.lang.Object[] {Sender, ASize, enableAllocate});
    }
}
