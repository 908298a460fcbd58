/*
 * Wraps a handler for the extensions-prepared event, taking the sender and a
 * TSBSSLExtensionDisposition, as a VirtualClassMethodInvoker. It can be built from a MethodRecord,
 * from an object with a method name and parameter types, or from a Callback implementation. invoke
 * packs the arguments in the order Sender, then Disposition.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBExtensionsPreparedEvent extends VirtualClassMethodInvoker {
  public TSBExtensionsPreparedEvent(final MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender, TSBSSLExtensionDisposition Disposition) {
    this.invokeObjectFunc(new Object[] {Sender, Disposition});
  }

  public TSBExtensionsPreparedEvent(final Object callbackObject, final String callbackName, final Class[] paramTypes) {
    super(callbackObject, callbackName, paramTypes);
  }

  public static interface Callback {
    void tsbExtensionsPreparedEventCallback(DestructibleObject Sender, TSBSSLExtensionDisposition Disposition);
  }

  public TSBExtensionsPreparedEvent(final Callback delegatePrototype) {
    // Looks up the Callback method by its exact name and the two parameter classes, then
    // deep-copies the resolved method record into this.method; renaming the interface method
    // breaks this lookup.
    new VirtualClassMethodInvoker(delegatePrototype, "tsbExtensionsPreparedEventCallback", new Class[] {
      DestructibleObject.class, 
      TSBSSLExtensionDisposition.class
    }).method.fpcDeepCopy(this.method);
  }

  public TSBExtensionsPreparedEvent() {
  }
}
