/*
 * Routes a KMIP Join Split Key request to a handler through a method pointer. The Callback
 * constructor binds the handler's method once, and invoke packs the sender, the request and the
 * result flag into an array for it.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;

/**
 *  Called for a KMIP Join Split Key operation.
 */
public final class TSBKMIPJoinSplitKeyEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipJoinSplitKeyEventCallback(EventSender Sender, TElKMIPJoinSplitKeyRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPJoinSplitKeyEvent() {
    }

    public TSBKMIPJoinSplitKeyEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPJoinSplitKeyEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * Binding resolves by this literal name and the three classes, which must match Callback.
     */
    public TSBKMIPJoinSplitKeyEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipJoinSplitKeyEventCallback", new Class[] { EventSender.class, TElKMIPJoinSplitKeyRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * The caller's EventResult is passed as is, not copied.
     */
    public final void invoke(EventSender Sender, TElKMIPJoinSplitKeyRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
