/*
 * Holds one bound handler for an X11 forwarding request and calls it with a boolean
 * SingleConnection, two strings, an int screen number and a TSBBoolean IsPermitted. invoke boxes
 * the two primitives and passes all six arguments, in declaration order, to the superclass's
 * invokeObjectFunc. The handler is bound from a MethodRecord, from a target object with a method
 * name and parameter types, or from a Callback.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

/**
 Occurs upon a request for X11 channel creation.
*/
public final class TSSHX11ForwardingRequestEvent extends VirtualClassMethodInvoker
{
    
    public TSSHX11ForwardingRequestEvent(MethodRecord record) {
        super(record);
    }
    
    
    public final void invoke(DestructibleObject Sender, boolean SingleConnection, java.lang.String AuthProto, java.lang.String AuthCookie, int ScreenNumber, obnorix.Base.TSBBoolean IsPermitted)
    {
        invokeObjectFunc(new Object[] {Sender, SingleConnection, AuthProto, AuthCookie, ScreenNumber, IsPermitted});
        
    }
    
    public TSSHX11ForwardingRequestEvent(Object DynamicClassInstance, String MethodName, Class[] ParamTypes)
    {
        super(DynamicClassInstance, MethodName, ParamTypes);
    }
    
    public static interface Callback
    {
        void tsshx11ForwardingRequestEventCallback(DestructibleObject Sender, boolean SingleConnection, java.lang.String AuthProto, java.lang.String AuthCookie, int ScreenNumber, obnorix.Base.TSBBoolean IsPermitted);
    }
    
    /**
     * Boolean.TYPE and Integer.TYPE stand for the boolean and int parameters, and the name string,
     * with its lowercase x11, must match the Callback method exactly.
     */
    public TSSHX11ForwardingRequestEvent(Callback callback) 
    {
        // Bind the callback through a temporary invoker and copy its method record
        new VirtualClassMethodInvoker(callback, "tsshx11ForwardingRequestEventCallback", new Class[] {DestructibleObject.class, Boolean.TYPE, java.lang.String.class, java.lang.String.class, Integer.TYPE, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public TSSHX11ForwardingRequestEvent()
    {
    }
}
