/*
 * Wraps an add-attribute handler that takes a sender, a request and a TSBBoolean result as a
 * MethodPointer fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;

public final class TSBKMIPAddAttributeEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipAddAttributeEventCallback(EventSender Sender, TElKMIPAddAttributeRequest Request, TSBBoolean Result);
    }
    
    public TSBKMIPAddAttributeEvent() { super(); }
    /**
     * Binds the method of any target by name; argClasses must list EventSender,
     * TElKMIPAddAttributeRequest and TSBBoolean in that order to match what invoke passes.
     */
    public TSBKMIPAddAttributeEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPAddAttributeEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPAddAttributeEvent(Callback externalCallback)
    {
        // A temporary pointer does the lookup on the Callback; its method is deep-copied into this
        // instance, and the temporary is then dropped.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipAddAttributeEventCallback", 
            new Class[] {EventSender.class, TElKMIPAddAttributeRequest.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPAddAttributeRequest Request, TSBBoolean Result)
    {
        invokeObjectFunc(new Object[] {Sender, Request, Result});
    }
}
