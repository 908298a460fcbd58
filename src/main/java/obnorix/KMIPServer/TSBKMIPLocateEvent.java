/*
 * Wraps a KMIP Locate handler in a method pointer. The handler is bound from a Callback at
 * construction, and invoke delivers the sender, the locate request and the result flag to it in
 * that order.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPLocateRequest;

/**
 *  Called for a KMIP Locate operation.
 */
public final class TSBKMIPLocateEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipLocateEventCallback(EventSender Sender, TElKMIPLocateRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPLocateEvent() {
    }

    public TSBKMIPLocateEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPLocateEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The name and classes here must stay in step with the Callback declaration.
     */
    public TSBKMIPLocateEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipLocateEventCallback", new Class[] { EventSender.class, TElKMIPLocateRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult is passed through uncopied and shared with the caller.
     */
    public final void invoke(EventSender Sender, TElKMIPLocateRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
