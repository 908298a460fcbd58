package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPMACResponse;

/**
*<p>Event handler type for the on async MAC method completed Event</p>
**/
public final class TSBKMIPMACCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipmacCompletedEventCallback (DestructibleObject sender, TElKMIPMACResponse result);
}

public TSBKMIPMACCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The array order mirrors the Callback parameters.
 */
public  final void invoke( DestructibleObject sender, TElKMIPMACResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPMACCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The Callback method name is all lowercase after the prefix ("tsbkmipmac..."). The string here
 * must keep that spelling exactly, along with the parameter types in order.
 */
public  TSBKMIPMACCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipmacCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPMACResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPMACCompletedEvent() {};
}
