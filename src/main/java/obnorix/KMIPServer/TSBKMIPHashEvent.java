/*
 * Keeps a KMIP Hash handler as a method pointer. A Callback is bound when the pointer is
 * constructed, and invoke passes it the sender, the hash request and the result flag.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPHashRequest;

/**
 *  Called for a KMIP Hash operation.
 */
public final class TSBKMIPHashEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipHashEventCallback(EventSender Sender, TElKMIPHashRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPHashEvent() {
    }

    public TSBKMIPHashEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPHashEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The name string must equal the Callback method name exactly, including its case.
     */
    public TSBKMIPHashEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipHashEventCallback", new Class[] { EventSender.class, TElKMIPHashRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * Arguments follow the bound order, and EventResult is the caller's object, shared with the
     * handler.
     */
    public final void invoke(EventSender Sender, TElKMIPHashRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
