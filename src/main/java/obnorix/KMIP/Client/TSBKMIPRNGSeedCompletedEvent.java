package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPRNGSeedResponse;

/**
*<p>Event handler type for the on async RNG Seed method completed Event</p>
**/
public final class TSBKMIPRNGSeedCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmiprngSeedCompletedEventCallback (DestructibleObject sender, TElKMIPRNGSeedResponse result);
}

public TSBKMIPRNGSeedCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Sender first, then the seed response.
 */
public  final void invoke( DestructibleObject sender, TElKMIPRNGSeedResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPRNGSeedCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The string keeps the lowercase "tsbkmiprng" spelling of the Callback method name. The Class
 * array must list the sender and seed response types in order.
 */
public  TSBKMIPRNGSeedCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmiprngSeedCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPRNGSeedResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPRNGSeedCompletedEvent() {};
}
