/*
 * Wraps a handler for a KMIP Discover Versions request in a method pointer. A Callback passed to
 * the constructor is bound by its method name and parameter classes, and invoke forwards the
 * sender, the request and the result flag to it.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;

/**
 *  Called for a KMIP Discover Versions operation.
 */
public final class TSBKMIPDiscoverVersionsEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipDiscoverVersionsEventCallback(EventSender Sender, TElKMIPDiscoverVersionsRequest Params, TSBBoolean EventResult);
    }

        public TSBKMIPDiscoverVersionsEvent() {
    }

    public TSBKMIPDiscoverVersionsEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPDiscoverVersionsEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * This string and Class array must agree with the Callback declaration for the lookup to
     * match.
     */
    public TSBKMIPDiscoverVersionsEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipDiscoverVersionsEventCallback", new Class[] { EventSender.class, TElKMIPDiscoverVersionsRequest.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    /**
     * EventResult goes through uncopied and is shared with the caller.
     */
    public final void invoke(EventSender Sender, TElKMIPDiscoverVersionsRequest Params, TSBBoolean EventResult){
        invokeObjectFunc(new Object[] { Sender, Params, EventResult });
    }
}
