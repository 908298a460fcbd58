package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

/**
 * <p>A method reference for "ExtPassiveModeRequest" events.</p>
 */
public final class TSBFTPSServerExtPassiveModeRequestEvent extends MethodPointer {

    /**
     * Handler for ExtPassiveModeRequest; APort is a TSBInteger, so the caller can read the port
     * back after invoke, unlike DataPortChange where it is a plain int.
     */
    public interface Callback {

        void tsbftpsServerExtPassiveModeRequestEventCallback(EventSender Sender,
                String Address, TSBInteger APort, TSBBoolean enableDataPort);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerExtPassiveModeRequestEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerExtPassiveModeRequestEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerExtPassiveModeRequestEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * TSBInteger.class, not int.class, must be listed for APort to match the Callback.
     */
    public TSBFTPSServerExtPassiveModeRequestEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerExtPassiveModeRequestEventCallback",
                new Class[] { EventSender.class, String.class, TSBInteger.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     * Address is an immutable String; APort and enableDataPort are the caller's own instances.
     */
    public final void invoke(EventSender Sender, String Address, TSBInteger APort, TSBBoolean enableDataPort) {
        invokeObjectFunc(new java.lang.Object[] {Sender, Address, APort, enableDataPort});
    }
}
