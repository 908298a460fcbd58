/*
 * Wraps a certify handler that takes a sender, a certify request and a TSBBoolean result as a
 * MethodPointer fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;

public final class TSBKMIPCertifyEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipCertifyEventCallback(EventSender Sender, TElKMIPCertifyRequest Request, TSBBoolean Result);
    }
    
    public TSBKMIPCertifyEvent() { super(); }
    public TSBKMIPCertifyEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPCertifyEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPCertifyEvent(Callback externalCallback)
    {
        // The method name and the three classes must match the Callback declaration; the temporary
        // pointer's resolved method is deep-copied into this one.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipCertifyEventCallback", 
            new Class[] {EventSender.class, TElKMIPCertifyRequest.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPCertifyRequest Request, TSBBoolean Result)
    {
        // Arguments pass through unchanged, in the order of the Class array.
        invokeObjectFunc(new Object[] {Sender, Request, Result});
    }
}
