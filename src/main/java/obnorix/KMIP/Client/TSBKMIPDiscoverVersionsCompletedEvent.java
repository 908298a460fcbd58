package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPDiscoverVersionsResponse;

/**
*<p>Event handler type for the on async Discover Versions method completed Event</p>
**/
public final class TSBKMIPDiscoverVersionsCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipDiscoverVersionsCompletedEventCallback (DestructibleObject sender, TElKMIPDiscoverVersionsResponse result);
}

public TSBKMIPDiscoverVersionsCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The array order has to follow the Callback parameter order.
 */
public  final void invoke( DestructibleObject sender, TElKMIPDiscoverVersionsResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPDiscoverVersionsCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The name string and Class array given to the temporary invoker must match the Callback method
 * exactly, sender first and then the response, so a rename on either side alone stops the binding.
 */
public  TSBKMIPDiscoverVersionsCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipDiscoverVersionsCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPDiscoverVersionsResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPDiscoverVersionsCompletedEvent() {};
}
