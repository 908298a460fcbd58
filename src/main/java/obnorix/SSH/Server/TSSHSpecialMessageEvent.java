/*
 * Holds one bound handler for a message event that carries an int code, a byte array and an int
 * length, and calls it through the superclass's invokeObjectFunc. The handler is bound from a
 * MethodRecord, from a target object with a method name and parameter types, or from a Callback.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 Occurs when a special message is received.
*/
public final class TSSHSpecialMessageEvent extends VirtualClassMethodInvoker
{
    
    public TSSHSpecialMessageEvent(MethodRecord record) {
        super(record);
    }
    
    
    public final void invoke(DestructibleObject Sender, int MessageCode, byte[] Message, int Len)
    {
        // MessageCode and Len are boxed to Integer, and Message is passed as the same array
        // object.
        invokeObjectFunc(new Object[] {Sender, MessageCode, Message, Len});
        
    }
    
    public TSSHSpecialMessageEvent(Object DynamicClassInstance, String MethodName, Class[] ParamTypes)
    {
        super(DynamicClassInstance, MethodName, ParamTypes);
    }
    
    public static interface Callback
    {
        void tsshSpecialMessageEventCallback(DestructibleObject Sender, int MessageCode, byte[] Message, int Len);
    }
    
    /**
     * Class.forName("[B") yields the byte[] class, and its checked ClassNotFoundException is why
     * only this constructor in the class declares throws.
     */
    public TSSHSpecialMessageEvent(Callback callback) throws ClassNotFoundException
    {
        // Bind the callback through a temporary invoker and copy its method record
        new VirtualClassMethodInvoker(callback, "tsshSpecialMessageEventCallback", new Class[] {DestructibleObject.class, Integer.TYPE, Class.forName("[B"), Integer.TYPE}).method.fpcDeepCopy(method);
    }
    
    public TSSHSpecialMessageEvent()
    {
    }
}
