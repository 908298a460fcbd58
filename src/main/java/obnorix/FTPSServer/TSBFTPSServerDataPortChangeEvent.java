package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * <p>A method reference for "DataPortChange" events.</p>
 */
public final class TSBFTPSServerDataPortChangeEvent extends MethodPointer {

    /**
     * Handler for DataPortChange; APort is a primitive int here, unlike the TSBInteger port of
     * ExtPassiveModeRequest, so the handler cannot change it.
     */
    public interface Callback {

        void tsbftpsServerDataPortChangeEventCallback(EventSender Sender,
                String Address, int APort, TSBBoolean enableDataPort);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerDataPortChangeEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerDataPortChangeEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerDataPortChangeEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * int.class must stay primitive to match APort; TSBBoolean.class pairs with enableDataPort.
     */
    public TSBFTPSServerDataPortChangeEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerDataPortChangeEventCallback",
                new Class[] { EventSender.class, String.class, int.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     * APort is boxed to Integer in the array; enableDataPort is the caller's own instance.
     */
    public final void invoke(EventSender Sender, String Address, int APort, TSBBoolean enableDataPort) {
        invokeObjectFunc(new java.lang.Object[] {Sender, Address, APort, enableDataPort});
    }
}
