/*
 * Wraps a check handler that takes a sender, a check request and a TSBBoolean result as a
 * MethodPointer fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCheckRequest;

public final class TSBKMIPCheckEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipCheckEventCallback(EventSender Sender, TElKMIPCheckRequest Request, TSBBoolean Result);
    }
    
    public TSBKMIPCheckEvent() { super(); }
    public TSBKMIPCheckEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPCheckEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPCheckEvent(Callback externalCallback)
    {
        // Looks up tsbkmipCheckEventCallback on the Callback through a temporary pointer and
        // deep-copies what it finds into this instance's method field.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipCheckEventCallback", 
            new Class[] {EventSender.class, TElKMIPCheckRequest.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPCheckRequest Request, TSBBoolean Result)
    {
        // The handler returns void, so its outcome comes back only through Result or the request
        // it was given.
        invokeObjectFunc(new Object[] {Sender, Request, Result});
    }
}
