/*
 * Stores a handler for a KMIP Get request as a method pointer. Binding happens in the constructor,
 * and invoke passes the sender, the request and the result flag to the bound method in declaration
 * order.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetRequest;

/**
 *  Called for a KMIP Get operation.
 */
public final class TSBKMIPGetObjectEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipGetObjectEventCallback(EventSender Sender, TElKMIPGetRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPGetObjectEvent() {
    }

    public TSBKMIPGetObjectEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPGetObjectEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * Changing the Callback signature means changing this name and these classes to match.
     */
    public TSBKMIPGetObjectEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipGetObjectEventCallback", new Class[] { EventSender.class, TElKMIPGetRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult is forwarded as the caller's own object, so the handler and caller share it.
     */
    public final void invoke(EventSender Sender, TElKMIPGetRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
