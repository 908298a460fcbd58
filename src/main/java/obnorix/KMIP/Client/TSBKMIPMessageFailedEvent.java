package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPMessageFailedResponse;

/**
*<p>Event handler type for the Message Failed event</p>
**/
public final class TSBKMIPMessageFailedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipMessageFailedEventCallback (DestructibleObject sender, TElKMIPMessageFailedResponse failedResponse);
}

public TSBKMIPMessageFailedEvent(MethodRecord method) {
super(method);
}

/**
 * The array order follows the Callback parameters.
 */
public  final void invoke( DestructibleObject sender, TElKMIPMessageFailedResponse failedResponse)
{invokeObjectFunc(new Object[] {sender, failedResponse});
}

public  TSBKMIPMessageFailedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * This shares its parameter types with the Message Error event. Only the method name string
 * distinguishes the binding, so it must equal this Callback method name exactly.
 */
public  TSBKMIPMessageFailedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipMessageFailedEventCallback", new Class[] { DestructibleObject.class, TElKMIPMessageFailedResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPMessageFailedEvent() {};
}
