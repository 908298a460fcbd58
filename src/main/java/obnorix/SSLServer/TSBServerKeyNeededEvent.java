/*
 * Method pointer for a handler that supplies key bytes from client information and an index
 * holder; invoke returns the handler's result cast to byte[].
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBServerKeyNeededEvent extends MethodPointer {
 
	public interface Callback  {
		byte[] tsbServerKeyNeededEventCallback(EventSender sender, byte[] ClientInfo, TSBInteger Index);

	}

    public TSBServerKeyNeededEvent() {
        
    }

    public TSBServerKeyNeededEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBServerKeyNeededEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * Class.forName("[B") gives byte[], which matches the ClientInfo parameter.
     */
    public TSBServerKeyNeededEvent(Callback _obj) throws ClassNotFoundException {
        MethodPointer __callback = new MethodPointer(_obj, "tsbServerKeyNeededEventCallback", 
            new Class[] {EventSender.class, Class.forName("[B"), TSBInteger.class});
        __callback.method.fpcDeepCopy(method);
    }

    public final byte[]  invoke(EventSender sender, byte[] ClientInfo, TSBInteger Index) 
    {
        // The cast throws ClassCastException if the handler returns something other than a byte
        // array; a null result passes through as null.
        return (byte[])invokeObjectFunc(new Object[] {sender, ClientInfo, Index});
        
    }

 
}
