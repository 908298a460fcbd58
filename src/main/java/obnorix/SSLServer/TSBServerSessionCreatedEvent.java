/*
 * Method pointer for a handler that is told a server session was created and is given its ID, an
 * info array and a boolean holder; invoke passes all four arguments unchanged and returns nothing.
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBServerSessionCreatedEvent extends MethodPointer {
   
    public interface Callback  {
        void            tsbServerSessionCreatedEventCallback(EventSender sender, byte[] sessionID, EventSender[] Info, TSBBoolean NeedResume); 

        
    }
    
    public TSBServerSessionCreatedEvent() {
        
    }

    public TSBServerSessionCreatedEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBServerSessionCreatedEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    public TSBServerSessionCreatedEvent(Callback _obj) throws ClassNotFoundException {
        MethodPointer __callback = new MethodPointer(_obj, "tsbServerSessionCreatedEventCallback", 
            new Class[] {EventSender.class, Class.forName("[B"), EventSender[].class, TSBBoolean.class});
        __callback.method.fpcDeepCopy(method);
    }

    /**
     * Info is an array object, so the handler sees the caller's own array, and any element it
     * stores is visible to the caller afterwards.
     */
    public final void  invoke(EventSender sender, byte[] sessionID, EventSender[] Info, TSBBoolean NeedResume) 
    {
        invokeObjectFunc(new Object[] {sender, sessionID, Info, NeedResume});
        
    }

}
