package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPLocateResponse;

/**
*<p>Event handler type for the on async Locate method completed Event</p>
**/
public final class TSBKMIPLocateCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipLocateCompletedEventCallback (DestructibleObject sender, TElKMIPLocateResponse result);
}

public TSBKMIPLocateCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The sender is packed first, then the result.
 */
public  final void invoke( DestructibleObject sender, TElKMIPLocateResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPLocateCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The string must match the Callback method name exactly, and the Class array must list its
 * parameter types in order. Both must change together with the interface.
 */
public  TSBKMIPLocateCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipLocateCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPLocateResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPLocateCompletedEvent() {};
}
