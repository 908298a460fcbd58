/*
 * Wraps a cipher-negotiated handler that takes only the sender, as a VirtualClassMethodInvoker.
 * The handler can be given as a MethodRecord, as a target object with a method name and parameter
 * types, or as a Callback implementation. invoke passes Sender as the single element of the
 * argument array.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCiphersNegotiatedEvent extends VirtualClassMethodInvoker {
  public TSBCiphersNegotiatedEvent(final MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender) {
    this.invokeObjectFunc(new Object[] {Sender});
  }

  public TSBCiphersNegotiatedEvent(final Object callbackObject, final String callbackName, final Class[] paramTypes) {
    super(callbackObject, callbackName, paramTypes);
  }

  public static interface Callback {
    void tsbCiphersNegotiatedEventCallback(DestructibleObject Sender);
  }

  public TSBCiphersNegotiatedEvent(final Callback delegatePrototype) {
    // A temporary invoker looks up tsbCiphersNegotiatedEventCallback by name and parameter types,
    // and its method record is deep-copied into this.method; the string must match the Callback
    // method.
    new VirtualClassMethodInvoker(delegatePrototype, "tsbCiphersNegotiatedEventCallback", new Class[] {
      DestructibleObject.class
    }).method.fpcDeepCopy(this.method);
  }

  public TSBCiphersNegotiatedEvent() {
  }
}
