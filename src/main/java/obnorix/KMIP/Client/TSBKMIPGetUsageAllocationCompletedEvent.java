package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPGetUsageAllocationResponse;

/**
*<p>Event handler type for the on async Get Usage Allocation method completed Event</p>
**/
public final class TSBKMIPGetUsageAllocationCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipGetUsageAllocationCompletedEventCallback (DestructibleObject sender, TElKMIPGetUsageAllocationResponse result);
}

public TSBKMIPGetUsageAllocationCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Argument order must match the Callback, sender first.
 */
public  final void invoke( DestructibleObject sender, TElKMIPGetUsageAllocationResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPGetUsageAllocationCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The literal method name and the two-entry Class array must match the Callback declaration.
 * Changing one without the other stops the binding from finding the method.
 */
public  TSBKMIPGetUsageAllocationCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipGetUsageAllocationCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPGetUsageAllocationResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPGetUsageAllocationCompletedEvent() {};
}
