/*
 * Typed invoker that calls a bound method with one char and returns the Boolean result as a
 * boolean.
 */
package obnorix.XML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElXMLValidationFunc extends VirtualClassMethodInvoker {
    public TElXMLValidationFunc(MethodRecord record) {
        super(record);
    }

    public TElXMLValidationFunc(Object object, String methodName, Class[] parameterTypes) {
        super(object, methodName, parameterTypes);
    }

    public TElXMLValidationFunc() {
    }


    public final boolean invoke(char value) {
        // The char is boxed for the call. A result that is not a Boolean fails the cast, and null
        // fails the unboxing.
        return ((Boolean) invokeObjectFunc(new Object[] { (char) (value) })).booleanValue();
    }
}
