/*
 * Holds a handler that runs when processing finishes, as a method pointer taking the sender and a
 * result flag. Unlike the request events, invoke passes the handler a copy of the flag rather than
 * the caller's object.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

/**
 *  Called when processing finishes.
 */
public final class TSBKMIPFinishProcessEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipFinishProcessEventCallback(EventSender Sender, TSBBoolean EventResult);
    }

        public TSBKMIPFinishProcessEvent() {
    }

    public TSBKMIPFinishProcessEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPFinishProcessEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    public TSBKMIPFinishProcessEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipFinishProcessEventCallback", new Class[] { EventSender.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    public final void invoke(EventSender Sender, TSBBoolean EventResult){
        // The handler gets this fresh copy, so anything it writes to the flag does not reach the
        // caller's EventResult.
        TSBBoolean EventResultCopy = new TSBBoolean();
        // EventResult must not be null here, since it is dereferenced to make the copy.
        EventResult.fpcDeepCopy(EventResultCopy);
        invokeObjectFunc(new Object[] { Sender, EventResultCopy });
    }
}
