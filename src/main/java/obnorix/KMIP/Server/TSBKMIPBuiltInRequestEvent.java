/*
 * Wraps a handler that takes a sender, DataHash, an int Kind, a credential list and a TSBBoolean
 * result as a MethodPointer, which is fired through invoke.
 */
package obnorix.KMIP.Server;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPCredentialList;

public final class TSBKMIPBuiltInRequestEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipBuiltInRequestEventCallback(EventSender Sender, long DataHash, int Kind, TElKMIPCredentialList Credentials, TSBBoolean Result);
    }
    
    public TSBKMIPBuiltInRequestEvent() { super(); }
    public TSBKMIPBuiltInRequestEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInRequestEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInRequestEvent(Callback externalCallback)
    {
        // Looks up tsbkmipBuiltInRequestEventCallback with the listed parameter classes on a
        // temporary pointer and deep-copies its method into this one; a reordered Class array
        // would no longer match the interface method.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInRequestEventCallback", 
            new Class[] {EventSender.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, int Kind, TElKMIPCredentialList Credentials, TSBBoolean Result)
    {
        // Kind is boxed to Integer and DataHash to Long, and the array order must follow the Class
        // array.
        invokeObjectFunc(new Object[] {Sender, DataHash, Kind, Credentials, Result});
    }
}
