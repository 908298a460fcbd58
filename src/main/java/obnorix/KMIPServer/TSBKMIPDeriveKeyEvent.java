/*
 * Stores a KMIP Derive Key handler as a method pointer. The pointer is bound either from a
 * Callback or from an object, a method name and parameter types, and invoke passes the sender, the
 * request and the result flag to whichever method is bound.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;

/**
 *  Called for a KMIP Derive Key operation.
 */
public final class TSBKMIPDeriveKeyEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipDeriveKeyEventCallback(EventSender Sender, TElKMIPDeriveKeyRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPDeriveKeyEvent() {
    }

    public TSBKMIPDeriveKeyEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPDeriveKeyEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The name and parameter classes here must track any change to the Callback signature.
     */
    public TSBKMIPDeriveKeyEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipDeriveKeyEventCallback", new Class[] { EventSender.class, TElKMIPDeriveKeyRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult is the caller's own object and is not copied.
     */
    public final void invoke(EventSender Sender, TElKMIPDeriveKeyRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
