/*
 * Keeps a KMIP Encrypt handler as a method pointer. Building it from a Callback binds the
 * handler's method, and invoke packs the sender, the encrypt request and the result flag, in that
 * order, into the argument array for the bound method.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;

/**
 *  Called for a KMIP Encrypt operation.
 */
public final class TSBKMIPEncryptEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipEncryptEventCallback(EventSender Sender, TElKMIPEncryptRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPEncryptEvent() {
    }

    public TSBKMIPEncryptEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPEncryptEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The literal name and the three classes must match the Callback method above.
     */
    public TSBKMIPEncryptEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipEncryptEventCallback", new Class[] { EventSender.class, TElKMIPEncryptRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * The caller's EventResult object is passed itself, not a copy.
     */
    public final void invoke(EventSender Sender, TElKMIPEncryptRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
