/*
 * Wraps a handler that takes a sender, DataHash, a DataUID string and a TElX509Certificate as a
 * MethodPointer fired through invoke. It has no result argument.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;

public final class TSBKMIPBuiltInAfterGenerateCertificateEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipBuiltInAfterGenerateCertificateEventCallback(EventSender Sender, long DataHash, String DataUID, TElX509Certificate Pair);
    }
    
    public TSBKMIPBuiltInAfterGenerateCertificateEvent() { super(); }
    public TSBKMIPBuiltInAfterGenerateCertificateEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInAfterGenerateCertificateEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInAfterGenerateCertificateEvent(Callback externalCallback)
    {
        // Binding uses the method name plus four parameter classes, with long.class for DataHash;
        // the temporary pointer's method is then deep-copied into this one.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInAfterGenerateCertificateEventCallback", 
            new Class[] {EventSender.class, long.class, String.class, TElX509Certificate.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, String DataUID, TElX509Certificate Pair)
    {
        // DataHash is autoboxed to Long so that it fits the Object array.
        invokeObjectFunc(new Object[] {Sender, DataHash, DataUID, Pair});
    }
}
