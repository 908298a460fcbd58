/*
 * Method pointer for a handler that looks up SRP data for a username and answers with a boolean;
 * it is given salt, verifier, generator and prime arrays, and TElSimpleSSLServerThread uses it to
 * reach its doGetSrpDb.
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBServerSrpDbNeededEvent extends MethodPointer {
    
    public interface Callback
    {
        boolean  tsbServerSrpDbNeededEventCallback(EventSender sender, String username, byte[] salt, byte[] verifier, byte[] generator, byte[] prime);
   
    }
     
    public TSBServerSrpDbNeededEvent() {
        
    }

    public TSBServerSrpDbNeededEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBServerSrpDbNeededEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * Four "[B" entries give the four byte-array parameters after the String.
     */
    public TSBServerSrpDbNeededEvent(Callback _obj) throws ClassNotFoundException {
        MethodPointer __callback = new MethodPointer(_obj, "tsbServerSrpDbNeededEventCallback",
            new Class[] {EventSender.class, String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B") });
        __callback.method.fpcDeepCopy(method);
    }

    public final boolean  invoke(EventSender sender, String username, byte[] salt, byte[] verifier, byte[] generator, byte[] prime)
    {
        // The result is cast to Boolean and unboxed, so a handler returning null makes invoke
        // throw NullPointerException rather than return false.
        return (Boolean)invokeObjectFunc(new Object[] {sender, username, salt, verifier, generator, prime});
        
    }
    
}
