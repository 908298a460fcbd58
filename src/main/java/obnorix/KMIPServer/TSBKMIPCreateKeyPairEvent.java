/*
 * Lets a handler for a KMIP Create Key Pair request be stored as a method pointer. The Callback
 * constructor binds the handler's method, and invoke later forwards the sender, the request and
 * the result flag to it.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;

/**
 *  Called for a KMIP Create Key Pair operation.
 */
public final class TSBKMIPCreateKeyPairEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipCreateKeyPairEventCallback(EventSender Sender, TElKMIPCreateKeyPairRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPCreateKeyPairEvent() {
    }

    public TSBKMIPCreateKeyPairEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPCreateKeyPairEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The name string and Class array must match the Callback method exactly, or the method will
     * not be bound.
     */
    public TSBKMIPCreateKeyPairEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipCreateKeyPairEventCallback", new Class[] { EventSender.class, TElKMIPCreateKeyPairRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * Argument order follows that Class array, and EventResult is the caller's own object, not a
     * copy.
     */
    public final void invoke(EventSender Sender, TElKMIPCreateKeyPairRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
