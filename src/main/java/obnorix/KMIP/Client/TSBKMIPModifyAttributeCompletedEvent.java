package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.KMIP.TElKMIPModifyAttributeResponse;

/**
*<p>Event handler type for the on async Modify Attribute method completed Event</p>
**/
public final class TSBKMIPModifyAttributeCompletedEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipModifyAttributeCompletedEventCallback (DestructibleObject sender, TElKMIPModifyAttributeResponse result);
}

public TSBKMIPModifyAttributeCompletedEvent(MethodRecord method) {
super(method);
}

/**
 * The sender comes first, then the result, as the Callback declares.
 */
public  final void invoke( DestructibleObject sender, TElKMIPModifyAttributeResponse result)
{invokeObjectFunc(new Object[] {sender, result});
}

public  TSBKMIPModifyAttributeCompletedEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * The method name string and the Class array must match the Callback declaration. Changing the
 * interface alone leaves this binding pointing at a method that no longer exists.
 */
public  TSBKMIPModifyAttributeCompletedEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipModifyAttributeCompletedEventCallback", new Class[] { DestructibleObject.class, TElKMIPModifyAttributeResponse.class }).method.fpcDeepCopy(method);
}

public TSBKMIPModifyAttributeCompletedEvent() {};
}
