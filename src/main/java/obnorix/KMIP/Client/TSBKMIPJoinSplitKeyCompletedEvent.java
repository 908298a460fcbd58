package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPJoinSplitKeyResponse;

/**
*<p>Event handler type for the on async Join Split Key method completed Event</p>
**/
public final class TSBKMIPJoinSplitKeyCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipJoinSplitKeyCompletedEventCallback (DestructibleObject sender, TElKMIPJoinSplitKeyResponse result);
}

public TSBKMIPJoinSplitKeyCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Argument order follows the Callback declaration.
 */
public  final void invoke( DestructibleObject sender, TElKMIPJoinSplitKeyResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPJoinSplitKeyCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The name passed here must equal the Callback method name exactly. The Class array must list the
 * sender type and then the join split key response type, in that order.
 */
public  TSBKMIPJoinSplitKeyCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipJoinSplitKeyCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPJoinSplitKeyResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPJoinSplitKeyCompletedEvent() {};
}
