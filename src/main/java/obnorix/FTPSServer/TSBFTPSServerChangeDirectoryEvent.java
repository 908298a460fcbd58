package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * <p>A method reference for "ChangeDirectory" events.</p>
 */
public final class TSBFTPSServerChangeDirectoryEvent extends MethodPointer {

    /**
     * Handler for ChangeDirectory; AFileName and AKind are wrapper objects, not primitives.
     */
    public interface Callback {

        void tsbftpsServerChangeDirectoryEventCallback(EventSender Sender,
                TSBString AFileName, TSBInteger AKind);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerChangeDirectoryEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerChangeDirectoryEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerChangeDirectoryEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Keep this name and type list in step with the Callback method whenever either changes.
     */
    public TSBFTPSServerChangeDirectoryEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerChangeDirectoryEventCallback",
                new Class[] { EventSender.class, TSBString.class, TSBInteger.class }).method.fpcDeepCopy(method);
    }

    /**
     * Argument order must match the Callback parameters; the caller's AFileName and AKind
     * instances reach the handler, so the caller can read them after invoke returns.
     */
    public final void invoke(EventSender Sender, TSBString AFileName, TSBInteger AKind) {
        invokeObjectFunc(new java.lang.Object[] {Sender, AFileName, AKind});
    }
}
