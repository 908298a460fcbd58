package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPQueryResponse;

/**
*<p>Event handler type for the on async Query method completed Event</p>
**/
public final class TSBKMIPQueryCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipQueryCompletedEventCallback (DestructibleObject sender, TElKMIPQueryResponse result);
}

public TSBKMIPQueryCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The packed order follows the Callback parameters, sender first.
 */
public  final void invoke( DestructibleObject sender, TElKMIPQueryResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPQueryCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The name and Class array here must match the Callback method exactly. Renaming the interface
 * method without updating this string breaks the binding.
 */
public  TSBKMIPQueryCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipQueryCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPQueryResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPQueryCompletedEvent() {};
}
