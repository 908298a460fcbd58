package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPRNGRetrieveResponse;

/**
*<p>Event handler type for the on async RNG Retrieve method completed Event</p>
**/
public final class TSBKMIPRNGRetrieveCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmiprngRetrieveCompletedEventCallback (DestructibleObject sender, TElKMIPRNGRetrieveResponse result);
}

public TSBKMIPRNGRetrieveCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Argument order matches the Callback, sender then result.
 */
public  final void invoke( DestructibleObject sender, TElKMIPRNGRetrieveResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPRNGRetrieveCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The Callback method name uses a lowercase "tsbkmiprng" prefix. This string must reproduce it
 * exactly, with the parameter types listed in declaration order.
 */
public  TSBKMIPRNGRetrieveCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmiprngRetrieveCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPRNGRetrieveResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPRNGRetrieveCompletedEvent() {};
}
