package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPHashResponse;

/**
*<p>Event handler type for the on async Hash method completed Event</p>
**/
public final class TSBKMIPHashCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipHashCompletedEventCallback (DestructibleObject sender, TElKMIPHashResponse result);
}

public TSBKMIPHashCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The packed order mirrors the Callback parameters.
 */
public  final void invoke( DestructibleObject sender, TElKMIPHashResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPHashCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The method name string and Class array identify the Callback method, so both must change
 * together with the interface. Parameters are the sender and then the hash response.
 */
public  TSBKMIPHashCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipHashCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPHashResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPHashCompletedEvent() {};
}
