package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPGetAttributesResponse;

/**
*<p>Event handler type for the on async Get Attributes method completed Event</p>
**/
public final class TSBKMIPGetAttributesCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipGetAttributesCompletedEventCallback (DestructibleObject sender, TElKMIPGetAttributesResponse result);
}

public TSBKMIPGetAttributesCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The packed arguments follow the order the Callback method declares.
 */
public  final void invoke( DestructibleObject sender, TElKMIPGetAttributesResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPGetAttributesCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The method name and parameter types here must match the Callback declaration exactly, sender
 * then response, so a change to either side alone breaks the binding.
 */
public  TSBKMIPGetAttributesCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipGetAttributesCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPGetAttributesResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPGetAttributesCompletedEvent() {};
}
