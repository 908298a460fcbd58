/*
 * Holds one bound handler for a terminal request and calls it with the sender, a
 * TElSSHTunnelConnection, a TElTerminalInfo and a TSBBoolean IsPermitted. invoke packs these four
 * references, in that order, into an Object array for the superclass's invokeObjectFunc. The
 * handler is bound from a MethodRecord, from a target object with a method name and parameter
 * types, or from a Callback.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElTerminalInfo;

/**
 Occurs upon a request for a terminal from a client.
*/
public final class TSSHTerminalRequestEvent extends VirtualClassMethodInvoker
{
    
    public TSSHTerminalRequestEvent(MethodRecord record) {
        super(record);
    }
    
    
    public final void invoke(DestructibleObject Sender, obnorix.SSH.TElSSHTunnelConnection Tunnel, obnorix.SSH.TElTerminalInfo TerminalInfo, obnorix.Base.TSBBoolean IsPermitted)
    {
        invokeObjectFunc(new Object[] {Sender, Tunnel, TerminalInfo, IsPermitted});
        
    }
    
    public TSSHTerminalRequestEvent(Object DynamicClassInstance, String MethodName, Class[] ParamTypes)
    {
        super(DynamicClassInstance, MethodName, ParamTypes);
    }
    
    public static interface Callback
    {
        void tsshTerminalRequestEventCallback(DestructibleObject Sender, obnorix.SSH.TElSSHTunnelConnection Tunnel, obnorix.SSH.TElTerminalInfo TerminalInfo, obnorix.Base.TSBBoolean IsPermitted);
    }
    
    /**
     * Every parameter is a reference type, so the Class array lists plain class literals in the
     * Callback method's order, and the name string must equal that method's name.
     */
    public TSSHTerminalRequestEvent(Callback callback) 
    {
        // Bind the callback through a temporary invoker and copy its method record
        new VirtualClassMethodInvoker(callback, "tsshTerminalRequestEventCallback", new Class[] {DestructibleObject.class, obnorix.SSH.TElSSHTunnelConnection.class, obnorix.SSH.TElTerminalInfo.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public TSSHTerminalRequestEvent()
    {
    }
}
