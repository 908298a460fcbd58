/*
 * Wraps a handler for a KMIP Create request in a method pointer. A Callback given at construction
 * is bound by name, and each invoke call passes the sender, the request and the result flag
 * through to it.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCreateRequest;

/**
 *  Called for a KMIP Create operation.
 */
public final class TSBKMIPCreateObjectEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipCreateObjectEventCallback(EventSender Sender, TElKMIPCreateRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPCreateObjectEvent() {
    }

    public TSBKMIPCreateObjectEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPCreateObjectEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * Renaming the Callback method without changing this string, or altering its parameter types,
     * breaks the binding.
     */
    public TSBKMIPCreateObjectEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipCreateObjectEventCallback", new Class[] { EventSender.class, TElKMIPCreateRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * The array order matches the bound signature, and EventResult is shared with the caller.
     */
    public final void invoke(EventSender Sender, TElKMIPCreateRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
