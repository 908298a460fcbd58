/*
 * Wraps a renegotiation-start handler taking the sender, a client flag and a TSBBoolean named
 * Accept, as a VirtualClassMethodInvoker. It can be built from a MethodRecord, from an object with
 * a method name and parameter types, or from a Callback implementation. invoke passes the three
 * arguments in that order.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBRenegotiationStartEvent extends VirtualClassMethodInvoker {
  public TSBRenegotiationStartEvent(final MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender, boolean IsClient, TSBBoolean Accept) {
    // The primitive flag must be boxed to travel in the Object array; Boolean.TRUE and
    // Boolean.FALSE are the shared boxes.
    this.invokeObjectFunc(new Object[] {Sender, IsClient ? Boolean.TRUE : Boolean.FALSE, Accept});
  }

  public TSBRenegotiationStartEvent(final Object callbackObject, final String callbackName, final Class[] paramTypes) {
    super(callbackObject, callbackName, paramTypes);
  }

  public static interface Callback {
    void tsbRenegotiationStartEventCallback(DestructibleObject Sender, boolean IsClient, TSBBoolean Accept);
  }

  public TSBRenegotiationStartEvent(final Callback delegatePrototype) {
    // The lookup uses the primitive boolean.class to match the Callback signature, not
    // Boolean.class, and the resolved record is copied into this.method.
    new VirtualClassMethodInvoker(delegatePrototype, "tsbRenegotiationStartEventCallback", new Class[] {
      DestructibleObject.class, 
      boolean.class, 
      TSBBoolean.class
    }).method.fpcDeepCopy(this.method);
  }

  public TSBRenegotiationStartEvent() {
  }
}
