/*
 * Ties a KMIP Get Attributes request to a handler through a method pointer. A Callback is bound at
 * construction, and each invoke call delivers the sender, the request and the result flag to it as
 * one array.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;

/**
 *  Called for a KMIP Get Attributes operation.
 */
public final class TSBKMIPGetAttributesEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipGetAttributesEventCallback(EventSender Sender, TElKMIPGetAttributesRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPGetAttributesEvent() {
    }

    public TSBKMIPGetAttributesEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPGetAttributesEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The string and Class array must match the Callback method's name and its parameters in
     * order.
     */
    public TSBKMIPGetAttributesEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipGetAttributesEventCallback", new Class[] { EventSender.class, TElKMIPGetAttributesRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * The handler sees the caller's EventResult object directly.
     */
    public final void invoke(EventSender Sender, TElKMIPGetAttributesRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
