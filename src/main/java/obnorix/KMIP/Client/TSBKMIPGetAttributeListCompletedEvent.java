package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPGetAttributeListResponse;

/**
*<p>Event handler type for the on async Get Attribute List method completed Event</p>
**/
public final class TSBKMIPGetAttributeListCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipGetAttributeListCompletedEventCallback (DestructibleObject sender, TElKMIPGetAttributeListResponse result);
}

public TSBKMIPGetAttributeListCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The object array order must stay in step with the Callback parameters.
 */
public  final void invoke( DestructibleObject sender, TElKMIPGetAttributeListResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPGetAttributeListCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * Renaming the Callback method requires the same change to this string, and changing its parameter
 * types requires the same change to the Class array, since both identify the target method.
 */
public  TSBKMIPGetAttributeListCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipGetAttributeListCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPGetAttributeListResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPGetAttributeListCompletedEvent() {};
}
