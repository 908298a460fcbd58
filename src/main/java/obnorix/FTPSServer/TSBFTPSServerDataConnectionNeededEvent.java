package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * <p>A method reference for "DataConnectionNeeded" events.</p>
 */
public final class TSBFTPSServerDataConnectionNeededEvent extends MethodPointer {

    /**
     * The only handler in this set that returns a value; what it returns becomes the result of
     * invoke.
     */
    public interface Callback {

        TSBFTPSConnectionStatus tsbftpsServerDataConnectionNeededEventCallback(EventSender Sender);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerDataConnectionNeededEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerDataConnectionNeededEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerDataConnectionNeededEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * The type list covers parameters only; the TSBFTPSConnectionStatus return type is not part of
     * it.
     */
    public TSBFTPSServerDataConnectionNeededEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerDataConnectionNeededEventCallback",
                new Class[] { EventSender.class }).method.fpcDeepCopy(method);
    }

    public final TSBFTPSConnectionStatus invoke(EventSender Sender) {
        TSBFTPSConnectionStatus fcsDisconnected = TSBFTPSConnectionStatus.fcsDisconnected;
        // The handler's result is cast back; any other type throws ClassCastException, while null
        // passes through as null.
        return (TSBFTPSConnectionStatus)invokeObjectFunc(new java.lang.Object[] {Sender});
    }
}
