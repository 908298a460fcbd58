/*
 * Dispatches a KMIP Destroy request to a handler held as a method pointer. The handler is bound
 * when the pointer is built from a Callback, and invoke wraps the sender, the request and the
 * result flag in an array for the call.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;

/**
 *  Called for a KMIP Destroy operation.
 */
public final class TSBKMIPDestroyObjectEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipDestroyObjectEventCallback(EventSender Sender, TElKMIPDestroyRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPDestroyObjectEvent() {
    }

    public TSBKMIPDestroyObjectEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPDestroyObjectEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * Only the method binding of the temporary pointer is kept, deep-copied into this pointer.
     */
    public TSBKMIPDestroyObjectEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipDestroyObjectEventCallback", new Class[] { EventSender.class, TElKMIPDestroyRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * The same EventResult object is passed on, so a value stored in it is seen by the caller.
     */
    public final void invoke(EventSender Sender, TElKMIPDestroyRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
