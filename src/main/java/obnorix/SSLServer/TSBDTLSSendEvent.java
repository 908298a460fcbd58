/*
 * Method pointer for handlers that receive a datagram's bytes and an address given as a byte
 * array; invoke forwards sender, address and data in that order and discards any return value.
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBDTLSSendEvent extends MethodPointer {
    
    
    public interface Callback  {
        void            tsbdtlsSendEventCallback(EventSender sender, byte[] Address, byte[] data) ;

    }

    public TSBDTLSSendEvent() {
        
    }

    public TSBDTLSSendEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBDTLSSendEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * Class.forName("[B") is the JVM name of byte[], so the lookup matches two byte-array
     * parameters; this lookup is why the constructor declares ClassNotFoundException.
     */
    public TSBDTLSSendEvent(Callback _obj) throws ClassNotFoundException {
        MethodPointer __callback = new MethodPointer(_obj, "tsbdtlsSendEventCallback", 
            new Class[] {EventSender.class, Class.forName("[B"), Class.forName("[B")});
        __callback.method.fpcDeepCopy(method);
    }

    public final void  invoke(EventSender sender, byte[] Address, byte[] data) 
    {
        invokeObjectFunc(new Object[] {sender, Address, data});
        
    }

}
