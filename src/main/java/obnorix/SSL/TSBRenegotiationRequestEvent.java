/*
 * Wraps a renegotiation-request handler that receives the sender and a TSBBoolean named Accept, as
 * a VirtualClassMethodInvoker. The handler can come from a MethodRecord, from an object with a
 * method name and parameter types, or from a Callback implementation. invoke passes both arguments
 * unchanged, in declaration order.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBRenegotiationRequestEvent extends VirtualClassMethodInvoker {
  public TSBRenegotiationRequestEvent(final MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender, TSBBoolean Accept) {
    this.invokeObjectFunc(new Object[] {Sender, Accept});
  }

  public TSBRenegotiationRequestEvent(final Object callbackObject, final String callbackName, final Class[] paramTypes) {
    super(callbackObject, callbackName, paramTypes);
  }

  public static interface Callback {
    void tsbRenegotiationRequestEventCallback(DestructibleObject Sender, TSBBoolean Accept);
  }

  public TSBRenegotiationRequestEvent(final Callback delegatePrototype) {
    // The name string and the class list must match the Callback method exactly; the resolved
    // method record is then deep-copied into this.method.
    new VirtualClassMethodInvoker(delegatePrototype, "tsbRenegotiationRequestEventCallback", new Class[] {
      DestructibleObject.class, 
      TSBBoolean.class
    }).method.fpcDeepCopy(this.method);
  }

  public TSBRenegotiationRequestEvent() {
  }
}
