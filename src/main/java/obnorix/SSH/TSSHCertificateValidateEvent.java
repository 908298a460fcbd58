/*
 * Holds a handler for a certificate check: invoke forwards a sender, a certificate storage, an
 * OCSP response storage and a TSBBoolean to the bound method, in that order.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TSBBoolean;

public final class TSSHCertificateValidateEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshCertificateValidateEventCallback(DestructibleObject sender, TElCustomCertStorage CertData, TElOCSPResponseStorage Responses, TSBBoolean isCorrect);
    }

    public TSSHCertificateValidateEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * isCorrect is passed as an object reference, so whatever the callback does to it is visible
     * to the caller of invoke once the call returns.
     */
    public final void invoke(DestructibleObject sender, TElCustomCertStorage CertData, TElOCSPResponseStorage Responses, TSBBoolean isCorrect) {
        invokeObjectFunc(new Object[]{sender,CertData,Responses,isCorrect});
    }

    public TSSHCertificateValidateEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * The four Class entries repeat the Callback parameter types in order, so any change to the
     * interface signature needs the same change here.
     */
    public TSSHCertificateValidateEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshCertificateValidateEventCallback",new Class[]{DestructibleObject.class,TElCustomCertStorage.class,TElOCSPResponseStorage.class,TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHCertificateValidateEvent() {
        super();
    }
}
