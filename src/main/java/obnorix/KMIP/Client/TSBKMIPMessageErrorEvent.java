package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPMessageFailedResponse;

/**
*<p>Event handler type for the Message Error event</p>
**/
public final class TSBKMIPMessageErrorEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipMessageErrorEventCallback (DestructibleObject sender, TElKMIPMessageFailedResponse failedResponse);
}

public TSBKMIPMessageErrorEvent(MethodRecord method) {
super(method);
}

/**
 * Arguments are packed in Callback order.
 */
public  final void invoke( DestructibleObject sender, TElKMIPMessageFailedResponse failedResponse)
{invokeObjectFunc(new Object[] {sender, failedResponse});
}

public  TSBKMIPMessageErrorEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * Both this event and the Message Failed event carry TElKMIPMessageFailedResponse. The method name
 * string is what tells them apart, so it must match this Callback exactly.
 */
public  TSBKMIPMessageErrorEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipMessageErrorEventCallback", new Class[] { DestructibleObject.class, TElKMIPMessageFailedResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPMessageErrorEvent() {};
}
