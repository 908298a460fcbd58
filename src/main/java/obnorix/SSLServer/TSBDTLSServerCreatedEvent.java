/*
 * Method pointer for a handler that is told a new TElDTLSServer was created and is given bytes
 * with it; invoke passes sender, the new server and the data in that order.
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBDTLSServerCreatedEvent extends MethodPointer {
    
	
    public interface Callback  {
        void            tsbdtlsServerCreatedEventCallback(EventSender sender, TElDTLSServer NewServer, byte[] Data);

        
    }
    
    public TSBDTLSServerCreatedEvent() {
        
    }

    public TSBDTLSServerCreatedEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBDTLSServerCreatedEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * Builds a pointer to the Callback's interface method, with "[B" resolved to byte[], and
     * copies its target into this event's method field.
     */
    public TSBDTLSServerCreatedEvent(Callback _obj) throws ClassNotFoundException {
        MethodPointer __callback = new MethodPointer(_obj, "tsbdtlsServerCreatedEventCallback", new Class[] {EventSender.class, TElDTLSServer.class, Class.forName("[B")});
        __callback.method.fpcDeepCopy(method);
    }

    public final void  invoke(EventSender sender, TElDTLSServer NewServer, byte[] Data) 
    {
        invokeObjectFunc(new Object[] {sender, NewServer, Data});
        
    }

}
