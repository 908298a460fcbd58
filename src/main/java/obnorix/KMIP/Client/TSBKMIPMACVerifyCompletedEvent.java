package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPMACVerifyResponse;

/**
*<p>Event handler type for the on async MAC Verify method completed Event</p>
**/
public final class TSBKMIPMACVerifyCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipmacVerifyCompletedEventCallback (DestructibleObject sender, TElKMIPMACVerifyResponse result);
}

public TSBKMIPMACVerifyCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Sender first, then the verify response.
 */
public  final void invoke( DestructibleObject sender, TElKMIPMACVerifyResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPMACVerifyCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The name keeps the lowercase "tsbkmipmac" prefix used by the Callback method, so it must be
 * copied letter for letter. The Class array must follow the parameter order.
 */
public  TSBKMIPMACVerifyCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipmacVerifyCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPMACVerifyResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPMACVerifyCompletedEvent() {};
}
