/*
 * Wraps a handler that takes a sender, an activate request and a TSBBoolean result as a
 * MethodPointer, which the server can keep and fire through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPActivateRequest;

public final class TSBKMIPActivateObjectEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipActivateObjectEventCallback(EventSender Sender, TElKMIPActivateRequest Request, TSBBoolean Result);
    }
    
    public TSBKMIPActivateObjectEvent() { super(); }
    public TSBKMIPActivateObjectEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPActivateObjectEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPActivateObjectEvent(Callback externalCallback)
    {
        // Resolves the Callback method on a temporary pointer by its name and three parameter
        // classes, then deep-copies that method into this object's own.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipActivateObjectEventCallback", 
            new Class[] {EventSender.class, TElKMIPActivateRequest.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPActivateRequest Request, TSBBoolean Result)
    {
        // The handler returns void, so it can report back only through Result or the request.
        invokeObjectFunc(new Object[] {Sender, Request, Result});
    }
}
