/*
 * Wraps a handler that takes a sender, a long DataHash, a credential list and a TSBBoolean result
 * as a MethodPointer, which server code can keep and later fire through invoke.
 */
package obnorix.KMIP.Server;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPCredentialList;

public final class TSBKMIPBuiltInAuthenticationValidateEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipBuiltInAuthenticationValidateEventCallback(EventSender Sender, long DataHash, TElKMIPCredentialList Credentials, TSBBoolean Result);
    }
    
    public TSBKMIPBuiltInAuthenticationValidateEvent() { super(); }
    public TSBKMIPBuiltInAuthenticationValidateEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInAuthenticationValidateEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInAuthenticationValidateEvent(Callback externalCallback)
    {
        // Resolves the Callback method on a temporary MethodPointer by its name and parameter
        // classes, then deep-copies that method into this instance's own; the string and Class
        // array must stay in step with the Callback declaration.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInAuthenticationValidateEventCallback", 
            new Class[] {EventSender.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, TElKMIPCredentialList Credentials, TSBBoolean Result)
    {
        // DataHash is autoboxed to Long, and the array keeps the declared order.
        invokeObjectFunc(new Object[] {Sender, DataHash, Credentials, Result});
    }
}
