/*
 * Holds an error handler as a method pointer. Unlike the request events, it takes only the error
 * message text, which invoke passes as the single element of the argument array.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

/**
 *  Called on errors.
 */
public final class TSBKMIPErrorEvent extends MethodPointer {

    
    public interface Callback {
      void tsbkmipErrorEventCallback(String ErrorMessage);
    }

        public TSBKMIPErrorEvent() {
    }

    public TSBKMIPErrorEvent(Object aObject, String aMethodName, Class[] aParams) {
        super(aObject, aMethodName, aParams);
    }

    public TSBKMIPErrorEvent(ClassTypeDescriptor aType) {
        super(aType);
    }

    /**
     * The Class array has one entry, String, matching the single Callback parameter.
     */
    public TSBKMIPErrorEvent(Callback aCallback){
        // binds the callback method by name and copies it into this pointer
        new MethodPointer(aCallback, "tsbkmipErrorEventCallback", new Class[] { String.class }).method.fpcDeepCopy(method);
    }
    public final void invoke(String ErrorMessage){
        invokeObjectFunc(new Object[] { ErrorMessage });
    }
}
