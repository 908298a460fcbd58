package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPObtainLeaseResponse;

/**
*<p>Event handler type for the on async Obtain Lease method completed Event</p>
**/
public final class TSBKMIPObtainLeaseCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipObtainLeaseCompletedEventCallback (DestructibleObject sender, TElKMIPObtainLeaseResponse result);
}

public TSBKMIPObtainLeaseCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Argument order mirrors the Callback signature.
 */
public  final void invoke( DestructibleObject sender, TElKMIPObtainLeaseResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPObtainLeaseCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The literal name and the parameter types listed here must match the Callback method exactly. If
 * they differ, the temporary invoker binds nothing useful to copy.
 */
public  TSBKMIPObtainLeaseCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipObtainLeaseCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPObtainLeaseResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPObtainLeaseCompletedEvent() {};
}
