/*
 * Connects a KMIP Delete Attribute request to a user handler through a method pointer. The
 * Callback constructor binds the handler once, and each invoke forwards the sender, the request
 * and the result flag unchanged.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;

/**
 *  Called for a KMIP Delete Attribute operation.
 */
public final class TSBKMIPDeleteAttributeEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipDeleteAttributeEventCallback(EventSender Sender, TElKMIPDeleteAttributeRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPDeleteAttributeEvent() {
    }

    public TSBKMIPDeleteAttributeEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPDeleteAttributeEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The string must equal the Callback method name, and the Class array must equal its parameter
     * list in the same order.
     */
    public TSBKMIPDeleteAttributeEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipDeleteAttributeEventCallback", new Class[] { EventSender.class, TElKMIPDeleteAttributeRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * No copy is made of EventResult, so the handler writes directly into the caller's object.
     */
    public final void invoke(EventSender Sender, TElKMIPDeleteAttributeRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
