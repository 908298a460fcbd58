/*
 * Routes a KMIP Create Split Key request to a handler through a method pointer. The handler is
 * bound once when the pointer is built from a Callback, then invoke packs the sender, the request
 * and the result flag into one array for it.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;

/**
 *  Called for a KMIP Create Split Key operation.
 */
public final class TSBKMIPCreateSplitKeyEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipCreateSplitKeyEventCallback(EventSender Sender, TElKMIPCreateSplitKeyRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPCreateSplitKeyEvent() {
    }

    public TSBKMIPCreateSplitKeyEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPCreateSplitKeyEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The temporary pointer only serves to resolve the method, and its binding is deep-copied into
     * this object's own method field.
     */
    public TSBKMIPCreateSplitKeyEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipCreateSplitKeyEventCallback", new Class[] { EventSender.class, TElKMIPCreateSplitKeyRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult is passed by reference, so anything the handler stores in it is visible to the
     * caller.
     */
    public final void invoke(EventSender Sender, TElKMIPCreateSplitKeyRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
