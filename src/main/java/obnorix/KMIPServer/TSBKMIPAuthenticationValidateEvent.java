/*
 * Wraps a credential-validation handler that takes a sender, a credential list and a TSBBoolean
 * result as a MethodPointer fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCredentialList;

public final class TSBKMIPAuthenticationValidateEvent extends MethodPointer
{
    /**
     * Implementors receive the credentials to check and report back through Result, since the
     * method returns void.
     */
    public static interface Callback
    {
        public void tsbkmipAuthenticationValidateEventCallback(EventSender Sender, TElKMIPCredentialList Credentials, TSBBoolean Result);
    }
    
    public TSBKMIPAuthenticationValidateEvent() { super(); }
    public TSBKMIPAuthenticationValidateEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPAuthenticationValidateEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPAuthenticationValidateEvent(Callback externalCallback)
    {
        // Looks up the interface method on the given Callback through a temporary MethodPointer
        // and deep-copies the found method into this object's method field.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipAuthenticationValidateEventCallback", 
            new Class[] {EventSender.class, TElKMIPCredentialList.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, TElKMIPCredentialList Credentials, TSBBoolean Result)
    {
        invokeObjectFunc(new Object[] {Sender, Credentials, Result});
    }
}
