package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

/**
*<p>Event handler type for the On Get Response event</p>
**/
public final class TSBKMIPGetResponseEvent extends VirtualClassMethodInvoker {

public  interface Callback {
 void tsbkmipGetResponseEventCallback (DestructibleObject sender, TElStream returnStream);
}

public TSBKMIPGetResponseEvent(MethodRecord method) {
super(method);
}

/**
 * The array keeps the sender, then stream order of the Callback.
 */
public  final void invoke( DestructibleObject sender, TElStream returnStream)
{invokeObjectFunc(new Object[] {sender, returnStream});
}

public  TSBKMIPGetResponseEvent(Object object, String methodName, Class[] arguments) {
super(object, methodName, arguments);
};

/**
 * This handler receives a TElStream rather than a response object. The Class array must therefore
 * list TElStream second, matching the Callback signature.
 */
public  TSBKMIPGetResponseEvent(Callback callback) {
// bind the callback on a temporary invoker and copy its method record into this one
new VirtualClassMethodInvoker(callback,"tsbkmipGetResponseEventCallback", new Class[] { DestructibleObject.class, TElStream.class }).method.fpcDeepCopy(method);
}

public TSBKMIPGetResponseEvent() {};
}
