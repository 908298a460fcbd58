/*
 * Method pointer for a handler that is told a server session was reused and receives the session
 * ID and its info object; invoke forwards them with the sender and discards any return value.
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBServerSessionReusedEvent extends MethodPointer {
    

    public interface Callback  {
        void            tsbServerSessionReusedEventCallback(EventSender sender, byte[] sessionID, EventSender Info); 
    }

    public TSBServerSessionReusedEvent() {
        
    }

    public TSBServerSessionReusedEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBServerSessionReusedEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * The parameter list, with "[B" naming byte[], must match the Callback method exactly for the
     * pointer to bind.
     */
    public TSBServerSessionReusedEvent(Callback _obj) throws ClassNotFoundException {
        MethodPointer __callback = new MethodPointer(_obj, "tsbServerSessionReusedEventCallback", 
            new Class[] {EventSender.class, Class.forName("[B"), EventSender.class});
        __callback.method.fpcDeepCopy(method);
    }

    public final void  invoke(EventSender sender, byte[] sessionID, EventSender Info) 
    {
        invokeObjectFunc(new Object[] {sender, sessionID, Info});
        
    }

}
