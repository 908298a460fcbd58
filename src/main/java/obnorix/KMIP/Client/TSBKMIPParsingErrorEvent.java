package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

/**
*<p>Event handler type for the On Parsing Error event</p>
**/
public final class TSBKMIPParsingErrorEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipParsingErrorEventCallback (DestructibleObject sender, String errorMessage, TSBBoolean errorHilighted);
}

public TSBKMIPParsingErrorEvent(MethodRecord method) {
super(method);
}

/**
 * The three arguments are packed in the same order the Callback declares them.
 */
public  final void invoke( DestructibleObject sender, String errorMessage, TSBBoolean errorHilighted)
{invokeObjectFunc(new Object[] {sender, errorMessage, errorHilighted});
}

public  TSBKMIPParsingErrorEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * This handler takes three parameters. The Class array must list sender, String and TSBBoolean in
 * that order, matching the Callback and the array built in invoke.
 */
public  TSBKMIPParsingErrorEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipParsingErrorEventCallback", new Class[] { DestructibleObject.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
}

public TSBKMIPParsingErrorEvent() {};
}
