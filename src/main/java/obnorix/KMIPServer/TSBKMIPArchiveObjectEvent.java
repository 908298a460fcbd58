/*
 * Wraps an archive handler that takes a sender, a request and a TSBBoolean result as a
 * MethodPointer that can be stored and fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;

public final class TSBKMIPArchiveObjectEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipArchiveObjectEventCallback(EventSender Sender, TElKMIPArchiveRequest Request, TSBBoolean Result);
    }
    
    public TSBKMIPArchiveObjectEvent() { super(); }
    public TSBKMIPArchiveObjectEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPArchiveObjectEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPArchiveObjectEvent(Callback externalCallback)
    {
        // The string and Class array describe the Callback method exactly, so a change to the
        // interface must be made here as well, or this binding will name a different signature.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipArchiveObjectEventCallback", 
            new Class[] {EventSender.class, TElKMIPArchiveRequest.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPArchiveRequest Request, TSBBoolean Result)
    {
        // Forwards the three arguments unchanged as one Object array.
        invokeObjectFunc(new Object[] {Sender, Request, Result});
    }
}
