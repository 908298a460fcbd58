/*
 * Holds a KMIP Decrypt handler as a method pointer. Construction from a Callback binds the
 * handler, and invoke hands it the sender, the decrypt request and the result flag in that order.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;

/**
 *  Called for a KMIP Decrypt operation.
 */
public final class TSBKMIPDecryptEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipDecryptEventCallback(EventSender Sender, TElKMIPDecryptRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPDecryptEvent() {
    }

    public TSBKMIPDecryptEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPDecryptEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * Binding looks the method up by the literal name and the three parameter classes, which must
     * agree with Callback.
     */
    public TSBKMIPDecryptEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipDecryptEventCallback", new Class[] { EventSender.class, TElKMIPDecryptRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * The handler receives the caller's EventResult object itself.
     */
    public final void invoke(EventSender Sender, TElKMIPDecryptRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
