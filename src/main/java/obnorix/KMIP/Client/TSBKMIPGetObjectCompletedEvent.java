package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPGetResponse;

/**
*<p>Event handler type for the on async Get Object method completed Event</p>
**/
public final class TSBKMIPGetObjectCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipGetObjectCompletedEventCallback (DestructibleObject sender, TElKMIPGetResponse result);
}

public TSBKMIPGetObjectCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * Sender goes first, then the response.
 */
public  final void invoke( DestructibleObject sender, TElKMIPGetResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPGetObjectCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The string and Class array must match the Callback method name and its sender and response
 * types. The response type is TElKMIPGetResponse, not a type named after Get Object.
 */
public  TSBKMIPGetObjectCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipGetObjectCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPGetResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPGetObjectCompletedEvent() {};
}
