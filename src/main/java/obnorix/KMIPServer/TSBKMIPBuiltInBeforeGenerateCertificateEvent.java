/*
 * Wraps a handler that takes a sender, DataHash, a TElX509CertificateEx and a
 * TElCertificateRequest as a MethodPointer fired through invoke. There is no result argument, so
 * the handler can act only through the objects it is given.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

public final class TSBKMIPBuiltInBeforeGenerateCertificateEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipBuiltInBeforeGenerateCertificateEventCallback(EventSender Sender, long DataHash, TElX509CertificateEx Pair, TElCertificateRequest Request);
    }
    
    public TSBKMIPBuiltInBeforeGenerateCertificateEvent() { super(); }
    public TSBKMIPBuiltInBeforeGenerateCertificateEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInBeforeGenerateCertificateEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInBeforeGenerateCertificateEvent(Callback externalCallback)
    {
        // The lookup uses this exact name and the four classes, with long.class rather than
        // Long.class for DataHash, to match the primitive parameter; the resolved method is
        // deep-copied into this instance.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInBeforeGenerateCertificateEventCallback", 
            new Class[] {EventSender.class, long.class, TElX509CertificateEx.class, TElCertificateRequest.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, TElX509CertificateEx Pair, TElCertificateRequest Request)
    {
        // The argument order mirrors the Class array above.
        invokeObjectFunc(new Object[] {Sender, DataHash, Pair, Request});
    }
}
