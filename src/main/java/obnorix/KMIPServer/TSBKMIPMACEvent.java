/*
 * Holds a KMIP MAC handler as a method pointer. The Callback constructor binds it, and invoke
 * forwards the sender, the request and the result flag.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPMACRequest;

/**
 *  Called for a KMIP MAC operation.
 */
public final class TSBKMIPMACEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipmacEventCallback(EventSender Sender, TElKMIPMACRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPMACEvent() {
    }

    public TSBKMIPMACEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPMACEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The bound name is spelled tsbkmipmacEventCallback, in lower case throughout, exactly as the
     * Callback declares it, and the string must keep that spelling.
     */
    public TSBKMIPMACEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipmacEventCallback", new Class[] { EventSender.class, TElKMIPMACRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult reaches the handler as the caller's own object, so a value stored in it is seen
     * by the caller.
     */
    public final void invoke(EventSender Sender, TElKMIPMACRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
