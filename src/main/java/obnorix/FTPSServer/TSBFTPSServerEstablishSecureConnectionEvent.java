package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSLServer.TElSSLServer;

/**
 * <p>A method reference for "EstablishSecureConnection" events.</p>
 */
public final class TSBFTPSServerEstablishSecureConnectionEvent extends MethodPointer {

    /**
     * Handler for EstablishSecureConnection; it receives the TElSSLServer instance the caller
     * passes, not a copy.
     */
    public interface Callback {

        void tsbftpsServerEstablishSecureConnectionEventCallback(EventSender Sender,
                TElSSLServer SslServer);
    }

    /**
     * Creates a new method pointer that is not associated with any method of an object. 
     */
    public TSBFTPSServerEstablishSecureConnectionEvent() {
    }

    /**
     * Creates a method pointer for the given object and method. 
     * @param object      The target object this method pointer should refer to.
     * @param method      The name of the method the pointer should contain.
     * @param arguments   The list of expected argument types.  
     */
    public TSBFTPSServerEstablishSecureConnectionEvent(java.lang.Object object, String method, Class[] arguments) {
        super(object, method, arguments);
    }

    public TSBFTPSServerEstablishSecureConnectionEvent(ClassTypeDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * The type list must name TElSSLServer.class exactly as the Callback declares it.
     */
    public TSBFTPSServerEstablishSecureConnectionEvent(Callback callback) {
        // builds a pointer to the callback's method and copies it into this instance
        new MethodPointer(callback, "tsbftpsServerEstablishSecureConnectionEventCallback",
                new Class[] { EventSender.class, TElSSLServer.class }).method.fpcDeepCopy(method);
    }

    /**
     * SslServer is passed through unchanged; whatever state the handler leaves on it is what the
     * caller sees next.
     */
    public final void invoke(EventSender Sender, TElSSLServer SslServer) {
        invokeObjectFunc(new java.lang.Object[] {Sender, SslServer});
    }
}
