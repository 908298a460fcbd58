/*
 * Connects a KMIP Get Usage Allocation request to a handler held as a method pointer. Constructing
 * it from a Callback binds the handler's method by name and parameter types, and invoke forwards
 * the sender, the request and the result flag to that method.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;

/**
 *  Called for a KMIP Get Usage Allocation operation.
 */
public final class TSBKMIPGetUsageAllocationEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipGetUsageAllocationEventCallback(EventSender Sender, TElKMIPGetUsageAllocationRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPGetUsageAllocationEvent() {
    }

    public TSBKMIPGetUsageAllocationEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPGetUsageAllocationEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The three classes listed must appear in the same order as the Callback parameters.
     */
    public TSBKMIPGetUsageAllocationEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipGetUsageAllocationEventCallback", new Class[] { EventSender.class, TElKMIPGetUsageAllocationRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult is not copied, so the handler and the caller share it.
     */
    public final void invoke(EventSender Sender, TElKMIPGetUsageAllocationRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
