/*
 * Wraps a cancel handler that takes a sender, a cancel request and a TSBBoolean result as a
 * MethodPointer fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCancelRequest;

public final class TSBKMIPCancelEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipCancelEventCallback(EventSender Sender, TElKMIPCancelRequest Request, TSBBoolean Result);
    }
    
    public TSBKMIPCancelEvent() { super(); }
    /**
     * Binds the method of any target by name; argClasses must list EventSender,
     * TElKMIPCancelRequest and TSBBoolean in that order.
     */
    public TSBKMIPCancelEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPCancelEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPCancelEvent(Callback externalCallback)
    {
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipCancelEventCallback", 
            new Class[] {EventSender.class, TElKMIPCancelRequest.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPCancelRequest Request, TSBBoolean Result)
    {
        // Packs the three arguments in declared order; the void handler reports back through
        // Result.
        invokeObjectFunc(new Object[] {Sender, Request, Result});
    }
}
