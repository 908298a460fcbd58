/*
 * Holds one bound handler for a request that names a host and an int port, and calls it with
 * IsPermitted and ErrorCode objects. The handler gets those two objects by reference, so any
 * change it makes to them is visible to the caller once invoke returns. The handler is bound from
 * a MethodRecord, from a target object with a method name and parameter types, or from a Callback,
 * and invoke passes all five arguments to the superclass's invokeObjectFunc.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

/**
 Occurs when a client requests port forwarding for a particular host and
 port.
*/
public final class TSSHServerForwardingRequestEvent extends VirtualClassMethodInvoker
{
    
    public TSSHServerForwardingRequestEvent(MethodRecord record) {
        super(record);
    }
    
    
    public final void invoke(DestructibleObject Sender, java.lang.String Host, int Port, obnorix.Base.TSBBoolean IsPermitted, obnorix.Base.TSBInteger ErrorCode)
    {
        // Port is boxed to Integer in this array, and the array order must match the parameter
        // types given when the handler was bound.
        invokeObjectFunc(new Object[] {Sender, Host, Port, IsPermitted, ErrorCode});
        
    }
    
    public TSSHServerForwardingRequestEvent(Object DynamicClassInstance, String MethodName, Class[] ParamTypes)
    {
        super(DynamicClassInstance, MethodName, ParamTypes);
    }
    
    public static interface Callback
    {
        void tsshServerForwardingRequestEventCallback(DestructibleObject Sender, java.lang.String Host, int Port, obnorix.Base.TSBBoolean IsPermitted, obnorix.Base.TSBInteger ErrorCode);
    }
    
    /**
     * The name string and Class array must match the Callback method exactly, with Integer.TYPE
     * standing for the int port.
     */
    public TSSHServerForwardingRequestEvent(Callback callback) 
    {
        // Bind the callback through a temporary invoker and copy its method record
        new VirtualClassMethodInvoker(callback, "tsshServerForwardingRequestEventCallback", new Class[] {DestructibleObject.class, java.lang.String.class, Integer.TYPE, obnorix.Base.TSBBoolean.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }
    
    public TSSHServerForwardingRequestEvent()
    {
    }
}
