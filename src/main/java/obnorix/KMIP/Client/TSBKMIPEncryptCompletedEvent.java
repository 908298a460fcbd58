package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPEncryptResponse;

/**
*<p>Event handler type for the on async Encrypt method completed Event</p>
**/
public final class TSBKMIPEncryptCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipEncryptCompletedEventCallback (DestructibleObject sender, TElKMIPEncryptResponse result);
}

public TSBKMIPEncryptCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Arguments are passed as sender, then response, in Callback order.
 */
public  final void invoke( DestructibleObject sender, TElKMIPEncryptResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPEncryptCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The string literal must spell the Callback method name exactly, and the Class array must list
 * its two parameter types in declaration order, or the binding will not match.
 */
public  TSBKMIPEncryptCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipEncryptCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPEncryptResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPEncryptCompletedEvent() {};
}
